/*
 * Runs the file browser with the FAVO filter and its own title. The filter must be set before
 * super.onCreate, which hands it to the adapter and to the first query.
 */
package com.syrazo.router.ui.file;

import android.os.Bundle;

import com.syrazo.router.R;
import com.syrazo.router.ui.file.files.FileManager;

/** The favourites of the More tab: the phone files marked as favourite, in the file browser. */
public class FileFavoActivity extends FileFileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fileFilter = FileManager.FileFilter.FAVO;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.file_title_favorite));
	}
}
