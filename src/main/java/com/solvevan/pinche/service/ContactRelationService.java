package com.solvevan.pinche.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 上传通讯录，用于匹配通讯录中的拼友。The upload time is kept so the contacts screen only starts
 * this again after 15 days.
 */
public class ContactRelationService extends IntentService {

	public ContactRelationService() {
		super("ContactRelationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String userid = SharedPreferencesUtil.getString("userid", "");
		if (StringUtils.isBlank(userid)) {
			return;
		}
		JSONArray contacts = readContacts();
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		String url = Net.URL + "phoneapp/social/uploadContacts.do";
		JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "userid", "contacts" },
				userid, contacts.toJSONString());
		if (obj != null && "1".equals(obj.getString("type"))) {
			SharedPreferencesUtil.putString("upload_contact_flag", "1");
			SharedPreferencesUtil.putString("upload_contact_syntime", System.currentTimeMillis() + "");
		}
	}

	/**
	 * One {name, phone} per phone row of the address book; null when the query fails.
	 */
	private JSONArray readContacts() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DISPLAY_NAME, Phone.NUMBER }, Data.MIMETYPE + "=?",
					new String[] { Phone.CONTENT_ITEM_TYPE }, null);
			if (cursor == null) {
				return null;
			}
			JSONArray contacts = new JSONArray();
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (StringUtils.isBlank(phone)) {
					continue;
				}
				JSONObject contact = new JSONObject();
				contact.put("name", cursor.getString(0));
				contact.put("phone", phone);
				contacts.add(contact);
			}
			return contacts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
