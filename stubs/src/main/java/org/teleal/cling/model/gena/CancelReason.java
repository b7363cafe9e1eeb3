// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): why the service side ended a GENA
// subscription.
package org.teleal.cling.model.gena;

public enum CancelReason {
    /**
     * Cling also has EXPIRED and RENEWAL_FAILED.
     */
    DEVICE_WAS_REMOVED
}
