// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport Stop action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Stop extends ActionCallback {

    public Stop(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service, "Stop").setInput("InstanceID", instanceId));
    }
}
