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

	private static FileItem picture(String name, int color) throws Exception {
		File file = new File(RouterApplication.ROOT_PATH, "pics/" + name);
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

	@Test
	public void pagesThroughTwoPictures() throws Exception {
		FilesTestSupport.phone();
		List<FileItem> pictures = new ArrayList<FileItem>();
		pictures.add(picture("one.png", 0xffff0000));
		pictures.add(picture("two.png", 0xff0000ff));
		Helper.setFileItemSet(pictures);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).putExtra("index", 0);
		final ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.txt_title);
		assertEquals("1/2", title.getText().toString());

		MyGallery gallery = (MyGallery) activity.findViewById(R.id.mygallery);
		gallery.setSelection(1);
		TestSupport.await(() -> "2/2".equals(title.getText().toString()));
		assertEquals(2, gallery.getAdapter().getCount());
	}
}
