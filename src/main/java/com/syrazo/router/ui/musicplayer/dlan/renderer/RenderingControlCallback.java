package com.syrazo.router.ui.musicplayer.dlan.renderer;

import org.teleal.cling.model.meta.Service;
import org.xmlpull.v1.XmlPullParser;

/**
 * GENA subscription to a renderer's RenderingControl service. The Master channel volume is read
 * from its LastChange events.
 */
public abstract class RenderingControlCallback extends LastChangeCallback {

    public RenderingControlCallback(Service<?, ?> service) {
        super(service, "RenderingControl");
    }

    @Override
    void onValue(int instanceId, XmlPullParser parser, String value) {
        if ("Volume".equals(parser.getName()) && "Master".equals(parser.getAttributeValue(null, "channel"))) {
            onMasterVolumeChanged(instanceId, Integer.parseInt(value));
        }
    }

    protected abstract void onMasterVolumeChanged(int instanceId, int newVolume);
}
