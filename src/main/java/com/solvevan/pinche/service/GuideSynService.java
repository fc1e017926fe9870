package com.solvevan.pinche.service;

import android.app.IntentService;
import android.content.Intent;

import com.solvevan.pinche.entity.GuidePager;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.GuideCfgUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.UrlPatternUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步欢迎页和引导页。Downloads the images of a new configuration into GUIDE_IMAGE_PATH and only
 * then writes guide.json, so the screens that read it always find its images.
 */
public class GuideSynService extends IntentService {

	private static final int TIMEOUT = 30 * 1000;

	public GuideSynService() {
		super("GuideSynService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!FileUtils.isSdcardExist()) {
			return;
		}
		String url = Net.URL + "phoneapp/background/getGuidePager.do";
		String content = HttpPostClient.sendReq(url, new String[] {});
		GuidePager guidePager = GuideCfgUtils.parseContent(content);
		if (!"1".equals(guidePager.type)) {
			return;
		}
		// 本地已是该版本
		GuidePager localPager = GuideCfgUtils.getGuidePager();
		if ("1".equals(localPager.type) && localPager.version == guidePager.version) {
			return;
		}
		FileUtils.createDirFile(FileUtils.GUIDE_IMAGE_PATH);
		boolean complete = true;
		if (StringUtils.isNotBlank(guidePager.welcomePager)) {
			complete = downloadImage(guidePager.welcomePager);
		}
		if (guidePager.guideList != null) {
			for (int i = 0; i < guidePager.guideList.size() && complete; i++) {
				complete = downloadImage(guidePager.guideList.getString(i));
			}
		}
		if (complete) {
			writeGuideCfg(content);
		}
	}

	/**
	 * Saves the image under the last part of its URL. It is written to a temporary file first, so
	 * a broken download never replaces a good image.
	 */
	private boolean downloadImage(String imageUrl) {
		String name = UrlPatternUtils.getPattern(imageUrl);
		if (StringUtils.isBlank(name)) {
			return false;
		}
		File file = new File(FileUtils.GUIDE_IMAGE_PATH + name);
		File tmpFile = new File(FileUtils.GUIDE_IMAGE_PATH + name + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			file.delete();
			return tmpFile.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			tmpFile.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeGuideCfg(String content) {
		try {
			OutputStream out = new FileOutputStream(FileUtils.GUIDE_IMAGE_PATH + GuideCfgUtils.CFG_FILE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
