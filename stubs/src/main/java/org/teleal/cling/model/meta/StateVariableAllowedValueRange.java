// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the allowed range of a numeric state
// variable.
package org.teleal.cling.model.meta;

public class StateVariableAllowedValueRange {

    private final long minimum;
    private final long maximum;

    public StateVariableAllowedValueRange(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }
}
