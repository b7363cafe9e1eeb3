/*
 * Reuses FilesAdapter's rows unchanged and always passes the ALL filter; only the constructor
 * differs.
 */
package com.syrazo.router.ui.file.files;

import android.content.Context;

/** The rows of the folder picker (DirectorySelectorDialog). */
public class FilesAdapterSelector extends FilesAdapter {

	public FilesAdapterSelector(Context context, FileItemSet data) {
		super(context, data, FileManager.FileFilter.ALL);
	}
}
