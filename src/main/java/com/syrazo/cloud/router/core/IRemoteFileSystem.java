/*
 * Extends the shared file operations with parameterless upload and download actions, and is the
 * type FileSystemFactory returns for a RemoteType.
 */
package com.syrazo.cloud.router.core;

public interface IRemoteFileSystem extends IFileOperation {

	void upload();
	
	void download();
}
