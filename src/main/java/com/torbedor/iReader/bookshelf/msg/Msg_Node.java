/*
 * Holds one bookshelf message: its id, link, display text, type, post-click value, back action,
 * tab index and an expiry time kept as epoch milliseconds. Setters normalise their input: the back
 * action falls back to 0 when it is outside 0–5, and the tab index is clamped into 0–5. The expiry
 * is parsed from a "yyyy-MM-dd HH:mm:ss" string, and isMsgAvaliable compares it with the current
 * clock.
 */
package com.torbedor.iReader.bookshelf.msg;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Msg_Node implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -567559323421237704L;
	
	public final static int MSG_TYEP_CUSTOM = 0; //自定义的MSG

    public final static int MSG_TYEP_ONLINE = 1; //在线获取
    
    public String mID;
    
    public String mMsgURL;
   
    public long mEndTime;
    
    public String mMsgShowContent;
    
    /**
     * New nodes default to MSG_TYEP_CUSTOM until setMsgType says otherwise.
     */
    public int mMsgType = MSG_TYEP_CUSTOM; 
    
    public String mAfterClick;
    
    public int mBackAction;

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        this.mID = id;
    }

    public String getMsgURL() {
        return mMsgURL;
    }

    public void setMsgURL(String msgURL) {
        this.mMsgURL = msgURL;
    }       

    public String getMsgShowContent() {
        return mMsgShowContent;
    }

    public void setMsgShowContent(String notShowContent) {
        this.mMsgShowContent = notShowContent;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int msgType) {
        this.mMsgType = msgType;
    }

    public String getAfterClick() {
        return mAfterClick;
    }

    public void setAfterClick(String afterClick) {
        this.mAfterClick = afterClick;
    }
    
    public int getBackAction(){
        return mBackAction;
    }

    public void setBackAction(int backAction) {
        int mBackAction = backAction;
        // Out-of-range values are reset rather than clamped, so 7 becomes 0, -1 becomes 0 and 3
        // stays 3.
        if (mBackAction < 0 || mBackAction > 5)
            mBackAction = 0;
        this.mBackAction = mBackAction;
    }
    
    public long getEndTime(){
        return mEndTime;
    }
    
    public void setEndTime(String endTime){
        try {
            // The pattern is parsed in the default locale and time zone, so the same string gives
            // a different instant on devices in other zones.
            SimpleDateFormat 	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mEndTime = sdf.parse(endTime).getTime();
        } catch (ParseException e) {
            // Unparseable text leaves the end time at 0, which makes isMsgAvaliable return false.
            // Only ParseException is caught here.
            mEndTime =0;
            e.printStackTrace();
        }
       
    }
    public boolean isMsgAvaliable(){
        // The comparison is strict, so a message whose end time equals the current millisecond
        // already counts as unavailable.
        return getEndTime() > System.currentTimeMillis();
    }
    
    public int tabIndex;
    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        // Unlike the back action, the tab index saturates at the bounds: -2 becomes 0 and 9
        // becomes 5.
        if( tabIndex < 0)
            tabIndex = 0;
        if(tabIndex > 5)
            tabIndex = 5;
        this.tabIndex = tabIndex;
    }
    
    
}
