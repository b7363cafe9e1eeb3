/*
 * A folder picker dialog that browses either the local file system or the remote "smb" share and
 * hands the chosen folder back through OnConfirmClickListener. onCreate picks the starting folder
 * by fileType and calls initViews. initViews wires the views, ties a FileManager to the shared
 * FileItemSet mData_selector and starts the first query. FileManager fills that set and reports
 * back through MyOnFileSetUpdated: queryMatched keeps the list sorted by name, and queryFinished
 * shows either the empty-folder layout or a fresh adapter. New folders are created by a
 * FileOperationThreadManager, whose result messages come back through mHandlerSelector, which
 * appends the folder to the list.
 */
package com.syrazo.router.ui.file.filebrowser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.files.ComparatorFileItemForOperations;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileItemSet;
import com.syrazo.router.ui.file.files.FileManager;
import com.syrazo.router.ui.file.files.FileOperationThreadManager;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerLocationForLocation;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerWebdavForWebdav;
import com.syrazo.router.ui.file.files.FilesAdapterSelector;
import com.syrazo.router.ui.file.files.OnSimpleFileRefreshListener;
import com.syrazo.router.ui.file.utils.Helper;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;

import java.util.Collections;
import java.util.List;

public class DirectorySelectorDialog extends Dialog implements View.OnClickListener
{
	
	/**
	 * Prompt dialog that holds the new-folder name field; the positive-click callback reads the
	 * EditText from it.
	 */
	private Dialog newFolderDialog;
	
	private Button btnNewDirectorySelector;
	private Button btnConfirmSelector;
	private Button btnCancelSelector;
	private TextView txtTitleSelector;
	private TextView txtCurrentPathSelector;
	private ImageButton ibtnBackParentDirectory;
	private LinearLayout layoutEmptyFolderSelector;
	private ListView lstDirectorySelector;
	/**
	 * Set from the current folder by SetFilePath_selector; for "smb" the web-root prefix is cut
	 * off first.
	 */
	private String showFilePath_selector = "";// 用于在导航路径上显示的路径
	/**
	 * Folder being browsed, and the value handed to onConfirm. Item clicks, goBack_selector and
	 * the new-folder action all read or change it.
	 */
	private String currFolder_selector = "";// 当前路径
	// 返回上一级目录变量缓存
	private String mbackPathSmb_selector = "";
	private String mbackPathLocation_selector = "";
	
	/**
	 * Holds the listing shared by FileManager, the adapter and newDirectory. Queries clear and
	 * refill it in place.
	 */
	private FileItemSet mData_selector;
	/**
	 * Stays null until a query finishes with at least one item, so refreshData_selector does
	 * nothing before then.
	 */
	private FilesAdapterSelector mItemsAdapter_selector;
	private FileManager mFileManager_selector;
	private Context mContext;
	private OnConfirmClickListener mOnConfirmClickListener;
	private View dialogview;
	/**
	 * Expected to be "location" or "smb". It chooses the root path, the title, the root test in
	 * isRoot and the operation manager class.
	 */
	private String fileType;
	
	public DirectorySelectorDialog(Context context, int themeResId, String fileType)
	{
		super(context, themeResId);
		this.mContext = context;
		this.fileType = fileType;
		// With cancelable off, the back key does not close the dialog. Closing goes through the
		// cancel button and the listener's onCancel.
		this.setCancelable(false);
	}
	
	// 处理新建、重命名成功消息
	private void handlerSuccessMessage(Message msg)
	{
		// Only the new-folder success is routed here by mHandlerSelector; the rename case is never
		// reached from it.
		switch (msg.what)
		{
		
			case FileOperationThreadManager.RENAME_SUCCEED:
				ViewEffect.showToast(mContext, R.string.toast_rename_succeed);
				break;
			case FileOperationThreadManager.NEW_FOLDER_SUCCEED:
				ViewEffect.showToast(mContext, R.string.toast_new_folder_succeed);
				break;
			default:
				break;
		}
	}
	
