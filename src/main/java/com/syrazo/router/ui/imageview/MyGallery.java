package com.syrazo.router.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/** The picture pager of ImageViewerActivity: tells its listener when another page shows. */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	public interface OnPageChanageListenter {
		void changed();
	}

	private OnPageChanageListenter mListenter;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	public void setListenter(OnPageChanageListenter listenter) {
		mListenter = listenter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mListenter != null) {
			mListenter.changed();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
