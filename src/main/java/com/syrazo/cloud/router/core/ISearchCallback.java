/*
 * Callback that IFileOperation.search takes, receiving a ResourceInfo and a boolean hit flag on
 * each call.
 */
package com.syrazo.cloud.router.core;

public interface ISearchCallback {

	void onSearch(ResourceInfo res, boolean hit);
}
