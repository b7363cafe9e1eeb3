/*
 * Checks that ImageViewerActivity pages from a phone picture to a router picture, both handed over
 * through Helper.setFileItemSet. Both are tiny PNGs written by picture(). The router picture is
 * retyped as an SMB item whose path is a web-root URL, so the viewer must fetch it into
 * CACHE_PATH, which fetched() detects. A view built again afterwards must already hold a bitmap.
 */
package com.syrazo.router.ui.imageview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.FilesTestSupport;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.stub.RouterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The picture viewer pages through the pictures it is handed. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	/**
	 * Writes a 4 by 3 PNG filled with the given ARGB colour, creating parent folders, and returns
	 * it as a local FileItem named after the file.
	 */
	private static FileItem picture(File file, int color) throws Exception {
		String name = file.getName();
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FileItem item = new FileItem();
		item.setFileName(name);
		item.setFilePath(file.getPath());
		item.setLocationType(FileItem.FTYPE_LOCAL);
		return item;
	}

	/**
	 * A cache name that starts with "~temp" and does not end in ".temp" is taken as a finished
	 * fetch; a null listing counts as none.
	 */
	private static boolean fetched() {
		String[] names = RouterApplication.CACHE_PATH.list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith("~temp") && !names[i].endsWith(".temp")) {
				return true;
			}
		}
		return false;
	}

	/** One picture on the phone, one on the router (fetched with the router's account). */
	@Test
	public void pagesThroughTwoPictures() throws Exception {
		// The router serves a folder beside the phone's root, and the test writes into it
		// directly.
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-pics");
		RouterStandIn router = FilesTestSupport.router(disk);
		List<FileItem> pictures = new ArrayList<FileItem>();
		pictures.add(picture(new File(RouterApplication.ROOT_PATH, "pics/one.png"), 0xffff0000));
		FileItem remote = picture(new File(disk, "two.png"), 0xff0000ff);
		remote.setLocationType(FileItem.FTYPE_SMB);
		remote.setFilePath(RouterApplication.getInstance().getWebRootSectionURL() + "two.png");
		pictures.add(remote);
		Helper.setFileItemSet(pictures);
		// Index 0 opens on the first picture, so the title reads "1/2".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("index", 0);
		final ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.txt_title);
		assertEquals("1/2", title.getText().toString());

		MyGallery gallery = (MyGallery) activity.findViewById(R.id.mygallery);
		gallery.setSelection(1);
		// The title changes only after the selection is handled, so it is awaited rather than read
		// at once.
		TestSupport.await(() -> "2/2".equals(title.getText().toString()));
		assertEquals(2, gallery.getAdapter().getCount());
		TestSupport.await(ImageViewerTest::fetched);

		// shown again, the router's picture comes from the loader's memory at once
		final android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) gallery.getAdapter();
		// A view requested afresh for position 1 must end up holding a BitmapDrawable.
		TestSupport.await(() -> ((MyImageView) adapter.getView(1, null, gallery)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable);
		router.stop();
	}
}
