/*
 * Uploads crash logs in the background and deletes them once the server accepts them. Each start
 * of the service runs detechCrashLog, which lists the files ending in ".log" under
 * FileUtils.ERROR_LOG_PATH when the SD card is present and hands them to an UploadCrashLogTask.
 * The task posts all of them in one multipart request with the stored user id. It deletes the
 * whole batch only when the reply's "type" is "1", so a blank reply, a parse failure or any other
 * type leaves the files for a later run.
 */
package com.solvevan.pinche.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.ConstantKey;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class UploadCrashLogService extends IntentService {

	public UploadCrashLogService() {
		super("UploadCrashLogService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		detechCrashLog();
	}
	
	public void detechCrashLog(){
		if(FileUtils.isSdcardExist()){
			File crashLogDir = new File(FileUtils.ERROR_LOG_PATH);
			if(crashLogDir.exists()){
				// Only names ending in ".log" pass, so "a.log" is sent and "a.log.bak" is not;
				// listFiles gives null when the directory can't be read, which the next check
				// covers.
				File[] files =  crashLogDir.listFiles(new FileFilter(){
						@Override
						public boolean accept(File pathname) {
							return pathname.getName().endsWith(".log");
						}
					});
					
				// An empty or unreadable directory starts no task and sends no request.
				if(files!=null&&files.length>0){
					UploadCrashLogTask uploadCCrashLogTask = new UploadCrashLogTask(files);
					uploadCCrashLogTask.execute();
				}
			}
		}
	}
	
	/**
	 * A null array and null entries are skipped; a failed delete is ignored, so that file is just
	 * sent again on the next run.
	 */
	public void deleteCrashLog(File[] files){
		if(files!=null){
			for(int i=0;i<files.length;i++){
				File file = files[i];
				if(file!=null){
					file.delete();
				}
			}
		}
	}
	
	class UploadCrashLogTask extends AsyncTask<Void, Void, Void>{
		File[] crashLogs = null;
		String msg;
		String type;

		public UploadCrashLogTask(File[] files) {
			crashLogs = files;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if("1".equals(type)){
				
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Net.URL + "phoneapp/background/uploadErrorLog.do";
			// Falls back to "unknown" so logs are still tagged when no user id is stored.
			String userid = SharedPreferencesUtil.getString(ConstantKey.USER_ID, "unknown");
			String [] fileposts = new String[crashLogs.length];
			// Every file goes under the same form field name, e.g. three logs give
			// {"file","file","file"}, matched index by index with crashLogs.
			Arrays.fill(fileposts,"file");
			String content = HttpPostClient.sendReqFile(url,fileposts,crashLogs,new String[]{"userid"},new String[]{userid});
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject json = JSONObject.parseObject(content);
					if(json!=null){
						msg = json.getString("msg");
						type = json.getString("type");
						if("1".equals(type)){
							deleteCrashLog(crashLogs);
						}
					}
				}catch(Exception e){}
			}
			return null;
		}
	}
}
