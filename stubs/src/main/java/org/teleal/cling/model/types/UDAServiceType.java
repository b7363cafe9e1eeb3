// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a service type of the UPnP forum
// (namespace schemas-upnp-org).
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type, int version) {
        super("schemas-upnp-org", type, version);
    }
}
