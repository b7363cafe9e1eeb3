/*
 * Common base type for the tab fragments, used as the cast type when LanTransferActivity forwards
 * the back key.
 */
package com.syrazo.router.lantransfer;

import android.support.v4.app.BaseFragment;

public abstract class LanTransferFragment extends BaseFragment {

}
