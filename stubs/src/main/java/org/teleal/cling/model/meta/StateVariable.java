// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a state variable of a service.
package org.teleal.cling.model.meta;

public class StateVariable {

    private final String name;
    private final StateVariableTypeDetails typeDetails;

    public StateVariable(String name, StateVariableTypeDetails typeDetails) {
        this.name = name;
        this.typeDetails = typeDetails;
    }

    public String getName() {
        return name;
    }

    public StateVariableTypeDetails getTypeDetails() {
        return typeDetails;
    }
}
