// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a GENA event subscription to a service.
// ControlPoint.execute subscribes it; the service then calls eventReceived for each change of its
// evented variables, and ended when the subscription ends (reason null when end() was called here).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public abstract class SubscriptionCallback {

    private final Service<?, ?> service;
    GENASubscription subscription;

    protected SubscriptionCallback(Service<?, ?> service) {
        this.service = service;
    }

    public Service<?, ?> getService() {
        return service;
    }

    public synchronized void end() {
        GENASubscription ending = subscription;
        subscription = null;
        if (ending != null && service.unsubscribe(ending)) {
            ended(ending, null, null);
        }
    }

    public abstract void established(GENASubscription subscription);

    public abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse response);

    public abstract void eventReceived(GENASubscription subscription);

    public abstract void failed(GENASubscription subscription, UpnpResponse response, String defaultMsg);
}
