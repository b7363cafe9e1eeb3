// Stand-in for the Sardine-Android WebDAV client (de.aflx.sardine): makes a client, with or
// without an account (Basic authentication).
package de.aflx.sardine;

import de.aflx.sardine.impl.SardineImpl;

public final class SardineFactory {

	private SardineFactory() {
	}

	public static Sardine begin() {
		return new SardineImpl(null, null);
	}

	public static Sardine begin(String username, String password) {
		return new SardineImpl(username, password);
	}
}
