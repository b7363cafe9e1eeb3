package android.fi.iki.elonen;

/**
 * A server that hands each HEAD and POST request to doHead and doPost with a 200 response to fill
 * in. The body is left unread for doPost; an exception from either method answers 500. Replies
 * carry no body, since a HEAD reply must not.
 */
public abstract class SimpleHttpServlet extends NanoHTTPD {

	public SimpleHttpServlet(int port) {
		super(port);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Response response = newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
		try {
			switch (session.getMethod()) {
			case HEAD:
				doHead(session, response);
				break;
			case POST:
				doPost(session, response);
				break;
			default:
				return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "");
			}
		} catch (Exception e) {
			android.util.Log.w(getClass().getSimpleName(), "request failed", e);
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "");
		}
		return response;
	}

	protected void doHead(IHTTPSession session, Response response) throws Exception {
	}

	protected void doPost(IHTTPSession session, Response response) throws Exception {
	}
}
