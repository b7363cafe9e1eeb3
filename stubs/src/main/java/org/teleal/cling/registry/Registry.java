// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the device registry. It holds the
// devices added to it and tells its listeners, on the calling thread, when one comes or goes.
package org.teleal.cling.registry;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cling's Registry is an interface implemented by RegistryImpl, which hands listener notifications
 * to an executor; this single class calls each listener directly.
 */
@SuppressWarnings("rawtypes")
public class Registry {

    private final List<Device> devices = new CopyOnWriteArrayList<Device>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    /** The devices of the given type, at its version or a later one. */
    public Collection<Device> getDevices(DeviceType type) {
        List<Device> found = new ArrayList<Device>();
        for (Device device : devices) {
            if (device.getType().implementsVersion(type)) {
                found.add(device);
            }
        }
        return found;
    }

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(LocalDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
            for (RegistryListener listener : listeners) {
                listener.localDeviceAdded(this, device);
            }
        }
    }

    public void removeAllRemoteDevices() {
        for (Device device : devices) {
            if (device instanceof RemoteDevice && devices.remove(device)) {
                endSubscriptions(device);
                for (RegistryListener listener : listeners) {
                    listener.remoteDeviceRemoved(this, (RemoteDevice) device);
                }
            }
        }
    }

    private void endSubscriptions(Device device) {
        if (device.hasServices()) {
            for (Service service : (Service[]) device.getServices()) {
                service.endSubscriptions(CancelReason.DEVICE_WAS_REMOVED);
            }
        }
    }
}
