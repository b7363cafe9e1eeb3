// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the control point. Actions and
// subscriptions go straight to the service's implementation, on the calling thread; a service
// without one (not reachable) fails.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public class ControlPoint {

    /**
     * An SSDP search would make devices on the network announce themselves. There is no network
     * discovery here: the registry holds only the devices added to it.
     */
    public void search() {
    }

    /**
     * Runs the action and its callback before returning, while Cling hands the callback to an
     * executor and returns a Future.
     */
    public void execute(ActionCallback callback) {
        ActionInvocation invocation = callback.getActionInvocation();
        Service<?, ?> service = invocation.getService();
        if (service == null || !service.isReachable()) {
            callback.failure(invocation, new UpnpResponse(404, "Not Found"), "Service is not reachable");
            return;
        }
        service.invoke(invocation);
        if (invocation.getFailure() == null) {
            callback.success(invocation);
        } else {
            callback.failure(invocation, new UpnpResponse(500, "Internal Server Error"), invocation.getFailure());
        }
    }

    public void execute(SubscriptionCallback callback) {
        Service<?, ?> service = callback.getService();
        if (service == null || !service.isReachable()) {
            callback.failed(null, new UpnpResponse(404, "Not Found"), "Service is not reachable");
            return;
        }
        GENASubscription subscription = service.subscribe(callback);
        synchronized (callback) {
            callback.subscription = subscription;
        }
        callback.established(subscription);
        // As in GENA, the first event carries the current value of every evented variable.
        callback.eventReceived(subscription);
    }
}