	// 处理新建、重命名错误消息
	private void handlerFailedMessage(Message msg)
	{
		// The failure reason travels in arg1, while what is always OPERATION_FAILED.
		switch (msg.arg1)
		{
			case FileOperationThreadManager.READ_ONLY:
			{
				// The name for the read-only message comes from the "curr_name" extra. It falls
				// back to "" when the bundle or the key is missing, so the format call never gets
				// null.
				Bundle bundle = msg.getData();
				String currName = "";
				if (bundle != null)
				{
					currName = bundle.getString("curr_name");
					if (currName == null)
						currName = "";
				}
				ViewEffect.showToast(
						mContext,
						formatStr(R.string.toast_read_only_file_system,
								currName));
			}
				break;
			case FileOperationThreadManager.NAME_EXISTS:
				ViewEffect.showToast(mContext,
						R.string.toast_rename_or_new_folder_failed_folder_exist);
				break;
			case 5:
				ViewEffect.showToast(mContext,
						R.string.toast_folder_limit);
				break;
			case FileOperationThreadManager.NOT_FOUND:
				ViewEffect.showToast(mContext, R.string.toast_file_not_find);
				break;
			case FileOperationThreadManager.INVALID_NAME:
				ViewEffect.showToast(mContext, R.string.toast_inval_filename);
				break;
			case FileOperationThreadManager.INTO_ITSELF:
				ViewEffect.showToast(mContext,
						R.string.toast_cont_move_in_same_folder);
				break;
			case FileOperationThreadManager.FAILED:
				ViewEffect.showToast(mContext,
						R.string.toast_operation_failed);
				break;
			case FileOperationThreadManager.NO_SPACE:
				ViewEffect.showToast(mContext, R.string.toast_no_space_left);
				break;
			default:
				break;
		}
	}
	
	/** 根据资源ID取字符串，并将arg里面的参数进行格式化 */
	private String formatStr(int resId, String arg)
	{
		// The resource text is used as a format pattern with arg as its single argument.
		String res = mContext.getText(resId).toString();
		return String.format(res, arg);
	}
	
