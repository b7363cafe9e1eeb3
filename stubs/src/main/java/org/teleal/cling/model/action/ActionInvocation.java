// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): one call of a service action: its
// input arguments, and the output arguments or the failure the service answers with. Argument
// values are kept as objects and read as their string form, as on the wire.
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

public class ActionInvocation {

    private final Service<?, ?> service;
    private final String actionName;
    private final Map<String, Object> input = new HashMap<String, Object>();
    private final Map<String, String> output = new HashMap<String, String>();
    private String failure;

    public ActionInvocation(Service<?, ?> service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service<?, ?> getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public ActionInvocation setInput(String name, Object value) {
        input.put(name, value);
        return this;
    }

    /** The argument's string form, or null when it was not given. */
    public String getInput(String name) {
        Object value = input.get(name);
        return value == null ? null : value.toString();
    }

    public void setOutput(String name, Object value) {
        output.put(name, String.valueOf(value));
    }

    public String getOutput(String name) {
        return output.get(name);
    }

    /**
     * A plain message here; in Cling getFailure gives an ActionException.
     */
    public String getFailure() {
        return failure;
    }

    /** For example "701 Transition not available". */
    public void setFailure(String failure) {
        this.failure = failure;
    }
}
