package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar row that holds the share screen's CTextView items.
 */
public class CTitleLayout extends LinearLayout {

	public CTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