	/**
	 * 处理新建文件夹的结果消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlerSelector = new Handler()
	{
		// Built with the no-argument constructor, so it runs on the looper of the thread that
		// creates the dialog. Messages posted by the worker-thread operation managers are
		// therefore handled there, where touching views is allowed.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
				case FileOperationThreadManager.NEW_FOLDER_SUCCEED:
					handlerSuccessMessage(msg);
					// The created folder's name and path come in the "newname" and "newpath"
					// extras. A missing bundle passes nulls, and newDirectory then only hides the
					// empty layout.
					Bundle bundle = msg.getData();
					if (bundle != null)
					{
						String newName = bundle.getString("newname");
						String newPath = bundle.getString("newpath");
						newDirectory(newName, newPath);
					}
					else
					{
						newDirectory(null, null);
					}
					break;
				case FileOperationThreadManager.OPERATION_FAILED:
					handlerFailedMessage(msg);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.dialogview = View.inflate(this.mContext,
				R.layout.file_file_page_selector, null);
		setContentView(dialogview);
		// 本地根路径
		if (fileType.equals("location"))
		{
			// Local browsing starts at ROOT_PATH; anything else starts at the web root section
			// URL.
			currFolder_selector = RouterApplication.ROOT_PATH.getAbsolutePath();
		}
		else
		{
			currFolder_selector = RouterApplication.getInstance()
					.getWebRootSectionURL();
		}
		initViews();
	}
	
	/** 初始化组件 */
	private void initViews()
	{
		txtTitleSelector = (TextView) dialogview
				.findViewById(R.id.txtTitleSelector);
		txtCurrentPathSelector = (TextView) dialogview
				.findViewById(R.id.txtCurrentPathSelector);
		ibtnBackParentDirectory = (ImageButton) dialogview
				.findViewById(R.id.ibtnBackParentDirectory);
		ibtnBackParentDirectory.setOnClickListener(this);
		layoutEmptyFolderSelector = (LinearLayout) dialogview
				.findViewById(R.id.layoutEmptyFolderSelector);
		lstDirectorySelector = (ListView) dialogview
				.findViewById(R.id.lstDirectorySelector);
		lstDirectorySelector
				.setOnItemClickListener(new ListView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// The position indexes straight into the shared item list, so the adapter
						// must show that list in the same order.
						FileItemForOperation fileItem = mData_selector
								.getFileItems().get(position);
						if (fileItem.getFileItem().isDirectory())
						{
							currFolder_selector = fileItem.getFileItem()
									.getFilePath();
							QueryData_selector(currFolder_selector, true,
									FileManager.FileFilter.ALL, "", fileType);
							// Only notifies an adapter that already exists; the new listing shows
							// up when the query reports back.
							refreshData_selector();
						}
					}
				});
		btnCancelSelector = (Button) dialogview
				.findViewById(R.id.btnCancelSelector);
		btnCancelSelector.setOnClickListener(this);
		btnNewDirectorySelector = (Button) dialogview
				.findViewById(R.id.btnNewDirectorySelector);
		btnNewDirectorySelector.setOnClickListener(this);
		btnConfirmSelector = (Button) dialogview
				.findViewById(R.id.btnConfirmSelector);
		btnConfirmSelector.setOnClickListener(this);
		
		if (fileType.equals("location"))
			txtTitleSelector.setText("下载到本地");
		else if (fileType.equals("smb"))
			txtTitleSelector.setText("上传到cloud");
		// 初始化文件管理类
		this.mData_selector = new FileItemSet();
		// 获取文件操作类
		this.mFileManager_selector = new FileManager(mContext, mData_selector);
		// 定义一个对查询文件操作的接口回调
		mFileManager_selector.setOnWhichoperation(new MyOnWhichOperation());
		// 定义一个对查询文件完成的接口回调
		mFileManager_selector.setOnFileSetUpdated(new MyOnFileSetUpdated());
		// 查询文件信息
		System.out.println("currFolder_selector:" + currFolder_selector);
		// The first listing. Until it reports a non-empty result no adapter is set on the list.
		QueryData_selector(currFolder_selector, true, FileManager.FileFilter.ALL, "", fileType);
	}
	
	private void goBack_selector()
	{
		if (fileType.equals("location"))
		{
			// At the root nothing happens, so the user cannot go above the root.
			if (!isRoot(fileType, currFolder_selector))
			{
				mbackPathLocation_selector = Helper
						.getParentNameofPath(currFolder_selector);
				// 清空上一次获取的数据
				mData_selector.getFileItems().clear();
				// For local paths the current folder changes before the query; the smb branch
				// changes it only after querying the parent.
				currFolder_selector = mbackPathLocation_selector;
				showFilePath_selector = currFolder_selector;
				QueryData_selector(currFolder_selector, true, FileManager.FileFilter.ALL,
						"", fileType);
				refreshData_selector();
			}
		}
		else if (fileType.equals("smb"))
		{
			if (!isRoot(fileType, currFolder_selector))
			{
				mbackPathSmb_selector = Helper
						.getParentNameofPath(currFolder_selector);
				// 清空上一次获取的数据
				mData_selector.getFileItems().clear();
				// 查询上一级目录的文件列表
				QueryData_selector(mbackPathSmb_selector, true, FileManager.FileFilter.ALL,
						"", fileType);
				// 刷新列表并更新当前路径
				refreshData_selector();
				// Set after the query, so SetFilePath_selector has already shown the parent path
				// by the time this runs.
				currFolder_selector = mbackPathSmb_selector;
			}
		}
	}
	
	boolean isRoot(String ftype, String path)
	{
		if (ftype.equals("location"))
		{
			// Either the trimmed path equals the trimmed root, or the path equals the root plus
			// one trailing slash. Both "root" and "root/" therefore count as the root.
			if (path
					.trim()
					.equals(RouterApplication.getInstance()
							.getDefaultSDCardPath().trim())
					|| path.equals(RouterApplication.getInstance()
							.getDefaultSDCardPath().trim() + "/"))
			{
				return true;
			}
		}
		else if (ftype.equals("smb"))
		{
			if (path
					.trim()
					.equals(RouterApplication.getInstance()
							.getWebRootSectionURL().trim())
					|| path.equals(RouterApplication.getInstance()
							.getWebRootSectionURL().trim() + "/"))
			{
				return true;
			}
		}
		return false;
	}
	
	/** 读取文件 */
	public void QueryData_selector(String preFile, boolean clear,
			FileManager.FileFilter filter, String searchtext, String fileType)
	{
		// Clearing first keeps rows from the previous folder out of the new folder's listing.
		if (clear)
			mData_selector.clear();
		// Results come back through the MyOnFileSetUpdated callbacks, not as a return value.
		mFileManager_selector.query( preFile, filter, searchtext,
				fileType);
		// 设置浏览路径
		SetFilePath_selector(preFile);
	}
	
	/** 读取文件 */
	public void QueryData_selector()
	{
		// Re-lists the current folder with no filter and no search text.
		QueryData_selector(currFolder_selector, true, FileManager.FileFilter.ALL, "",
				this.fileType);
	}
	
	/** 新建指定路径的文件夹 */
	public void newDirectory(String newName, String newPath)
	{
		// With a missing name or path nothing is added. The empty-folder layout is still hidden.
		if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(newName))
		{
			layoutEmptyFolderSelector.setVisibility(View.GONE);
			return;
		}
		
		FileItem fileItem = new FileItem();
		fileItem.setFileName(newName);
		fileItem.setFilePath(newPath);
		fileItem.setDirectory(true);
		fileItem.setFileSize(-1L);
		fileItem.setExtraName("folder");
		List<FileItemForOperation> fileItems = mData_selector.getFileItems();
		FileItemForOperation operationFile = new FileItemForOperation();
		operationFile.setFileItem(fileItem);
		// Appended at the end without sorting, so a new folder stays last until the next query. The
		// list is then shown as after a query, in place of an empty folder's layout.
		mData_selector.insertAt(fileItems.size(), operationFile);
		new MyOnFileSetUpdated().queryFinished();
		refreshData_selector();
	}
	
	/**
	 * 设置和显示当前路径<br />
	 * smb路径去掉根地址前缀后显示
	 */
	private void SetFilePath_selector(String currFolder_selector)
	{
		// For local paths the full folder path is shown unchanged.
		showFilePath_selector = currFolder_selector;//路径缩略处理
		if (fileType.equals("smb"))
		{
			if (!RouterApplication.getInstance().getWebRootSectionURL()
					.equals(""))
			{
				// Cuts the root to one character short of its length. If the root is 10 characters
				// and ends with "/", then root + "docs" becomes substring(9), which is "/docs".
				// The shown path keeps a leading slash, and the root itself shows as "/".
				showFilePath_selector = showFilePath_selector.substring(RouterApplication
						.getInstance()
						.getWebRootSectionURL().length() - 1);
			}
		}
		
		txtCurrentPathSelector.setText(showFilePath_selector);
	}
	
	/** 刷新数据 */
	protected void refreshData_selector()
	{
		// Null until the first non-empty query creates an adapter.
		if (null != mItemsAdapter_selector)
		{
			mItemsAdapter_selector.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The back button is matched against its resource id; the other buttons are matched
		// against their own view ids.
		if (v.getId() == R.id.ibtnBackParentDirectory)
		{
			goBack_selector();
		}
		else if (v.getId() == btnCancelSelector.getId())
		{
			if (mOnConfirmClickListener != null)
			{
				mOnConfirmClickListener
						.onCancel(this);
			}
		}
		else if (v.getId() == btnNewDirectorySelector.getId())
		{
			// 1.创建文件夹之前，检查当前目录是否可操作
			if (currFolderCanOperate(currFolder_selector, false))
			{
				// 2.弹出创建新文件夹提示框
				newFolderDialog = ViewEffect.showPromptDialog(mContext,
						R.string.title_newFolder,
						new OnPositiveClickListener()
						{
							// The prompt is closed first, and then the typed name is read from its
							// field. The request goes to a manager built for fileType, with the
							// result posted to mHandlerSelector.
							@Override
							public void onPositiveClick(
									DialogInterface dialog)
							{
								dialog.dismiss();
								EditText et = (EditText) newFolderDialog
										.findViewById(R.id.rename);
								String newFolder = et.getText()
										.toString();
								// 3.创建文件夹
								FileOperationThreadManager op = null;
								if (fileType.equals("location"))
									op = new FileOperationThreadManagerLocationForLocation(
											mContext, mHandlerSelector);
								else if (fileType.equals("smb"))
									op = new FileOperationThreadManagerWebdavForWebdav(
											mContext, mHandlerSelector);
								// Creates the folder inside the folder being browsed when the
								// click happens; success and failure come back as messages to
								// mHandlerSelector.
								op.newFolder(currFolder_selector, newFolder);
							}
						});
				newFolderDialog.show();
			}
		}
		else if (v.getId() == btnConfirmSelector.getId())
		{
			// Passes the folder being browsed, not a list selection, so confirming picks whatever
			// folder is open.
			if (mOnConfirmClickListener != null)
			{
				mOnConfirmClickListener
						.onConfirm(this, fileType, currFolder_selector);
			}
		}
	}
	
	/**
	 * Only non-"smb" folders are checked, and only while external storage is not mounted.
	 * justBrowser=true rejects just the SD card root itself. justBrowser=false, as used for new
	 * folders, rejects any path starting with the SD card path, so "<sd>/a/b" is refused.
	 */
	private boolean currFolderCanOperate(String currFolder, boolean justBrowser)
	{
		boolean canOperate = true;
		if (!fileType.equals("smb"))
		{
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
			{
				// SD卡未挂载时，sdcard中的文件不能被操作
				if (currFolder.equals(RouterApplication.getInstance()
						.getDefaultSDCardPath()) && justBrowser)
				{
					ViewEffect.showToast(mContext,
							R.string.toast_sdcard_error);
					canOperate = false;
				}
				else if (currFolder.startsWith(RouterApplication.getInstance()
						.getDefaultSDCardPath()) && !justBrowser)
				{
					ViewEffect.showToast(mContext,
							R.string.toast_operation_failed_sdcard_error);
					canOperate = false;
				}
			}
		}
		return canOperate;
	}
	
	/**
	 * 查询后的接口方法实现
	 */
	class MyOnFileSetUpdated extends OnSimpleFileRefreshListener
	{
		@Override
		public void queryFinished()
		{
			// An empty result shows the empty-folder layout and keeps whatever adapter was set
			// before.
			if (mData_selector.getFileItems().size() == 0)
			{
				layoutEmptyFolderSelector.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutEmptyFolderSelector.setVisibility(View.GONE);
				
				// A new adapter is made on each non-empty result. That is also how
				// refreshData_selector stops being a no-op.
				mItemsAdapter_selector = new FilesAdapterSelector(mContext,
						mData_selector);
				mItemsAdapter_selector.setViewMode(FileManager.ViewMode.LISTVIEW);
				lstDirectorySelector.setAdapter(mItemsAdapter_selector);
			}
		}
		
		@Override
		public void queryMatched(FileItemForOperation item)
		{
			// The whole shared list is re-sorted by name after every match, so the rows stay in
			// name order while the query is still running.
			List<FileItemForOperation> listsortselector = mData_selector
					.getFileItems();
			Collections
					.sort(listsortselector,
							new ComparatorFileItemForOperations(ComparatorFileItemForOperations.SortField.NAME));
			refreshData_selector();
		}
	}
	
	/**
	 * 文件操作监听
	 */
	class MyOnWhichOperation implements FileManager.OnWhichOperation
	{
		/**
		 * Only COPY and CUT show anything: a long toast with the count num formatted into it.
		 * Every other operation is ignored.
		 */
		@Override
		public void whichOperation(FileManager.FilesFor filesFor, int num)
		{
			if (filesFor == FileManager.FilesFor.COPY || filesFor == FileManager.FilesFor.CUT)
			{
				if (filesFor == FileManager.FilesFor.COPY)
				{
					ViewEffect.showToastLong(mContext, formatStr(
							R.string.intent_to_copy, "" + num));
				}
				
				if (filesFor == FileManager.FilesFor.CUT)
				{
					ViewEffect.showToastLong(mContext, formatStr(
							R.string.intent_to_cut, "" + num));
				}
				
			}
		}
	}
	
	/**
	 * Without a listener the cancel and confirm buttons do nothing, and since the dialog is not
	 * cancelable it cannot be closed.
	 */
	public void setOnConfirmClickListener(OnConfirmClickListener l)
	{
		mOnConfirmClickListener = l;
	}
	
	/**
	 * Extends OnCancelListener, so one object receives both the cancel button's onCancel and
	 * onConfirm with the fileType and the chosen folder.
	 */
	public interface OnConfirmClickListener extends DialogInterface.OnCancelListener
	{
		public void onConfirm(DialogInterface dialog, String fileType,
				String currFolder_selector);
	}
	
}
