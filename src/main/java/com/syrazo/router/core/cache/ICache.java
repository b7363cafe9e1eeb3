/*
 * Contract for a path-keyed store of ResourceInfo, with isComplete telling readers when loading
 * has finished.
 */
package com.syrazo.router.core.cache;

import com.syrazo.router.core.ResourceInfo;

import java.util.Map;

public interface ICache {

	Map<String, ResourceInfo> getAll();
	
	ResourceInfo get(String key);

	void add(String key, ResourceInfo r);
	
	void update(String key, ResourceInfo r);

	void remove(String key);
	
	void clearAll();
	
	boolean isComplete();

}
