package android.fi.iki.elonen;

import android.util.Log;

import java.io.IOException;

/**
 * Starts and stops an embedded server in the background, logging rather than throwing when the
 * port cannot be bound.
 */
public class ServerRunner {

	private static final String TAG = ServerRunner.class.getSimpleName();

	public static void start(NanoHTTPD server) {
		try {
			server.start();
			Log.i(TAG, server.getClass().getSimpleName() + " listening on " + server.getListeningPort());
		} catch (IOException e) {
			Log.e(TAG, "Couldn't start " + server.getClass().getSimpleName(), e);
		}
	}

	public static void stop(NanoHTTPD server) {
		server.stop();
	}
}
