/*
 * Plain serializable bean for one help document, holding only its id and title.
 */
package com.syrazo.router.benas;

import java.io.Serializable;

/**
 * 帮助文档
 */
public class Document implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Id;
	public String Title;
}
