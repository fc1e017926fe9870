/*
 * Loads the province and city list from the app's assets into the static provinces field when the
 * class is initialised, so the first access reads and parses the whole file on the calling thread.
 * load reads the asset into a byte buffer, decodes it as UTF-8, and turns each array entry into a
 * Provinces holding one City per name string.
 */
package com.solvevan.pinche.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.PincheApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省市列表: China's provinces and their prefecture-level cities, read once from
 * assets/province.json when the class is first used. The order is the file's.
 */
public class ProvinceCache {

	/**
	 * Never null: if load fails, this holds the provinces completed before the failure, possibly
	 * none.
	 */
	public static ArrayList<Provinces> provinces = load();

	public static class Provinces {
		public String name;
		public ArrayList<City> citys;
	}

	public static class City {
		public String name;
	}

	/**
	 * The file is an array of {"name":省, "citys":[市, ...]}.
	 */
	private static ArrayList<Provinces> load() {
		ArrayList<Provinces> list = new ArrayList<Provinces>();
		try {
			InputStream is = PincheApplication.getInstance().getAssets().open("province.json");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = is.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			is.close();
			// Decoding the whole buffer at once means a multi-byte character split across two
			// 4096-byte reads is still joined correctly.
			JSONArray array = JSON.parseArray(buf.toString("UTF-8"));
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				Provinces p = new Provinces();
				p.name = item.getString("name");
				p.citys = new ArrayList<City>();
				JSONArray citys = item.getJSONArray("citys");
				for (int j = 0; j < citys.size(); j++) {
					City city = new City();
					city.name = citys.getString(j);
					p.citys.add(city);
				}
				list.add(p);
			}
		} catch (Exception e) {
			// Any exception ends loading here and is only printed.
			e.printStackTrace();
		}
		return list;
	}
}
