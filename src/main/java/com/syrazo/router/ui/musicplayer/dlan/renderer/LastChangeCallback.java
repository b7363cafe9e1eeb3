package com.syrazo.router.ui.musicplayer.dlan.renderer;

import android.util.Xml;

import com.syrazo.router.ui.musicplayer.dlan.DlanUtils;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * GENA subscription to a renderer service that reports its changes in the LastChange variable, an
 * XML event per InstanceID; each element below it is handed to onValue with its "val" attribute. A
 * subscription ended by the renderer is reported as a disconnect.
 */
abstract class LastChangeCallback extends SubscriptionCallback {

    private final String serviceName;

    LastChangeCallback(Service<?, ?> service, String serviceName) {
        super(service);
        this.serviceName = serviceName;
    }

    @Override
    public void established(GENASubscription subscription) {
        DlanUtils.LOGGER.info(serviceName + " subscription established");
    }

    @Override
    public void failed(GENASubscription subscription, UpnpResponse response, String defaultMsg) {
        DlanUtils.LOGGER.warning(serviceName + " subscription failed: " + defaultMsg);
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
                } else {
                    onValue(instanceId, parser, value);
                }
            }
        } catch (Exception e) {
            DlanUtils.LOGGER.warning("Can't read " + serviceName + " LastChange: " + e);
        }
    }

    /** One element of the event other than InstanceID; the parser stands on its start tag. */
    abstract void onValue(int instanceId, XmlPullParser parser, String value);

    protected abstract void onDisconnect(CancelReason reason);
}
