/*
 * Drives the file screens under Robolectric against real files in the app's root path, and in the
 * router cases against a WebDAV server that FilesTestSupport.router starts over a disk folder.
 * Each test prepares storage and opens an activity with the folder and location type as intent
 * extras. Listings load asynchronously, so the test polls with TestSupport.await before it
 * asserts. Small helpers read file names, row counts, the empty-state text and the latest toast
 * back out of the views. The router field is set per test so that tearDown can stop whatever
 * server the test started.
 */
package com.syrazo.router.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.izy.widget.DefaultPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.cloud.router.core.ResourceInfo;
import com.syrazo.router.R;
import com.syrazo.router.TestSupport;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileShareContentPageAdapter;
import com.syrazo.router.fileshare.FileShareContentPageView;
import com.syrazo.router.ui.file.filebrowser.DirectorySelectorDialog;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.stub.RouterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The file browser on the phone and on the router, favourites, and the router's error states. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowseTest {

	/**
	 * Set only by the tests that start a router; it stays null otherwise, so tearDown skips it.
	 */
	private RouterStandIn router;

	/**
	 * Runs after every test, failed ones too, so a server from one test never answers requests in
	 * the next.
	 */
	@After
	public void tearDown() {
		if (router != null) {
			router.stop();
		}
	}

	/**
	 * The cache service is bound first because the activity binds it while being set up, and
	 * Robolectric returns the right binder only once told which one. folder may be null, as the
	 * favourites and router tests pass it. type is "location" for the phone and "smb" for the
	 * router. setup() takes the activity through create, start and resume before it is returned.
	 */
	private static FileFileActivity open(Class<? extends FileFileActivity> cls, String folder, String type) {
		FilesTestSupport.bindCacheService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("currFolder", folder);
		intent.putExtra("locationType", type);
		ActivityController<? extends FileFileActivity> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/**
	 * Reads the names in list order from the lstFiles adapter. Every item is cast to
	 * FileItemForOperation, so this fits the browser list only and not share-screen lists that
	 * hold ResourceInfo items.
	 */
	private static List<String> names(FileFileActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lstFiles)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FileItemForOperation) adapter.getItem(i)).getFileItem().getFileName());
		}
		return names;
	}

	/**
	 * Waits for an exact count rather than a non-empty list, so a listing that is still filling is
	 * not read too early.
	 */
	private static void awaitCount(final FileFileActivity activity, final int count) throws Exception {
		TestSupport.await(() -> names(activity).size() == count);
	}

	/**
	 * Returns "" while the empty-state view is hidden, so a comparison with a message string
	 * matches only while that message is actually shown.
	 */
	private static String state(FileFileActivity activity) {
		TextView state = (TextView) activity.findViewById(R.id.txtEmptyState);
		return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
	}

	/**
	 * Returns null when no toast has been shown; otherwise it returns the text of the toast's
	 * message view, read from its layout.
	 */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void localFolderBrowsesIntoAndBackOut() throws Exception {
		FilesTestSupport.phone();
		File root = new File(RouterApplication.ROOT_PATH, "browse");
		FilesTestSupport.write(new File(root, "b.txt"), "b");
		FilesTestSupport.write(new File(root, "c.jpg"), "c");
		FilesTestSupport.write(new File(root, "a/inner.txt"), "i");
		FileFileActivity activity = open(FileFileActivity.class, root.getPath(), "location");
		awaitCount(activity, 3);
		// The expected order puts the folder before the files, then sorts by name.
		assertEquals(java.util.Arrays.asList("a", "b.txt", "c.jpg"), names(activity));

		// Because of that order, position 0 is folder "a", so this click enters it and the list
		// drops to its one file.
		activity.onItemClick(null, null, 0, 0);
		awaitCount(activity, 1);
		assertEquals("inner.txt", names(activity).get(0));
		// onKeyDown must return true, meaning the back key was used to go up one folder instead of
		// being left to close the screen; the three entries then return.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		awaitCount(activity, 3);
	}

	@Test
	public void copyPasteAndDeleteFromTheBar() throws Exception {
		FilesTestSupport.phone();
		File root = new File(RouterApplication.ROOT_PATH, "bar");
		FilesTestSupport.write(new File(root, "note.txt"), "n");
		// "box" is a folder and so sorts first; the file "note.txt" is at position 1.
		new File(root, "box").mkdirs();
		final FileFileActivity activity = open(FileFileActivity.class, root.getPath(), "location");
		awaitCount(activity, 2);
		// The long click selects the file, which brings up the operation bar whose copy button is
		// pressed next.
		activity.onItemLongClick(null, null, 1, 0);
		activity.findViewById(R.id.btnCopy).performClick();
		// The test enters the empty folder while the copy is pending; the paste then targets the
		// folder being shown.
		activity.onItemClick(null, null, 0, 0);
		awaitCount(activity, 0);
		activity.findViewById(R.id.btnPaste).performClick();
		// The paste copies rather than moves, so the original must still exist afterwards.
		TestSupport.await(() -> new File(root, "box/note.txt").exists() && names(activity).size() == 1);
		assertTrue(new File(root, "note.txt").exists());

		// pasting it a second time: the name is taken
		activity.findViewById(R.id.btnPaste).performClick();
		// The refusal reaches the user only as a toast, and its text must equal this resource
		// string.
		TestSupport.await(() -> activity.getString(R.string.toast_rename_or_new_folder_failed_folder_exist)
				.equals(toast()));
		awaitCount(activity, 1);
		// The only row is now the pasted copy inside box; deleting it must clear both the disk and
		// the list.
		activity.onItemLongClick(null, null, 0, 0);
		activity.findViewById(R.id.btnDelete).performClick();
		TestSupport.await(() -> !new File(root, "box/note.txt").exists() && names(activity).isEmpty());
	}

	@Test
	public void favouritesAreAddedAndListed() throws Exception {
		FilesTestSupport.phone();
		File root = new File(RouterApplication.ROOT_PATH, "fav");
		File song = FilesTestSupport.write(new File(root, "song.mp3"), "s");
		FilesTestSupport.write(new File(root, "other.txt"), "o");
		FileFileActivity activity = open(FileFileActivity.class, root.getPath(), "location");
		awaitCount(activity, 2);
		// "other.txt" sorts before "song.mp3", so position 1 is the song that gets marked as a
		// favourite.
		activity.onItemLongClick(null, null, 1, 0);
		activity.findViewById(R.id.btnFavorite).performClick();

		// The favourites screen is opened with no folder and must list the file marked above.
		FileFileActivity favourites = open(FileFavoActivity.class, null, "location");
		awaitCount(favourites, 1);
		assertEquals(song.getName(), names(favourites).get(0));
	}

	@Test
	public void routerFolderIsListedOverWebdav() throws Exception {
		// The disk folder sits beside ROOT_PATH, not inside it, so the clearing done by phone()
		// inside FilesTestSupport.router leaves it alone.
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-browse");
		FilesTestSupport.write(new File(disk, "music/song.mp3"), "s");
		FilesTestSupport.write(new File(disk, "readme.txt"), "r");
		router = FilesTestSupport.router(disk);
		// With no folder and type "smb", the browser is expected to start at the router's root.
		FileFileActivity activity = open(FileFileActivity.class, null, "smb");
		awaitCount(activity, 2);
		assertEquals(java.util.Arrays.asList("music", "readme.txt"), names(activity));
		activity.onItemClick(null, null, 0, 0);
		awaitCount(activity, 1);
		assertEquals("song.mp3", names(activity).get(0));
	}

	/**
	 * Returns the row index of name, or -1 if absent. Both item kinds are handled because the
	 * picker and share lists hold either ResourceInfo or FileItemForOperation.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (name.equals(item instanceof ResourceInfo ? ((ResourceInfo) item).getName()
					: ((FileItemForOperation) item).getFileItem().getFileName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void folderPickerEntersAFolderAndHandsItBack() throws Exception {
		FilesTestSupport.phone();
		File root = RouterApplication.ROOT_PATH;
		// Music/rock gives the picker one folder to enter and exactly one child to show inside it.
		new File(root, "Music/rock").mkdirs();
		FileFileActivity activity = open(FileFileActivity.class, root.getPath(), "location");
		// An array, so that the anonymous listener can write the confirmed folder where the test
		// can read it.
		final String[] chosen = new String[1];
		DirectorySelectorDialog dialog = new DirectorySelectorDialog(activity, 0, "location");
		dialog.setOnConfirmClickListener(new DirectorySelectorDialog.OnConfirmClickListener() {
			@Override
			public void onConfirm(DialogInterface d, String fileType, String folder) {
				chosen[0] = folder;
			}

			@Override
			public void onCancel(DialogInterface d) {
			}
		});
		dialog.show();
		final ListView list = (ListView) dialog.findViewById(R.id.lstDirectorySelector);
		// After show() the dialog loads the root asynchronously, so the test waits for the adapter
		// to exist and to contain "Music".
		TestSupport.await(() -> list.getAdapter() != null && position(list, "Music") >= 0);
		list.performItemClick(null, position(list, "Music"), 0);
		TestSupport.await(() -> list.getAdapter().getCount() == 1
				&& "rock".equals(((FileItemForOperation) list.getAdapter().getItem(0)).getFileItem().getFileName()));
		dialog.findViewById(R.id.btnConfirmSelector).performClick();
		// Confirm hands back the folder being shown (Music), not its child row, with a trailing
		// "/".
		assertEquals(new File(root, "Music").getPath() + "/", chosen[0]);
	}

	@Test
	public void folderPickerShowsAFolderMadeInAnEmptyOne() throws Exception {
		FilesTestSupport.phone();
		File root = RouterApplication.ROOT_PATH;
		new File(root, "Empty").mkdirs();
		FileFileActivity activity = open(FileFileActivity.class, root.getPath(), "location");
		DirectorySelectorDialog dialog = new DirectorySelectorDialog(activity, 0, "location");
		dialog.show();
		final ListView list = (ListView) dialog.findViewById(R.id.lstDirectorySelector);
		// This layout is visible only while the folder being shown has no entries.
		final View empty = dialog.findViewById(R.id.layoutEmptyFolderSelector);
		TestSupport.await(() -> list.getAdapter() != null && position(list, "Empty") >= 0);
		list.performItemClick(null, position(list, "Empty"), 0);
		TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.btnNewDirectorySelector).performClick();
		android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) prompt.findViewById(R.id.rename)).setText("made");
		prompt.findViewById(R.id.btnDialogPositive).performClick();
		// The new folder must exist on disk and be the first row; the empty layout must then be
		// hidden.
		TestSupport.await(() -> new File(root, "Empty/made").isDirectory() && position(list, "made") == 0);
		assertEquals(View.GONE, empty.getVisibility());
	}

	/**
	 * -1 separates a page whose list has no adapter yet from a page whose list is empty.
	 */
	private static int rows(View page) {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.lstFilelist)).getAdapter();
		return adapter == null ? -1 : adapter.getCount();
	}

	@Test
	public void shareScreenShowsThePhoneAndTheRouter() throws Exception {
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-share");
		FilesTestSupport.write(new File(disk, "movie/clip.mp4"), "m");
		FilesTestSupport.write(new File(disk, "list.txt"), "l");
		router = FilesTestSupport.router(disk);
		FilesTestSupport.write(new File(RouterApplication.ROOT_PATH, "share.txt"), "s");
		FileHomeActivity activity = Robolectric.buildActivity(FileHomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpagerFile);
		// The share screen opens on page 1, the router page; page 0 is the phone.
		assertEquals(1, pager.getCurrentItem());
		DefaultPagerAdapter pages = (DefaultPagerAdapter) pager.getAdapter();
		final View local = pages.getItem(0);
		final View routerPage = pages.getItem(1);
		// The router root must hold exactly the two entries written into the disk; the phone page
		// only needs some rows.
		TestSupport.await(() -> rows(routerPage) == 2 && rows(local) > 0);
		ListView routerList = (ListView) routerPage.findViewById(R.id.lstFilelist);
		assertEquals("movie", ((ResourceInfo) routerList.getAdapter().getItem(0)).getName());
		assertEquals("list.txt", ((ResourceInfo) routerList.getAdapter().getItem(1)).getName());

		// a tap on a folder opens it in the file browser, where a new folder lands on the disk
		routerList.performItemClick(null, 0, 0);
		// The tap only starts an intent, so the test builds that activity itself, binding the
		// cache service first as open() does.
		FilesTestSupport.bindCacheService();
		final FileFileActivity movie = Robolectric.buildActivity(FileFileActivity.class,
				org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
		awaitCount(movie, 1);
		assertEquals("clip.mp4", names(movie).get(0));
		movie.findViewById(R.id.btnNewFolder).performClick();
		android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) prompt.findViewById(R.id.rename)).setText("new");
		prompt.findViewById(R.id.btnDialogPositive).performClick();
		// The folder created from the browser must appear under disk/movie, which shows the
		// browser worked inside the router folder that was tapped.
		TestSupport.await(() -> new File(disk, "movie/new").isDirectory());

		ListView localList = (ListView) local.findViewById(R.id.lstFilelist);
		// Tapping the app's own folder on the phone page must start the browser with the phone
		// location type and that folder's path as extras.
		localList.performItemClick(null, position(localList, RouterApplication.APP_PATH.getName()), 0);
		Intent phone = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("location", phone.getStringExtra("locationType"));
		assertEquals(RouterApplication.APP_PATH.getPath(), phone.getStringExtra("currFolder"));
	}

	/**
	 * Returns the bitmap shown in the row's icon, or null when the icon is not a BitmapDrawable.
	 */
	private static Object shownBitmap(View row) {
		android.graphics.drawable.Drawable icon = ((android.widget.ImageView) row.findViewById(R.id.imgFileIcon)).getDrawable();
		return icon instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) icon).getBitmap() : null;
	}

	/** A share-screen row recycled for a text file or a video does not take the picture its old item was loading. */
	@Test
	public void recycledShareRowsKeepTheirOwnIcons() throws Exception {
		FilesTestSupport.phone();
		File root = new File(RouterApplication.ROOT_PATH, "rows");
		root.mkdirs();
		// A real 4x3 PNG, so the image loader has a picture it can decode.
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(new File(root, "pic.png"));
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FileShareContentPageAdapter adapter = new FileShareContentPageAdapter(RuntimeEnvironment.getApplication());
		adapter.setViewMode(FileShareContentPageView.ViewMode.List);
		adapter.setData(java.util.Arrays.asList(new ResourceInfo(new File(root, "pic.png"), false),
				new ResourceInfo(FilesTestSupport.write(new File(root, "clip.mp4"), "m"), false),
				new ResourceInfo(FilesTestSupport.write(new File(root, "note.txt"), "n"), false)));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Each of these rows is first bound to the picture at position 0, which starts its load,
		// and is then rebound to a text file or a video.
		View toText = adapter.getView(2, adapter.getView(0, null, parent), parent);
		View toVideo = adapter.getView(1, adapter.getView(0, null, parent), parent);
		final View picture = adapter.getView(0, null, parent);
		// The icon view's tag holds the image loader's container for the request that this row
		// made.
		final com.android.volley.toolbox.ImageLoader.ImageContainer load = (com.android.volley.toolbox.ImageLoader.ImageContainer) picture
				.findViewById(R.id.imgFileIcon).getTag();
		TestSupport.await(() -> {
			// Each poll advances the main looper 100 ms so the loader can deliver its result on
			// the main thread.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return load.getBitmap() != null;
		});
		assertEquals(load.getBitmap(), shownBitmap(picture));
		// Once the picture has arrived, neither rebound row may show it.
		assertTrue(shownBitmap(toText) != load.getBitmap() && shownBitmap(toVideo) != load.getBitmap());
	}

	@Test
	public void routerErrorsAreShown() throws Exception {
		File disk = new File(RouterApplication.ROOT_PATH.getParentFile(), "disk-errors");
		router = FilesTestSupport.router(disk);
		String folder = RouterApplication.getInstance().getWebRootSectionURL();

		// With the disk reported as unmounted, the listing must show the USB message in its empty
		// state.
		router.setDiskMounted(false);
		final FileFileActivity unmounted = open(FileFileActivity.class, folder, "smb");
		final String usb = unmounted.getString(R.string.fileshare_usb_not_mount);
		TestSupport.await(() -> usb.equals(state(unmounted)));

		// After the server stops, the router setting is pointed at a port with no server, so the
		// browser gets no answer and must show the Wi-Fi message.
		router.stop();
		// and no kept-alive connection to the stopped stand-in answers for it
		android.izy.preference.PreferencesUtils.setString("host:192.168.168.1", "http://127.0.0.1:1");
		final FileFileActivity gone = open(FileFileActivity.class, folder, "smb");
		final String wifi = gone.getString(R.string.fileshare_wifi_not_connected);
		TestSupport.await(() -> wifi.equals(state(gone)));
	}
}
