// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): a service type (namespace, type name,
// version), as in urn:schemas-upnp-org:service:AVTransport:1.
package org.teleal.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** True when this is the same type at the given version or a later one. */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
