package com.syrazo.router.ui.file.utils;

/**
 * States shared by the file screens.
 */
public class FileConstant {

	/** A file list is being viewed, has items selected, or waits to paste them. */
	public enum ViewCurrentState {
		viewState, selectState, paseState
	}
}
