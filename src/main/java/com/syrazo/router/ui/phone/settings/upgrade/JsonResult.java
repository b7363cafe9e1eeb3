/*
 * Holds the error flag, error code and message shared by JSON results that extend it.
 */
package com.syrazo.router.ui.phone.settings.upgrade;

import java.io.Serializable;

/**
 * JSON结果
 * 
 */
public class JsonResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 是否出错 */
	public boolean IsError;
	/** 错误代码 */
	public String ErrCode;
	/** 消息内容 */
	public String ErrMsg;
}
