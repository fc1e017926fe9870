/*
 * Downloads a voice file from a URL into the voice cache directory and tells an OnCompletion
 * listener whether it succeeded. downLoadVoicePlayer starts a DownloadVoice task. Its background
 * step writes the file and sets success, and onPostExecute calls onCompletion or onError based on
 * that flag.
 */
package com.solvevan.pinche.activity.center;

import android.util.Log;

import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;
import com.solvevan.pinche.utils.UrlPatternUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 语音文件下载
 */
public class DownVoice {

	public static final String LOG_TAG = "DownVoice";

	/**
	 * True only for a non-blank path that names an existing file; a blank or null path returns
	 * false without touching the file system.
	 */
	public static boolean isExits(String path) {
		boolean flag = false;
		if (StringUtils.isNotBlank(path)) {
			File df = new File(path);
			if (df != null && df.exists()) {
				flag = true;
			}
		}
		return flag;
	}
	
	public static void downLoadVoicePlayer(String url, final OnCompletion listener){
		// A blank URL starts nothing, so the listener is never called.
		if(StringUtils.isNotBlank(url)){
			new DownloadVoice(url, listener).execute();
		}
	}
	static class DownloadVoice extends ThreadBlockingTask<Void, Void, Void>{
		String url;
		OnCompletion listener;
		/**
		 * Set only after the whole body has been written and both streams closed. Every other
		 * path, including no SD card or a non-200 status, leaves it false and leads to onError.
		 */
		boolean success=false;
		DownloadVoice(String url, final OnCompletion listener){
			this.url=url;
			this.listener=listener;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(FileUtils.isSdcardExist()){
				String path=FileUtils.DOWNLOAD_VOICE_CACHE_PATH;
				FileUtils.createDirFile(path);
				
				// The cache file name comes from UrlPatternUtils.getPattern(url), so downloading
				// the same URL again writes to the same file.
				String n=UrlPatternUtils.getPattern(url);
				final File file=new File(new StringBuilder(path).append(n).toString());
				
				HttpClient client = new DefaultHttpClient();
				final HttpGet getRequest = new HttpGet(url);
				try {
					HttpParams params1 = client.getParams();
					// A 45 s timeout for connecting and for each read.
					HttpConnectionParams.setConnectionTimeout(params1, 5 * 9 * 1000);
					HttpConnectionParams.setSoTimeout(params1, 5 * 9 * 1000);
					HttpResponse response = client.execute(getRequest);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						return null;
					}
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						FileOutputStream fos = null;
						try {
							inputStream = entity.getContent();
							DataInputStream dis = new DataInputStream(inputStream);
							fos = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int length = 0;
							while ((length = (dis.read(buffer))) != -1) {
								fos.write(buffer, 0, length);
							}
							dis.close();
							fos.close();
							success=true;
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									Log.w(LOG_TAG, "Error closing voice file " + file, e);
								}
								// A partial file from a failed copy is deleted, so isExits will
								// not later report it as present.
								if (!success) {
									file.delete();
								}
							}
							if (inputStream != null) {
								inputStream.close();
							}
							entity.consumeContent();
						}
					}
				} catch (IOException e) {
					// Aborting the request releases its connection; the outer finally block then
					// shuts the client down in every case.
					getRequest.abort();
					Log.w(LOG_TAG, "I/O error while retrieving voice from " + url, e);
				} catch (IllegalStateException e) {
					getRequest.abort();
					Log.w(LOG_TAG, "Incorrect URL: " + url);
				} catch (Exception e) {
					getRequest.abort();
					Log.w(LOG_TAG, "Error while retrieving voice from " + url, e);
				} finally {
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Exceptions from the listener are caught here, so a failing callback cannot escape
			// the task.
			if(listener!=null){
				try{
					if(success){
						listener.onCompletion();
					}else{
						listener.onError();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
