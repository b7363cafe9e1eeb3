/*
 * Adapter that exposes the file-share resource model under this package's accessor names. It is
 * built from a local File or a WebDAV DavResource, always passing false as the second super
 * argument.
 */
package com.syrazo.router.core;

import de.aflx.sardine.DavResource;

import java.io.File;

/**
 * The resource model of IResource and its caches: the file-share model
 * (com.syrazo.cloud.router.core.ResourceInfo) under the names this package uses.
 */
public class ResourceInfo extends com.syrazo.cloud.router.core.ResourceInfo {

	public ResourceInfo(File file) {
		super(file, false);
	}

	public ResourceInfo(DavResource resource) {
		super(resource, false);
	}

	public File getFile() {
		// A new File is built from the stored path on every call.
		return new File(getPath());
	}

	public boolean isFolder() {
		return isDirectory();
	}

	public String getFileName() {
		return getName();
	}

	public long getModifyDate() {
		return getLastUpdated();
	}

	public long getSize() {
		return getLength();
	}
}
