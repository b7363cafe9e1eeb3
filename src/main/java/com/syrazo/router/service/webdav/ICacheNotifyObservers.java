package com.syrazo.router.service.webdav;

import com.syrazo.router.fileshare.util.FileCategoryUtils;

import de.aflx.sardine.DavResource;

/**
 * 文件缓存通知回调接口
 */
public interface ICacheNotifyObservers {

	/** 缓存过程 */
	public void notifyObserversProcess(DavResource davResource, FileCategoryUtils.FileType fileType);

	/** 缓存完成 */
	public void notifyObserversComplete();

	/** 出错 */
	public void notifyObserversError(Throwable e);
}
