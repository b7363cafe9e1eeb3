// Stand-in for the Sardine-Android WebDAV client (de.aflx.sardine), which no registry serves:
// the members the app calls, speaking WebDAV over HTTP with the served Apache httpclient.
package de.aflx.sardine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;

public interface Sardine {

	/** PROPFIND depth 1: the folder itself first, then its children. */
	List<DavResource> list(String url) throws IOException;

	boolean exists(String url) throws IOException;

	/** GET; the caller closes the stream. */
	InputStream get(String url) throws IOException;

	void put(String url, HttpEntity entity) throws IOException;

	void delete(String url) throws IOException;

	void createDirectory(String url) throws IOException;

	void move(String sourceUrl, String destinationUrl) throws IOException;

	void copy(String sourceUrl, String destinationUrl) throws IOException;
}
