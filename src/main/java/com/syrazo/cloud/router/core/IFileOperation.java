/*
 * Declares the file operations that local and remote file systems share. Each works on string
 * paths, reports entries as ResourceInfo objects and may throw IOException. IRemoteFileSystem
 * extends it with transfer methods, and search hands its results to an ISearchCallback.
 */
package com.syrazo.cloud.router.core;

import java.io.IOException;
import java.util.List;

public abstract interface IFileOperation {

	/**
	 * 获取指定文件夹下的所有文件
	 * @param dir 指定文件夹
	 */
	ResourceInfo[] list(String dir) throws IOException;
	
	/**
	 * 获取所有图片资源
	 */
	List<ResourceInfo> getImageList() throws IOException;
	
	/**
	 * 拷贝资源
	 */
	boolean copy(String srcPath, String destPath) throws IOException;
	
	boolean move(String srcPath, String destPath) throws IOException;
	
	boolean delete(String srcPath) throws IOException;
	
	boolean renameTo(String srcPath, String newName) throws IOException;
	
	boolean createNewFile(String path) throws IOException;
	
	boolean createDirectory(String path) throws IOException;
	
	/**
	 * Results come back through the callback's onSearch calls rather than through a return value.
	 */
	void search(String rootPath, String[] keywords, ISearchCallback callback) 
			throws IOException;
	
	boolean exists(String path) throws IOException;
}
