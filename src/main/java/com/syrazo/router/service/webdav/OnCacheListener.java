package com.syrazo.router.service.webdav;

import com.syrazo.router.fileshare.util.FileCategoryUtils;

import de.aflx.sardine.DavResource;

/**
 * sd卡中缓存文件监听
 */
public interface OnCacheListener {

	/** 缓存开始 */
	void onStart(IResourceCache cache);

	/** 缓存过程 */
	void onProcess(IResourceCache cache, DavResource davResource, FileCategoryUtils.FileType fileType);

	/** 缓存完成 */
	void onComplete(IResourceCache cache);

	/** 出错 */
	void onError(Throwable e);
}
