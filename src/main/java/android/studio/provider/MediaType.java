/*
 * Lists media categories; get maps a string to a category, ignoring case.
 */
package android.studio.provider;

public enum MediaType {

    NONE, IMAGE, AUDIO, VIDEO, DOCUMENT, APK, COMPRESS;

    public static MediaType get(String type) {
        for (MediaType mt : values()) {
            if (mt.name().equalsIgnoreCase(type)) {
                return mt;
            }
        }
        // Unknown or null input falls back to NONE instead of throwing.
        return NONE;
    }
}
