/*
 * Gathers device, SIM, screen, network and app version facts into static fields and builds a query
 * string from them. init must run first: it fills the fields most getters return, derives the
 * screen size class and LCD type, and then calls initURLParam, which reads those fields through
 * the getters; before init those getters return null or 0. Network type, SIM type, storage and
 * package queries are instead read fresh from system services on every call.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.gionee.RequestToken;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Device
{
	private static final String CUSTOMER_ID = "108264";
	private static final String PLATFORM_ID = "501603";
	public static String APP_UPDATE_VERSION = "6000";	 //请资源部修改此硬编码
	/** The channel the build is delivered through (p2); a test configuration may replace it. */
	public static String CHANNEL_ID = CUSTOMER_ID;
	public static String channelId = CUSTOMER_ID;
	/** The tag of this build shown beside its version (its channel). */
	public static String VERSION_TAG = CUSTOMER_ID;
	public static String p2 = CUSTOMER_ID;
	public static String p4 = PLATFORM_ID;
	public static String platform = PLATFORM_ID;
	/** The build's own id, sent as p29. */
	public static String p29 = "";
	/** Key of the server environment the requests are signed for (set by the environment switch). */
	public static String ENV_KEY = "";
	/** The cloud shelf's app key, from the server configuration. */
	public static String appKey = "";
	/** The device id (IMEI) read by init. */
	public static String deviceId = "";
	/** Extra parameters the statistics add to every request. */
	public static java.util.Map<String, String> autoTrackParams = new java.util.HashMap<String, String>();

	private static String mBrand;
	private static String mModelNumber;
	private static String mAndroidVersion;
	private static String mBuildNumber;
	private static int    mSDKVersion;
	private static int	  mNetType;

	private static String mIMEI;
	private static String mIMSI;
	private static String mICCID;
	private static String mSimType;
	private static int	  mMobileNetworkType;

	static public final int SIM_MOBILE = 0;  // 中国移动
	static public final int SIM_UNICOM = 1;  // 中国联通
	static public final int SIM_INVALID = 2; // 卡无效
	static public final int SIM_TELECOM = 3; // 中国电信

	/**
	 * 所需可用SDCARD的大小
	 */
	public static final int MIN_SDCARD_AVIABLE_MIN_FREESPACE = 2;

	private static String mUrlParam; //请初始化时写死
	private static int	  mScreenWidth;
	private static int	  mScreenHeight;
	private static int    mScreenDensity;
	private static int    mScreenInch;
	private static String mLCDType;
	private static String mAPPName;
	private static String mSDCardDir;
	private static int    mAPPVersion;
	private static ScreenType mScreenType;

	/**
	 * Guards init so the fields are filled only once per process.
	 */
	private static boolean mIsInit = false;
	public static RequestToken mToken = new RequestToken();
	
	
	public static enum ScreenInch {
		THREE, FOUR, FIVE, SIX, SEVEN, TEN
	}
	
	public static enum ScreenType {
		PHONE, PAD, TV;
		/**
		 * Maps a whole-inch diagonal to a class: 1 to 6 gives PHONE, 7 to 14 gives PAD, and 0,
		 * negatives or 15 and up give TV.
		 */
		public static ScreenType getScreenType(int x) {
			if (x > 0 && x <= 6) {
				return PHONE;
			}
			else if (x > 6 && x < 15) {
				return PAD; 
			}
			return TV;
		}
	}
	
	public static void init()
	{
		if(!mIsInit)
		{
			mBrand = Build.BRAND;
			mModelNumber = Build.MODEL;
			mAndroidVersion = Build.VERSION.RELEASE;
	
			mBuildNumber = Build.DISPLAY;
			// Long display build strings are cut to their first 32 characters.
			if (mBuildNumber != null  && mBuildNumber.length() > 32)
				mBuildNumber = mBuildNumber.substring(0, 32);
			
	        mSDKVersion = Integer.valueOf(Build.VERSION.SDK);
	        TelephonyManager tm = (TelephonyManager)APP.getAppContext().getSystemService(Context.TELEPHONY_SERVICE); 
	        
	        mIMEI = tm.getDeviceId();
	        mIMEI = (mIMEI == null) ? mIMEI : mIMEI.trim();
	        
	        mIMSI = tm.getSubscriberId();
	        
	        mICCID = tm.getSimSerialNumber();
	        mICCID = (mICCID == null) ? mICCID : mICCID.trim();
	        
	        mMobileNetworkType =  tm.getNetworkType();
	        DisplayMetrics metrics = new DisplayMetrics();
	        APP.getMetrics(metrics); 
	        mScreenWidth = metrics.widthPixels;
	        mScreenHeight = metrics.heightPixels;
	        // The pixel diagonal is divided by density times 160 and truncated: 720x1280 at
	        // density 2 gives about 1468.6 / 320, so 4.
	        mScreenInch = (int) (Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2))/(metrics.density * 160));
	        
	        mScreenType =  ScreenType.getScreenType(mScreenInch);
	        
	        // The LCD type depends on the width and height set just above, so these lines must
	        // stay after them; initURLParam comes last because it reads the values set here.
	        mLCDType = getLCDType();
	        mAPPName=getAPPName(); 
	        initURLParam();
	        mIsInit = true;
		}
	}


	public static boolean isSDCardMounted()
	{
		return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSDCardDir()
	{
		// Reset on every call; when storage is not mounted the result is just "/".
		mSDCardDir = "";
		if(isSDCardMounted())
	        mSDCardDir = Environment.getExternalStorageDirectory().toString();
		Log.e("storage_dir", mSDCardDir);
		return mSDCardDir+"/";
	}
	
	public static String getStorageDir() {
		return getSDCardDir();
	}
	
	/**
	 * Free space in megabytes, 0 when storage is not mounted; for example 4096-byte blocks times
	 * 1,000,000 available blocks gives 4,096,000,000 / 1024 / 1024, cast to 3906.
	 */
	public static int getStorageFreeSpace() {
		int mSDFreeSize = 0;
		String storageDir = Device.getSDCardDir();
		// 未挂载SD卡时目录只剩"/"
		if (storageDir.equals("/")) {
			return mSDFreeSize;
		}		
		StatFs stat = new StatFs(Device.getStorageDir());
		// 获取block的SIZE
		long blockSize = stat.getBlockSize();
		// 获取BLOCK数量
		long availableBlocks =  stat.getAvailableBlocks();
		// 计算标准大小使用：1024，当然使用1000也可以
		mSDFreeSize = (int) (blockSize * availableBlocks / 1024 / 1024);		
		return mSDFreeSize;
	}
	
	public static String getBrand()
	{
		return mBrand;
	}

	public static String getModelNumber()
	{
		return mModelNumber;
	}
	
	public static String getAndroidVersion()
	{
		return mAndroidVersion;
	}
	
	public static int getSDKVersion()
	{
		return mSDKVersion;
	}
	
	public static String getBuildNumber()
	{
		return mBuildNumber;
	}

	public static String getCustomerId()
	{
		return CUSTOMER_ID;
	}

	public static String getVersionId() {
		return APP_UPDATE_VERSION;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getIMEI()
	{
		return mIMEI;
	}

	public static String getICCID()
	{
		return mICCID;
	}
	
	public static int getmMobileNetworkType() {
		return mMobileNetworkType;
	}
	
	public static String getmIMSI() {
		return mIMSI;
	}

	public static int getNetType()
	{
		// Starts at 1, so a mobile connection with an unlisted APN name, or one that is neither
		// Wi-Fi nor mobile, reports 1; no active network gives -1 and Wi-Fi gives 3.
		int result = 1;
		ConnectivityManager connectivityManager =(ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo == null)
		{
			result  = -1;		// 未知网络
		}
		else
		{
			 if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			 {
				 result = 3;	// wifi
			 }
			 else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			 {
				 // The APN name is compared in lower case.
				 String apnname = String.valueOf(activeNetInfo.getExtraInfo()).toLowerCase();
				 if(apnname.equals("cmwap") || apnname.equals("3gwap")){
					 result = 0;	// 移动wap
				 }
				 else if(apnname.equals("cmnet") || apnname.equals("3gnet")){
					 result = 1;	// 移动net
				 }
				 else if(apnname.equals("uniwap")){
					 result = 2;	// 联通wap
				 }
				 else if(apnname.equals("uninet")){
					 result = 8;	// 联通net
				 }
				 else if(apnname.equals("ctwap")){
					 result = 9;	// 电信wap
				 }
				 else if(apnname.equals("ctnet") || apnname.equals("#777")){
					 result = 10;	//电信net
				 }
			 }
		}		
		return result;
	}
	
	public static String getSimType()
	{
		TelephonyManager tm = (TelephonyManager)APP.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		/**中国移动：46000、46002、46007
		中国联通：46001
		中国电信：46003、46005*/
		mSimType = "2"; //默认一个无效卡
		// Returns "2" unless the SIM is ready; the operator codes listed above map to "0", "1" or
		// "3", and any other non-empty code is returned as is.
		if(tm.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			String netCode = tm.getSimOperator();
			if(netCode.length() > 0)
			{
				if(netCode.equals("46000") || netCode.equals("46002") || netCode.equals("46007"))
				{
					mSimType = "0";
				}
				else if(netCode.equals("46001"))
				{
					mSimType = "1";
				}
				else if(netCode.equals("46003") || netCode.equals("46005"))
				{
					mSimType = "3";
				}
				else
					mSimType = netCode;
			}
		}
		return mSimType;
	}
	/**
	 * Adds 0x11 to each digit's char code, so '0' becomes 'A' and '9' becomes 'J'; other
	 * characters stay unchanged, and null gives an empty string.
	 */
	private static String simpleEncode(String str)
	{
		String dst = "";
		if(str != null)
		{
			int len = str.length() ;
			StringBuilder sb = new StringBuilder(len) ;
			for(int i = 0 ; i<len ; i++)
			{
				char c = str.charAt(i) ;
				if ( (c>='0') && (c<='9'))
				{
					c += 0x11 ;   
				}
				sb.append(c) ;
			}
			dst = sb.toString() ;
		}
		return dst ;
	}
	
	/**
	 * Encodes as UTF-8 for a URL; if that encoding is refused, the input is returned unchanged.
	 */
	private static String urlEncode(String str) {
		String dst = str;
		try {
			dst = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return dst;
	}

	private static void initURLParam()
	{
		String p5 = "&p5=" + getLCDType();
		String p6 = "&p6=" + simpleEncode(getICCID());
		
		String p7 = "&p7=" + simpleEncode(getIMEI());
		String p9 = "&p9=" + getSimType();
		String p15 = "&p15=" + urlEncode(getModelNumber());
		String p16 = "&p16=" + urlEncode(getModelNumber());
		String p19 = "&p19=" + getAPPName();
		String p21 = "&p21=" + getNetType();
		String p22 = "&p22=" + urlEncode(getAndroidVersion());
		String p23 = "&p23=" + urlEncode(getBuildNumber());
		// The fixed customer, update and platform ids come first, then the per-device parameters
		// in the order built above; the LCD type goes out as p5.
		mUrlParam = "pc=10&p2="+CUSTOMER_ID+"&p3="+APP_UPDATE_VERSION+"&p4="+PLATFORM_ID+p5+p6+p7+p9+p15+p16+p19+p21+p22+p23;
	}

	public static void initDevice()
	{
		init();
		deviceId = mIMEI == null ? "" : mIMEI;
		p29 = APP.getPackageName();
	}

	public static String getPackageId()
	{
		return APP.getPackageName();
	}

	/** -1 on a cold start of the process, 1 when the app was already running. */
	public static int getStartState()
	{
		return APP.isAppColdStart() ? -1 : 1;
	}

	/** The device part of a request query. */
	public static String getDeviceInfo()
	{
		return getUrlParam();
	}

	public static String getUrlParam()
	{
		return mUrlParam;
	}
	
	public static String getSVNRev()
	{
		// Expects the resource string to split on spaces into exactly three parts and returns the
		// middle one, otherwise "0".
		String[] result = APP.getAppContext().getString(R.string.svnrev).split(" ");
		if(result ==null || result.length != 3)
			return "0";
		else
			return  result[1];			
	}
	
	/**
	 * Computed once from width times height and then kept: 480x800 = 384000 falls in the second
	 * band and gives "12", and anything above 1024000 gives "19".
	 */
	public static String getLCDType()
	{
		if(mLCDType == null)
		{
			// 320 480
			int nScreen = mScreenWidth*mScreenHeight;
			if(nScreen <= 307200)
			{
				mLCDType = "10";
			}
			else if(nScreen <= 518400)
			{
				mLCDType = "12";
			}
			else if(nScreen <= 1024000)
			{
				mLCDType = "16";
			}
			else
			{
				mLCDType = "19";
			}
		}
		return mLCDType;
	}
	
	/**
	 * Returns the value cached by init when set; otherwise it builds "ireader_" plus the version
	 * name on each call without storing it, and on lookup failure returns just "ireader_".
	 */
	public static String getAPPName() {
		if (mAPPName != null) {
			return mAPPName;
		} else {
			PackageManager mPackageManager = APP.getAppContext().getPackageManager();
			String appName = "ireader_";
			try {
				PackageInfo packageInfo = mPackageManager.getPackageInfo(APP
						.getAppContext().getPackageName(), 0);
				appName += packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return appName;
		}
	}

	public static String getAPPVersionName()
	{
		String appVersion = "";
		PackageManager mPackageManager =APP.getAppContext().getPackageManager();
		try {
        PackageInfo packageInfo = mPackageManager.getPackageInfo( APP.getAppContext().getPackageName(), 0 );     	
        appVersion=packageInfo.versionName;     
       } catch (Exception e) {    	   
    	    LOG.E("ireader2", "getAPPVersionName error");
       	}
       return appVersion;
	}
	
	/**
	 * Drops the dots from the version name and parses the rest; values under 1000 are multiplied
	 * by 10, so "5.6.1" becomes 561 and then 5610. A failed parse leaves 0, which is not cached,
	 * so the next call tries again.
	 */
	public static int getAPPVersion()
	{
		if (mAPPVersion != 0)
		{
			return mAPPVersion;
		}
		try
		{
			mAPPVersion = Integer.parseInt(getAPPVersionName().replace(".", ""));
			if (mAPPVersion < 1000)
			{
				mAPPVersion *= 10;
			}
		} catch (Exception e) {
			LOG.E("ireader2", "getAPPVersion error");
		}
		return mAPPVersion;
	}
	
	public static int getScreenWidth()
	{
		return mScreenWidth;
	}
	
	public static int getScreenHeight()
	{
		return mScreenHeight;
	}
	
	public static ScreenType getScreenType()
	{
		return mScreenType;
	}
	
	/**
	 * Buckets the cached diagonal: under 4 is THREE, 4 is FOUR, 5 is FIVE, 6 and 7 are SEVEN, and
	 * 8 and up are TEN.
	 */
	public static ScreenInch getScreenInch() {
		if (mScreenInch < 4) {
			return ScreenInch.THREE;
		}
		else if (mScreenInch < 5) {
			return ScreenInch.FOUR; 
		}
		else if (mScreenInch < 6) {
			return ScreenInch.FIVE;
		}
		else if (mScreenInch < 8) {
			return ScreenInch.SEVEN;
		}
		return ScreenInch.TEN;
	}
	
	/**
	 * Scans all installed packages and compares names ignoring case.
	 */
	public static boolean isPackageInstalled(String packageName)
	{
		boolean flag = false;
		PackageManager packageManager = APP.getAppContext().getPackageManager();
		List<PackageInfo> pList = packageManager.getInstalledPackages(0);
		int length = pList.size();
		for(int i = 0; i < length; i++)
		{
			PackageInfo pi = pList.get(i);
			if(pi.packageName.equalsIgnoreCase(packageName))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public static void installPackage(String path) {
		// The file mode is set to 777 first; the package installer view is started as a new task
		// only if the file then exists and is readable.
		FILE.chmod("777", path);
		File channelFile = new File(path);
		if (channelFile.exists() && channelFile.canRead()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(channelFile),"application/vnd.android.package-archive");
			APP.startActivity(installIntent);
		}
	}
}
