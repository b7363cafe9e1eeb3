/*
 * The base page lists the router web root when the instance has this type.
 */
package com.syrazo.router.fileshare;

import android.content.Context;

public class RouterFileShareContentPageView extends FileShareContentPageView {

	public RouterFileShareContentPageView(Context context) {
		super(context);
	}

}
