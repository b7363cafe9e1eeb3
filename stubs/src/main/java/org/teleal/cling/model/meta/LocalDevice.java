// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a device hosted in this process, whose
// services carry their own implementation. Its description is complete from the start.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

@SuppressWarnings("rawtypes")
public class LocalDevice extends Device<String, LocalDevice, Service> {

    public LocalDevice(String udn, DeviceType type, DeviceDetails details, Service[] services) {
        super(udn, type, details, services);
    }

    @Override
    public boolean isFullyHydrated() {
        return true;
    }
}
