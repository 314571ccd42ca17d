/*
 * Runs doInBackground on a new thread and passes its result or thrown exception back through a
 * Handler, so onPostExecute and onError run on the thread whose Looper the Handler was built with.
 * onPreExecute runs on the caller before the worker starts. cancel() sets a flag that drops any
 * callback not yet delivered and interrupts the worker.
 */
package com.mitavel.security.contacts;

import android.os.Handler;
import android.os.Message;

abstract public class BackgroundTask<Params, Progress, Result> {
	private final int messageError = -1;
	private final int messageResult = 1;
	private final int messageProgress = 2;
	protected boolean cancelled = false;
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Messages that arrive after cancel() are dropped but still reported as handled.
			if (!cancelled) {
				switch (msg.what) {
				case messageError:
					onError((Exception) msg.obj);
					break;
				case messageResult:
					if (msg.obj == null) {
						onPostExecute(null);
					} else {
						onPostExecute((Result) msg.obj);
					}
					break;
				case messageProgress:
					onProgressUpdate((Progress[]) msg.obj);
					break;
				}
			}
			return true;
		}

	});

	public final void execute(final Params... params) {
		workerThread = new Thread() {
			public void run() {
				try {
					Result result = doInBackground(params);
					if (!cancelled) {
						handler.sendMessage(handler.obtainMessage(messageResult, result));
					}
				} catch (Exception e) {
					// Exceptions are posted even after cancel; the flag check in handleMessage
					// drops them.
					handler.sendMessage(handler.obtainMessage(messageError, e));
				}
			}
		};
		// Resetting the flag before start lets a task that was cancelled earlier run again.
		cancelled = false;
		onPreExecute();
		workerThread.start();
	}

	private Thread workerThread;

	public void cancel() {
		cancelled = true;
		if (workerThread != null) {
			workerThread.interrupt();
		}
	}

	protected void onError(Exception e) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected abstract Result doInBackground(Params... params);
}
