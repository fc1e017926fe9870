/*
 * Checks the server for a newer build and, if the user agrees, downloads and installs it.
 * onHandleIntent reads the installed versionCode and starts a thread that posts it with the user
 * id. That thread fills the shared version field from the reply and sends the reply's "type" to
 * handler as message 11. When the type is "1", the handler calls compareVersion, which shows a
 * confirm dialog on the foreground NavMainActivity. Accepting runs DownloadApkTask, which keeps
 * the APK only if its signatures match the installed app's, then opens the installer and exits.
 */
package com.solvevan.pinche.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.Version;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.ConstantKey;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class VersionCheckService extends IntentService {
	/**
	 * In milliseconds (45 s); after this the progress dialog, if it is still up, is replaced by a
	 * failure alert.
	 */
	public static final int DOWN_LOAD_TIMEOUT = 45*1000;
	
	/**
	 * Stays 0 if the package lookup fails, so any server version above 0 then counts as newer.
	 */
	int localVersionCode = 0;
	/**
	 * Assigned in compareVersion and then used by DownloadApkTask for its dialogs and toasts, so
	 * it must be set before that task runs.
	 */
	Activity activity = null;
	
	/**
	 * Written by the check thread and read on the handler's thread; a reply without a "data"
	 * object leaves the value from an earlier check in place.
	 */
	Version version = null;
	
	/**
	 * Field initialisers run while the service is constructed, so this handler uses that thread's
	 * looper, and compareVersion runs there rather than on the network thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 11: version check response
			if(msg.what==11){
				String type = (String) msg.obj;
				if("1".equals(type)){
					compareVersion();
				}
			}
		};
	};
	
	public VersionCheckService() {
		super("VersionCheckService");		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		initLocal();
		checkVersion();
	}
	
	
	public void initLocal(){
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			localVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rejects the archive when it can't be read, has no signatures or declares another package;
	 * otherwise the two signature lists are compared as sets, so order doesn't matter, but one
	 * extra or missing signature fails the check.
	 */
	private boolean isSignedAsInstalled(String apkPath){
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if(archive==null||archive.signatures==null||archive.signatures.length==0
				||!getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures==null||installed.signatures.length==0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void compareVersion(){
		if(version!=null){
			// Compared as integers, e.g. a server "12" against a local 11 prompts, while "11" does
			// not.
			int serverVersion = Integer.parseInt(version.version);
			if(serverVersion>localVersionCode&&NavMainActivity.isForeground){
				activity = NavMainActivity.instance;
				if(activity!=null && !activity.isFinishing()){
					new ConfirmDialog(activity,"发现新版本!","版本号:"+version.version+"\r\n"+(version.versionremark==null?"":version.versionremark),new IDialogListener(){
						@Override
						public void onSelect(Context ctx, IDialogEvent event, Object... params) {
							if(IDialogEvent.SURE==event){
								DownloadApkTask downloadApkTask = new DownloadApkTask(version.downloadurl);
								downloadApkTask.execute();	
							}else if(IDialogEvent.CANCEL==event){
								// For a forced update ("1"), declining closes every activity and
								// kills the process; for an optional update the dialog just
								// closes.
								if("1".equals(version.isforceupdate)){
									activity.finish();
									BaseActivity.finishAllActivity();
								    android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}
							}
						}
					}).show();
				}
			}
		}
	}
	
	public void checkVersion(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				String url = Net.URL+"phoneapp/background/appUpdate.do";
				String userid = SharedPreferencesUtil.getString(ConstantKey.USER_ID,"");
				// Parameters go by position: the user id, "1" as clientOsType, and the local
				// versionCode as a string.
				String content = HttpPostClient.sendReq(
					url,
					new String[]{"userid","clientOsType","clientVersion"},
					userid,
					"1",
					localVersionCode+""
				);
				// Stays empty on a blank or unparsable reply, so the handler ignores it and no
				// dialog appears.
				String type = "";
				if(StringUtils.isNotBlank(content)){
					try{
						JSONObject root = JSONObject.parseObject(content);
						if(root!=null){
							type = root.getString("type");
							JSONObject data = root.getJSONObject("data");
							if(data!=null){
								version = new Version();
								version.version = data.getString("version");
								version.versionname = data.getString("versionname");
								version.publisheruser = data.getString("publisheruser");
								version.downloadurl = data.getString("downloadurl");
								version.isforceupdate = data.getString("isforceupdate");
								version.versionremark = data.getString("versionremark");
							}
						}
					}catch(Exception e){
						
					}
				}
				// Passes the result to the handler's thread, so the dialog is built there and not
				// on this background thread.
				Message msg = handler.obtainMessage(11,type);
				msg.sendToTarget();
			}
		}).start();
	}

	class DownloadApkTask extends AsyncTask<Void, String, String>{
		int percent = 0;
		ProgressDialog pBar;
		Handler handler = new Handler();
		String versionUrl;

		public DownloadApkTask(String versionUrl) {
			this.versionUrl = versionUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pBar = new ProgressDialog(activity);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setMax(100);
			pBar.setCancelable(false);
			
			pBar.show();
			// If the bar is still showing when the timeout fires, it is dismissed and set to null,
			// which also drops later progress updates, and an alert is shown; otherwise only a
			// toast appears. The download itself keeps running.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(pBar!=null&&pBar.isShowing()&&!activity.isFinishing()){
						pBar.dismiss();
						pBar = null;
						AlertDialog dialog = new AlertDialog.Builder(activity)
							.setCancelable(true)
							.setTitle("下载失败")
							.setMessage("网络异常，请稍后再试!")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
						dialog.show();
					}else{
						Toast.makeText(activity, "下载失败,网络超时!", Toast.LENGTH_LONG).show();
					}
				}
			},DOWN_LOAD_TIMEOUT);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Removes the pending timeout so it can't fire after the result has been handled.
			handler.removeCallbacksAndMessages(null);
			if(pBar!=null&&pBar.isShowing()){
				pBar.dismiss();
				pBar = null;
			}
			// A non-empty path means the download finished and passed the signature check; null
			// stands for every kind of failure.
			if(StringUtils.isNotEmpty(result)){
				VersionCheckService.this.stopSelf();
				BaseActivity.finishAllActivity();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The installer is started from the service's context, not from an activity, which
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(result)),
						"application/vnd.android.package-archive");
				VersionCheckService.this.startActivity(intent);
				System.exit(0);
			}else{
				AlertDialog dialog = new AlertDialog.Builder(activity)
					.setCancelable(false)
					.setTitle("下载失败")
					.setMessage("网络异常，请稍后再试!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(versionUrl);
			String fileName = null;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			try {
				// Read timeout 20 s and connect timeout 18 s, both in milliseconds.
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 18000);
				HttpResponse response = client.execute(get);

				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				is = entity.getContent();

				if (is != null) {
					FileUtils.createDirFile(FileUtils.DOWNLOAD_PATH);
					// The file name never changes, so each download overwrites the previous one.
					fileName = FileUtils.DOWNLOAD_PATH+"pinche_new.apk";
					File file = new File(fileName);
					fileOutputStream = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						// The multiplication is done in long, because count*100 would overflow an
						// int once count passes about 21 MB; e.g. 512,000 of 2,048,000 bytes gives
						// 25.
						percent = (int)(count*100L / length);
						// Sends no values; onProgressUpdate reads the shared percent field
						// instead.
						publishProgress();
					}
					fileOutputStream.close();
					// A file whose signatures don't match the installed app is deleted and
					// reported as a failure.
					if(!isSignedAsInstalled(fileName)){
						file.delete();
						fileName = null;
					}
				}
			} catch (Exception e) {
				fileName = null;
			} finally {
				// Runs whether or not an exception was thrown; after a normal finish the output
				// stream is already closed, and closing it again has no effect.
				closeQuietly(fileOutputStream);
				client.getConnectionManager().shutdown();
				closeQuietly(is);
			}
			return fileName;
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignored) {
				}
			}
		}

		protected void onProgressUpdate(String... progresses) {
			super.onProgressUpdate(progresses);
			// pBar is null once the timeout or the result handler has dismissed it, so late
			// updates are dropped.
			if(pBar!=null){
				pBar.setProgress(percent);
			}
		}
	}
}
