/*
 * Operations on a path-addressed file store: listing in a ResourceSort order, reading a stream,
 * creating, copying, moving, deleting, renaming and existence checks.
 */
package com.syrazo.router.core;

import java.io.InputStream;
import java.util.List;

public interface IResource {
	List<ResourceInfo> list(String path,ResourceSort file);

	InputStream get(String path);

	void createFile(String path);

	void createDirectory(String path);

	void cut(String src, String dest);

	void copy(String src, String dest);

	void delete(String path);

	void rename(String path, String newName);

	void 属性(String path);

	boolean exists(String path);


	public enum ResourceSort {
		None, Name, Size, Date
	}
}
