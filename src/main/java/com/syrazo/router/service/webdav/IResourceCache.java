/*
 * Contract for a cache of DavResource entries keyed by URL. It offers lookups by role,
 * per-category lists and a list of everything, plus completion state and router info. existsCache
 * returns the cached resource rather than a boolean.
 */
package com.syrazo.router.service.webdav;

import com.syrazo.router.benas.device.RouterInfo;

import de.aflx.sardine.DavResource;

import java.util.List;

/**
 * 资源缓存
 */
public interface IResourceCache {

	/** 添加url到缓存 */
	public void addResourceCache(String url);

	/** 添加dr到缓存 */
	public void addResourceCache(String url, DavResource dr);

	/** 删除缓存 */
	public void removeCache(String url);

	/** 更新缓存 */
	public void updateCache(String oldUrl, String newUrl);

	/** 是否缓存中 */
	public DavResource existsCache(String url);

	/** 读取缓存中指定role的 */
	public List<DavResource> list(String role);

	/** 缓存中所有文件 */
	public List<DavResource> getResourceAll();

	public List<DavResource> getImageList();

	public List<DavResource> getVideoList();

	public List<DavResource> getMusicList();

	public List<DavResource> getDocumentList();

	public List<DavResource> getRecordList();

	/** 是否缓存完毕 */
	boolean isCacheCompleted();

	/** 获取路由信息 */
	public RouterInfo getRouterInfo();
}
