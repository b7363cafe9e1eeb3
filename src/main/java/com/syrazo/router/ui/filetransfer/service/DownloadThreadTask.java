/*
 * Downloads a file or a whole folder tree from a WebDAV server to local storage, using a Sardine
 * client built with the application's web credentials. transferData sets up the local folder and
 * hands off to transferDirData. transferDirData lists each remote folder, recurses into subfolders
 * and sends each file to transferSingleFile. One TransferInfo is shared by the whole walk: its
 * mStorageDir, mUri and mFileName are rewritten for each entry and restored afterwards. One
 * InnerState is also shared, and its byte count grows across every file. A failed file is deleted,
 * its byte count is saved through TransferManager, and a TransferException carries the status code
 * out.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 下载任务
 */
public class DownloadThreadTask extends TransferThread {
	static final String TAG = DownloadThreadTask.class.getSimpleName();
	
	static boolean isFirst = true;
	/**
	 * Created once per task in the constructor and reused for every listing and GET in the folder
	 * walk.
	 */
	private Sardine sardine;
	private TransferManager transferManager;
	
	public DownloadThreadTask(Context context, TransferManager transferManager, TransferInfo transferInfo) {
		super(context, transferManager, transferInfo);
		this.transferManager = transferManager;
		sardine = SardineFactory.begin(
				RouterApplication.getInstance().getWebUser(),
				RouterApplication.getInstance().getWebPassword());
	}

	/**
	 * Avoids overwriting an existing file. If the target exists, mFileName becomes the first free
	 * name with "(n)" appended by Helper.getNameAppendStr, starting at n = 2. Otherwise the
	 * storage folder is created so the file can be written into it.
	 */
	@Override
	protected void checkDownloadFile(TransferInfo info)
			throws TransferException {
		File file = new File(info.mStorageDir, info.mFileName);
		if (file.exists()) {
			int tmp = 2;
			File filetmp = new File(info.mStorageDir
					+ info.mFileName);
			if (filetmp.exists()) {
				filetmp = new File(info.mStorageDir
						+ Helper.getNameAppendStr(info.mFileName, "(" + tmp
								+ ")"));
				// Example: if the "(2)" and "(3)" names are taken, the loop stops at tmp = 4.
				while (filetmp.exists()) {
					tmp++;
					filetmp = new File(info.mStorageDir
							+ Helper.getNameAppendStr(info.mFileName, "(" + tmp
									+ ")"));
				}
			}
			info.mFileName = filetmp.getName();
		} else {
			File dir = new File(info.mStorageDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	// 文件夹传输
	public void transferDirData(TransferInfo info, InnerState innerState)
			throws TransferException {
		// For a folder task, the entries come from Helper.GetDataWebdav on the current mUri; a
		// plain file task goes straight to transferSingleFile.
		if (info.mIsDirectory) {
			File filetmp = new File(info.mStorageDir);
			if (!filetmp.exists()) {
				if (!filetmp.mkdir()) {
					Log.i("TAG", "create file success...");
				}
			}
			List<FileItemForOperation> items = Helper.GetDataWebdav(info.mUri,
					sardine);
			for (int i = 0; i < items.size(); i++) {
				String itemName = items.get(i).getFileItem().getFileName();
				// Entries named "", "." or "..", or containing a path separator, are skipped, so a
				// listing entry cannot place a file outside the current storage folder.
				if (!isPlainFileName(itemName)) {
					Log.w(TAG, "skip entry : " + itemName);
					continue;
				}
				if (items.get(i).getFileItem().isDirectory()) {
					// info is shared by the whole walk, so these three fields are saved before
					// descending and restored afterwards; without the restore, the next sibling
					// would resolve under the subfolder just visited.
					String dirtmp = info.mStorageDir;
					String urltmp = info.mUri;
					String nametmp = info.mFileName;

					info.mStorageDir += items.get(i).getFileItem()
							.getFileName()
							+ "/";
					info.mUri += items.get(i).getFileItem().getFileName()
							+ "/";
					info.mFileName = items.get(i).getFileItem().getFileName();
					transferDirData(info, innerState);

					info.mStorageDir = dirtmp;
					info.mUri = urltmp;
					info.mFileName = nametmp;
				} else {
					// mFileName is left as this child's name and is not restored; only mUri is
					// reset after the file.
					info.mFileName = items.get(i).getFileItem().getFileName();
					String urltmp = info.mUri;
					// 文件夹目录下传输文件resource路径补全
					if(!info.mUri.substring(info.mUri.length()-1).equals("/")) {
						info.mUri += "/" + info.mFileName;
					} else {
						info.mUri += info.mFileName;
					}

					transferSingleFile(info, innerState);
					info.mUri = urltmp;
				}
			}
		} else {
			transferSingleFile(info, innerState);
			Log.i("TAG", "transferSingleFile TransferException......");

		}
	}

	/**
	 * 下载过程
	 */
	public void transferSingleFile(TransferInfo info, InnerState innerState) throws TransferException {
		// Streams the remote resource to mStorageDir + mFileName one BUFFER_SIZE chunk at a time,
		// replacing any existing file.
		String transfeFileTemp = info.getStoragePath();
		OutputStream out = null;
		try {
			InputStream in = null;
			byte data[] = new byte[BUFFER_SIZE];
			out = new BufferedOutputStream(new FileOutputStream(transfeFileTemp));
			int bytesRead = 0;
			in = sardine.get(Helper.getURLEncode(info.mUri));
			while (true) {
				try {
					bytesRead = in.read(data);
				} catch (Exception e) {
					throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR, "数据读取出错");
				}
				if (bytesRead == -1) {
					out.flush();
					break;
				}
				out.write(data, 0, bytesRead);
				// innerState.mCurrentBytes is not reset per file, so in a folder it counts the
				// bytes of every file so far. Progress is reported, and pause or cancel checked,
				// after each chunk.
				innerState.mCurrentBytes += bytesRead;
				reportProgress(info, innerState);
				checkPausedOrCanceled(info);
			}
		} catch (Throwable e) {
			// 任何出错都删除未完成的文件并记录已传输的字节数
			// A pause or cancel keeps its code (490), as in an upload.
			if (!new File(transfeFileTemp).delete()) {
				Log.e(TAG, "删除临时文件出错 : " + transfeFileTemp, e);
			}
			ContentValues values = new ContentValues();
			values.put(TransferInfo.Table.CURRENT_BYTES, innerState.mCurrentBytes);
			transferManager.update(info.mId, values);
			// Any other Throwable, such as a write failure, becomes STATUS_UNKNOWN_ERROR (491).
			throw new TransferException(e instanceof TransferException ? ((TransferException) e).mErrorCode
					: TransferInfo.STATUS_UNKNOWN_ERROR, "数据读取出错");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭文件流出错 : " + e);
				}
			}
			
		}
	}
	

