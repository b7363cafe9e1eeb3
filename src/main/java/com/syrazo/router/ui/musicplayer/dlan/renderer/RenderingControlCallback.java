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
 * GENA subscription to a renderer's RenderingControl service. The Master channel volume is read
 * from the LastChange event. A subscription ended by the renderer is reported as a disconnect.
 */
public abstract class RenderingControlCallback extends SubscriptionCallback {

    public RenderingControlCallback(Service<?, ?> service) {
        super(service);
    }

    @Override
    public void established(GENASubscription subscription) {
        DlanUtils.LOGGER.info("RenderingControl subscription established");
    }

    @Override
    public void failed(GENASubscription subscription, UpnpResponse response, String defaultMsg) {
        DlanUtils.LOGGER.warning("RenderingControl subscription failed: " + defaultMsg);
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
                } else if ("Volume".equals(parser.getName())
                        && "Master".equals(parser.getAttributeValue(null, "channel"))) {
                    onMasterVolumeChanged(instanceId, Integer.parseInt(value));
                }
            }
        } catch (Exception e) {
            DlanUtils.LOGGER.warning("Can't read RenderingControl LastChange: " + e);
        }
    }

    protected abstract void onDisconnect(CancelReason reason);

    protected abstract void onMasterVolumeChanged(int instanceId, int newVolume);
}
