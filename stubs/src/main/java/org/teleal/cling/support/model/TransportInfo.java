// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the answer of GetTransportInfo.
package org.teleal.cling.support.model;

public class TransportInfo {

    private final TransportState currentTransportState;

    public TransportInfo(TransportState currentTransportState) {
        this.currentTransportState = currentTransportState;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }
}
