// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): one event subscription to a service,
// with the latest value of each evented state variable.
package org.teleal.cling.model.gena;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.meta.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GENASubscription {

    private final Service<?, ?> service;
    private final SubscriptionCallback callback;
    private final Map<String, Object> currentValues = new ConcurrentHashMap<String, Object>();

    public GENASubscription(Service<?, ?> service, SubscriptionCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public SubscriptionCallback getCallback() {
        return callback;
    }

    /**
     * Values are plain objects here; Cling maps each variable name to a StateVariableValue.
     */
    public Map<String, Object> getCurrentValues() {
        return currentValues;
    }
}
