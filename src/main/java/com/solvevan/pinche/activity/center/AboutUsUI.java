/*
 * Runs the About screen, with two tabs (version info and about-us text) and a half-width indicator
 * bar that slides between them, plus a logout button and an update check. fillContent reads the
 * installed versionCode, which CheckVersion sends to the server and compareVersion later compares
 * with the returned version. When the server version is newer, DownloadApkTask saves the APK,
 * keeps it only if matchesInstalledPackage accepts it, opens the system installer on it and exits
 * the process. Repeated taps on the about-us tab also switch Net.URL between two base addresses
 * and remember the choice under version_flag.
 */
package com.solvevan.pinche.activity.center;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.Version;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 关于我们
 */
public class AboutUsUI extends BaseActivity implements IActivity {

	View versionPanel;
	View aboubUsPanel;
	
	Button checkVersionBtn;
	TextView versionInfoTv;
	TextView aboutUsTv;
	TextView aboutUsLinkTv;
	TextView lineTv;
	TextView versionCodeTv;
	/**
	 * Filled by CheckVersion from the server's data object; it stays null when the request or
	 * parsing fails, and compareVersion reports that as a failed check.
	 */
	Version version;
	
	int screenW;
	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * The tab label selected last. Each tab listener compares against it, so tapping the active
	 * tab neither re-animates the bar nor switches panels. It starts as versionInfoTv, which
	 * matches the bar's initial position.
	 */
	View curView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_about_us);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initViews();
		initEvents();
		fillContent();
	}
	
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("关于我们");

		versionPanel=findViewById(R.id.version_info_panel);
		aboubUsPanel=findViewById(R.id.about_us_panel);
		
		curView=versionInfoTv = (TextView) findViewById(R.id.version_info_tv);
		aboutUsTv = (TextView) findViewById(R.id.aboutus_tv);
		aboutUsLinkTv = (TextView) findViewById(R.id.aboutus_link_tv);
		lineTv = (TextView) findViewById(R.id.switch_flag_tv);
		screenW = dm.widthPixels;
		
		// The indicator is half the screen wide, the width of one tab. On a 1080 px screen it is
		// 540 px wide and sits under the left tab at start.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(screenW/2, lineTv.getLayoutParams().height);
		lp.setMargins(0, 0, 0, 0);
		lineTv.setLayoutParams(lp);
		versionCodeTv = (TextView) findViewById(R.id.version_code_tv);
		checkVersionBtn = (Button) findViewById(R.id.checkversion_btn);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aboutUsLinkTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();      
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(getString(R.string.about_us_website));   
		        intent.setData(content_url);  
		        startActivity(intent);
			}
		});
		findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new ConfirmDialog(AboutUsUI.this, "退出", "确定退出?", new IDialogListener(){
					@Override
					public void onSelect(Context ctx, IDialogEvent event,
							Object... params) {
						if(IDialogEvent.SURE==event){
							String userno=SharedPreferencesUtil.getString("userno", "");
							String versionflag=SharedPreferencesUtil.getString("version_flag", "");
							// Clearing all preferences logs the user out. userno and version_flag
							// are read first and written back, so the remembered account number
							// and the chosen server survive.
							SharedPreferencesUtil.clearSharedPreferences(AboutUsUI.this);
							SharedPreferencesUtil.putString("userno", userno);
							SharedPreferencesUtil.putString("version_flag", versionflag);
							AboutUsUI.this.finish();	
							// Finishes the main screen through its static instance, when that is
							// set, and the rest through finishAllActivity, before starting login.
							if (NavMainActivity.instance != null) {
								NavMainActivity.instance.finish();
							}
							finishAllActivity();
							Intent j=new Intent(AboutUsUI.this, LoginActivity.class);
							j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(j);
						}
					}
				}).show();
			}
		});
		versionInfoTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(curView!=v){
					AboutUsUI.this.curView=v;
					aboubUsPanel.setVisibility(View.GONE);
					versionPanel.setVisibility(View.VISIBLE);
					// Moves the bar from x = screenW/2 back to 0, under the version tab.
					// setFillAfter keeps it there after the 300 ms run, because the bar's layout
					// position itself never changes.
					TranslateAnimation animation = new TranslateAnimation(screenW/2, 0, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					aboutUsTv.setTextColor(getResources().getColor(R.color.c999));
					versionInfoTv.setTextColor(getResources().getColor(R.color.font_click_color));
				}
			}
		});
		aboutUsTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(curView!=v){
					AboutUsUI.this.curView=v;
					versionPanel.setVisibility(View.GONE);
					aboubUsPanel.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, screenW/2, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					lineTv.startAnimation(animation);
					aboutUsTv.setTextColor(getResources().getColor(R.color.font_click_color));
					versionInfoTv.setTextColor(getResources().getColor(R.color.c999));
				}				
				// times starts at 1 and counts taps on this tab. The test is true only when times
				// is already 21, so the 21st tap toggles the server and resets the count, and the
				// next toggle again needs 21 taps.
				if (times++>20) {
					times=1;
					// Switches Net.URL between the two fixed base addresses and records which one
					// is active under version_flag, the value that logout keeps.
					if ("http://192.168.1.94:8080/znpc/".equals(Net.URL)){
						Net.URL="http://www.rideshare.example/znpc/";
						showCustomToast("已切换至服务器版本");
						SharedPreferencesUtil.putString("version_flag", "server");
					}else {
						Net.URL="http://192.168.1.94:8080/znpc/";
						showCustomToast("已切换至本地版本");
						SharedPreferencesUtil.putString("version_flag", "local");
					}
				}
			}
		});
		checkVersionBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button stays disabled until onPostExecute re-enables it, so only one check
				// runs at a time.
				checkVersionBtn.setEnabled(false);
				new CheckVersion().execute();
			}
		});
	}
	
	int times=1;
	int localVersionCode=0;

	/**
	 * Returns true only when the archive parses, names this app's package, and has signatures
	 * equal, as an array, to the installed app's non-empty signatures. Any exception counts as no
	 * match.
	 */
	private boolean matchesInstalledPackage(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs in onCreate, before any check can start. If the lookup fails, localVersionCode stays 0,
	 * and any server version above 0 is then treated as newer.
	 */
	public void fillContent() {
		PackageManager pm=getPackageManager();
		try {
			PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
			localVersionCode=info.versionCode;
			String versionName = info.versionName;
			versionCodeTv.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * type and msg hold fields from the server reply. onPostExecute treats type "1" as success;
	 * anything else, including null after a failed request, shows an error toast.
	 */
	class CheckVersion extends AsyncTask<Void, Void, Void>{
		String type;
		String msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("最新版本检测中...");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			checkVersionBtn.setEnabled(true);
			if("1".equals(type)){
				compareVersion();
			}else{
				Toast.makeText(getApplicationContext(), "自动更新异常!", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/background/appUpdate.do";
			String userid=SharedPreferencesUtil.getString("userid", "");
			// Sends the user id, client OS type 1 and the local version code as form fields. A
			// blank reply or a JSON parse error leaves type null and version unchanged.
			String results = HttpPostClient.sendReq(
					url, new String[] { "userid", "clientOsType","clientVersion"},
					userid, "1", localVersionCode+"");
			if (StringUtils.isNotBlank(results)) {
				try {
					JSONObject r=JSONObject.parseObject(results);
					if(r!=null){
						type=r.getString("type");
						msg=r.getString("msg");
						JSONObject data=r.getJSONObject("data");
						if(data!=null){
							version=new Version();
							version.version=data.getString("version");
							version.versionname=data.getString("versionname");
							version.publisheruser=data.getString("publisheruser");
							version.downloadurl=data.getString("downloadurl");
							version.isforceupdate=data.getString("isforceupdate");
							version.versionremark=data.getString("versionremark");
						}
					}
				} catch (Exception e) {}
			}
			return null;
		}
		
	}
	
	public void compareVersion() {
		if (version != null) {
			// Compares integer codes, not names. A server version of 12 against an installed 11
			// opens the download dialog, while 11 or lower only shows the up-to-date toast.
			int vCode = Integer.parseInt(version.version);
			if (vCode > localVersionCode) {
				new ConfirmDialog(AboutUsUI.this, "发现新版本!", "版本号:"
						+ version.version + "\r\n" + (version.versionremark==null?"":version.versionremark),
						new IDialogListener() {
							@Override
							public void onSelect(Context ctx,
									IDialogEvent event, Object... params) {
								if (IDialogEvent.SURE == event) {
									new DownloadApkTask(version.downloadurl)
											.execute();
								}
							}
						}).show();
			} else {
				showCustomToast("当前版本是最新版本!");
			}
		} else {
			showCustomToast("版本检测更新失败!");
		}
	}
	
	
	class DownloadApkTask extends AsyncTask<Void, String, String>{
		ProgressDialog pBar;
		int percent = 0;
		Handler handler = new Handler();
		String versionUrl;

		public DownloadApkTask(String versionUrl) {
			this.versionUrl = versionUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pBar = new ProgressDialog(AboutUsUI.this);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setMax(100);
			pBar.setCancelable(false);
			pBar.show();
			// A 45 s watchdog. If the progress dialog is still showing when it fires, the dialog
			// is dismissed and a failure dialog is shown; otherwise a timeout toast appears.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (pBar != null && pBar.isShowing()
							&& !AboutUsUI.this.isFinishing()) {
						pBar.dismiss();
						pBar = null;
						AlertDialog dialog = new AlertDialog.Builder(
								AboutUsUI.this).setCancelable(true)
								.setTitle("下载失败").setMessage("网络异常，请稍后再试!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					} else {
						Toast.makeText(AboutUsUI.this, "下载失败,网络超时!",
								Toast.LENGTH_LONG).show();
					}
				}
			}, 45000);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cancelling the watchdog first stops it from reporting a failure after the result has
			// already been handled.
			handler.removeCallbacksAndMessages(null);
			if (pBar != null && pBar.isShowing()) {
				pBar.dismiss();
				pBar = null;
			}
			// A non-empty result is the path of an APK that passed the signature check. The
			// installer is opened on it and the process then ends with System.exit(0).
			if (StringUtils.isNotEmpty(result)) {
				finishAllActivity();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(
						Uri.fromFile(new File(result)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				System.exit(0);
			} else {
				AlertDialog dialog = new AlertDialog.Builder(AboutUsUI.this)
						.setCancelable(false).setTitle("下载失败")
						.setMessage("网络异常，请稍后再试!")
						.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(versionUrl);
			String apkPath=null;
			try {
				HttpParams httpParams = client.getParams();
				// The read timeout is 20 s and the connect timeout is 18 s, both below the 45 s
				// watchdog.
				HttpConnectionParams.setSoTimeout(httpParams, 2 * 10 * 1000);
				HttpConnectionParams.setConnectionTimeout(httpParams,
						2 * 9 * 1000);

				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				long allSize = entity.getContentLength();
				InputStream is = null;
				is = entity.getContent();
				if (is != null) {
					FileUtils.createDirFile(FileUtils.DOWNLOAD_PATH);
					String path = FileUtils.DOWNLOAD_PATH + "pinche_new.apk";
					File file1 = new File(path);
					FileOutputStream fileOutputStream = new FileOutputStream(
							file1);
					try {
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// Percent of the declared content length, computed in long so the
							// product cannot overflow. For example, 512,000 of 1,024,000 bytes
							// gives 50.
							percent = (int) (count * 100L / allSize);
							// Publishes no values; onProgressUpdate reads the shared percent field
							// instead.
							publishProgress();
						}
					} finally {
						fileOutputStream.close();
						is.close();
					}
					// A file that fails matchesInstalledPackage is deleted and apkPath stays null,
					// so onPostExecute shows the failure dialog. Any exception during the download
					// has the same outcome.
					if (matchesInstalledPackage(path)) {
						apkPath=path;
					} else {
						file1.delete();
					}
				}
			} catch (Exception e) {
			} finally {
				client.getConnectionManager().shutdown();
			}
			return apkPath;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (pBar != null) {
				pBar.setProgress(percent);
			}
		}
		
	}
}
