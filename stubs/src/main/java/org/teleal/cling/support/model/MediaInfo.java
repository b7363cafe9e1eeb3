// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the answer of GetMediaInfo.
package org.teleal.cling.support.model;

public class MediaInfo {

    private final String currentURI;

    public MediaInfo(String currentURI) {
        this.currentURI = currentURI;
    }

    public String getCurrentURI() {
        return currentURI;
    }
}
