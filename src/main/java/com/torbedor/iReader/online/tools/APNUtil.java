package com.torbedor.iReader.online.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 接入点（APN）的读取与切换：WAP 计费要走 cmwap，计费前记下原接入点，计费后切回。
 * 系统不允许读写接入点时（没有权限）读不到，也切不了。
 */
public class APNUtil {
	private static final Uri PREFER = Uri.parse("content://telephony/carriers/preferapn");
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	private static APN oldApn;

	public static class APN {
		public String id, apn, proxy;
	}

	public static APN getCurrentAPNFromSetting(Context context) {
		return query(context, PREFER, null, null);
	}

	private static APN query(Context context, Uri uri, String where, String[] args) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { "_id", "apn", "proxy" }, where, args, null);
			if (c == null || !c.moveToFirst()) return null;
			APN a = new APN();
			a.id = c.getString(0);
			a.apn = c.getString(1);
			a.proxy = c.getString(2);
			return a;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	public static boolean isCMWap(Context context) {
		APN a = getCurrentAPNFromSetting(context);
		return a != null && "cmwap".equalsIgnoreCase(a.apn);
	}

	/** 记下当前接入点并切到 cmwap；读不到或切不了时为 false */
	public static boolean saveOldNetWorkandChageToCmwapAPN(Context context) {
		APN cur = getCurrentAPNFromSetting(context);
		APN wap = query(context, CARRIERS, "apn=?", new String[] { "cmwap" });
		if (cur == null || wap == null || !prefer(context, wap.id)) return false;
		oldApn = cur;
		return true;
	}

	private static boolean prefer(Context context, String id) {
		try {
			ContentValues v = new ContentValues();
			v.put("apn_id", id);
			return context.getContentResolver().update(PREFER, v, null, null) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getOldNetWork() {
		return oldApn == null ? null : oldApn.apn;
	}

	public static void backToNetWork(Context context) {
		if (oldApn != null) prefer(context, oldApn.id);
	}

	public static void resetOldData() {
		oldApn = null;
	}
}
