/*
 * Holds one set of playback options in a single Serializable object: the media location, display
 * name, subtitle path, several boolean flags, a start position, a loop count and a parent id. The
 * media location is kept as text and turned back into a Uri only when it is read, so the whole
 * object can pass through Java serialization.
 */
package com.bratenor.zhuiju.activity.player2;

import android.net.Uri;

import java.io.Serializable;

public class PlayActionBean implements Serializable {
    /**
     * The fixed version id lets Java serialization read back objects written with the same value;
     * changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String uri; // Uri is not Serializable, so its text is kept
    private String displayName;
    private String subPath;
    private boolean lockScreen,fromStart,saveUri;
    private float startPosition;
    private int loopCount,parentId;
    private boolean subShown;
    private boolean hwCodec;
    public Uri getUri() {
        // A new Uri is parsed from the stored text on every call, and a null field stays null.
        return uri == null ? null : Uri.parse(uri);
    }
    public void setUri(Uri uri) {
        // A null Uri is stored as null rather than calling toString on it, so the getter can
        // return null again.
        this.uri = uri == null ? null : uri.toString();
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getSubPath() {
        return subPath;
    }
    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }
    public boolean isLockScreen() {
        return lockScreen;
    }
    public void setLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }
    public boolean isFromStart() {
        return fromStart;
    }
    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }
    public boolean isSaveUri() {
        return saveUri;
    }
    public void setSaveUri(boolean saveUri) {
        this.saveUri = saveUri;
    }
    public float getStartPosition() {
        return startPosition;
    }
    public void setStartPosition(float startPosition) {
        this.startPosition = startPosition;
    }
    public int getLoopCount() {
        return loopCount;
    }
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
    public int getParentId() {
        return parentId;
    }
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    public boolean isSubShown() {
        return subShown;
    }
    public void setSubShown(boolean subShown) {
        this.subShown = subShown;
    }
    public boolean isHwCodec() {
        return hwCodec;
    }
    public void setHwCodec(boolean hwCodec) {
        this.hwCodec = hwCodec;
    }
    /**
     * The uri goes through setUri so it gets the same null-aware conversion to text as the setter;
     * every other argument is stored as given.
     */
    public PlayActionBean(Uri uri, String displayName, String subPath, boolean lockScreen, boolean fromStart,
            boolean saveUri, float startPosition, int loopCount, int parentId, boolean subShown, boolean hwCodec) {
        super();
        setUri(uri);
        this.displayName = displayName;
        this.subPath = subPath;
        this.lockScreen = lockScreen;
        this.fromStart = fromStart;
        this.saveUri = saveUri;
        this.startPosition = startPosition;
        this.loopCount = loopCount;
        this.parentId = parentId;
        this.subShown = subShown;
        this.hwCodec = hwCodec;
    }
    /**
     * All fields keep Java defaults here: null uri and strings, false flags, and zero for the
     * position, loop count and parent id.
     */
    public PlayActionBean() {
        super();
    }
    @Override
    public String toString() {
        // The uri is printed as its stored text, or "null" when unset.
        return "PlayActionBean [uri=" + uri + ", displayName=" + displayName + ", subPath=" + subPath + ", lockScreen="
                + lockScreen + ", fromStart=" + fromStart + ", saveUri=" + saveUri + ", startPosition=" + startPosition
                + ", loopCount=" + loopCount + ", parentId=" + parentId + ", subShown=" + subShown + ", hwCodec="
                + hwCodec + "]";
    }
}
