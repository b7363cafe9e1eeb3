// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the RenderingControl SetMute action on the
// Master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetMute extends ActionCallback {

    public SetMute(UnsignedIntegerFourBytes instanceId, Service<?, ?> service, boolean desiredMute) {
        super(new ActionInvocation(service, "SetMute").setInput("InstanceID", instanceId)
                .setInput("Channel", "Master").setInput("DesiredMute", desiredMute));
    }
}
