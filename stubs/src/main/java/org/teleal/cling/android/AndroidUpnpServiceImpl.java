// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the Android service hosting the UPnP
// stack. It holds one registry and one control point and hands them out through its binder.
// Devices enter the registry only through Registry.addDevice (no SSDP on the network).
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint();
    private final Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The configuration made here is dropped, while Cling builds its UPnP service from it.
        createConfiguration(
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        public Registry getRegistry() {
            return registry;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
