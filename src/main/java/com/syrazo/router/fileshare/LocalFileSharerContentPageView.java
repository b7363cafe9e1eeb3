/*
 * Lists the phone's default SD card folder; only the router subclass changes the source.
 */
package com.syrazo.router.fileshare;

import android.content.Context;

public class LocalFileSharerContentPageView extends FileShareContentPageView {

	public LocalFileSharerContentPageView(Context context) {
		super(context);
	}

}
