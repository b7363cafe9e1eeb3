/*
 * Runs one file transfer on its own thread and keeps its database row and listeners in step with
 * it. The constructor marks the shared TransferInfo pending and saves that status. run then drives
 * executeRun: connectivity checks, the subclass's target check, and the subclass's data transfer.
 * The outcome becomes a status code, which is always saved and broadcast in the finally step.
 * While transferData runs, subclasses add to the byte count in InnerState and call reportProgress
 * and checkPausedOrCanceled.
 */
package com.syrazo.router.ui.filetransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.benas.device.RouterInfo;

public abstract class TransferThread extends Thread {

    private TransferManager transferManager;
    private TransferInfo info;
    private Context context;

    static final String TAG = TransferThread.class.getSimpleName();

    /**
     * reportProgress writes progress only when both limits are passed: more than 4096 new bytes
     * and more than 500 ms since the last write.
     */
    public static final int MIN_PROGRESS_STEP = 4096;
    public static final long MIN_PROGRESS_TIME = 500;

    public static final int BUFFER_SIZE = 4096;

    /**
     * Runs on the creating thread before start, so the row already reads pending and
     * mHasActiveThread is set before any work begins.
     */
    public TransferThread(Context context, TransferManager transferManager, TransferInfo info) {
        this.context = context;
        this.transferManager = transferManager;
        this.info = info;
        info.mCompletedStatus = TransferInfo.STATUS_PENDING;
        info.mHasActiveThread = true;
        ContentValues values = new ContentValues();
        values.put("completed_status", info.mCompletedStatus);
        transferManager.update(info.mId, values);
    }

    /**
     * Per-run counters: bytes sent so far, the count last saved, and the time of that save in ms.
     * executeRun creates a fresh one, so each run counts from zero.
     */
    static class InnerState {
        public long mCurrentBytes = 0;
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;
    }

    @Override
    public final void run() {
        // Final, so subclasses cannot bypass the status handling in executeRun.
        executeRun(info);
    }

    protected abstract void sendBroadcastProgress(Context context, TransferInfo info, long currentBytes, int status);

    protected abstract void checkDownloadFile(TransferInfo info) throws TransferException;

    protected abstract void transferData(TransferInfo info, InnerState innerState) throws TransferException;

    public void executeRun(TransferInfo info) {
        info.mCompletedStatus = TransferInfo.STATUS_RUNNING;
        try {
            checkConnectivity();
            checkDownloadFile(info);
            InnerState innerState = new InnerState();

            // transferData may rewrite mFileName, for example when walking a directory; the name
            // is restored only if it returns normally.
            String fileName = info.mFileName;
            transferData(info, innerState);
            info.mFileName = fileName;

            info.mCompletedStatus = TransferInfo.STATUS_SUCCESS;
        } catch (TransferException error) {
            info.mCompletedStatus = error.mErrorCode;
        } catch (Throwable ex) {
            info.mCompletedStatus = TransferInfo.STATUS_UNKNOWN_ERROR;
        } finally {
            // Runs after success and after every failure, so the row always gets a final status;
            // the active flag is cleared only after that write and broadcast.
            notifyTransferCompleted(info);
            info.mHasActiveThread = false;
        }
    }

    /**
     * Each failed router condition throws STATUS_UNKNOWN_ERROR, so no data moves unless Wi-Fi is
     * up, the config was read and the disk is mounted.
     */
    protected void checkConnectivity() throws TransferException {
        RouterInfo routerInfo = RouterApplication.getInstance().getRouterInfo();
        if (!routerInfo.isWifiConnected()) {
            throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR, "当前未连接Wifi.");
        }
        if (routerInfo.isReadConfigError()) {
            throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR, "读取路由配置文件出错.");
        }

        if (!routerInfo.getGetSysInfo().isDiskMount()) {
            throw new TransferException(TransferInfo.STATUS_UNKNOWN_ERROR, "路由U盘未挂载.");
        }
    }

    protected void reportProgress(TransferInfo info, InnerState innerState) {
        long now = System.currentTimeMillis();
        // Example: with 10000 bytes sent, 4000 last saved and 600 ms elapsed, 6000 > 4096 and 600
        // > 500, so it saves and broadcasts. At 300 ms nothing happens and the bytes keep adding
        // up. Because the first timestamp is 0, the time test passes on the first call.
        if (innerState.mCurrentBytes - innerState.mBytesNotified > MIN_PROGRESS_STEP
                && now - innerState.mTimeLastNotification > MIN_PROGRESS_TIME) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", innerState.mCurrentBytes);
            transferManager.update(info.mId, values);

            innerState.mBytesNotified = innerState.mCurrentBytes;
            innerState.mTimeLastNotification = now;

            info.mCurrentBytes = innerState.mCurrentBytes;
            sendBroadcastProgress(context, info, info.mCurrentBytes, info.mCompletedStatus);

            logProgress(info);
        }
    }

    protected void logProgress(TransferInfo info) {
        Log.i(TAG, String.format("%s(%s%%): %s", info.hasUpload() ? "Up" : "Down", info.getProgress(), info.mUri));
    }

    private void notifyTransferCompleted(TransferInfo info) {
        ContentValues values = new ContentValues();
        // The storage dir is saved only on success; the name, status and lastmod are saved on
        // every outcome.
        if (TransferInfo.isStatusSuccess(info.mCompletedStatus)) {
            values.put("storage_dir", info.mStorageDir);
        }

        values.put("filename", info.mFileName);
        values.put("completed_status", info.mCompletedStatus);
        values.put("lastmod", System.currentTimeMillis());
        transferManager.update(info.mId, values);

        sendBroadcastProgress(context, info, info.mCurrentBytes, info.mCompletedStatus);

        logProgress(info);
    }

    protected void checkPausedOrCanceled(TransferInfo info) throws TransferException {
        // Reads mTaskState under the info monitor. Pause and delete both raise STATUS_CANCELED, so
        // at this level the two cannot be told apart.
        synchronized (info) {
            if (info.mTaskState == TransferInfo.TASK_CONTROL_PAUSE || info.mTaskState == TransferInfo.TASK_CONTROL_DELETE) {
                throw new TransferException(TransferInfo.STATUS_CANCELED, "暂停或取消");
            }
        }
    }

    protected void mediaScannerFile(String... path) {
        // Passing null MIME types lets the scanner infer the type; the callback only logs.
        MediaScannerConnection.scanFile(context, path, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "Scanned " + path + ", uri=" + uri);
            }
        });
    }

}
