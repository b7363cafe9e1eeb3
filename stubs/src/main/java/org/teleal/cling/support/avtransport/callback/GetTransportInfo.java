// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport GetTransportInfo action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

public abstract class GetTransportInfo extends ActionCallback {

    public GetTransportInfo(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service, "GetTransportInfo").setInput("InstanceID", instanceId));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // A reported TRANSITIONING or RECORDING state has no constant in this stub, so valueOf
        // throws IllegalArgumentException; Cling's enum has them.
        received(invocation, new TransportInfo(
                TransportState.valueOf(invocation.getOutput("CurrentTransportState"))));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
