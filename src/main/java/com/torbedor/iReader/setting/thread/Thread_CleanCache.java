/*
 * Deletes the folder mPath and the internal cache directory on a background thread, announcing the
 * start through APP.sendMessage and the end with message 900 to mHandler.
 */
package com.torbedor.iReader.setting.thread;

import android.os.Handler;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.local.item.FileUtils;

public class Thread_CleanCache implements Runnable {
	private Handler mHandler;
	private String mPath;
	private FileUtils mFileUtils;
	private Thread mThread;
	
	public Thread_CleanCache(Handler mHandler, String path) {
		super();
		this.mHandler = mHandler;
		this.mPath = path;
		mFileUtils = new FileUtils();
		mThread=new Thread(this);
	}
	
	public void startRun(){
		// The thread is created once in the constructor, so startRun may be called only once; a
		// second Thread.start throws.
		mThread.start();
	}
	
	public synchronized void stop(){
		if(mFileUtils!=null){
			mFileUtils.setStop(true);
		}
	}
	
	@Override
	public void run() {
		if(mHandler != null){
			APP.sendMessage(3, APP.getString(R.string.hint_cache_clean));
		}
		// Clearing the stop flag here means a stop() made before the thread reaches this line has
		// no effect.
		mFileUtils.setStop(false);
		mFileUtils.deleteDir(mPath,false);
		mFileUtils.deleteDir(PATH.getCacheDirInternal(),false);
		if(mHandler != null){
			mHandler.sendEmptyMessage(900);
		}
	}
}
