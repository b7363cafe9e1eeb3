/*
 * Orders listed items with every folder before every file, whatever the field. Within each group
 * NAME compares names ignoring case and SIZE puts the smallest first. DATE puts the newest first
 * because its operands are swapped.
 */
package com.syrazo.router.ui.file.files;

import com.syrazo.router.fileshare.FileItem;

import java.util.Comparator;

/** Folders first, then by the chosen field. */
public class ComparatorFileItemForOperations implements Comparator<FileItemForOperation> {

	public enum SortField {
		NAME, SIZE, DATE
	}

	private final SortField field;

	public ComparatorFileItemForOperations(SortField field) {
		this.field = field;
	}

	@Override
	public int compare(FileItemForOperation lhs, FileItemForOperation rhs) {
		FileItem a = lhs.getFileItem();
		FileItem b = rhs.getFileItem();
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		switch (field) {
		case SIZE:
			return Long.compare(a.getFileSize(), b.getFileSize());
		case DATE:
			return Long.compare(b.getModifyDate(), a.getModifyDate());
		default:
			return a.getFileName().compareToIgnoreCase(b.getFileName());
		}
	}
}
