/*
 * Holds one local and one router resource and hands out the one that matches each ResourceModel.
 */
package com.syrazo.router.core;

import android.content.Context;

public class ResourceFactory {

	private LocalResource local;
	private RouterResource router;

	/**
	 * Must run before create, which otherwise returns null; any model other than Local yields the
	 * router resource.
	 */
	public void init(Context context) {
		this.local = new LocalResource(context);
		this.router = new RouterResource(context);
	}

	public IResource create(ResourceModel model) {
		IResource res;
		switch (model) {
			case Local:
				res = local;
				break;
			default:
				res = router;
				break;
		}
		return res;
	}

	public enum ResourceModel {
		Local, Router
	}
}
