/*
 * Adds an image location to the plain share request, which may be a local file path or an http(s)
 * URL, plus an optional link. isLocal and isNet classify mImageURL, and getImage loads it as a
 * Bitmap.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import app.util.BitmapUtil;
import util.StringUtil;

public class MessageReqImage extends MessageReq {
	public String mImageURL;
	public String mImageURLTmp;
	public String mLinkUrl;

	public MessageReqImage() {}

	public MessageReqImage(String title, String content, String summary,
			String pos, String msgType, String imageURL) {
		super(title, content, summary, pos, msgType);
		mImageURL = imageURL;
		mImageURLTmp = imageURL;
	}
	
	public MessageReqImage(String title,String content,String summary,String pos,String msgType,String imageURL,String linkURL){
		super(title,content,summary,pos,msgType);
		mImageURL = imageURL;
		mImageURLTmp = imageURL;
		mLinkUrl = linkURL;
	}
	/**
	 * 是否有本地图片
	 * 
	 */
	public boolean isLocal(){
		if(StringUtil.isEmpty(mImageURL))
			return false;
		return FILE.isExist(mImageURL);
	}
	public boolean hasImage(){
		return isLocal() ||isNet();
	}
	
	public boolean isNet(){
		if(StringUtil.isEmpty(mImageURL))
			return false;
		// Only the two full scheme prefixes count as network images here.
		return (mImageURL.startsWith("http://")||mImageURL.startsWith("https://"));
	}
	
	public Bitmap getImage(){
		Bitmap bmap = null;
		try{
			if(StringUtil.isEmpty(mImageURL))
				return null;
			// Any location starting with http is downloaded; anything else is fetched through
			// VolleyLoader, with 0, 0 passed as the size arguments.
			if(mImageURL.startsWith("http"))
				bmap = BitmapUtil.downloadBitmap(mImageURL);
			else{
				VolleyLoader volley = VolleyLoader.getInstance();
				bmap = volley.get(mImageURL, 0, 0);
			}
		}catch(Exception ex){
			
		}
		// Errors while loading are swallowed, so callers get null both for an empty location and
		// for a failed load.
		return bmap;
	}

}
