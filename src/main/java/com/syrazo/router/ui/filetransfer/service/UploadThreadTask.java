/*
 * Uploads a local file or directory tree to the router's WebDAV share through Sardine, using the
 * application's WebDAV credentials. checkDownloadFile turns mStorageDir into an absolute URL. It
 * then either chooses a free name by appending (n) or creates the missing remote folder chain.
 * transferData handles either a single file or a recursive directory walk, and both end in
 * transProcess. transProcess streams the file through a counting entity whose listener drives
 * progress reports and pause checks. A pause inside the listener leaves put as a RuntimeException
 * wrapping a TransferException. The callers unwrap it back into a TransferException, and uploaded
 * URLs are added to the application's resource cache.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.izy.io.CountingInputStreamEntity;
import android.izy.io.CountingOutputStream;
import android.izy.util.URLUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.GetSysInfo;
import com.syrazo.router.ui.file.utils.Helper;

import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadThreadTask extends TransferThread {

    static final String TAG = UploadThreadTask.class.getSimpleName();
    private Sardine sardine;
    private TransferManager transferManager;
    /**
     * Makes the directory name get appended to mStorageDir only on the first call. The recursive
     * calls from transferDirData already extend the path themselves.
     */
    private boolean isFirstExecute = true;

    public UploadThreadTask(Context context, TransferManager transferManager, TransferInfo info) {
        super(context, transferManager, info);
        this.transferManager = transferManager;
        String webDavUser = RouterApplication.getInstance().getWebUser();
        String webDavPassword = RouterApplication.getInstance().getWebPassword();
        sardine = SardineFactory.begin(webDavUser, webDavPassword);
    }

    /**
     * Example for a relative dir: mStorageDir "music" becomes the first WebDAV section URL +
     * "music", with "/" added if it is missing. A value that is already a network URL is kept as
     * is. Any failure, including WebDAV I/O, becomes STATUS_UNKNOWN_ERROR.
     */
    protected void checkDownloadFile(TransferInfo info) throws TransferException {
        GetSysInfo sysInfo = RouterApplication.getInstance().getRouterInfo().getGetSysInfo();
        try {
            if (info.mIsDirectory && isFirstExecute) {
                info.mStorageDir = info.mStorageDir + info.mFileName + "/";
                isFirstExecute = false;
            }

            if (!URLUtil.isNetworkUrl(info.mStorageDir)) {
                sysInfo.getWebdavSectionFirstUrl();
                String uri = sysInfo.getWebdavSectionFirstUrl() + info.mStorageDir;
                if (!uri.endsWith("/")) {
                    uri = uri + "/";
                }

                info.mStorageDir = uri;
            }
            // else is network address
            
            if (sardine.exists(info.getStoragePathEncode())) {// 文件已存在，要重命名文件
                int num = 2;
                String fileName = info.mFileName;
                if (fileName.contains(".")) {
                    info.mFileName = Helper.getNameAppendStr(fileName, "(" + num + ")");
                    num++;
                    while (sardine.exists(info.getStoragePathEncode())) {
                        info.mFileName = Helper.getNameAppendStr(fileName, "(" + num + ")");
                        num++;
                    }
                } else {
                    info.mFileName = fileName + "(" + num + ")";
                    num++;
                    while (sardine.exists(info.getStoragePathEncode())) {
                        info.mFileName = fileName + "(" + num + ")";
                        num++;
                    }
                }
            } else {// 文件不存在，在路由器上创建相应的文件夹
                // Only when the target file is absent is the folder chain created, and the new
                // folder URL is cached.
                if (!sardine.exists(info.getStorageDirEncode())) {
                    String storageDir = createDirectoryWebDav(info.getStorageDirEncode());
                    RouterApplication.getResourceCache().addResourceCache(storageDir);
                }
            }
        } catch (Exception ex) {
            throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR, "创建目录出错: ", ex);
        }
    }

    /**
     * Recurses to the parent first, so ancestors are created top-down. Recursion stops at the
     * first existing ancestor. The given URI is returned unchanged.
     */
    private String createDirectoryWebDav(String uri) throws IOException {
        if (!sardine.exists(uri)) {
            String parent = URLUtils.getParentURI(uri);
            createDirectoryWebDav(parent);
            sardine.createDirectory(uri);
        }

        return uri;
    }

    public void transferDirData(TransferInfo info, TransferThread.InnerState innerState) throws TransferException {
        // Captured before the loop, so each file in this folder goes to this level's folder even
        // while the subfolder branch changes mStorageDir.
        String upLoadPath = info.mStorageDir;
        if (info.mIsDirectory) {
            File dir = new File(info.mUri);
            File[] listfile = dir.listFiles();// 目录下的所有文件或文件夹
            for (int i = 0; i < listfile.length; i++) {
                if (listfile[i].isDirectory()) {
                    info.mFileName = listfile[i].getName();
                    String beforeDir = info.mStorageDir;
                    info.mStorageDir = info.mStorageDir + info.mFileName + "/";
                    // Creates or renames the remote subfolder; isFirstExecute is already false
                    // here, so the name is not appended twice.
                    checkDownloadFile(info);
                    String beforeDirUri = info.mUri;
                    // mUri is extended for the recursion and restored afterwards, so later
                    // siblings resolve against this folder again.
                    info.mUri += "/" + info.mFileName + "/";
                    transferDirData(info, innerState);
                    // 还原储存目录和可操作文件的位置状态
                    info.mUri = beforeDirUri;
                    info.mStorageDir = beforeDir;
                } else {
                    transferDataThroughFile(info, innerState, upLoadPath, listfile[i].getAbsolutePath(), listfile[i].getName());
                }
            }
        }

    }

    // 上传单个的文件
    public void transProcess(final TransferInfo info, final TransferThread.InnerState innerState, String locationHost, String destPath) throws TransferException {
        // Uploads one local file (locationHost is its path) to destPath, which is URL-encoded
        // first. Any failure deletes the remote copy, saves the byte count and is rethrown as a
        // TransferException.
        InputStream inputStream = null;
        destPath = Helper.getURLEncode(destPath);
        try {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(locationHost));
                // The total size is read before sending; the listener compares the running count
                // with it to detect the last chunk.
                final int totalSize = inputStream.available();
                // 目标文件已存在时先删除，并为记录的文件名追加序号

                if (sardine.exists(destPath)) {
                    sardine.delete(destPath);
                    int num = 1;
                    String fileName = info.mFileName;
                    if (fileName.contains(".")) {
                        info.mFileName = Helper.getNameAppendStr(fileName, "(" + num + ")");
                        num++;
                        // The probe uses getStoragePathEncode, which builds on mStorageDir and
                        // mFileName, so each try checks a new name.
                        while (sardine.exists(info.getStoragePathEncode())) {
                            info.mFileName = Helper.getNameAppendStr(fileName, "(" + num + ")");
                            num++;
                        }
                    } else {
                        info.mFileName = fileName + "(" + num + ")";
                        num++;
                        while (sardine.exists(info.getStoragePathEncode())) {
                            info.mFileName = fileName + "(" + num + ")";
                            num++;
                        }
                    }
                }

                // counterBytes is the running total. When it reaches totalSize the final count is
                // saved without throttling; otherwise the chunk is added, progress is reported and
                // a pause is checked. onChange may throw only IOException, so a TransferException
                // leaves wrapped in a RuntimeException.
                sardine.put(destPath, new CountingInputStreamEntity(inputStream, -1, new CountingOutputStream.CountingListener() {
                    public void onChange(long counterBytes, int bufferSize) throws IOException {
                        try {
                            if (counterBytes == totalSize) {
                                handleEndOfStream(info, innerState);
                            } else {
                                innerState.mCurrentBytes += bufferSize;
                                reportProgress(info, innerState);
                                checkPausedOrCanceled(info);// 检查是否暂停或取消
                            }
                        } catch (TransferException e) {
                            Log.i("CheckPause", "TransferException...");
                            throw new RuntimeException("执行出错", e);
                        }

                    }
                }));
                // The local source file (one file of a folder upload too) is removed only after put
                // returns, then rescanned so the media index drops it.
                if (info.mCompletedDelete) {
                    new File(locationHost).delete();
                    mediaScannerFile(locationHost);
                }
            } catch (Throwable ex) {
                try {
                    sardine.delete(destPath);
                } catch (IOException ei) {
                    Log.e(TAG, "删除临时文件出错 : " + destPath, ex);
                }

                int errorCode = TransferInfo.STATUS_UNKNOWN_ERROR;
                // Keeps the pause or cancel code when the failure came from the listener's wrapped
                // TransferException.
                if (ex.getCause() instanceof TransferException) {
                    errorCode = ((TransferException) ex.getCause()).mErrorCode;
                }

                ContentValues values = new ContentValues();
                // Saves how far the upload got before reporting the error.
                values.put("current_bytes", innerState.mCurrentBytes);
                transferManager.update(info.mId, values);
                throw new TransferException(errorCode, "写入目录文件出错: ", ex);

            }
        } finally {
            // The stream is closed on every path; a close error is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "关闭文件流出错 : " + ex);
                }
            }
        }
    }

    /**
     * The remote name is upLoadPath + the local file name, cached in encoded form after a
     * successful upload. A RuntimeException from the listener is unwrapped to its
     * TransferException error code.
     */
    public void transferDataThroughFile(TransferInfo info, TransferThread.InnerState innerState, String upLoadPath, String locationHost, String destPath) throws TransferException {
        try {
            transProcess(info, innerState, locationHost, upLoadPath + destPath);
            RouterApplication.getResourceCache().addResourceCache(Helper.getURLEncode(upLoadPath + destPath));
        } catch (RuntimeException error) {
            TransferException ex = (TransferException) error.getCause();
            throw new TransferException(ex.mErrorCode, "???");
        }

    }

    @Override
    protected void transferData(TransferInfo info, TransferThread.InnerState innerState) throws TransferException {
        if (info.mIsDirectory) {
            transferDirData(info, innerState);
        } else {
            transferSingelFile(info, innerState);
        }
    }

    /**
     * Uses mUri as the local path and the unencoded storage path, which transProcess encodes.
     * Unwraps listener failures as transferDataThroughFile does.
     */
    protected void transferSingelFile(TransferInfo info, TransferThread.InnerState innerState) throws TransferException {
        try {
            Log.i("CheckPause", "transferSingelFile...");
            transProcess(info, innerState, info.mUri, info.getStoragePath());
            RouterApplication.getResourceCache().addResourceCache(info.getStoragePathEncode());// 将上传过的文件存入缓存中
        } catch (RuntimeException error) {
            Log.i("CheckPause", "RuntimeException...");
            TransferException ex = (TransferException) error.getCause();
            throw new TransferException(ex.mErrorCode, "???");
        }
    }

    /**
     * Saves the count without the throttle in reportProgress, so the last value reaches the row.
     */
    private void handleEndOfStream(TransferInfo info, TransferThread.InnerState innerState) throws TransferException {
        ContentValues values = new ContentValues();
        values.put("current_bytes", innerState.mCurrentBytes);
        transferManager.update(info.mId, values);
    }

    @Override
    protected void sendBroadcastProgress(Context context, TransferInfo info, long currentBytes, int status) {
        Intent intent = new Intent("android.intent.action.UPLOAD_PROGRESS");
        // setPackage limits delivery to this app. On success the stored path is also added to the
        // resource cache.
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_transfer_id", info.mId);
        intent.putExtra("extra_transfer_status", status);
        intent.putExtra("extra_current_bytes", currentBytes);

        context.sendBroadcast(intent);

        if (status == TransferInfo.STATUS_SUCCESS) {
            RouterApplication.getResourceCache().addResourceCache(info.getStoragePathEncode());
        }
    }

}
