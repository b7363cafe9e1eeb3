/*
 * Lists one folder at a time into a shared FileItemSet. refresh clears the set and asks
 * FileManager to query, and FileManager reports back through the OnFileSetUpdated callbacks, where
 * the result is sorted and shown. Taps and long presses move items between browsing and selection
 * through their select state. The bar buttons hand the selected items to a file operation manager
 * chosen by location type. Each operation reports on mHandler, which shows a toast and lists the
 * folder again; a paste takes two steps, preparePaste and then beginPaste on the same manager once
 * PASTE_START arrives.
 */
package com.syrazo.router.ui.file;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.fileshare.util.FileCategoryUtils;
import com.syrazo.router.fileshare.util.FileUtils;
import com.syrazo.router.ui.file.files.ComparatorFileItemForOperations;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileItemSet;
import com.syrazo.router.ui.file.files.FileManager;
import com.syrazo.router.ui.file.files.FileOperationThreadManager;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerLocationForLocation;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerWebdavForWebdav;
import com.syrazo.router.ui.file.files.FilesAdapter;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.imageview.ImageViewerActivity;
import com.syrazo.router.ui.videoplayer.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser of the phone ("location") or of the router ("smb"); extras currFolder and
 * locationType. Tap opens a folder or a file, long press selects; the bar makes folders, renames,
 * copies, moves, deletes and adds favourites.
 */
public class FileFileActivity extends CacheRouterActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileManager.OnFileSetUpdated {

