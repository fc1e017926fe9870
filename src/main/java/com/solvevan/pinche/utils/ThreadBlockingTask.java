package com.solvevan.pinche.utils;

import android.os.AsyncTask;

/**
 * 后台任务基类: doInBackground runs off the UI thread, onPreExecute and onPostExecute on it.
 */
public abstract class ThreadBlockingTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
}
