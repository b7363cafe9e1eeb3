/*
 * Help document list reply, carrying the documents on top of the fields JsonResult already has.
 */
package com.syrazo.router.benas;

import com.syrazo.router.ui.phone.settings.upgrade.JsonResult;

import java.util.List;

/**
 * 帮助文档列表结果
 */
public class DocumentList extends JsonResult {
	private static final long serialVersionUID = 1L;
	public List<Document> Documents;

	/**
	 * True for a missing list and for an empty one alike, so callers need only this one check.
	 */
	public boolean isDataNull() {
		return Documents == null || Documents.isEmpty();
	}
}
