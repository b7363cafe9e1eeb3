/*
 * Copies the bundled asset syrazo.jpg to QR_Code.jpg under KeyUtils.QRCodePath on an AsyncTask,
 * then hands the file to an OnDownLoadImageCallBack on the UI thread. fileWrite stores the context
 * that the background task later reads assets from. An existing file is returned as it is, and a
 * failed copy yields null.
 */
package com.syrazo.router.service.qrcode;

import android.content.Context;
import android.os.AsyncTask;

import com.syrazo.router.ui.file.utils.KeyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 写文件 到sdcard
 */
public class FileWriteHelper extends FileManager{
	private Context ctx;
	public void fileWrite(Context ctx,OnDownLoadImageCallBack back){
		this.ctx = ctx;
		new MyAsyncTask(back).execute();
	}
	
	class MyAsyncTask extends AsyncTask<String, Integer, File>{
		private OnDownLoadImageCallBack back;
		public MyAsyncTask(OnDownLoadImageCallBack back){
			this.back = back;
		}
		@Override
		protected File doInBackground(String... params) {
			File file = new File(KeyUtils.QRCodePath+File.separator+"QR_Code.jpg");
			// The copy runs only when the target is missing, so an existing QR_Code.jpg is never
			// overwritten by this class.
			if(!file.exists())
			{
				File dir = new File(KeyUtils.QRCodePath)  ;
				if (!dir .exists()) {
					dir .mkdirs();
				}
				try {
					InputStream mInputStream =  ctx.getAssets().open("syrazo.jpg");
					FileOutputStream mOutputStream = new FileOutputStream(new File(KeyUtils.QRCodePath+File.separator+"QR_Code.jpg"));
					writeFile(mInputStream, mOutputStream);
					mOutputStream.flush();
					mOutputStream.close();
					mInputStream.close();
					file = new File(KeyUtils.QRCodePath+File.separator+"QR_Code.jpg");
				} catch (IOException e) {
					e.printStackTrace();
					file=null;
				}
			}
			return file;
		}
		@Override
		protected void onPostExecute(File file) {
			// file is null here when the copy threw, so the callback must handle null.
			back.getFile(file);
		}
	}
}
