/*
 * Registers itself for the storage mount broadcasts and passes each one on as a single flag.
 * register and unregister must be paired on the same context, since unregistering a receiver that
 * isn't registered throws.
 */
package com.syrazo.router.ui.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Tells a screen when the phone's storage is mounted or taken away. */
public class SDCardChangeReceiver extends BroadcastReceiver {

	public interface OnSDCardChangeListener {
		void onSDCardChange(boolean mounted);
	}

	private final OnSDCardChangeListener mListener;

	public SDCardChangeReceiver(OnSDCardChangeListener listener) {
		mListener = listener;
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file data URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		// From Android 13 a runtime receiver must declare whether it is exported, and system
		// broadcasts need the exported flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			// Only ACTION_MEDIA_MOUNTED gives true; unmounted, removed and eject all give false.
			mListener.onSDCardChange(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()));
		}
	}
}
