/*
 * Keeps one shared static list of book downloads, saves it to a record store, and moves each entry
 * between start, pause and wait while broadcasting intents so the UI can follow. The constructor
 * must run before init, because loading hands the static context to every restored entry; the
 * constructor also replaces the list with an empty one. Adding and deleting rewrite the whole list
 * through saveDownLoadManager. Saving writes a copy store before the main store, and loading reads
 * the copy when one is left behind. tryStart, pauseAll and startNext keep a single entry in state
 * 1, while the others wait in state 3.
 */
package com.torbedor.iReader.online.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.vellelor.iReader.a.ShelfEntry;
import com.vellelor.iReader.d.StoreContext;
import com.vellelor.iReader.g.LocalBookShelf;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.datastruts.BookStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

/**	下载列表管理类
 */
public class DownLoadManager1 {
		/**
		 * Main store; it holds one record, and loading reads it back as record 1.
		 */
		public final static String RECORDFILE_STRING = "ireader_online_downloadManager2.rms";
		public final static String RECORDFILE_STRING_COPY = "ireader_online_downloadManager2_copy.rms";
			
        public final static int STATE_PAUSE = 0;
        public final static int STATE_START = 1;
		
		/**
		 * Raw list of DownLoadContent shared by all instances; add puts new entries at index 0.
		 */
		public static ArrayList contentList;
		
		/**
		 * Static, so whichever constructor ran last supplies the context for broadcasts and new
		 * entries.
		 */
		public static Context context;
		public static Handler handler = new Handler();

	public DownLoadManager1(Context context) {
		this.context = context;
		contentList=new ArrayList();
	}
	
	/**
	 * 初始化
	 */
	public static void init() {
		loadDownLoadManager();
	}
	
