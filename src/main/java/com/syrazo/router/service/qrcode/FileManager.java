/*
 * Base for helpers that copy or download files. It offers a stream-copy loop, a check that
 * external storage is mounted, and three callback interfaces that subclasses use to hand back a
 * bitmap, a file or a generated image file.
 */
package com.syrazo.router.service.qrcode;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件和生成二维码图片
 */
public abstract class FileManager {
	
	/** 将文件从输入流写到输出流中 */
	public void writeFile(InputStream is,OutputStream os) throws IOException{
		int len = 0;
		// available() 可能为 0，缓冲区至少保留 1024 字节，否则 read 永远返回 0
		byte[] by = new byte[Math.max(is.available(), 1024)];
		// read returns -1 at end of stream, and only the len bytes actually read are written, so a
		// short final chunk does not write stale buffer bytes. Neither stream is closed here; the
		// caller closes both.
		while ((len=is.read(by))!=-1) {
			os.write(by, 0, len);
		}
	}
	
	/** 判断SD卡是否存在 */
	public boolean isSDcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 下载完成后的回调,获取到下载下来的位图
	 */
	public interface OnDownLoadBitmapCallBack{
		void getFile(Bitmap bitmap,String no);
	}
	
	/**
	 * 下载完成后的回调,获取到下载下来的文件
	 */
	public interface OnDownLoadFileCallBack{
		void getFile(File file,String no);
	}
    
	/**
	 * 生成二维码的回调，获取到生成的二维码图片文件
	 */
	public interface OnDownLoadImageCallBack {
		void getFile(File file);
	}
}
