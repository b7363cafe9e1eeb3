// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the type details of a state variable.
package org.teleal.cling.model.meta;

public class StateVariableTypeDetails {

    private final StateVariableAllowedValueRange allowedValueRange;

    /** A null range means any value of the type is allowed. */
    public StateVariableTypeDetails(StateVariableAllowedValueRange allowedValueRange) {
        this.allowedValueRange = allowedValueRange;
    }

    public StateVariableAllowedValueRange getAllowedValueRange() {
        return allowedValueRange;
    }
}
