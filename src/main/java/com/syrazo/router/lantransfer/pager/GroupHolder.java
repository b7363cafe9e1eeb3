/*
 * Holds the title and indicator views of one group row so that a recycled row does not need to
 * look them up again.
 */
package com.syrazo.router.lantransfer.pager;

import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
    TextView title;
    ImageView indicatorpic;
}
