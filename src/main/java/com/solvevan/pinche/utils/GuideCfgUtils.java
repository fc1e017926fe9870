/*
 * Loads the guide page settings from guide.json in the guide image directory on external storage
 * and maps the JSON onto a GuidePager. getGuidePager reads the file text and passes it to
 * parseContent; no storage, no file or a read error gives empty text, which yields a default
 * GuidePager.
 */
package com.solvevan.pinche.utils;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.entity.GuidePager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class GuideCfgUtils {

	public static final String CFG_FILE = "guide.json";

	public static String readGuideCfg() {
		String content = "";
		if (FileUtils.isSdcardExist()) {
			FileUtils.createDirFile(FileUtils.GUIDE_IMAGE_PATH);
			File file = new File(FileUtils.GUIDE_IMAGE_PATH + CFG_FILE);
			if (file.exists()) {
				StringBuffer buf = new StringBuffer();
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String str = reader.readLine();
					// readLine strips line breaks, so lines are joined with no separator; JSON
					// stays parseable because breaks between tokens are only whitespace.
					while (str != null) {
						buf.append(str);
						str = reader.readLine();
					}

					reader.close();

					content = buf.toString();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	public static GuidePager getGuidePager() {
		String content = readGuideCfg();
		return parseContent(content);
	}

	public static GuidePager parseContent(String content) {
		// Never returns null: fields keep defaults for blank text, a type other than "1" or a
		// missing data object, and any parse exception is swallowed, possibly after type and msg
		// are set.
		GuidePager config = new GuidePager();
		if (StringUtils.isNotBlank(content)) {
			try {
				JSONObject obj = JSONObject.parseObject(content);

				config.type = obj.getString("type");
				config.msg = obj.getString("msg");
				if ("1".equals(config.type)) {
					JSONObject data = obj.getJSONObject("data");
					if (data != null) {
						config.version = data.getIntValue("version");
						config.delayTime = data.getIntValue("delaytime");
						config.welcomePager = data.getString("welcomepager");

						config.guideList = data.getJSONArray("guidelist");
					}
				}
			} catch (Exception e) {
			}
		}
		return config;
	}
}
