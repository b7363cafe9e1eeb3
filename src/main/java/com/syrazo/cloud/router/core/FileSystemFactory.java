/*
 * Groups two enums that name remote and local file system kinds, each with a static lookup keyed
 * by it. Each lookup switches over its enum, every case breaks out of the switch, and the method
 * ends by throwing IllegalArgumentException.
 */
package com.syrazo.cloud.router.core;

public class FileSystemFactory {

	public enum RemoteType {
		Webdav,
		Ftp
	}
	
	public enum LocalType {
		Defaule,
		Android
	}
	
	/**
	 * A null type fails at the switch with NullPointerException before any case is checked.
	 */
	public static IRemoteFileSystem getRemoteFileSystem(RemoteType type) {
		
		switch (type) {
		case Webdav:
			break;
		case Ftp:
			break;
		}
		
		throw new IllegalArgumentException("type not found");
	}
	
	public static IFileOperation getLocalFileSystem(LocalType type) {
		
		switch (type) {
		case Defaule:
			break;
		case Android:
			break;
		}
		throw new IllegalArgumentException("type not found");
	}
}
