package com.syrazo.router.ui.musicplayer.dlan.renderer;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportState;
import org.xmlpull.v1.XmlPullParser;

/**
 * GENA subscription to a renderer's AVTransport service. The transport state and the current
 * track URI are read from its LastChange events.
 */
public abstract class AVTransportCallback extends LastChangeCallback {

    public AVTransportCallback(Service<?, ?> service) {
        super(service, "AVTransport");
    }

    @Override
    void onValue(int instanceId, XmlPullParser parser, String value) {
        if ("TransportState".equals(parser.getName())) {
            onStateChange(instanceId, TransportState.valueOf(value));
        } else if ("CurrentTrackURI".equals(parser.getName())) {
            onCurrentTrackURIChange(instanceId, value);
        }
    }

    protected abstract void onStateChange(int instanceId, TransportState newState);

    protected abstract void onCurrentTrackURIChange(int instanceId, String currentTrackURI);
}
