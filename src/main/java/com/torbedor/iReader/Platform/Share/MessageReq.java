/*
 * Holds the text, the clicked position, the module and the platform of a share without an image,
 * and turns them into a parameter map for reporting.
 */
package com.torbedor.iReader.Platform.Share;

import share.NoteShareDialog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import util.StringUtil;

/**
 * @desc 无图分享内同对象
 */
public class MessageReq {
	public String mSummary; // 摘要
	public String mContent; // 主要内容
	public String mTitle;
	public String mPos; // 所点击位置
	public String mMsgType; // 所点击模块
	public ShareEnum mEnum; //分享平台
	public boolean isHideEdit;
	public String mSpeaker;
	public NoteShareDialog.ShareType mShareType;
	public String mAttract;
	public boolean isShareImage;
	public void add(String json){
		// The string is kept as given and reported unchanged as the attr value.
		mAttract = json;
	}

	/**
	 * 
	 * @param title 		分享标题
	 * @param content		分享主要内容
	 * @param summary		短摘要
	 * @param pos			所点击位置
	 * @param msgType		所点击模块
	 */
	public MessageReq(String title,String content,String summary,String pos,String msgType){
		mPos = pos;
		mMsgType = msgType;
		mContent = content;
		mSummary = summary;
		// The edit box is hidden by default only here; the no-argument constructor leaves
		// isHideEdit false.
		isHideEdit = true;
		mTitle = title;
	}
	public MessageReq(){}
	
	public Map<String, String> getAttractMap(String open_uid, String qq_open_uid){
		// TreeMap iterates keys in alphabetical order: attr, open_uid, pos, type, user_name, way.
		Map<String, String> attracts = new TreeMap<String, String>();
		try {
			attracts.put("user_name", open_uid);
			attracts.put("open_uid", qq_open_uid);
			String type = mMsgType;
			String pos =  mPos;
			attracts.put("type", StringUtil.isEmpty(type) ? "" : type);
			attracts.put("pos", StringUtil.isEmpty(pos) ? "" : pos);
			// String.valueOf gives the text null for a null mEnum instead of throwing; the ROOT
			// locale keeps lowercasing independent of device language.
			attracts.put("way", String.valueOf(mEnum).toLowerCase(java.util.Locale.ROOT));
			// Without attached JSON the value is an empty object, {}.
			attracts.put("attr", StringUtil.isEmpty(mAttract) ? new JSONObject().toString() : mAttract);
		} catch (Exception e) {
			
		}		
		
		return attracts;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
}
