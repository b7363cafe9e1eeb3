/*
 * Shows a swipeable gallery of the file items held by Helper, starting at the position passed in
 * the "index" intent extra, with a title reading position/total. onCreate builds a GalleryAdapter
 * over the list, and MyGallery calls changed on each page change to refresh the title. The static
 * screenWidth and screenHeight hold the display size minus the title bar's height.
 */
package com.syrazo.router.ui.imageview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.utils.Helper;

import java.util.List;

public class ImageViewerActivity extends RouterActivity implements
		MyGallery.OnPageChanageListenter {
	List<FileItem> mdata = null;
	private MyGallery gallery;
	private TextView txtTitle;
	private FrameLayout fram_title;
	private int height = 0;
	private boolean isFrist = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);
		gallery = (MyGallery) findViewById(R.id.mygallery);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		fram_title = (FrameLayout) findViewById(R.id.fram_title);
		ViewTreeObserver viewTreeObserver = fram_title.getViewTreeObserver();
		viewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						// The first pre-draw pass is the earliest point where the title bar has a
						// measured height. isFrist keeps this from repeating on later frames.
						if (!isFrist) {
							height = fram_title.getHeight();
							screenWidth = getWindow().getWindowManager()
									.getDefaultDisplay().getWidth();
							screenHeight = getWindow().getWindowManager()
									.getDefaultDisplay().getHeight()
									- height;
							isFrist = true;
						}
						// Returning true lets the frame be drawn.
						return true;
					}
				});
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setListenter(this);
		if (getIntent() != null) {
			this.mdata = Helper.getFileItemSet();
			int index = getIntent().getIntExtra("index", 0);
			if (mdata != null && mdata.size() > 0) {
				gallery.setAdapter(new GalleryAdapter(this, mdata));
				gallery.setSelection(index);
				// The title is one-based, so index 2 in a list of 5 reads "3/5".
				txtTitle.setText((index + 1) + "/" + mdata.size());
			}
		}
		// These run before the first pre-draw, while height is still 0. They hold the full display
		// height until the listener subtracts the title bar.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() - height;
	}

	public void backOnclick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void changed() {
		txtTitle.setText((gallery.getSelectedItemPosition() + 1) + "/"
				+ mdata.size());
	}

}
