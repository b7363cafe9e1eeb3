package com.syrazo.router.ui.musicplayer.dlan.renderer;

import android.util.Xml;

import com.syrazo.router.ui.musicplayer.dlan.DlanUtils;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportState;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * GENA subscription to a renderer's AVTransport service. The renderer reports its changes in the
 * LastChange variable, an XML event per InstanceID; the transport state and the current track URI
 * are read from it. A subscription ended by the renderer is reported as a disconnect.
 */
public abstract class AVTransportCallback extends SubscriptionCallback {

    public AVTransportCallback(Service<?, ?> service) {
        super(service);
    }

    @Override
    public void established(GENASubscription subscription) {
        DlanUtils.LOGGER.info("AVTransport subscription established");
    }

    @Override
    public void failed(GENASubscription subscription, UpnpResponse response, String defaultMsg) {
        DlanUtils.LOGGER.warning("AVTransport subscription failed: " + defaultMsg);
    }

    @Override
    public void ended(GENASubscription subscription, CancelReason reason, UpnpResponse response) {
        // A null reason means this side called end().
        if (reason != null) {
            onDisconnect(reason);
        }
    }

    @Override
    public void eventReceived(GENASubscription subscription) {
        Object lastChange = subscription.getCurrentValues().get("LastChange");
        if (lastChange == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(lastChange.toString()));
            int instanceId = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "val");
                if ("InstanceID".equals(parser.getName())) {
                    instanceId = Integer.parseInt(value);
                } else if ("TransportState".equals(parser.getName())) {
                    onStateChange(instanceId, TransportState.valueOf(value));
                } else if ("CurrentTrackURI".equals(parser.getName())) {
                    onCurrentTrackURIChange(instanceId, value);
                }
            }
        } catch (Exception e) {
            DlanUtils.LOGGER.warning("Can't read AVTransport LastChange: " + e);
        }
    }

    protected abstract void onDisconnect(CancelReason reason);

    protected abstract void onStateChange(int instanceId, TransportState newState);

    protected abstract void onCurrentTrackURIChange(int instanceId, String currentTrackURI);
}
