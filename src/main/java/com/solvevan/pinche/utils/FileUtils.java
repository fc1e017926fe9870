package com.solvevan.pinche.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件目录: every path lies under the external storage's pinche folder and ends with "/", so a
 * file name can be appended directly.
 */
public class FileUtils {

	private static final String ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/pinche/";

	/** 图片缓存 */
	public static final String IMAGE_CACHE_PATH = ROOT_PATH + "image/";
	/** 引导页配置和图片 */
	public static final String GUIDE_IMAGE_PATH = ROOT_PATH + "guide/";
	/** 安装包下载 */
	public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";
	/** 自己录制的语音 */
	public static final String VOICE_CACHE_PATH = ROOT_PATH + "voice/";
	/** 下载的语音 */
	public static final String DOWNLOAD_VOICE_CACHE_PATH = ROOT_PATH + "voice_download/";
	/** 错误日志 */
	public static final String ERROR_LOG_PATH = ROOT_PATH + "log/";

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the folder and its parents when they are missing.
	 */
	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
