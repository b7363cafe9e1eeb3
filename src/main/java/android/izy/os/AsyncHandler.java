package android.izy.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages sent from any thread are delivered to handleMessage on the main thread.
 */
public abstract class AsyncHandler {

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AsyncHandler.this.handleMessage(msg);
		}
	};

	protected abstract void handleMessage(Message msg);

	public void sendMessage(int what) {
		sendMessage(what, null);
	}

	public void sendMessage(int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
