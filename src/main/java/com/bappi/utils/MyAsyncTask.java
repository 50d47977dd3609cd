/*
 * Adapts AsyncTask to hooks without arguments: the framework's typed doInBackground and
 * onPostExecute forward to the abstract ones, and start calls execute.
 */
package com.bappi.utils;

import android.os.AsyncTask;

/**
 * Background work with hooks on the UI thread: onPreExecute before, onPostExecute after and
 * onProgressUpdate for each publishProgress().
 */
@SuppressWarnings("deprecation")
public abstract class MyAsyncTask extends AsyncTask<Void, String, Void> {

	public abstract void doInBackground();

	public abstract void onPostExecute();

	@Override
	protected final Void doInBackground(Void... params) {
		doInBackground();
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		onPostExecute();
	}

	public void start() {
		// As with any AsyncTask, start must run on the UI thread and only once per instance.
		execute();
	}
}
