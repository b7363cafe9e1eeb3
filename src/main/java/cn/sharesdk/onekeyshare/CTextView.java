/*
 * A TextView whose constructor uses only the Context, ignoring its other arguments, and whose
 * setVisibility simply delegates upward.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class CTextView extends TextView {

	CTextView(CTitleLayout titlulayout, Context context, ImageView imageView) {
		super(context);
		
		
		
	}
		
	@Override
	public void setVisibility(int visibility) {
		
		super.setVisibility(visibility);
	}
	
}
