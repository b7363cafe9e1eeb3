// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport Seek action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Seek extends ActionCallback {

    public Seek(UnsignedIntegerFourBytes instanceId, Service<?, ?> service, String relTime) {
        super(new ActionInvocation(service, "Seek").setInput("InstanceID", instanceId)
                .setInput("Unit", "REL_TIME").setInput("Target", relTime));
    }
}
