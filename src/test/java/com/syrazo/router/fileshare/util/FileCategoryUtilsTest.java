package com.syrazo.router.fileshare.util;

import static org.junit.Assert.assertEquals;

import com.syrazo.router.R;

import org.junit.Test;

/** File kinds by name: the icons the file lists switch on, and the MIME types files open with. */
public class FileCategoryUtilsTest {

	@Test
	public void kindIconAndMimeType() {
		assertEquals(R.drawable.ic_file_image, FileCategoryUtils.getIconResId("DCIM/a.JPG"));
		assertEquals(R.drawable.ic_file_video, FileCategoryUtils.getIconResId("b.mkv"));
		assertEquals(FileCategoryUtils.FileType.Audio, FileCategoryUtils.getFileType("c.mp3"));
		assertEquals(FileCategoryUtils.FileType.Unknown, FileCategoryUtils.getFileType("dir.v2/readme"));
		assertEquals("application/vnd.android.package-archive", FileCategoryUtils.getMimeType("x.apk"));
		assertEquals("*/*", FileCategoryUtils.getMimeType("x.zzz"));
	}
}
