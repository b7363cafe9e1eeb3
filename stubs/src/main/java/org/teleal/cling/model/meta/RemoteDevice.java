// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a device found on the network. Network
// discovery is not rebuilt, so nothing here creates one.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

@SuppressWarnings("rawtypes")
public class RemoteDevice extends Device<String, RemoteDevice, Service> {

    public RemoteDevice(String udn, DeviceType type, DeviceDetails details, Service[] services) {
        super(udn, type, details, services);
    }

    @Override
    public boolean isFullyHydrated() {
        return hasServices();
    }
}
