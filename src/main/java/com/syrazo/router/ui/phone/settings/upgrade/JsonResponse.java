package com.syrazo.router.ui.phone.settings.upgrade;

/**
 * JSON响应结果
 * 
 */
@SuppressWarnings("serial")
public class JsonResponse extends JsonResult {
	/** 是否成功 */
	public boolean IsSuccess;
}
