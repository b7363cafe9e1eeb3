// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the RenderingControl GetVolume action on the
// Master channel.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {

    public GetVolume(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service, "GetVolume").setInput("InstanceID", instanceId)
                .setInput("Channel", "Master"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // An unparsable CurrentVolume throws here, while Cling calls failure and skips received.
        received(invocation, Integer.parseInt(invocation.getOutput("CurrentVolume")));
    }

    public abstract void received(ActionInvocation invocation, int currentVolume);
}
