/*
 * HomeFragment subclass that adds only a page title, stored by the setter and returned as is by
 * the getter.
 */
package com.syrazo.router.ui.phone.flashtransfer;

import com.syrazo.router.ui.phone.HomeFragment;

public class AHelpFragmentSupport extends HomeFragment {
	private CharSequence pageTitle;

	public CharSequence getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(CharSequence pageTitle) {
		this.pageTitle = pageTitle;
	}
}
