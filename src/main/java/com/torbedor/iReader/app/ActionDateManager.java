/*
 * Records once-per-day actions in shared preferences: setActionDone stores today's month and day
 * under keys built from the action id, and isTodayActionDone compares them with the current date.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.Date;

public class ActionDateManager {
	
	public static final String TAG = "ActionDateManager";
	public static final int ACTION_DATA_COLLECTION = 1000;
	public static final int ACTION_AD_BAR 		   = 1001;
	public static final int ACTION_NET_PUBLIC_SWITCH = 1002;
	
	public static String getMonthKeyStr (int myAct) {
		return "ActionDateManager."+myAct+".update_month";
	}
	
	public static String getDayKeyStr (int myAct) {
		return "ActionDateManager."+myAct+".update_day";
	}
	
	/**
	 * Only month and day are compared, so a record from the same date in an earlier year also
	 * matches; before any record both values read 0, and since getDate is never 0 the first check
	 * returns false.
	 */
	public static boolean isTodayActionDone (int myAct)
	{
		SPHelper spHelper = SPHelper.getInstance();
		int lastMonth = spHelper.getInt( getMonthKeyStr (myAct), 0);
		int lastDay   = spHelper.getInt( getDayKeyStr (myAct), 0);
		
		Date today = new Date();
		int curMonth = today.getMonth();
		int curDay = today.getDate();
		
		LOG.I (TAG, "isTodayActionDone:" + myAct + ":" + (lastDay == curDay && lastMonth == curMonth) );
		return (lastDay == curDay && lastMonth == curMonth);
		
	}
	
	public static void setActionDone (int myAct)
	{
		LOG.I (TAG, "setActionDone:" + myAct);
		Date today = new Date();
		int curMonth = today.getMonth();
		int curDay = today.getDate();
		
		SPHelper spHelper = SPHelper.getInstance();
		spHelper.setInt(getMonthKeyStr(myAct), curMonth);
		spHelper.setInt(getDayKeyStr(myAct), curDay);
	}
}
