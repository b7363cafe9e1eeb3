/*
 * Holds the ordered rows that FileManager appends to and FilesAdapter reads; getFileItems returns
 * the live list, so changes made through it show on the adapter's next refresh.
 */
package com.syrazo.router.ui.file.files;

import java.util.ArrayList;
import java.util.List;

/** The items a screen shows, filled by FileManager.query. */
public class FileItemSet {

	private final List<FileItemForOperation> fileItems = new ArrayList<FileItemForOperation>();

	public List<FileItemForOperation> getFileItems() {
		return fileItems;
	}

	public void clear() {
		fileItems.clear();
	}

	public void add(FileItemForOperation item) {
		fileItems.add(item);
	}

	public void insertAt(int index, FileItemForOperation item) {
		fileItems.add(index, item);
	}
}
