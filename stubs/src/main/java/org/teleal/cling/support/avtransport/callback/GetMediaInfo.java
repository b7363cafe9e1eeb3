// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport GetMediaInfo action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

    public GetMediaInfo(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service, "GetMediaInfo").setInput("InstanceID", instanceId));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only CurrentURI is read; Cling's MediaInfo also keeps the action's other outputs, such
        // as NrTracks.
        received(invocation, new MediaInfo(invocation.getOutput("CurrentURI")));
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
