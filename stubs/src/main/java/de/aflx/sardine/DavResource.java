// Stand-in for the Sardine-Android WebDAV client (de.aflx.sardine): one entry of a PROPFIND
// answer. The app rewrites the private fields href and modified by reflection.
package de.aflx.sardine;

import java.net.URI;
import java.util.Date;

public class DavResource {

	private URI href;
	private Date creation;
	private Date modified;
	private Long contentLength;
	private boolean directory;

	public DavResource(URI href, Date creation, Date modified, Long contentLength, boolean directory) {
		this.href = href;
		this.creation = creation;
		this.modified = modified;
		this.contentLength = contentLength;
		this.directory = directory;
	}

	public URI getHref() {
		return href;
	}

	/** The decoded path of the href. */
	public String getPath() {
		return href.getPath();
	}

	/** The decoded last segment of the path, without a trailing slash. */
	public String getName() {
		String path = getPath();
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public boolean isDirectory() {
		return directory;
	}

	public Date getCreation() {
		return creation;
	}

	public Date getModified() {
		return modified;
	}

	/** Bytes, or -1 when the server did not say (folders). */
	public Long getContentLength() {
		return contentLength;
	}

	@Override
	public String toString() {
		return getPath();
	}
}
