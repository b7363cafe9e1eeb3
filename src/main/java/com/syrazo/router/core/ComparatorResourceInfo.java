/*
 * Orders ResourceInfo entries with folders ahead of files, folders by case-insensitive name and
 * files by the chosen ResourceSort field.
 */
package com.syrazo.router.core;

import com.syrazo.router.core.IResource.ResourceSort;

import java.util.Comparator;

/**
 * File Comparator
 */
public class ComparatorResourceInfo implements Comparator<ResourceInfo> {

	private ResourceSort sortField = ResourceSort.None;

	/**
	 * @param sort
	 */
	public ComparatorResourceInfo(ResourceSort sort) {
		sortField = sort;

	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(ResourceInfo file1, ResourceInfo file2) {
		int result = 0;

		// Two folders always compare by name whatever sortField holds; the switch below applies
		// only when both entries are files.
		if (file1.isFolder() && !file2.isFolder()) {
			return -1;
		} else if (!file1.isFolder() && file2.isFolder()) {
			return 1;
		} else if (file1.isFolder() && file2.isFolder()) {//如果都是文件夹，那么始终按名称排序
			return file1.getFileName().compareToIgnoreCase(file2.getFileName());
		}
		// With None no case matches and result stays 0, so files keep their incoming order under a
		// stable sort such as Collections.sort.
		switch (sortField) {
			case Name:
				result = file1.getFileName().compareToIgnoreCase(file2.getFileName());
				break;
			case Date:
				result = compare(file1.getModifyDate(), file2.getModifyDate());
				break;
			case Size:
				result = compare(file1.getSize(), file2.getSize());
				break;

		}
		return result;
	}

	public static int compare(double p1, double p2) {
		return p1 < p2 ? -1 : p1 == p2 ? 0 : 1;
	}

	/**
	 * Reverses compare: compareDescending(3, 5) gives 1 where compare(3, 5) gives -1.
	 */
	public static int compareDescending(double p1, double p2) {
		return p1 > p2 ? -1 : p1 == p2 ? 0 : 1;
	}
}
