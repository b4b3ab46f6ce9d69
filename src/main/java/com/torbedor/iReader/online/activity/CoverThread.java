/*
 * Makes sure a book's cover image exists as a local file and links that file to the book on the
 * shelf. If the file already exists, the constructor registers it at once; otherwise it starts an
 * HttpThread with this object as the listener. On success, onFinish writes the bytes, registers
 * the path and sends the same cover-complete broadcast, while errors and the other callbacks do
 * nothing.
 */
package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.content.Intent;

import com.vellelor.iReader.d.StoreContext;
import com.torbedor.iReader.online.imagethread.HttpListener;
import com.torbedor.iReader.online.imagethread.HttpThread;
import com.torbedor.iReader.online.tools.Tool;

import java.io.File;

/**
 * 后台获取封面
 * 
 * 此类用来获取图书的封面图片，并保存到相应路径
 * 
 * 最关键的方法是onFinish(），获取图片成功后，该方法会执行写入到文件
 * 
 *
 */
public class CoverThread implements HttpListener{
	
	HttpThread tCover;
	Context mContext;
	
	/**存放封面图片的路径   路径/开卷编号*/
	String coverDir;
	
	String mBookFile;
	
	/**构造函数
	 * 
	 * 用来下载图片文件用的,同时保存该图片到响应的路径
	 * 
	 * @param context   Context 参数
	 * @param url       图片文件路径
	 * @param dir       图片文件保存到本地SD卡相应的路径
	 * @param bookFile  书籍存放路径
	 * */
	public CoverThread(Context context, String url, String dir, String bookFile){
		
		mContext = context;
		mBookFile = bookFile;
		
		
		//如果dir路径对应的本地图片文件不存在,则下载该图片文件
		if(!new File(dir).exists()){
			if(tCover != null){
				tCover.closeSocket();	
			}
			url= Explainer.editUrl(url);
			// The download is tagged with user type 3 and reports back to this object. coverDir is
			// set only on this path, and onFinish writes to it.
			tCover = new HttpThread(mContext, url, 3, this);
			coverDir = dir;
		}
		else{
			//set dir to bookShelf
			StoreContext.getInstance().shelf.setCover(mBookFile, dir);
			
			// This broadcast is sent on both the existing-file path and the download path, so
			// listeners can refresh once the shelf has a cover path.
			Intent i = new Intent();
			i.setAction("com.vellelor.iReader.coverdowncomplete");
			mContext.sendBroadcast(i);
		}
	}

	//目前为空方法，未使用
	@Override
	public void onCurDataPos(int pos) {
		
	}
	
	//错误时不做处理
	@Override
	public void onError(int userType, String msg, int length) {
		
	}

	/**接口方法:在HttpThread线程中,如果成功地获取图片文件,则保存到响应路径*/
	@Override
	public void onFinish(byte[] data, int length, boolean isSuccess, int userType, int id) {
		Tool.print("#############isOver = " + isSuccess );
	 	Tool.print("#############size = " + length);
		
		// A failed or empty download is only logged: nothing is written and no broadcast goes out.
		if(isSuccess == true && length > 0){
			
			byte[] mContent = data;
			// The buffer can be longer than the received count. For example, a 4096-byte buffer
			// with length 3000 is cut to its first 3000 bytes before writing.
			if(length != data.length){
				mContent = new byte[length];
				System.arraycopy(data, 0, mContent, 0, length);
			}
			
			Tool.print("#############dir = " + coverDir);
			Tool.writeToFile(coverDir, mContent); //保存至手机本地sd卡,写入文件
			Tool.print("#############download cover sussess");
			
			StoreContext.getInstance().shelf.setCover(mBookFile, coverDir); //用来跟新数据库中的封面路径字段 cFilename
			
			Intent i = new Intent();
			i.setAction("com.vellelor.iReader.coverdowncomplete");
			mContext.sendBroadcast(i);
		}
		else{
			Tool.print("#############download cover false");
		}
	}
	@Override
	public void onGetContentType(String ContentType) {
		
	}
	@Override
	public void onGetUrl(String url, int cmdId) {
		
	}
	@Override
	public void onSetSize(int size) {
		
	}

}
