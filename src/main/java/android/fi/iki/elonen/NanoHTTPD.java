package android.fi.iki.elonen;

/**
 * The app's name for NanoHTTPD: the served nanohttpd 2.3.1 (package fi.iki.elonen) under this
 * package, so IHTTPSession, Response and the server life cycle are the library's own.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	public NanoHTTPD(int port) {
		super(port);
	}
}
