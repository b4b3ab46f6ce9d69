/*
 * Tracks how many chapters are cached against how many are needed, and hands the single shared
 * CacheStatus to the listener after every change. The listener must be set before any setter runs.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.tools.LOG;

public class OnlineCacheMgr{
	public class CacheStatus{
		public int cacheLen_Now;
		public int cacheLen_Need;
		public int error_Id;

		public void printInfo() {
			LOG.E("LOG", String.format("[%d,%d],errorid:%s", cacheLen_Now, cacheLen_Need, error_Id));
		}
	};

	private OnCacheStatusChangeListener mListener;
	public CacheStatus mStatus = new CacheStatus();
  
 	public void downloadedChap(int chapIndex){
 		// Example: need 5 and now 5 become now 6 and need 6, because need is never left below now.
 		mStatus.cacheLen_Now++;	
		if (mStatus.cacheLen_Now > mStatus.cacheLen_Need) {
			mStatus.cacheLen_Need = mStatus.cacheLen_Now;
		}
 		
 		mListener.cacheStatusChange(mStatus); 
 	}
  
	public void setCacheLen(int need,int now){
		// A new length setting clears any earlier error.
		mStatus.error_Id = 0;
		mStatus.cacheLen_Need = need;
		mStatus.cacheLen_Now = now;
		if (mStatus.cacheLen_Now > mStatus.cacheLen_Need) {
			mStatus.cacheLen_Need = mStatus.cacheLen_Now;
		}
		mListener.cacheStatusChange(mStatus);
	}
  
  	public void setErrorId(int id){
    	mStatus.error_Id = id;
    	mListener.cacheStatusChange(mStatus);
  	}
  
	public void setOnCacheStatusChangeListener(OnCacheStatusChangeListener listener){
		mListener = listener;
	}
  	
	/**
	 * Returns the live object, so later updates are visible to the caller.
	 */
	public CacheStatus getCurrCacheStatus() {
		return mStatus;
	}
    
	public interface OnCacheStatusChangeListener{
   		public void cacheStatusChange(CacheStatus status);
	}
}
