// Stand-in for a DLNA media renderer on the LAN (a TV or a speaker that the music player hands
// playback to). It is a Cling LocalDevice of type MediaRenderer:1 with the AVTransport:1 and
// RenderingControl:1 services; a test adds it to the registry of the app's UPnP service. It keeps
// real transport state (URI, playing/paused/stopped, position, volume, mute), fetches the media
// URI it is given over HTTP to learn its length (duration assumes 128 kbit/s), advances the
// position with the clock while playing, and sends LastChange events to its subscriptions.
package com.syrazo.stub;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.meta.StateVariable;
import org.teleal.cling.model.meta.StateVariableAllowedValueRange;
import org.teleal.cling.model.meta.StateVariableTypeDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.TransportState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class MediaRendererStandIn {

    public static final int MAX_VOLUME = 50;

    private final Service<?, ?> avTransport;
    private final Service<?, ?> renderingControl;
    private final LocalDevice device;

    private String uri = "";
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long durationMs;
    private long positionMs;
    private long playingSince;
    private int volume = 20;
    private boolean mute;

    public MediaRendererStandIn(String friendlyName) {
        avTransport = new Service<>(new UDAServiceType("AVTransport", 1), new StateVariable[0], this::avTransport);
        StateVariable volumeVariable = new StateVariable("Volume",
                new StateVariableTypeDetails(new StateVariableAllowedValueRange(0, MAX_VOLUME)));
        renderingControl = new Service<>(new UDAServiceType("RenderingControl", 1),
                new StateVariable[]{volumeVariable}, this::renderingControl);
        device = new LocalDevice("uuid:" + UUID.randomUUID(), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(friendlyName), new Service[]{avTransport, renderingControl});
        sendTransportEvent();
        sendRenderingEvent();
    }

    public LocalDevice getDevice() {
        return device;
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized TransportState getState() {
        position();
        return state;
    }

    public synchronized long getPositionSeconds() {
        return position() / 1000;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /** The position now; a playing track that reaches its end stops and rewinds. */
    private long position() {
        if (state != TransportState.PLAYING) {
            return positionMs;
        }
        long now = positionMs + System.currentTimeMillis() - playingSince;
        if (now < durationMs) {
            return now;
        }
        positionMs = 0;
        state = TransportState.STOPPED;
        sendTransportEvent();
        return 0;
    }

    private synchronized void avTransport(ActionInvocation inv) {
        if (!"0".equals(inv.getInput("InstanceID"))) {
            inv.setFailure("718 Invalid InstanceID");
            return;
        }
        long now = position();
        switch (inv.getActionName()) {
            case "SetAVTransportURI":
                // Only CurrentURI is read; the CurrentURIMetaData input that the AVTransport
                // standard sends with it is ignored here.
                String newUri = inv.getInput("CurrentURI");
                try {
                    durationMs = Math.max(1000, fetchLength(newUri) * 8 / 128);
                } catch (IOException e) {
                    inv.setFailure("716 Resource not found: " + e.getMessage());
                    return;
                }
                uri = newUri;
                positionMs = 0;
                state = TransportState.STOPPED;
                sendTransportEvent();
                break;
            // The Speed input of Play is ignored, so every request plays at normal rate, whereas
            // AVTransport renderers answer an unsupported speed with error 717.
            case "Play":
                if (uri.isEmpty()) {
                    inv.setFailure("701 Transition not available");
                } else if (state != TransportState.PLAYING) {
                    playingSince = System.currentTimeMillis();
                    state = TransportState.PLAYING;
                    sendTransportEvent();
                }
                break;
            case "Pause":
                if (state != TransportState.PLAYING) {
                    inv.setFailure("701 Transition not available");
                } else {
                    positionMs = now;
                    state = TransportState.PAUSED_PLAYBACK;
                    sendTransportEvent();
                }
                break;
            case "Stop":
                if (uri.isEmpty()) {
                    inv.setFailure("701 Transition not available");
                } else {
                    positionMs = 0;
                    state = TransportState.STOPPED;
                    sendTransportEvent();
                }
                break;
            case "Seek":
                long target = ModelUtil.fromTimeString(inv.getInput("Target")) * 1000;
                if (uri.isEmpty() || !"REL_TIME".equals(inv.getInput("Unit"))) {
                    inv.setFailure("710 Seek mode not supported");
                } else if (target > durationMs) {
                    inv.setFailure("711 Illegal seek target");
                } else {
                    positionMs = target;
                    playingSince = System.currentTimeMillis();
                }
                break;
            case "GetPositionInfo":
                // Of the standard GetPositionInfo outputs, TrackMetaData, RelCount and AbsCount
                // are left unset here.
                inv.setOutput("Track", uri.isEmpty() ? 0 : 1);
                inv.setOutput("TrackDuration", ModelUtil.toTimeString(durationMs / 1000));
                inv.setOutput("TrackURI", uri);
                inv.setOutput("RelTime", ModelUtil.toTimeString(now / 1000));
                inv.setOutput("AbsTime", ModelUtil.toTimeString(now / 1000));
                break;
            case "GetTransportInfo":
                // Only the state is set; the standard GetTransportInfo also returns
                // CurrentTransportStatus and CurrentSpeed.
                inv.setOutput("CurrentTransportState", state.name());
                break;
            case "GetMediaInfo":
                // GetMediaInfo fills only CurrentURI and MediaDuration here, leaving the
                // standard's NrTracks, metadata and next-URI outputs unset.
                inv.setOutput("CurrentURI", uri);
                inv.setOutput("MediaDuration", ModelUtil.toTimeString(durationMs / 1000));
                break;
            default:
                inv.setFailure("401 Invalid Action");
        }
    }

    private synchronized void renderingControl(ActionInvocation inv) {
        if (!"0".equals(inv.getInput("InstanceID")) || !"Master".equals(inv.getInput("Channel"))) {
            inv.setFailure("402 Invalid Args");
            return;
        }
        switch (inv.getActionName()) {
            case "GetVolume":
                inv.setOutput("CurrentVolume", volume);
                break;
            case "SetVolume":
                int desired = Integer.parseInt(inv.getInput("DesiredVolume"));
                if (desired < 0 || desired > MAX_VOLUME) {
                    inv.setFailure("402 Invalid Args");
                    return;
                }
                volume = desired;
                sendRenderingEvent();
                break;
            case "SetMute":
                String desiredMute = inv.getInput("DesiredMute");
                // UPnP booleans also allow "yes", which counts as unmute here, as does every value
                // other than "1" and "true".
                mute = "1".equals(desiredMute) || "true".equals(desiredMute);
                sendRenderingEvent();
                break;
            default:
                inv.setFailure("401 Invalid Action");
        }
    }

    /** Fetches the media as a renderer would, and returns its length in bytes. */
    private static long fetchLength(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long length = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    length += n;
                }
            }
            return length;
        } finally {
            connection.disconnect();
        }
    }

    private void sendTransportEvent() {
        avTransport.sendEvent("LastChange", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\">"
                + "<InstanceID val=\"0\"><TransportState val=\"" + state.name() + "\"/>"
                + "<CurrentTrackURI val=\"" + escape(uri) + "\"/></InstanceID></Event>");
    }

    private void sendRenderingEvent() {
        renderingControl.sendEvent("LastChange", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\">"
                + "<InstanceID val=\"0\"><Volume channel=\"Master\" val=\"" + volume + "\"/>"
                + "<Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/></InstanceID></Event>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
