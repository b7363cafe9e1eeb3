package com.syrazo.router.lantransfer.service;

/**
 * Queue control for transfers, each call taking one or more transfer ids.
 */
public interface TaskQueue {

	/**
	 * 加入等待队列
	 * 
	 * @param ids
	 */
	public void addTransferTask(long... ids);

	/**
	 * 恢复传输
	 * 
	 * @param ids
	 */
	public void resumeTransfer(long... ids);

	/**
	 * 移除等待队列
	 * 
	 * @param ids
	 */
	public void removeTransferTask(long... ids);

	/**
	 * 暂停传输
	 * 
	 * @param ids
	 */
	public void pauseTransferTask(long... ids);

	public void shutdown();

	public void finish(LanFileInfo info);

}
