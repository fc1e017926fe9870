/*
 * Returns the part of a URL after its last slash, or an empty string for blank input.
 */
package com.solvevan.pinche.utils;

/**
 * 获取URL最后面的内容
 * 例如传入 http://host.example/app/images_/pen.png  得到 pen.png
 */
public class UrlPatternUtils {
	
	public static String getPattern(String url){
		String name = "";
		if(StringUtils.isNotBlank(url)){
			// With no slash, lastIndexOf gives -1, so the whole string is returned.
			name = url.substring(url.lastIndexOf("/") + 1);
		}
		return name;
	}
}
