/*
 * Builds DownloadInfo2 tasks for APK downloads from several input shapes: a JSON object, an
 * app-listing JSON plus a URL, a Bundle, a query-string URI, or a JSON string. openDownloadUri
 * also hands its task straight to DownloadDispatcher. Every builder resolves the local file
 * through getDownloadPath, so files land where FileDownloadConfig puts them. Each builder also
 * attaches an ApkInfo with install options. Except for createTaskFromJson, that ApkInfo gets a
 * result URL from ListenInfo.buildResultUrl and an appId extra. The builders return null for the
 * failures they catch rather than throwing.
 */
package app.webdownload;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import download.ApkInfo;
import download.DownloadInfo2;
import download.DownloadDispatcher;
import util.StringUtil;
import web.WebOpener;

public class DownloadTasks {

	/**
	 * downloadurl and filename_apk are required: getString throws JSONException when either is
	 * missing, and the catch turns that, or any other exception, into a null return. The other
	 * fields use opt*, so missing ones become empty strings or 0.
	 */
	public static final DownloadInfo2 createTaskFromJson(JSONObject jsonObject) {
		DownloadInfo2 des = null;
		try {
			String url = jsonObject.getString("downloadurl");
			String filename = jsonObject.getString("filename_apk");
			String showName = jsonObject.optString("softname");
			String packageName = jsonObject.optString("packagename");
			int versionCode = jsonObject.optInt("versioncode");
			String iconUrl = jsonObject.optString("softicon");
			String fileSize = jsonObject.optString("size");
			String desc = jsonObject.optString("introduce");
			
			String callbackUrl = jsonObject.optString("callback_url");
			String versionName = jsonObject.optString("version");
			
			ApkInfo apk = new ApkInfo();
			// Here the ApkInfo result URL is the JSON's own callback_url, not one built by
			// ListenInfo.
			apk.init(callbackUrl, packageName, versionName, versionCode, false, true, true);
			
			String downloadPath = getDownloadPath(filename);
			des = new DownloadInfo2(6, downloadPath, 0, url, iconUrl, filename,
					fileSize, "", "", desc, versionCode, showName, true, apk);
			return des;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only NullPointerException is caught, and the opt* calls never throw for missing keys, so
	 * absent fields just take defaults. IsInstall defaults to "1" (install on), while Is2Manager
	 * defaults to "" (off).
	 */
	public static final DownloadInfo2 createTaskFromAppJson(JSONObject jsonObject, String url) {
		DownloadInfo2 des = null;
		try {
			String filename = jsonObject.optString("ApkName", "");
			String showName = jsonObject.optString("ShowName", "");
			String iconUrl = jsonObject.optString("IconUrl", "");
			String fileSize = jsonObject.optString("ApkSize", "");
			int versionCode = jsonObject.optInt("versioncode");
			String packageName = jsonObject.optString("ApkPackageName", "");
			String isInstall = jsonObject.optString("IsInstall", "1");
			String alsoQm = jsonObject.optString("Is2Manager", "");
			String id = jsonObject.optString("id", "");
			String versionName = jsonObject.optString("version");
			
			String googleSavePath = getDownloadPath(filename);
			
			String resultUrl = ListenInfo.buildResultUrl(id);
			ApkInfo apk = new ApkInfo();
			// Each install flag is true only for the exact string "1"; a value such as "true" or
			// "01" counts as false.
			apk.init(resultUrl, packageName, versionName, versionCode, false, isInstall.equals("1"), alsoQm.equals("1"));
			apk.putExtra("appId", id);
			
			des = new DownloadInfo2(6,  googleSavePath, 0, url, iconUrl, filename,
			        fileSize, "", "", "", versionCode, showName, true, apk);
		} catch (NullPointerException e) {
			des = null;
		}
		
		return des;

	}

	/**
	 * Reads string extras by fixed keys. The bundle carries no version, so ApkInfo gets an empty
	 * version name and version code 0.
	 */
	public static final DownloadInfo2 createTaskFromBundle(Bundle bundle) {
		if (bundle == null)
			return null;
		DownloadInfo2 des = null;
		try {
			String url = bundle.getString("URL");
			String filename = bundle.getString("FileName");
			String packageName = bundle.getString("PackageName");
			String showName = bundle.getString("ShowName");
			String iconUrl = bundle.getString("IconURL");
			String fileSize = bundle.getString("ApkSize");
			String id = bundle.getString("Id");
			
			// A URL or FileName that is null or blank per StringUtil.isBlank returns null before
			// any path or ApkInfo is built.
			if(StringUtil.isBlank(url) || StringUtil.isBlank(filename)){
				return null;
			}
			String googleSavePath = getDownloadPath(filename);
			
			String resultUrl = ListenInfo.buildResultUrl(id);
			ApkInfo apk = new ApkInfo();
			apk.init(resultUrl, packageName, "", 0, false, true, true);
			apk.putExtra("appId", id);

			// This shorter constructor takes no ApkInfo, so the ApkInfo is assigned to the public
			// field afterwards.
			des = new DownloadInfo2(6, googleSavePath, url, iconUrl, filename,
			        fileSize, 0.0, showName, true);
			des.apkInfo = apk;
		} catch (NullPointerException e) {
			des = null;
		}
		
		return des;
		
	}
	
	/**
	 * Reads the download parameters from the URI's query string and either opens the market page
	 * (type 1) or starts a download. Every failure returns silently.
	 */
	public static final void openDownloadUri(Activity activity, String uri) {
		if(StringUtil.isEmpty(uri)){
			return ;
		}
		
		try {
			Uri downloadUri = Uri.parse(uri);
			
			String appId = downloadUri.getQueryParameter("id");
			String type = downloadUri.getQueryParameter("type");
			String downloadUrl = downloadUri.getQueryParameter("appurl");
			String appName = downloadUri.getQueryParameter("appname");
			String fileName = downloadUri.getQueryParameter("filename");
			String packageName = downloadUri.getQueryParameter("packagename");
			String iconUrl = downloadUri.getQueryParameter("softicon");
			String version = downloadUri.getQueryParameter("versionCode");
			
			// A missing or non-numeric type makes parseInt throw NumberFormatException, which the
			// catch below absorbs, so nothing happens.
			int typei = Integer.parseInt(type);
			// 商城
			if (typei == 1) {
				WebOpener.openUrl(activity, URL.URL_MARKET, true);
				return;
			}
			
			if(TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)){
				return ;
			}
			
			String googleSavePath = getDownloadPath(fileName);
			DownloadInfo2 des = new DownloadInfo2(6, googleSavePath,
			        downloadUrl, iconUrl, fileName, "",
			        -1.0, appName, true);
			
			String resultUrl = ListenInfo.buildResultUrl(appId);
			ApkInfo apk = new ApkInfo();
			// An absent versionCode maps to -1, while a non-numeric one throws and abandons the
			// download. The last flag is true only for type 2, so type=2 and type=3 differ only in
			// that flag.
			apk.init(resultUrl, packageName, "",
			        StringUtil.isEmpty(version) ? -1 : Integer.parseInt(version),
			        false, true, typei == 2);
			apk.putExtra("appId", appId);
			
			des.apkInfo = apk;
			
			DownloadDispatcher.startDownload(activity, des);
		} catch (NullPointerException | NumberFormatException e) {
			// 忽略了
		}
	}

	// 获得下载路径
	public static final String getDownloadPath(String fileName) {
		return FileDownloadConfig.getDownloadFullPath(fileName);
	}

	/**
	 * Returns the "url" field of a JSON string. It returns "" when the input is empty, cannot be
	 * parsed, or has no such field.
	 */
	public static String parseUrlFromJson(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		String url = "";
		try {
			JSONObject object = new JSONObject(str);
			url = object.optString("url", "");
		} catch (JSONException e) {
            LOG.e(e);
        } catch (Exception ignored) {
            LOG.e(ignored);
        }
		return url;
	}

	/**
	 * 生成下载对象
	 * @param json json串，可能的字段内容如下：<br />
	 *	url	下载包的下载地址，字符串<br />
	 *	file	下载包的文件名，字符串（带后缀），不能为空<br />
	 *	pk	下载包的包名，字符串<br />
	 *	name	应用名称，字符串<br />
	 *	icon	应用图标url，字符串<br />
	 *	size	包大小<br />
	 *	appid	应用id，字符串<br />
	 * @return DownloadInfo2
	 */
	public static final DownloadInfo2 createTaskFromUrlJson(String json) {
		if(StringUtil.isEmpty(json)){
			return null;
		}
		
		DownloadInfo2 des = null;		
		try {
			JSONObject jsonObject = new JSONObject(json);
			String url = jsonObject.optString("url");
			String file = jsonObject.optString("file");
			String pk = jsonObject.optString("pk");
			String showName = jsonObject.optString("name");
			String iconUrl = jsonObject.optString("icon");
			String fileSize = jsonObject.optString("size");
			String id = jsonObject.optString("appid");
			
			// optString returns "" for missing keys, so a missing url or file ends here with null.
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(file) || StringUtil.isBlank(url)|| StringUtil.isBlank(file)) {
				return null;
			}
			
			String googleSavePath = getDownloadPath(file);
			
			String resultUrl = ListenInfo.buildResultUrl(id);
			ApkInfo apk = new ApkInfo();
			apk.init(resultUrl, pk, "", 0, false, true, true);
			apk.putExtra("appId", id);
			
			des = new DownloadInfo2(6,  googleSavePath, url,
			        iconUrl, file, fileSize, 0.0,
			        showName, true);
			des.apkInfo = apk;
		} catch (JSONException e) {
			des = null;
			LOG.e(e);
		} catch (NullPointerException e) {
			des = null;
		}
		
		return des;
	}

}
