// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): settings of the UPnP stack. This
// stand-in does no SSDP discovery and keeps no remote devices, so the values are held for
// subclasses to override and are not acted on.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import org.teleal.cling.model.types.ServiceType;

public class AndroidUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
    }

    public int getRegistryMaintenanceIntervalMillis() {
        return 1000;
    }

    /** Null means every service type of a device is used. */
    public ServiceType[] getExclusiveServiceTypes() {
        return null;
    }
}
