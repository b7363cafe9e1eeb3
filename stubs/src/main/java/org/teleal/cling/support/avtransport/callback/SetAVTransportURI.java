// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport SetAVTransportURI action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetAVTransportURI extends ActionCallback {

    public SetAVTransportURI(UnsignedIntegerFourBytes instanceId, Service<?, ?> service, String uri) {
        // Metadata is always sent empty here, while Cling's three-argument constructor sends null.
        super(new ActionInvocation(service, "SetAVTransportURI").setInput("InstanceID", instanceId)
                .setInput("CurrentURI", uri).setInput("CurrentURIMetaData", ""));
    }
}
