/*
 * Serves as the base for the WebDAV request callbacks: a subclass performs its request in
 * sendResponseMessage, and results come back as messages that handleMessage routes to overridable
 * hooks by id. execute sends the finish message in every case, after either the success message
 * the subclass sends or a failure message built from any exception. In send order, finish
 * therefore follows the outcome.
 */
package com.syrazo.router.service.webdav.handler;

import android.izy.os.AsyncHandler;
import android.os.Message;

import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.service.webdav.IResourceCache;

import java.io.IOException;

public abstract class WebdavRequestCallback extends AsyncHandler {

	/** 成功结束消息ID */
	protected static final int SUCCESS_MESSAGE = 0;
	/** 失败消息ID */
	protected static final int FAILURE_MESSAGE = 1;
	/** 结束消息ID */
	protected static final int FINISH_MESSAGE = 2;

	/**
	 * 执行请求并发送结果消息
	 */
	protected abstract void sendResponseMessage(GetSysInfo sysInfo, IResourceCache cacheManager) throws IOException;

	public WebdavRequestCallback() {
	}

	/** Runs the request on the caller's (worker) thread; failure and finish are reported as messages. */
	public void execute(GetSysInfo sysInfo, IResourceCache cacheManager) {
		try {
			sendResponseMessage(sysInfo, cacheManager);
		} catch (Exception e) {
			// Catching Exception rather than only IOException also turns runtime errors, such as
			// the download's status and size checks, into failure messages. The message text may
			// be null.
			sendFailureMessage(e, e.getMessage());
		} finally {
			sendFinishMessage();
		}
	}

	/** 请求成功后要执行的操作 */
	public void onSuccess() {
	}

	/** 请求失败后要执行的操作 */
	public void onFailure(Throwable error, String content) {
	}

	/** 结束后要执行的操作 */
	public void onFinish() {
	}

	/** 构建成功消息 */
	protected void sendSuccessMessage() {
		sendMessage(SUCCESS_MESSAGE, null);
	}

	/** 构建失败消息 */
	protected void sendFailureMessage(Throwable e, String responseBody) {
		// handleMessage reads index 0 as the Throwable and index 1 as the text, so this order must
		// stay.
		sendMessage(FAILURE_MESSAGE, new Object[] { e, responseBody });
	}

	/** 构建结束消息 */
	protected void sendFinishMessage() {
		sendMessage(FINISH_MESSAGE, null);
	}

	/** 执行成功，处理数据 */
	protected void handleSuccessMessage() {
		onSuccess();
	}

	/** 执行失败，处理错误消息 */
	protected void handleFailureMessage(Throwable e, String responseBody) {
		onFailure(e, responseBody);
	}

	/** 消息处理 */
	@Override
	protected void handleMessage(Message msg) {
		// Ids not listed here are ignored, including a subclass id that falls through to this
		// method.
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			handleSuccessMessage();
			break;
		case FAILURE_MESSAGE:
			Object[] response = (Object[]) msg.obj;
			handleFailureMessage((Throwable) response[0], (String) response[1]);
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}
}
