// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport GetPositionInfo action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service, "GetPositionInfo").setInput("InstanceID", instanceId));
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new PositionInfo(Long.parseLong(invocation.getOutput("Track")),
                invocation.getOutput("TrackDuration"), invocation.getOutput("TrackURI"),
                invocation.getOutput("RelTime"), invocation.getOutput("AbsTime")));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
