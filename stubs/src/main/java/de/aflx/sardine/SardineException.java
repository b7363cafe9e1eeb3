// Stand-in for the Sardine-Android WebDAV client (de.aflx.sardine): a request the server refused.
package de.aflx.sardine;

import java.io.IOException;

public class SardineException extends IOException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public SardineException(String message, int statusCode) {
		super(message + " (" + statusCode + ")");
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
