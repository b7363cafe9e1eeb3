/*
 * Formats a file size for display by handing it unchanged to Helper.formatFromSize.
 */
package com.syrazo.router.benas.device;

import com.syrazo.router.ui.file.utils.Helper;

/**
 * Sizes of files on the router's disk, shown the way the file screens show them.
 */
public class DiskUtils {

	public static String getFileSize(long size) {
		return Helper.formatFromSize(size);
	}
}
