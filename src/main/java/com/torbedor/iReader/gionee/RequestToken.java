/*
 * Holds a user ID, phone number, status, reason and a map of named token strings, with no
 * validation; toString renders the fields and selected tokens as one line.
 */
package com.torbedor.iReader.gionee;

import java.util.HashMap;
import java.util.Map;

public class RequestToken {
	private String user_id;
	private String tel_no;
	private String status;
	private String reason;
	
	/**
	 * Keys are free-form: a repeated setToken replaces the earlier value, and getToken returns
	 * null for a key never set.
	 */
	private Map<String,String> mTokenMap = new HashMap<String,String>();

	public void setUserId(String UserId){
		this.user_id = UserId;
	}
	
	public String getUserId(){
        return user_id;
	}
	
	public void setTel(String Tel){
		this.tel_no = Tel;
	}
	
	public String getTel(){
        return tel_no;
	}
	
	public void setStatus(String s){
		this.status = s;
	}
	
	public String getStatus(){
		return status;
	} 
	
	public void setReason(String s){
		this.reason = s;
	}
	
	public String getReason(){
		return reason;
	} 
	
	public void setToken(String Key,String Token){
        mTokenMap.put(Key, Token);
	}
	
	public String getToken(String key){
		return mTokenMap.get(key);
	}
	
    @Override
    public String toString(){
        // Prints only tokens g, n, t and v, so other keys such as h are left out, and unset values
        // appear as null.
        StringBuffer token = new StringBuffer();
        token.append("user_id:")
        .append(getUserId())
        .append(" status:")
        .append(getStatus())
        .append(" reason:")
        .append(getReason())
        .append(" tel_no:")
        .append(getTel())
        .append(" Token")
        .append("[")
        .append("g:")
        .append(getToken("g"))
        .append(" n:")
        .append(getToken("n"))
        .append(" t:")
        .append(getToken("t"))
        .append(" v:")
        .append(getToken("v"))
        .append("]");
        return token.toString();
    }

}
