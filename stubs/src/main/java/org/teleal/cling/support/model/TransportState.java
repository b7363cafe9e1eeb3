// Stand-in for Cling 1.0 (org.teleal.cling, not served by any registry): the AVTransport transport states.
package org.teleal.cling.support.model;

/**
 * This stub lacks TRANSITIONING, RECORDING and PAUSED_RECORDING, which Cling's enum has.
 */
public enum TransportState {
    STOPPED, PLAYING, PAUSED_PLAYBACK, NO_MEDIA_PRESENT
}
