/*
 * Multi-selection contract: select or clear all, read the selected items and count, and show or
 * hide multi-choice mode.
 */
package com.syrazo.router.ui.phone.resource;

import java.util.List;

public interface IMultiChoice<T> {
	void selectAll();
	void cancelSelectAll();
	List<T> getSelectedData();
	int getSelectedCount();
	void showMultiChoice();
	void dismissMultiChoice();
}
