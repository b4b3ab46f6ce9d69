package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.FILE;

import util.StringUtil;

public class MessageReqBook extends MessageReqLink {
	
	/** 
	* 文件地址
	*/
	public String mFilePath;
	
	/** 
	 * 书籍ID
	 */
	public int mBookId;
	
	public String mAuthor;
	
	public String mBookName;
	
	public String comment;
	
	public String topicId;
	
	public String original;
	
	/** 
	 * 章节名
	 */
	public String chapterName;
	
	/** 
	* @param title 		分享标题
	* @param content		分享主要内容
	* @param summary		短摘要
	* @param pos			所点击位置
	* @param msgType		所点击模块
	* @param link			链接
	* @param bitmap_url		bitmap路径
	* @param filePath		书本绝对地址
	*/
	public MessageReqBook(String title, String content, String summary, String pos ,String msgType,
			String link,String bitmap_url,String filePath){
		// This constructor leaves mBookId at 0.
		super(title, content, summary, pos, msgType, link, bitmap_url);
		mFilePath = filePath;
	}
	
	/** 
	 * @param bookId   书籍ID
	 */
	public MessageReqBook(String title, String content, String summary, String pos ,String msgType,
			String link,String bitmap_url,String filePath, int bookId){
		super(title, content, summary, pos, msgType, link, bitmap_url);
		mFilePath = filePath;
		mBookId = bookId;
	}
	
	/** 
	* 是否存在文件
	* @return  文件是否存在
	*/
	public boolean hasFile(){
		// Needs a non-empty path that exists as a file. An empty path returns false without
		// touching the file system.
		return !StringUtil.isEmpty(mFilePath) && FILE.isExist(mFilePath);
	}
	
	/** 
	* 获取分享图片
	*/
	@Override
	public Bitmap getImage() {
		// Delegates unchanged to MessageReqLink.
		return super.getImage();
	}
}