	/** 是否已经在下载列表中 */
	public static synchronized boolean isInList(String strUrl,String strFileName){
		try {
			if (contentList==null)
				loadDownLoadManager();
			for (int i=0; i<contentList.size();i++){
				if (Explainer.editUrl(strUrl)
						.equals(((DownLoadContent) contentList.get(i)).downLoadUrl)
						){
					return true;
				}
			}
			// 此外判断文件是否存在
			File f=new File(StoreContext.booksDir+ strFileName );
			if (f.exists())
				return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**	读取下载列表记录 初始化*/
    public static void loadDownLoadManager() {
		RecordStore recordStore=null;
        try {
            // A leftover copy means the last save did not finish writing the main store.
            String recordFile = RecordStore.isFileExists(RECORDFILE_STRING_COPY) ? RECORDFILE_STRING_COPY : RECORDFILE_STRING;
            if (RecordStore.isFileExists(recordFile)) {
                recordStore = RecordStore.openRecordStore(recordFile, false);
                
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
        		DataInputStream dis = new DataInputStream(bais);
        		
        		int listSize = dis.readInt();
        		
        		// When the count is 0 the existing list is kept rather than cleared.
        		if (listSize > 0) {
        			if (contentList==null){
        				contentList=new ArrayList();}
        			else
        				contentList.clear();
        			for (int i=0; i<listSize; i++) {
        				
        				int len = dis.readInt();
        				byte bs[] = new byte[len];
        				dis.read(bs, 0, len);
        				String strDownLoadShowName = new String(bs, "utf-8");				
        				
        				len = dis.readInt();
        				bs = new byte[len];
        				dis.read(bs, 0, len);
        				String strDownLoadUrl = new String(bs, "utf-8");
        				
        				len = dis.readInt();
        				bs = new byte[len];
        				dis.read(bs, 0, len);
        				String strDownLoadFileName = new String(bs, "utf-8");
        				
        				int downLoadCurLen = dis.readInt(); //记录的为书下载了多少字节的数
        				int downLoadFileLength = dis.readInt();
        				// 临时文件存在时以其实际大小为准
    					File file=new File(StoreContext.booksDir+strDownLoadFileName+".tmp");
        				if (file.exists()){
        					// The int cast assumes a partial file under 2 GB.
        					downLoadCurLen=(int)file.length();
        				}
        				
        				// The index is a hash of booksDir plus the show name, so the same book
        				// gets the same index after every restart; it may be negative.
        				int dtime=new StringBuilder(String.valueOf(StoreContext.booksDir)).append(strDownLoadShowName).toString().hashCode();
        				
        				DownLoadContent content=new DownLoadContent(dtime,context);
        				content.add(downLoadFileLength, strDownLoadFileName,
        						strDownLoadShowName, strDownLoadUrl);
        				
        				content.setDownLoadCurLen(downLoadCurLen);
        				// Each restored entry comes back paused (2) and waits for an explicit
        				// start.
        				content.downLoadState = 2;
        				contentList.add(content); 
        			}
        		}
        		
        		dis.close();
                bais.close();
            }
        } catch (Exception e) {

        } finally {
        	try {
        		if (recordStore != null) {
        			recordStore.closeRecordStore();
        		}
        	} catch (Exception e) {
        		
        	}
        }
    }

    /**	写下载列表记录 */
	public static void saveDownLoadManager() {

        RecordStore recordStore=null;
		try { 
			

            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(contentList.size());
            
            if (contentList.size() > 0)
            {
            	for (int i=0; i<contentList.size(); i++)
                {                	            	
            		byte bs[] = ((DownLoadContent) contentList.get(i)).downLoadShowName.getBytes("UTF-8");            		
            		dos.writeInt(bs.length);
            		dos.write(bs);

            		bs = ((DownLoadContent) contentList.get(i)).downLoadUrl.getBytes("UTF-8");
            		dos.writeInt(bs.length);
            		dos.write(bs);
            		            		            		
            		bs = ((DownLoadContent) contentList.get(i)).downLoadFileName.getBytes("UTF-8");
            		dos.writeInt(bs.length);
            		dos.write(bs);            		               		            		
            		
            		dos.writeInt(((DownLoadContent) contentList.get(i)).downLoadCurLen);
            		dos.writeInt(((DownLoadContent) contentList.get(i)).downLoadFileLength);
                }
            }
            
            dos.flush();            
            byte[] buffer = baos.toByteArray(); 
            // The copy is written first and removed only once the main store holds the list.
            if (RecordStore.isFileExists(RECORDFILE_STRING_COPY)) {
                RecordStore.deleteRecordStore(RECORDFILE_STRING_COPY);
            }
            // The copy is complete before the main store is touched. If writing the main store
            // fails, the next load still finds a full list.
            recordStore = RecordStore.openRecordStore(RECORDFILE_STRING_COPY, true);
            try {
                recordStore.addRecord(buffer, 0, buffer.length);
                recordStore.closeRecordStore();
            } catch (Exception e) {
                recordStore = null;
                RecordStore.deleteRecordStore(RECORDFILE_STRING_COPY);
                throw e;
            }
            // Cleared so that the finally block does not close an already closed store.
            recordStore = null;
            //检查记录是否存在
            if (RecordStore.isFileExists(RECORDFILE_STRING)) {
                // The main store is recreated instead of updated, so record 1 is always the only
                // record.
                RecordStore.deleteRecordStore(RECORDFILE_STRING);
            }
            recordStore = RecordStore.openRecordStore(RECORDFILE_STRING, true);
            //在记录存储中添加一条新的记录
            recordStore.addRecord(buffer, 0, buffer.length);
            recordStore.closeRecordStore();
            recordStore = null;
            // Deleting the copy last marks the save as finished.
            RecordStore.deleteRecordStore(RECORDFILE_STRING_COPY);
            dos.close();
            baos.close();
                      
        } catch (Exception e) {

        } finally {
        	try {
        		if (recordStore != null) {
        			recordStore.closeRecordStore();
        		}
        	} catch (Exception e) {
        		
        	}
        }
        
	}
	
	/**	添加一本书,且通知UI更新 */
	public void add(int index,int fileLength, String strDownLoadFileName,
			String strDownLoadShowName, String strDownLoadUrl) {
		DownLoadContent content=new DownLoadContent(index,context);		
		content.add(fileLength, strDownLoadFileName,
				strDownLoadShowName, strDownLoadUrl);
		contentList.add(0,content);
		saveDownLoadManager();
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		// 加入本地书架
		LocalBookShelf mLocalBookShelf = StoreContext.getInstance().shelf;
		
		mLocalBookShelf.reload();		
		ShelfEntry item = new ShelfEntry();
		
		item.name = CommonUtil.getBookName(strDownLoadFileName); 
		item.path=StoreContext.booksDir+strDownLoadFileName;
		item.type = 12;
		item.fillIn();
		mLocalBookShelf.addBook(item);
		
		Intent intent=new Intent();		
		intent.putExtra("downid", index);
		intent.setAction("com.vellelor.iReader.downloadadd");
		context.sendBroadcast(intent);
	}
	
	/**改变状态 (1:开始 2:暂停 3:等待)*/
	public  synchronized void changeStatus(int index,int nType){
		
		for (int i=contentList.size()-1; i>=0;i--){
			DownLoadContent one=(DownLoadContent)contentList.get(i);
			if (one.index==index){
				if (nType==1){
					boolean m = chickMemory();
					if(!m) {
		    			Intent intent=new Intent();
						intent.putExtra("downid", index);
		    			intent.setAction("com.vellelor.iReader.onerror");
		    			intent.putExtra("message", context.getString(R.string.disk_space_low_reminder));
		    			context.sendBroadcast(intent);
					}
					else {
					one.downLoadState=1;
					Intent intent=new Intent();		
					intent.putExtra("downid", index);
					intent.setAction("com.vellelor.iReader.downloadstart");
					context.sendBroadcast(intent);
					one.start();
					}
				}
				else if (nType==2){
					one.downLoadState=2;
					one.pause();
					Intent intent=new Intent();		
					intent.putExtra("downid", index);
					intent.setAction("com.vellelor.iReader.downloadpause");
					context.sendBroadcast(intent);
					// Reentrant call on the same monitor; it starts one waiting entry, if there is
					// one.
					startNext();
				}
				else if (nType==3){
					one.downLoadState=3;
					one.doWait();
					
				}
				break;
			}
		}
	}
	
	/**	查看SD卡容量 */
	public boolean chickMemory(){
		long nMem=CommonUtil.getAviableSpaceOfSdcard();
		
		// Start is allowed only when the reported free space is at least 10.
		boolean result = (nMem < 10) ? false : true;
		return result;
	}
	
	/** 删除 */
	public synchronized void delete(int index,boolean isAllDelete){
		for  (int i=0; i<contentList.size();i++){
			DownLoadContent one=(DownLoadContent)contentList.get(i);
			if ( one.index==index){
				if (!isAllDelete)
					one.delete();
				contentList.remove(i);
				break;
			}
		}
		if (!isAllDelete){
			Intent intent=new Intent();	
			intent.putExtra("downid", index);
			intent.setAction("com.vellelor.iReader.downloaddelete");
			context.sendBroadcast(intent);
		}
		saveDownLoadManager();	
	}
	
	/**	删除所有条目 */
	public void deleteAllDownLoadItems() {
        // Leaves an empty main store and removes any copy, but does not touch contentList in
        // memory.
        RecordStore.deleteRecordStore(RECORDFILE_STRING);
        RecordStore recordStore = RecordStore.openRecordStore(RECORDFILE_STRING, true);
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        if (RecordStore.isFileExists(RECORDFILE_STRING_COPY)) {
            RecordStore.deleteRecordStore(RECORDFILE_STRING_COPY);
        }
	}
	
	/** 
	 * 获取对应 downindex书的下载状态
	 * @param downindex
	 * @return
	 */
	public synchronized int getDownloadStatus(int downindex)
	{
		// 0 is returned when no entry has the index; this class never sets an entry to 0.
		int state=0;
		for (DownLoadContent one: (ArrayList<DownLoadContent>)contentList)
		{
			if (one.index==downindex)
			{
				state=one.downLoadState;
				return state;
			}
		}
		return state;
	}

	/**	用于书架书籍状态初始化 */
	public synchronized ArrayList initBookStatus() {
		ArrayList bookStatus = new ArrayList();
		
		for (DownLoadContent one: (ArrayList<DownLoadContent>)contentList)
		{
			BookStatus bs = new BookStatus(one.index);
			// Fraction from 0 to 1, e.g. 512/2048 gives 0.25; a total length of 0 gives NaN or
			// Infinity.
			bs.mPercent = (float)one.downLoadCurLen / (float)one.downLoadFileLength;
			bs.mStatus = one.downLoadState;
			bookStatus.add(bs);
		}
		return bookStatus;
	}
	
	/** 是否有正在下载的条目*/
	public synchronized boolean needWait(){
		for (int i=contentList.size()-1; i>=0;i--){
			DownLoadContent one=(DownLoadContent)contentList.get(i);
			if (one.downLoadState==1){
				return true;
			}
		}
		return false;
	}
	
	
	/** 暂停某本书的下载 */
	public synchronized void pause(int index){
		
		changeStatus(index,2);
		
	}
	
	/**	全部暂停 */
	public synchronized void pauseAll(){
		for (int i=0; i<contentList.size(); i++){
			DownLoadContent one=(DownLoadContent)contentList.get(i);
			if (one.downLoadState==1){
				one.doWait();
				one.downLoadState=3;
				Intent intent=new Intent();		
				intent.putExtra("downid", one.index);
				intent.setAction("com.vellelor.iReader.downloadwait");
				context.sendBroadcast(intent);
				
			}
		}
	}
	
	/** 开始下载 */
	public void start(int index){
		pauseAll();
		startDownLoadData(index);
	}
	
	/** 开始下载 */
	public void startDownLoadData(int index)
	{
		changeStatus(index,1);
	}
	
	/** 某个下载完毕,接着下载下一个 */
	public synchronized void startNext(){
		// Scanning from the end picks the oldest waiting entry, since add inserts new ones at the
		// front.
		for (int i=contentList.size()-1; i>=0;i--){
			DownLoadContent one=(DownLoadContent)contentList.get(i);
			if (one.downLoadState==3){
				changeStatus(one.index,1);
				break;
			}
		}
	}
	
	/** 尝试下载 到队尾 */
	public void tryStart(int index) {
		if (needWait()) {
			changeStatus(index,3);
		} else {
			if (!chickMemory()) {
				changeStatus(index,3);
			} else {
				changeStatus(index,1);
			}
		}
	}
	
}