	@Override
	protected void transferData(TransferInfo info, InnerState innerState)
			throws TransferException {
		String storageDir = info.mStorageDir;
		// For a folder task, the local folder named after the task is created and mStorageDir is
		// extended with it, so every entry lands inside it; e.g. "/sd/" and "pics" give
		// "/sd/pics/".
		if (info.mIsDirectory) {
			File filedir = new File(info.mStorageDir + info.mFileName + "/");
			if (!filedir.exists()) {
				if (!filedir.mkdir()) {
					Log.i("TAG", "create file Fail...");
				}
			}
			info.mStorageDir += info.mFileName + "/";
		}
		try {
			transferDirData(info, innerState);
		} catch (TransferException e) {
			// A resumed folder task starts again from its own folder, not from inside it.
			info.mStorageDir = storageDir;
			throw e;
		}
		// On success, the media scanner runs on the storage folder, which is the extended path for
		// a folder task.
		mediaScannerFile(info.mStorageDir);
		Log.i("TAG", "transferData TransferException......");
	}

	/**
	 * Rejects null, empty, ".", ".." and any name holding '/' or the platform separator.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	private void handleEndOfStream(TransferInfo info, InnerState innerState)
			throws TransferException {
		ContentValues values = new ContentValues();
		values.put(TransferInfo.Table.CURRENT_BYTES, innerState.mCurrentBytes);
		transferManager.update(info.mId, values);

		// Example: 900 of 1000 expected bytes throws STATUS_UNKNOWN_ERROR, after the 900 have
		// already been saved.
		boolean lengthMismatched = (innerState.mCurrentBytes != info.mTotalBytes);
		if (lengthMismatched) {
			throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR,
					"closed socket before end of file");
		}
	}

	@Override
	protected void sendBroadcastProgress(Context context,
			TransferInfo transferInfo, long currentBytes, int status) {
		Intent broadcast = new Intent("android.intent.action.DOWNLOAD_PROGRESS");
		// setPackage keeps the broadcast within this app's package. A success status also scans
		// the finished file's storage path.
		broadcast.setPackage(context.getPackageName());
		broadcast.putExtra("extra_transfer_id", transferInfo.mId);
		broadcast.putExtra("extra_transfer_status", status);
		broadcast.putExtra("extra_current_bytes", currentBytes);
		context.sendBroadcast(broadcast);
		if(status == TransferInfo.STATUS_SUCCESS) {
			mediaScannerFile(transferInfo.getStoragePath());
		}
	}

}
