/*
 * Receives one file from an open input stream into local storage. checkStorageDirectory creates
 * the target directory and picks a file name that does not clash with an existing file.
 * transferSingleFile then copies exactly mTotalBytes from the stream, reporting progress and
 * checking for cancellation after every chunk. On any failure the partial file is deleted and the
 * error is rethrown as a TransferException for LanThread.run to record. Progress broadcasts are
 * limited to this app's package, and a finished file is handed to the media scanner.
 */
package com.syrazo.router.lantransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrazo.router.ui.filetransfer.service.TransferException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件接收线程
 */
public class ReceiveLanThread extends LanThread {

	static final String TAG = ReceiveLanThread.class.getSimpleName();
	private LanTransferDbHelper dpHelper;
	private InputStream inputStream;
	static boolean isFirst = true;
	public ReceiveLanThread(Context context, LanTransferDbHelper dpHelper,
			LanFileInfo info,InputStream inputStream) {
		super(context,dpHelper, info);
		this.dpHelper = dpHelper;
		this.inputStream=inputStream;
	}

	/**
	 * 检测存储路径
	 */
	@Override
	protected void checkStorageDirectory(LanFileInfo info) throws TransferException {
		File targetDir = new File(info.mUri);
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		info.mUri = targetDir.getPath();
		// Changes info.mFileName, which notifyTransferCompleted later writes back to the database.
		info.mFileName = createCopyFile(new File(info.mUri, info.mFileName), 1);
	}
	
	/**
	 * 重复文件处理，追加后缀名(1)...(n)
	 */
	private String createCopyFile(File targetFile,int attempt){
		// Each retry builds on the name just tried. If a.txt exists, a(1).txt is tried; if that
		// also exists, the next try is a(1)(2).txt. Names without a dot get the number appended at
		// the end.
		if(targetFile.exists()){
			String fileName = targetFile.getName();
			int idx = fileName.lastIndexOf(".");
			if(idx != -1){
				fileName = String.format("%s(%s)%s",fileName.substring(0, idx),attempt++,fileName.substring(idx));
			}else{
				fileName = String.format("%s(%s)",fileName,attempt++);
			}
			return createCopyFile(new File(targetFile.getParent(),fileName), attempt);
		}
		return targetFile.getName();
	}

	@Override
	protected void transferData(LanFileInfo info,InnerState innerState)
			throws TransferException {
		// For a directory task nothing is read, and run() then records success.
		if(!info.mIsDirectory){
			transferSingleFile(info,innerState);
		}
	}

	public void transferSingleFile(LanFileInfo info,
			InnerState innerState) throws TransferException {
		
		InputStream in = inputStream;
		OutputStream out = null;
		File fileTemp = new File(info.mUri, info.mFileName);
		try {
			byte[] bytes = new byte[BUFFER_SIZE];
			out = new BufferedOutputStream(new FileOutputStream(fileTemp));
			long targetLength = info.mTotalBytes;
			// Each read asks for no more than the bytes still expected, so any data after the file
			// in the same stream stays unread. An early end of stream breaks out of the loop, and
			// handleEndOfStream reports it.
			while (targetLength > 0) {
				int len = in.read(bytes, 0,(int) Math.min(targetLength, BUFFER_SIZE));
				if (len == -1) {
					break;
				}
				targetLength -= len;
				out.write(bytes, 0, len);
				innerState.mCurrentBytes += len;
				reportProgress(info, innerState);
				// Cancellation is checked only after a chunk is written, so up to one more buffer
				// may be saved before the task stops.
				checkPausedOrCanceled(info);
			}
			out.flush();
			
			//handle io end
			handleEndOfStream(info,innerState);
		} catch (Throwable e) {
			// The partial byte count is saved before the incomplete file is deleted.
			ContentValues cv = new ContentValues();
			cv.put(LanFileInfo.CURRENT_BYTES, innerState.mCurrentBytes);
			dpHelper.update(cv, info.mId);
			if (!fileTemp.delete()) {
				Log.e(TAG, "Delete temporary files error: " + fileTemp, e);
			}
			int errorCode = LanFileInfo.STATUS_UNKNOWN_ERROR;
			// The code is taken from the cause when that cause is a TransferException; otherwise
			// the unknown-error status is used.
			if (e.getCause() instanceof TransferException) {
				errorCode = ((TransferException) e.getCause()).mErrorCode;
			}
			throw new TransferException(errorCode, e.getMessage());

		} finally {						
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	
	}
	
	private void handleEndOfStream(LanFileInfo info,InnerState innerState)throws TransferException{
		ContentValues cv = new ContentValues();
		cv.put(LanFileInfo.CURRENT_BYTES, innerState.mCurrentBytes);
		dpHelper.update(cv, info.mId);
		
		// A stream that ended early leaves fewer bytes than mTotalBytes, for example 3,000 of
		// 5,000, and fails the task.
		if(innerState.mCurrentBytes == info.mTotalBytes){
			//下载完成
		}else{
			throw new TransferException(LanFileInfo.STATUS_UNKNOWN_ERROR, "closed socket before end of file");
		}
	}

	@Override
	protected void sendBroadcastProgress(Context context, LanFileInfo fileInfo,
			long downloadedBytes, int downloadStatus) {
		Intent intent = new Intent(LanHttpService.ACTION_RECV_PROGRESS);
		// Limited to this package so that only the app's own receivers get progress.
		intent.setPackage(context.getPackageName());
		intent.putExtra(LanHttpService.EXTRA_TRANSFER_ID, fileInfo.mId);
		intent.putExtra(LanHttpService.EXTRA_TRANSFER_STATUS, downloadStatus);
		intent.putExtra(LanHttpService.EXTRA_CURRENT_BYTES, downloadedBytes);
		context.sendBroadcast(intent);
		
		if(downloadStatus == LanFileInfo.STATUS_SUCCESS){
			mediaScannerFile(fileInfo.getStoragePath());
		}
	}
}
