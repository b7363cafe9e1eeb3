// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a device type of the UPnP forum
// (namespace schemas-upnp-org).
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

    public UDADeviceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
