// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the answer of GetPositionInfo: the
// track, its duration and URI, and the elapsed time as time strings (H+:MM:SS).
package org.teleal.cling.support.model;

import org.teleal.cling.model.ModelUtil;

/**
 * This stub stores the track and absTime but gives no getters for them, unlike Cling's getTrack
 * and getAbsTime.
 */
public class PositionInfo {

    private final long track;
    private final String trackDuration;
    private final String trackURI;
    private final String relTime;
    private final String absTime;

    public PositionInfo(long track, String trackDuration, String trackURI, String relTime, String absTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public String getRelTime() {
        return relTime;
    }

    public long getTrackDurationSeconds() {
        return ModelUtil.fromTimeString(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        return ModelUtil.fromTimeString(relTime);
    }
}
