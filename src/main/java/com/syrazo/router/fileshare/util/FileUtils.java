/*
 * Builds a date string from a timestamp and an Android view intent for a file. openFile asks
 * FileCategoryUtils for the file's category. The five listed categories get that file's own MIME
 * type. Any other file is opened with the wildcard type, so any app can be offered.
 */
package com.syrazo.router.fileshare.util;

import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FileUtils {

	public static String getyyyMMdd() {
	    long millis = System.currentTimeMillis();  
		return getyyyMMdd(millis);
	}
	public static String getyyyMMdd(long millis) {
	    // A fresh formatter is built on each call, so no SimpleDateFormat instance is shared
	    // between threads. The pattern puts a unit character after each of year, month and day.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		String saveFiler = dateFormat.format(millis);
        return saveFiler;
	}
	
	public static Intent openFile(String filePath, Uri uri) {
		
		Intent intent;
        FileCategoryUtils.FileType fType = FileCategoryUtils.getFileType(filePath);
        switch (fType) {
        case Audio:
        case Video:
        case Image:
        case Document:
        case Install:
        	//文件类型资源
        	String miniType = FileCategoryUtils.getMimeType(filePath);
        	
        	intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, miniType);
        	
        	break;
        	
        default:
        	intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        //设置标记
            intent.setAction(Intent.ACTION_VIEW);                  //动作，查看
            intent.setDataAndType(uri, "*/*");
        	
        	break;
        }
        return intent;
        
	}
	
}
