/*
 * Callback pair for connect and disconnect events, each with an integer state.
 */
package android.studio.service;

public interface NetworkStateCallback {
    public void onConnected(int state);
    public void onDisconnected(int state);
}
