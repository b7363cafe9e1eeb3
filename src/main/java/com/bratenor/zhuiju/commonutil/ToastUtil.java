/*
 * Shows short or long toasts with the application context held by MyDataCenter, so callers need no
 * activity at hand.
 */
package com.bratenor.zhuiju.commonutil;

import android.widget.Toast;

import com.bratenor.zhuiju.MyDataCenter;

public class ToastUtil {
	public static void showToastText(String text) {
		Toast.makeText(MyDataCenter.getApplication(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastText(String text) {
		Toast.makeText(MyDataCenter.getApplication(), text, Toast.LENGTH_LONG).show();
	}
}
