/*
 * Reads and writes the device's contacts through the ContactsContract provider. It can find the
 * contact for a number, find or create a contact group, create a raw contact with a name and a
 * number, and add a raw contact to a group. The methods are static and share no state. To save a
 * number into a group, a caller takes the group id from getGroupId or addGroup and the raw contact
 * id from addPhone, and passes both to addGroupLxr as strings.
 */
package com.solvevan.pinche.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import java.util.HashMap;

/**
 * 通讯录: looks up numbers and saves a number as a new contact in a group.
 */
public class ContactHelper {

	/**
	 * The contact that holds this number (name, number), or null when there is none.
	 */
	public static HashMap<String, String> getContactByPhone(Context context, String phone) {
		// The number is URL-encoded into the filter path; when several contacts match, only the
		// first row is used.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER }, null, null, null);
		// A null cursor and an empty result both answer null.
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			HashMap<String, String> contact = new HashMap<String, String>();
			contact.put("name", cursor.getString(0));
			contact.put("phone", cursor.getString(1));
			return contact;
		} finally {
			// Closed on every path, including the early return.
			cursor.close();
		}
	}

	/**
	 * The id of the group with this title, or null when there is none.
	 */
	public static String getGroupId(Context context, String groupTitle) {
		// Deleted groups are excluded; when several live groups share the title, the first row's
		// id is returned.
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID }, Groups.TITLE + "=? AND " + Groups.DELETED + "=0",
				new String[] { groupTitle }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static long addGroup(Context context, String groupTitle) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, groupTitle);
		Uri uri = context.getContentResolver().insert(Groups.CONTENT_URI, values);
		// The new group's id is the last path segment of the returned URI.
		return ContentUris.parseId(uri);
	}

	/**
	 * Adds a raw contact (in the given account, the device's own when null) with a name and a
	 * number of the given Phone.TYPE_* kind, and answers its id.
	 */
	public static long addPhone(Context context, String accountName, String phone,
			String phoneType, String displayName) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_NAME, accountName);
		// With a null accountName, or a name that matches no account on the device, the account
		// type is null.
		values.put(RawContacts.ACCOUNT_TYPE, getAccountType(context, accountName));
		// The raw contact must be inserted first, because both data rows below refer to its id.
		long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, displayName);
		resolver.insert(Data.CONTENT_URI, values);

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone);
		// phoneType must be a decimal Phone.TYPE_* value, such as "2" for mobile; otherwise
		// parseInt throws NumberFormatException after the raw contact and name rows are already
		// saved.
		values.put(Phone.TYPE, Integer.parseInt(phoneType));
		resolver.insert(Data.CONTENT_URI, values);
		return rawContactId;
	}

	private static String getAccountType(Context context, String accountName) {
		if (accountName == null) {
			return null;
		}
		// Only names are compared, and the first account with that name supplies the type.
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (accountName.equals(account.name)) {
				return account.type;
			}
		}
		return null;
	}

	/**
	 * 联系人加入分组
	 */
	public static void addGroupLxr(Context context, String rawContactId, String groupId) {
		ContentValues values = new ContentValues();
		// Both ids arrive as decimal strings, such as String.valueOf of addPhone's result, and are
		// parsed to long; a non-numeric value throws NumberFormatException.
		values.put(Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, Long.parseLong(groupId));
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}
}
