/*
 * Runs one unit of work off the main thread, with an optional progress dialog. connect shows the
 * dialog, calls onTaskStart on the calling thread, then starts the task. onTaskProcess runs in the
 * background, and its result reaches onTaskComplete after the dialog is dismissed. A listener must
 * be set before connect.
 */
package com.connect.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ServiceListener<T> extends AsyncTask<Void, Void, T> {
	private final Context context;
	private boolean dialog = true;
	private ProgressDialog progress;
	private OnTaskExecute<T> listener;

	public interface OnTaskExecute<T> {
		void onTaskStart();
		void onTaskComplete(T result);
		T onTaskProcess();
	}

	public ServiceListener(Context context) {
		this.context = context;
	}

	public void setDialog(boolean dialog) {
		this.dialog = dialog;
	}

	public void setTaskListener(OnTaskExecute<T> listener) {
		this.listener = listener;
	}

	public void connect(String message) {
		if (dialog) {
			progress = ProgressDialog.show(context, null, message);
		}
		listener.onTaskStart();
		// An AsyncTask runs only once, so a second connect on the same instance throws
		// IllegalStateException.
		execute();
	}

	@Override
	protected T doInBackground(Void... params) {
		return listener.onTaskProcess();
	}

	@Override
	protected void onPostExecute(T result) {
		if (progress != null) {
			progress.dismiss();
		}
		listener.onTaskComplete(result);
	}
}
