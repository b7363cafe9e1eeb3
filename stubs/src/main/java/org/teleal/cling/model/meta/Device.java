// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a UPnP device: its identity (the UDN),
// type, details and services. Two devices are equal when their identities are.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

@SuppressWarnings("rawtypes")
public abstract class Device<DI, D extends Device, S extends Service> {

    private final DI identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final S[] services;

    protected Device(DI identity, DeviceType type, DeviceDetails details, S[] services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = services;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The device type and identity, for devices without a friendly name. */
    public String getDisplayString() {
        return type.getType() + " " + identity;
    }

    /** True once the descriptions of the device and all its services are known. */
    public abstract boolean isFullyHydrated();

    public boolean hasServices() {
        return services != null && services.length > 0;
    }

    public S[] getServices() {
        return services;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && identity.equals(((Device) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }
}
