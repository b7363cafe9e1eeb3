/*
 * Uploads one local file to a LAN peer as an HTTP POST, for a transfer thread driven by the
 * LanThread base. transferData skips directories and passes plain files to transferSingelFile.
 * That method builds a one-shot client, sets descriptive headers and streams the file through a
 * counting entity. The entity's listener adds each written chunk to the shared InnerState byte
 * count, reports progress and checks for pause or cancel. On failure the bytes sent so far are
 * saved to the database before a TransferException with a status code is thrown, and the finally
 * block aborts the request and shuts the client down.
 */
package com.syrazo.router.lantransfer.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.izy.io.CountingFileEntity;
import android.izy.io.CountingOutputStream;
import android.izy.util.URLUtils;
import android.os.Build;

import com.syrazo.router.ui.filetransfer.service.TransferException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SendLanThread extends LanThread {

    static final String TAG = SendLanThread.class.getSimpleName();

    // 5000 毫秒超时
    private static final int SOCKET_OPERATION_TIMEOUT = 5000;
    /**
     * Used to write the sent byte count to the database, both on the last chunk and when the
     * upload fails.
     */
    private LanTransferDbHelper dbHelper;

    public SendLanThread(Context context, LanTransferDbHelper dbHelper, LanFileInfo info) {
        super(context, dbHelper, info);
        this.dbHelper = dbHelper;
    }

    /**
     * No-op for uploads: the base's storage-directory check does nothing on the send side.
     */
    @Override
    protected void checkStorageDirectory(LanFileInfo info) throws TransferException {
    }

    /**
     * Only plain files are uploaded; for a directory entry nothing is sent and the method returns
     * normally.
     */
    @Override
    protected void transferData(final LanFileInfo info, final InnerState innerState) throws TransferException {
        if (!info.mIsDirectory) {
            transferSingelFile(info, innerState);
        }
    }

    /**
     * Streams info.mUri to info.getRequestURI(), keeping innerState.mCurrentBytes in step with
     * what has been written. Every failure, including a pause or cancel detected mid-stream,
     * leaves as a TransferException.
     */
    protected void transferSingelFile(final LanFileInfo info, final InnerState innerState) throws TransferException {
        // A new client is made for each file, with 5 s connect and read timeouts, no redirects and
        // no retries.
        DefaultHttpClient client = createHttpClient("WebJava");
        final HttpPost request = new HttpPost(info.getRequestURI());
        InputStream in = null;
        try {
            try {
                in = new BufferedInputStream(new FileInputStream(info.mUri));
                // Read once before the upload; the listener compares its running count with this
                // value to spot the last chunk. E.g. with totalSize 10000, calls with count 4096
                // and 8192 add their offsets and report progress, while the call with count 10000
                // adds its offset and only writes the database.
                int totalSize = in.available();
                setHeaderForRequest(info,request);
                // CountingFileEntity reads the file itself and calls the listener as bytes are
                // written. The BufferedInputStream above is used only for its size and is closed
                // in finally.
                request.setEntity(new CountingFileEntity(new File(info.mUri), new CountingOutputStream.CountingListener() {
                    @Override
                    public void onChange(long count,int offset) throws IOException {
                        try {
                            // Once the count reaches the size taken at open time, the last
                            // chunk adds its offset and only the database is written; earlier
                            // chunks add their offset, report progress and check for pause or
                            // cancel.
                            if (count == totalSize) {
                                // 上传完成后，最终更新数据库中的完成数据
                                innerState.mCurrentBytes += offset;
                                handleEndOfStream(info, innerState);
                            } else {
                                innerState.mCurrentBytes += offset;
                                reportProgress(info,innerState);
                                checkPausedOrCanceled(info);
                            }
                        } catch (TransferException e) {
                            // onChange may only throw IOException, so the TransferException is
                            // wrapped; the catch below reads its error code back through getCause.
                            throw new RuntimeException("执行出错", e);
                        }
                    }
                }));

                // Blocks until the body is written and a response arrives; a non-2xx status
                // surfaces as HttpResponseException and lands in the catch below.
                sendRequest(client, request);



            } catch (Throwable ex) {
                // 最终更新数据库中的完成数据
                final ContentValues values = new ContentValues();
                values.put(LanFileInfo.CURRENT_BYTES, innerState.mCurrentBytes);
                dbHelper.update(values, info.mId);

                // Status mapping: a wrapped TransferException keeps its own code, and a
                // RuntimeException cause is reported as STATUS_CANCELED. Anything with neither
                // cause, such as an HttpResponseException, becomes STATUS_UNKNOWN_ERROR.
                int status = LanFileInfo.STATUS_UNKNOWN_ERROR;
                if (ex.getCause() instanceof TransferException) {
                    status = ((TransferException) ex.getCause()).mErrorCode;
                } else if (ex.getCause() instanceof RuntimeException) {
                    throw new TransferException(LanFileInfo.STATUS_CANCELED, "暂停或取消");
                }
                throw new TransferException(status, "写入目录文件出错: ", ex);

            }

        } finally {
            // Aborting releases the connection even when the body was not fully sent. The
            // connection manager is then shut down because this client serves only this request.
            request.abort();
            client.getConnectionManager().shutdown();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds a client tuned for one LAN upload; userAgent becomes the User-Agent header.
     */
    private static DefaultHttpClient createHttpClient(String userAgent) {
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpParams params = new BasicHttpParams();

        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        // Socket buffer of 8192 bytes for reading and writing.
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Don't handle redirects -- return them to the caller.
        HttpClientParams.setRedirecting(params, false);

        HttpProtocolParams.setUserAgent(params, userAgent);

        // Zero retries with requestSentRetryEnabled false: a failed POST is reported rather than
        // resent.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        client.setParams(params);

        return client;
    }

    /**
     * Metadata the receiver reads from headers: the file name URL-encoded, the length from
     * mTotalBytes rather than the opened stream, a fixed encoded file type, the platform, the
     * device model as user name, and the local path unencoded.
     */
    private static void setHeaderForRequest(final LanFileInfo info, final HttpPost request) {
        request.setHeader("filename", URLUtils.encodeURIComponent(info.mFileName));
        request.setHeader("fileLength",String.valueOf(info.mTotalBytes));
        request.setHeader("fileType",URLUtils.encodeURIComponent("-1"));
        request.setHeader("phoneType","android");
        request.setHeader("userName",Build.MODEL);
        request.setHeader("uri",info.mUri);
    }

    /**
     * Executes the request and accepts only status codes from 200 to 299. Exceptions from execute
     * are printed and rethrown unchanged, so the caller sees the original type.
     */
    public static void sendRequest(final HttpClient httpClient, final HttpPost request)
            throws IOException, ClientProtocolException, HttpResponseException {
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        final StatusLine status = response.getStatusLine();
        final int statusCode = status.getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            throw new HttpResponseException(statusCode, status.getReasonPhrase());
        }
    }

    /**
     * Persists only CURRENT_BYTES for this transfer id; status changes are left to the caller.
     */
    private void handleEndOfStream(final LanFileInfo info, final InnerState innerState) throws TransferException {
        final ContentValues values = new ContentValues();
        values.put(LanFileInfo.CURRENT_BYTES, innerState.mCurrentBytes);
        dbHelper.update(values, info.mId);
    }

    /**
     * Publishes progress as a broadcast that setPackage limits to this app's own receivers. The
     * extras are the transfer id, the status code passed as result and the byte count.
     */
    @Override
    protected void sendBroadcastProgress(Context c, LanFileInfo info, long progress, int result) {
        final Intent intent = new Intent(LanHttpService.ACTION_SEND_PROGRESS);
        intent.setPackage(c.getPackageName());
        intent.putExtra(LanHttpService.EXTRA_TRANSFER_ID, info.mId);
        intent.putExtra(LanHttpService.EXTRA_TRANSFER_STATUS, result);
        intent.putExtra(LanHttpService.EXTRA_CURRENT_BYTES, progress);
        c.sendBroadcast(intent);
    }
}
