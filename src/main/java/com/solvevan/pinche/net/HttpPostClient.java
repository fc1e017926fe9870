package com.solvevan.pinche.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: blocking calls, to be made off the UI thread. Every call answers the reply body, or
 * null when the request fails or the status is not 2xx.
 */
public class HttpPostClient {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * POST form-urlencoded. keys pair with values by index; a null value is sent as an empty field.
	 */
	public static String sendReq(String url, String[] keys, String... values) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (i > 0) {
					sb.append('&');
				}
				String value = values != null && values[i] != null ? values[i] : "";
				sb.append(URLEncoder.encode(keys[i], CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
			return request(url, "application/x-www-form-urlencoded; charset=UTF-8",
					sb.toString().getBytes(CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String sendReq(String url, Map<String, String> params) {
		String[] keys = params.keySet().toArray(new String[params.size()]);
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = params.get(keys[i]);
		}
		return sendReq(url, keys, values);
	}

	/**
	 * Same as sendReq, with the reply parsed as a JSON object; null when the request or the parse
	 * fails.
	 */
	public static JSONObject sendReqJson(String url, String[] keys, String... values) {
		String content = sendReq(url, keys, values);
		if (StringUtils.isBlank(content)) {
			return null;
		}
		try {
			return JSON.parseObject(content);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST multipart/form-data. fileKeys pair with files (several files may share one field name,
	 * a null file is left out), keys pair with values (a null value is sent empty).
	 */
	public static String sendReqFile(String url, String[] fileKeys, File[] files, String[] keys,
			String[] values) {
		String boundary = "----pinche" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; keys != null && i < keys.length; i++) {
				String value = values != null && values[i] != null ? values[i] : "";
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ keys[i] + "\"\r\n\r\n" + value + "\r\n").getBytes(CHARSET));
			}
			for (int i = 0; fileKeys != null && files != null && i < files.length; i++) {
				if (files[i] == null) {
					continue;
				}
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ fileKeys[i] + "\"; filename=\"" + files[i].getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				FileInputStream in = new FileInputStream(files[i]);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes(CHARSET));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			return request(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String sendReqGet(String url) {
		return request(url, null, null);
	}

	/**
	 * GET when body is null, else POST. The stored user_token goes out as a header; a 2xx reply
	 * with type "-1" means the token was replaced by a login on another device.
	 */
	private static String request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			String token = SharedPreferencesUtil.getString("user_token", "");
			if (StringUtils.isNotBlank(token)) {
				conn.setRequestProperty("user_token", token);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				copy(in, buf);
			} finally {
				in.close();
			}
			String content = buf.toString(CHARSET);
			try {
				JSONObject obj = JSON.parseObject(content);
				if (obj != null && "-1".equals(obj.getString("type"))) {
					PincheApplication.getInstance().logout();
				}
			} catch (Exception e) {
				// not a JSON object: no envelope to check
			}
			return content;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
