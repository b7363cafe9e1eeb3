/*
 * Serializable advertisement record with a name, display order, link title and URL, image URL,
 * open type and begin and end dates kept as strings.
 */
package com.syrazo.router.ui.phone.welcome;

import java.io.Serializable;

/**
 * 广告
 * 
 */
public class Advertise implements Serializable {
	private static final long serialVersionUID = 1L;
	public String  Name;
	public int     DisplayOrder;
	public String  LinkTitle;
	public String  LinkUrl;
	public String  ImageUrl;
	public int     OpenType;
	public String  BeginDate;
	public String  EndDate;

	
	/**
	 * Local drawable resource id held alongside the server fields.
	 */
	public int     defImageResId;
}
