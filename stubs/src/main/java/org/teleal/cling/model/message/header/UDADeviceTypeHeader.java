// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the ST search header for a UPnP forum
// device type.
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

public class UDADeviceTypeHeader extends DeviceTypeHeader {

    public UDADeviceTypeHeader(DeviceType value) {
        super(value);
    }
}
