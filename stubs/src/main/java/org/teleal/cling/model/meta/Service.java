// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a service of a device. Actions run on
// its implementation (the executor); a service without one is not reachable. It keeps its evented
// state variables and sends each change to its GENA subscriptions.
package org.teleal.cling.model.meta;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.types.ServiceType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cling's Service is abstract, with LocalService and RemoteService subclasses; here one concrete
 * class serves as both.
 */
@SuppressWarnings("rawtypes")
public class Service<D extends Device, S extends Service> {

    /** Runs an action: reads its input, then sets its output or a failure. */
    public interface ActionExecutor {
        void execute(ActionInvocation invocation);
    }

    private final ServiceType serviceType;
    private final StateVariable[] stateVariables;
    private final ActionExecutor executor;
    private final Map<String, Object> eventedValues = new ConcurrentHashMap<String, Object>();
    private final List<GENASubscription> subscriptions = new CopyOnWriteArrayList<GENASubscription>();

    public Service(ServiceType serviceType, StateVariable[] stateVariables, ActionExecutor executor) {
        this.serviceType = serviceType;
        this.stateVariables = stateVariables;
        this.executor = executor;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public StateVariable getStateVariable(String name) {
        for (StateVariable variable : stateVariables) {
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    public boolean isReachable() {
        return executor != null;
    }

    public void invoke(ActionInvocation invocation) {
        executor.execute(invocation);
    }

    public GENASubscription subscribe(SubscriptionCallback callback) {
        GENASubscription subscription = new GENASubscription(this, callback);
        subscription.getCurrentValues().putAll(eventedValues);
        subscriptions.add(subscription);
        return subscription;
    }

    /** False when the subscription had already ended. */
    public boolean unsubscribe(GENASubscription subscription) {
        return subscriptions.remove(subscription);
    }

    /** Sets an evented state variable and sends the change to every subscription. */
    public void sendEvent(String variable, Object value) {
        eventedValues.put(variable, value);
        for (GENASubscription subscription : subscriptions) {
            subscription.getCurrentValues().put(variable, value);
            subscription.getCallback().eventReceived(subscription);
        }
    }

    /** Ends every subscription from the service side. */
    public void endSubscriptions(CancelReason reason) {
        for (GENASubscription subscription : subscriptions) {
            if (subscriptions.remove(subscription)) {
                subscription.getCallback().ended(subscription, reason, null);
            }
        }
    }
}
