// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): conversion between seconds and the
// UPnP time strings (H+:MM:SS, with an optional fraction).
package org.teleal.cling.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelUtil {

    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?");

    /** 83 gives "00:01:23". */
    public static String toTimeString(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** "0:01:23.500" gives 83. A value that is no time string, such as NOT_IMPLEMENTED, gives 0. */
    public static long fromTimeString(String s) {
        Matcher m = s == null ? null : TIME.matcher(s.trim());
        if (m == null || !m.matches()) {
            // Cling's fromTimeString throws IllegalArgumentException for such a string rather than
            // giving 0.
            return 0;
        }
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }
}
