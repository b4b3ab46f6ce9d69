/*
 * Base for account-based share providers. It keeps per-provider login state (logged-in flag, user
 * name, expiry time) in SPHelper under keys prefixed by getProviderName. Callers check isUserLogin
 * and, if it is false, call providerAuthorize; the subclass's authorize reports back through the
 * ShareWbProviderEventHandler callbacks, and onComplete closes the saved activity and posts the
 * saved text. shareText shows a toast, then on the current handler starts a background thread that
 * calls the subclass's shareTextImg with no image.
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.os.Bundle;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.share.sina.ShareWbProviderSina;
import com.torbedor.iReader.share.tencent.ShareWbProviderTencent;
import com.torbedor.iReader.tools.LOG;

public abstract class ShareWbProviderBase implements ShareWbProviderEventHandler{
	public static final int CON_TIME_OUT_MS = 5000;
	/**
	 * Safety margin: a login is treated as expired one minute before its stored expiry.
	 */
	private static final long reserveExpireTime = 60*1000;
	private long expiredDate;
	private boolean isUserLogin;
	protected Activity act;
	protected String shareText;
	private String userName;

	/**
	 * Stored state loads during construction, so getProviderName must work before the subclass
	 * constructor body has run.
	 */
	public ShareWbProviderBase(){           
		readerUserData();	
	}
	
	protected boolean readerUserData(){
		SPHelper spHelper = SPHelper.getInstance();
		expiredDate = spHelper.getLong(getExpiredDateKey(),0);		
		isUserLogin = spHelper.getBoolean(getUserLoginKey(), false);
		userName = spHelper.getString(getUserNameKey(),null);
		return true;
	}
	
	/**
	 * Each setter writes through to SPHelper, so clearing also wipes the saved values.
	 */
	public boolean clearUserData(){
		setUserName(null);
		setExpiredDate(0);
		setUserLogin(false);
		return true;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setUserName(String username){
		userName = username;
		SPHelper.getInstance().setString(getUserNameKey(), getUserName());
	}

	/**
	 * Each key is the provider name plus a suffix, which keeps each provider's values apart.
	 */
	private String getUserNameKey(){
		StringBuffer sb = new StringBuffer();
		sb.append(getProviderName());
		sb.append(".userName");
		return sb.toString();
	}
	
	/**
	 * A stored login counts only while its expiry is more than a minute away. Otherwise the stored
	 * data is cleared and false is returned, so this getter can write to storage.
	 */
	public boolean isUserLogin() {
		boolean newLoginStatus = isUserLogin;
		if (newLoginStatus == true && isExpiredWithCheck()){
			logoutUser();
			newLoginStatus = false;
		}
		return newLoginStatus;
	}
	
	/**
	 * The flag is stored via isUserLogin(), which clears everything when the expiry is within the
	 * margin. Call setExpiredDate before setUserLogin(true), or the true is turned back to false
	 * at once.
	 */
	public void setUserLogin(boolean isUserLogin) {
		this.isUserLogin = isUserLogin;
		SPHelper.getInstance().setBoolean(getUserLoginKey(), isUserLogin());
	}

	private String getUserLoginKey(){
		StringBuffer sb = new StringBuffer();
		sb.append(getProviderName());
		sb.append(".userLogin");
		return sb.toString();
	}
	
	public long getExpiredDate() {
		return expiredDate;
	}

	
	/**
	 * Example: with an expiry 30 seconds from now, now plus 60000 ms is past it, so this returns
	 * true. An expiry of 0 always counts as expired.
	 */
	public boolean isExpiredWithCheck(){		
		long now = System.currentTimeMillis();
		long expireTime = now + reserveExpireTime;
		if(expireTime > getExpiredDate())
		{
			return true;
		}
		return false;
	}
	
	public void setExpiredDate(long expiredDate) {
		this.expiredDate = expiredDate;
		SPHelper.getInstance().setLong(getExpiredDateKey(), getExpiredDate());
	}

	private String getExpiredDateKey(){
		StringBuffer sb = new StringBuffer();
		sb.append(getProviderName());
		sb.append(".myExpiredDate");
		return sb.toString();
	}
	
	public void logoutUser(){
		clearUserData();
	}
	
	/**
	 * Saves the activity and text for onComplete before the subclass's authorize runs.
	 */
	public void providerAuthorize(Activity act,String text){
		this.act = act;
		this.shareText = text;
		authorize(act);
	}
    
    @Override
    public void onComplete(Bundle values) {
        LOG.I("ShareWbProviderBase", "onComplete");
        act.finish();
        shareText(shareText);
    }

    @Override
    public void onError(Exception e) {
        LOG.I("ShareWbProviderBase", "onError");
    }
    
    @Override
    public void onCancel() {
        LOG.I("ShareWbProviderBase", "onCancel");
    }    
	
    /**
     * The posted Runnable only starts a new thread, so shareTextImg never runs on the handler's
     * thread; it shares the msg passed to this call.
     */
    public void shareText(final String msg) {
        shareText = msg;
        LOG.I("ShareWbProviderBase", "shareText");
        APP.showToast(R.string.share_sharing);
        APP.getCurrHandler().post(new Runnable(){            
            public void run(){
                new Thread(new Runnable() { 
                    public void run() { 
                        shareTextImg(msg, null);
                    }
               }).start();
           }
       });
    }
    
    /**
     * Any id other than menu_tencent, including menu_mms and menu_other, yields the menu_sina
     * provider.
     */
    public static ShareWbProviderBase createProvider(int provider_id) {
        ShareWbProviderBase provider;
        switch (provider_id) {
        case ActivityShareEdit.menu_sina:
            provider = new ShareWbProviderSina();
            break;
        case ActivityShareEdit.menu_tencent:
            provider = new ShareWbProviderTencent();
            break;
        default:
            provider = new ShareWbProviderSina();
            break;
        }
        return provider;
    }
    public abstract void authorize(Activity act); 
    protected abstract String getProviderName();
    public abstract void shareTextImg(String text, String imgPath);

	/** Keeps the token of an authorize answer (expires_in seconds from now) and the user of userKey. */
	protected void keepToken(String tokenKey, Bundle values, String userKey) {
		SPHelper.getInstance().setString(tokenKey, values.getString("access_token"));
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			LOG.e(e);
		}
		setExpiredDate(System.currentTimeMillis() + expiresIn * 1000);
		setUserName(values.getString(userKey));
		setUserLogin(true);
	}

	/** Posts text as the form field with the kept token; a 401 signs the user out. */
	protected void postText(String url, String tokenKey, String field, String text) {
		try {
			String body = "access_token=" + java.net.URLEncoder.encode(SPHelper.getInstance().getString(tokenKey, ""), "UTF-8")
					+ "&" + field + "=" + java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			try {
				c.setConnectTimeout(CON_TIME_OUT_MS);
				c.setReadTimeout(CON_TIME_OUT_MS);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				java.io.OutputStream os = c.getOutputStream();
				try {
					os.write(body.getBytes("UTF-8"));
				} finally {
					os.close();
				}
				int code = c.getResponseCode();
				if (code == 401) {
					logoutUser();
				}
				APP.showToast(APP.getString(code == 200 ? R.string.errcode_success : R.string.share_fail));
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			LOG.e(e);
			APP.showToast(APP.getString(R.string.share_fail));
		}
	}
}
