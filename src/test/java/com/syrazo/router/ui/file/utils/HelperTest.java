/*
 * Checks pure helpers from Helper (name suffixes, URL encoding, parent paths and size formatting)
 * and two dialogs from ViewEffect. The dialog tests show the dialog under Robolectric, then read
 * or click its views by resource id.
 */
package com.syrazo.router.ui.file.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.syrazo.router.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The naming and URL rules the transfer and file screens rest on, and the app's dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void namesAndUrls() {
		// The suffix goes before the last dot only; a name with no dot gets it appended at the
		// end.
		assertEquals("a.b(1).mp3", Helper.getNameAppendStr("a.b.mp3", "(1)"));
		assertEquals("folder(2)", Helper.getNameAppendStr("folder", "(2)"));
		// Non-ASCII path segments are percent-encoded as UTF-8 and the space becomes %20, while
		// scheme, host, port and slashes are left unchanged.
		assertEquals("http://127.0.0.1:80/webdav/sda1/%E5%BD%95%E9%9F%B3/a%20b.amr",
				Helper.getURLEncode("http://127.0.0.1:80/webdav/sda1/录音/a b.amr"));
		// A trailing slash is ignored, and the parent is returned without one.
		assertEquals("http://h/webdav/sda1", Helper.getParentNameofPath("http://h/webdav/sda1/x/"));
		assertEquals("/sdcard/a", Helper.getParentNameofPath("/sdcard/a/b.txt"));
	}

	@Test
	public void cacheSizeBelowTheThresholdShowsZero() {
		// 5000 is below the second argument and is shown as 0.0M. 1572864 is 1.5 × 1048576, which
		// is shown as 1.5M.
		assertEquals("0.0M", Helper.formatSizeToMB(5000, 10485.76));
		assertEquals("1.5M", Helper.formatSizeToMB(1572864, 10485.76));
		// 1536 is 1.5 × 1024, shown in KB.
		assertEquals("1.5KB", Helper.formatFromSize(1536));
	}

	/** The property dialog of the router's root shows an empty folder path. */
	@Test
	public void propertiesOfTheRouterRoot() {
		com.syrazo.router.fileshare.FileItem root = new com.syrazo.router.fileshare.FileItem();
		// A router URL with no path, as the root is given here.
		root.setFilePath("http://127.0.0.1:8080");
		root.setLocationType(com.syrazo.router.fileshare.FileItem.FTYPE_SMB);
		Dialog dialog = ViewEffect.createPropertyDialog(RuntimeEnvironment.getApplication(), R.string.title_newFolder, root);
		dialog.show();
		assertEquals("", ((android.widget.TextView) dialog.findViewById(R.id.filePath)).getText().toString());
	}

	@Test
	public void positiveButtonCallsOnPositiveClickOtherButtonCancels() {
		final int[] calls = new int[2];
		OnPositiveClickListener listener = new OnPositiveClickListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog) {
				calls[0]++;
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				// The base onCancel is kept so that the dialog still closes.
				super.onCancel(dialog);
				calls[1]++;
			}
		};
		Dialog dialog = ViewEffect.showConRouterTipDialog(RuntimeEnvironment.getApplication(), R.string.btn_connect, listener);
		dialog.show();
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		assertEquals(1, calls[0]);
		// The same dialog is shown again so its negative button can be tested.
		dialog.show();
		dialog.findViewById(R.id.btnDialogNegative).performClick();
		assertEquals(1, calls[1]);
		// The negative button must call onCancel once and close the dialog.
		assertFalse(dialog.isShowing());
		assertTrue(((android.widget.TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().length() > 0);
	}
}
