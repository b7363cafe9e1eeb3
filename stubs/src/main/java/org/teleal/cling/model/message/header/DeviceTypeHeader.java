// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the ST search header naming a device
// type.
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

public class DeviceTypeHeader {

    private final DeviceType value;

    public DeviceTypeHeader(DeviceType value) {
        this.value = value;
    }
}
