package android.izy.os;

import android.os.AsyncTask;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main
 * thread, unless the task was cancelled first.
 */
public abstract class SimpleAsyncTask<T> {

	private final AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
		@Override
		protected void onPreExecute() {
			SimpleAsyncTask.this.onPreExecute();
		}

		@Override
		protected T doInBackground(Void... params) {
			return SimpleAsyncTask.this.doInBackground();
		}

		@Override
		protected void onPostExecute(T result) {
			SimpleAsyncTask.this.onPostExecute(result);
		}
	};

	protected abstract T doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(T result) {
	}

	public SimpleAsyncTask<T> execute() {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	public boolean cancel() {
		return task.cancel(true);
	}

	public boolean isCancelled() {
		return task.isCancelled();
	}
}
