// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the binder interface of the
// UPnP service, giving the device registry and the control point.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
