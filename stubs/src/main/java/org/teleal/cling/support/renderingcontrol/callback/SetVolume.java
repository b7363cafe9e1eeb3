// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the RenderingControl SetVolume action on the
// Master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetVolume extends ActionCallback {

    public SetVolume(UnsignedIntegerFourBytes instanceId, Service<?, ?> service, long newVolume) {
        // This stub passes a raw long; Cling wraps it in UnsignedIntegerTwoBytes, which rejects
        // values over 65535.
        super(new ActionInvocation(service, "SetVolume").setInput("InstanceID", instanceId)
                .setInput("Channel", "Master").setInput("DesiredVolume", newVolume));
    }
}
