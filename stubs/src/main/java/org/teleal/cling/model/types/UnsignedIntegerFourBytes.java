// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the ui4 UPnP type, such as an
// InstanceID.
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

    private final long value;

    /**
     * This stub does no range check, unlike Cling, which throws NumberFormatException for values
     * outside 0 to 4294967295.
     */
    public UnsignedIntegerFourBytes(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
