/*
 * Android UPnP service whose configuration limits the stack to AVTransport and RenderingControl
 * services and refreshes its device registry every 2.5 seconds. DlanUtils starts and binds it.
 */
package com.syrazo.router.ui.musicplayer.dlan;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceType;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {
	public static final String MediaRenderer = "MediaRenderer";
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager){
			@Override
			public int getRegistryMaintenanceIntervalMillis() {
				// The registry runs maintenance every 2500 ms.
				return 2500;
			}
			
            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                // Restricts the services the stack handles to these two version-1 types, the ones
                // UseDevice looks up.
                return new ServiceType[] {
                        new UDAServiceType("AVTransport", 1),
                        new UDAServiceType("RenderingControl", 1)
                };
            }
		};
	}

}