	/**
	 * FileItem.FTYPE_LOCAL means the phone; isLocal treats any other value as the router.
	 */
	protected String locationType;
	/**
	 * The folder the screen opened on; back navigation walks up only while the current folder lies
	 * below it.
	 */
	protected String startFolder;
	protected String currFolder;
	/**
	 * Subclasses set this before calling super.onCreate. When it is not ALL, a tapped folder opens
	 * in a new screen instead of in place.
	 */
	protected FileManager.FileFilter fileFilter = FileManager.FileFilter.ALL;
	/**
	 * Filled by mFileManager and shown by mAdapter, which both hold this same set.
	 */
	protected FileItemSet mData = new FileItemSet();
	protected FileManager mFileManager;
	protected FilesAdapter mAdapter;
	private TextView txtCurrentPath;
	private TextView txtEmptyState;
	/**
	 * The last operation started, kept so the handler can continue a paste on the same manager.
	 */
	private FileOperationThreadManager mOperation;
	private Dialog mDialog;
	private SDCardChangeReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_file_activity);
		Intent intent = getIntent();
		locationType = intent.getStringExtra("locationType");
		// Without extras the screen opens the phone's default SD card path, or the router's web
		// root URL.
		if (locationType == null) {
			locationType = FileItem.FTYPE_LOCAL;
		}
		currFolder = intent.getStringExtra("currFolder");
		if (currFolder == null) {
			currFolder = isLocal() ? RouterApplication.getInstance().getDefaultSDCardPath()
					: RouterApplication.getInstance().getWebRootSectionURL();
		}
		startFolder = currFolder;
		setTitle(getString(isLocal() ? R.string.file_title_local : R.string.file_title_router));
		txtCurrentPath = (TextView) findViewById(R.id.txtCurrentPath);
		txtEmptyState = (TextView) findViewById(R.id.txtEmptyState);
		ListView list = (ListView) findViewById(R.id.lstFiles);
		mFileManager = new FileManager(this, mData);
		mFileManager.setOnFileSetUpdated(this);
		mAdapter = new FilesAdapter(this, mData, fileFilter);
		mAdapter.setViewMode(FileManager.ViewMode.LISTVIEW);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		for (int id : new int[] { R.id.btnNewFolder, R.id.btnRename, R.id.btnCopy, R.id.btnCut, R.id.btnPaste,
				R.id.btnDelete, R.id.btnFavorite }) {
			findViewById(id).setOnClickListener(this);
		}
		mReceiver = new SDCardChangeReceiver(new SDCardChangeReceiver.OnSDCardChangeListener() {
			@Override
			public void onSDCardChange(boolean mounted) {
				// Router listings don't depend on phone storage, so only a local screen lists
				// again.
				if (isLocal()) {
					refresh();
				}
			}
		});
		mReceiver.register(this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		mReceiver.unregister(this);
		super.onDestroy();
	}

	protected boolean isLocal() {
		return FileItem.FTYPE_LOCAL.equals(locationType);
	}

	/** Lists the current folder again. */
	public void refresh() {
		// Cleared before the query so the old folder's entries don't stay visible while the new
		// listing loads.
		mData.clear();
		mAdapter.notifyDataSetChanged();
		// Router paths are URL-encoded, so the path is decoded for display.
		txtCurrentPath.setText(Uri.decode(currFolder));
		// With phone storage unmounted no query runs, and the message stays until a mount
		// broadcast triggers refresh.
		if (isLocal() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showState(R.string.toast_sdcard_error);
			return;
		}
		mFileManager.query(currFolder, fileFilter, "", locationType);
	}

	private void showState(int resId) {
		txtEmptyState.setText(resId);
		txtEmptyState.setVisibility(View.VISIBLE);
	}

	// ---- OnFileSetUpdated ----

	@Override
	public void queryStart() {
		txtEmptyState.setVisibility(View.GONE);
	}

	@Override
	public void cloundState(CloundState state) {
		// Any state not matched below shows the not-found message.
		switch (state) {
		case WifiNotConnected:
			showState(R.string.fileshare_wifi_not_connected);
			break;
		case UsbNotMount:
			showState(R.string.fileshare_usb_not_mount);
			break;
		case DiskReadFailure:
			showState(R.string.fileshare_disk_read_failure);
			break;
		default:
			showState(R.string.fileshare_file_not_found);
			break;
		}
	}

	@Override
	public void uploadCloud(boolean uploadcloud) {
	}

	@Override
	public void queryMatched(FileItemForOperation item) {
	}

	@Override
	public void queryFinished() {
		// Sorts folders first and then by name ignoring case; the adapter is told only after
		// sorting.
		Collections.sort(mData.getFileItems(),
				new ComparatorFileItemForOperations(ComparatorFileItemForOperations.SortField.NAME));
		mAdapter.notifyDataSetChanged();
		if (mData.getFileItems().isEmpty()) {
			showState(R.string.fileshare_file_not_found);
		}
	}

	// ---- browsing ----

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItemForOperation op = mData.getFileItems().get(position);
		// Selection mode lasts while any item is in state 2. A tap toggles between 2 and 1, and
		// toggling the last one off leaves the rest at 1, so the next tap opens again.
		if (!selected().isEmpty()) {
			op.setSelectState(op.getSelectState() == 2 ? 1 : 2);
			mAdapter.notifyDataSetChanged();
			return;
		}
		FileItem item = op.getFileItem();
		// A filtered list, such as the favourites, opens the folder in a new unfiltered screen of
		// this class rather than in place.
		if (item.isDirectory() && fileFilter != FileManager.FileFilter.ALL) {
			startActivity(new Intent(this, FileFileActivity.class).putExtra("currFolder", item.getFilePath())
					.putExtra("locationType", item.getLocationType()));
		} else if (item.isDirectory()) {
			currFolder = item.getFilePath();
			refresh();
		} else {
			openFile(item);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// With nothing selected, a long press enters selection: every item becomes 1 and the
		// pressed one 2. Otherwise it leaves selection by setting every item to 0, which is why
		// copy and cut call it with dummy arguments.
		boolean selecting = selected().isEmpty();
		for (FileItemForOperation op : mData.getFileItems()) {
			op.setSelectState(selecting ? 1 : 0);
		}
		if (selecting) {
			mData.getFileItems().get(position).setSelectState(2);
		}
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up a level only in the unfiltered list, and only while the trimmed current
		// folder is below the start folder; otherwise the activity handles the key as usual. The
		// trailing slash is added back for router URLs.
		if (keyCode == KeyEvent.KEYCODE_BACK && fileFilter == FileManager.FileFilter.ALL
				&& !trim(currFolder).equals(trim(startFolder)) && trim(currFolder).startsWith(trim(startFolder))) {
			currFolder = Helper.getParentNameofPath(trim(currFolder)) + (isLocal() ? "" : "/");
			refresh();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static String trim(String path) {
		// Drops one trailing slash but keeps a lone root: "/sdcard/Music/" gives "/sdcard/Music",
		// and "/" stays "/".
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	protected void openFile(FileItem item) {
		// Phone files get a file URI from their path. Router paths pass through
		// Helper.getURLEncode and are then parsed as URLs.
		Uri uri = item.isLocal() ? Uri.fromFile(new File(item.getFilePath()))
				: Uri.parse(Helper.getURLEncode(item.getFilePath()));
		Intent intent = FileUtils.openFile(item.getFileName(), uri);
		// Videos and images are redirected to the app's own viewers; other types keep the target
		// that FileUtils.openFile chose.
		switch (FileCategoryUtils.getFileType(item.getFileName())) {
		case Video:
			intent.setClass(this, VideoPlayActivity.class);
			break;
		case Image: {
			// The image viewer gets every image of the current listing, in its sorted order, plus
			// the index of the tapped one. The tapped item is the same object as in the list, so
			// indexOf finds it.
			List<FileItem> images = new ArrayList<FileItem>();
			for (FileItemForOperation op : mData.getFileItems()) {
				if (FileCategoryUtils.getFileType(op.getFileItem().getFileName()) == FileCategoryUtils.FileType.Image) {
					images.add(op.getFileItem());
				}
			}
			Helper.setFileItemSet(images);
			intent.setClass(this, ImageViewerActivity.class);
			intent.putExtra("index", images.indexOf(item));
		}
			break;
		default:
			break;
		}
		// When no activity can open the intent, startActivity throws and a toast is shown instead.
		try {
			startActivity(intent);
		} catch (Exception e) {
			ViewEffect.showToast(this, "无法打开，请安装相应的软件!");
		}
	}

	// ---- operations ----

	protected List<FileItemForOperation> selected() {
		// Only state 2 counts as selected; state 1 just marks selection mode.
		List<FileItemForOperation> result = new ArrayList<FileItemForOperation>();
		for (FileItemForOperation op : mData.getFileItems()) {
			if (op.getSelectState() == 2) {
				result.add(op);
			}
		}
		return result;
	}

	private FileOperationThreadManager operation(List<FileItemForOperation> items, boolean local) {
		// Kept in mOperation as well as returned, because a later PASTE_START message must reach
		// this same manager.
		mOperation = local ? new FileOperationThreadManagerLocationForLocation(this, items, mHandler)
				: new FileOperationThreadManagerWebdavForWebdav(this, items, mHandler);
		return mOperation;
	}

	@Override
	public void onClick(View v) {
		// Taken at click time, so the dialog callbacks act on the selection as it was when the
		// button was pressed.
		final List<FileItemForOperation> items = selected();
		int id = v.getId();
		if (id == R.id.btnNewFolder) {
			mDialog = ViewEffect.showPromptDialog(this, R.string.title_newFolder, new OnPositiveClickListener() {
				@Override
				public void onPositiveClick(DialogInterface dialog) {
					dialog.dismiss();
					// Reads through mDialog, which by then holds the dialog this callback belongs
					// to; its text field has the id rename.
					String name = ((EditText) mDialog.findViewById(R.id.rename)).getText().toString();
					operation(items, isLocal()).newFolder(currFolder, name);
				}
			});
			mDialog.show();
		} else if (id == R.id.btnRename) {
			// Rename needs exactly one selected item; zero or several show a toast.
			if (items.size() != 1) {
				ViewEffect.showToast(this, R.string.file_select_one);
				return;
			}
			final FileItem item = items.get(0).getFileItem();
			mDialog = ViewEffect.createRenameDialog(this, R.string.file_rename, item.getFileName(),
					new OnPositiveClickListener() {
						@Override
						public void onPositiveClick(DialogInterface dialog) {
							dialog.dismiss();
							String name = ((EditText) mDialog.findViewById(R.id.rename)).getText().toString();
							operation(items, isLocal()).rename(item, name);
						}
					});
			mDialog.show();
		} else if (id == R.id.btnCopy || id == R.id.btnCut) {
			if (items.isEmpty()) {
				ViewEffect.showToast(this, R.string.file_select_one);
				return;
			}
			mFileManager.setFilesFor(id == R.id.btnCopy ? FileManager.FilesFor.COPY : FileManager.FilesFor.CUT,
					items);
			// pasteSource is set only here. Paste is therefore refused in this screen until copy
			// or cut has been used in it and the location types match.
			pasteSource = locationType;
			ViewEffect.showToast(this, getString(id == R.id.btnCopy ? R.string.intent_to_copy : R.string.intent_to_cut,
					String.valueOf(items.size())));
			// Something is selected, so this call sets every item back to 0 and leaves selection
			// mode.
			onItemLongClick(null, null, 0, 0);
		} else if (id == R.id.btnPaste) {
			List<FileItemForOperation> marked = new ArrayList<FileItemForOperation>(mFileManager.getMarkedItems());
			if (marked.isEmpty() || !locationType.equals(pasteSource)) {
				ViewEffect.showToast(this, R.string.file_nothing_to_paste);
				return;
			}
			// preparePaste only starts the paste; the manager answers with PASTE_START, on which
			// the handler calls beginPaste.
			operation(marked, isLocal()).preparePaste(currFolder, mFileManager.getFilesFor() == FileManager.FilesFor.CUT);
		} else if (id == R.id.btnDelete) {
			if (items.isEmpty()) {
				ViewEffect.showToast(this, R.string.file_select_one);
				return;
			}
			operation(items, isLocal()).beginDelete();
		} else if (id == R.id.btnFavorite) {
			if (items.isEmpty()) {
				ViewEffect.showToast(this, R.string.file_select_one);
				return;
			}
			// Stores each selected item in the favourites database with its name, path and
			// location type, and flags it so the list can show it.
			FavoriteDbHelper db = FavoriteDbHelper.getInstance();
			for (FileItemForOperation op : items) {
				FileItem item = op.getFileItem();
				db.insert(item.getFileName(), item.getFilePath(), item.getLocationType());
				op.setIsfav(true);
				op.setSelectState(0);
			}
			onItemLongClick(null, null, 0, 0);
			ViewEffect.showToast(this, R.string.file_favorite_added);
		}
	}

	private String pasteSource;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FileOperationThreadManager.NEW_FOLDER_SUCCEED:
				ViewEffect.showToast(FileFileActivity.this, R.string.toast_new_folder_succeed);
				refresh();
				break;
			case FileOperationThreadManager.RENAME_SUCCEED:
				ViewEffect.showToast(FileFileActivity.this, R.string.toast_rename_succeed);
				refresh();
				break;
			case FileOperationThreadManager.PASTE_START:
				mOperation.beginPaste(FileOperationThreadManager.CopyOperation.UNKOWN);
				break;
			case FileOperationThreadManager.PASTE_SUCCEED:
				// After a cut the marked set is emptied so the moved files can't be pasted again;
				// after a copy it stays for further pastes.
				if (mFileManager.getFilesFor() == FileManager.FilesFor.CUT) {
					mFileManager.setFilesFor(FileManager.FilesFor.NONE, new ArrayList<FileItemForOperation>());
				}
				ViewEffect.showToast(FileFileActivity.this, R.string.file_paste_done);
				refresh();
				break;
			case FileOperationThreadManager.DELETE_SUCCEED:
				ViewEffect.showToast(FileFileActivity.this, R.string.file_delete_done);
				refresh();
				break;
			case FileOperationThreadManager.OPERATION_FAILED:
			// Every failure shows a message chosen by the reason in arg1, then lists the folder
			// again to show its current contents.
			case FileOperationThreadManager.PASTE_FAILED:
			case FileOperationThreadManager.DELETE_FAILED:
				ViewEffect.showToast(FileFileActivity.this, failure(msg));
				refresh();
				break;
			default:
				break;
			}
		}
	};

	private String failure(Message msg) {
		// READ_ONLY names the file from the curr_name entry of the message data, or an empty
		// string when that entry is absent. Unknown reasons fall back to the general failure text.
		switch (msg.arg1) {
		case FileOperationThreadManager.NOT_FOUND:
			return getString(R.string.toast_file_not_find);
		case FileOperationThreadManager.READ_ONLY:
			return getString(R.string.toast_read_only_file_system, msg.getData().getString("curr_name", ""));
		case FileOperationThreadManager.INVALID_NAME:
			return getString(R.string.toast_inval_filename);
		case FileOperationThreadManager.NAME_EXISTS:
			return getString(R.string.toast_rename_or_new_folder_failed_folder_exist);
		case FileOperationThreadManager.INTO_ITSELF:
			return getString(R.string.toast_cont_move_in_same_folder);
		case FileOperationThreadManager.NO_SPACE:
			return getString(R.string.toast_no_space_left);
		default:
			return getString(R.string.toast_operation_failed);
		}
	}
}
