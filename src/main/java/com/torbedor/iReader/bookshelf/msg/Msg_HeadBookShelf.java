/*
 * A bookshelf header view that rotates through message nodes, shows the current one's text and
 * opens it on click. One shared instance is kept through createInstance and getCurInstance. While
 * the timer flag is set and the bookshelf is the current activity, a self-reposting runnable calls
 * scheduling on that instance every 5000 ms. The list is saved to msg.data as a count followed by
 * each node, and setupDefaultData(true) reads it back. A daily network refresh through Msg_Control
 * reaches onMsgRec, which replaces the list and keeps the node on screen in mSavedMsgNode until
 * the next scheduling step. An empty list is replaced by a default node with a fixed id.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ActionDateManager;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.extension.view.ImageView;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Msg_HeadBookShelf extends RelativeLayout implements Msg_Listener {
	/**
	 * Delay in milliseconds between rotation steps.
	 */
	private final static int mTimer_Scheduling_time = 5000;

	/**
	 * Id of the placeholder node. A click never deletes the node with this id.
	 */
	private static String msg_default_id = "msg_default_id";
	/**
	 * 消息管理
	 */
	private ArrayList<Msg_Node> mItemMsgBoxs;

	private Msg_Control mMsg_Control;

	private ImageView mImageView;
	private ThemeRelativeLayout mRelativeLayout;
	private TitleTextView mMsgTextView;
	/**
	 * Id of the node on display. scheduling sets it to null when the list is empty.
	 */
	private String mCurrId;
	/**
	 * The node that was on display when a new list arrived. getMsgNode returns it first, and
	 * getNextMsgNode treats it as sitting just before index 0.
	 */
	private Msg_Node mSavedMsgNode = null;
	private static String Tag = "Msg_HeadBookShelf";
	private static String str_file_name = PATH.getSharePrefsDir() + "msg.data";

	private static Msg_HeadBookShelf mHead = null;

	public Msg_HeadBookShelf(Context context) {
		super(context);
		onInteralInflated();
		mMsg_Control = new Msg_Control();
		mMsg_Control.setMsg_Listener(this);
		mItemMsgBoxs = new ArrayList<Msg_Node>();
	}

	/**
	 * This constructor does not inflate the layout, so the child views exist only when the
	 * Context-only constructor is used, as createInstance does.
	 */
	public Msg_HeadBookShelf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMsg_Control = new Msg_Control();
		mMsg_Control.setMsg_Listener(this);
		mItemMsgBoxs = new ArrayList<Msg_Node>();
	}

	private void onInteralInflated() {
		LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_head_msg,
				this);
		mMsgTextView = (TitleTextView) findViewById(R.id.bookshelf_head_msg_id);
		mRelativeLayout = (ThemeRelativeLayout) findViewById(R.id.icArea);
		mImageView = (ImageView) findViewById(R.id.ad_icon_ID);
		setTheme();
		setOnClickListener(mOnClickListener);
	}

	public void setTheme() {
		mMsgTextView.setColor(R.color.msg_box_color);
		mRelativeLayout.setTheme();
		mImageView.setTheme();
	}

	/**
	 * 消息循环dialog点击监听器
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Falls back to a fresh default node when the current id matches nothing.
			Msg_Node node = getMsgNode(mCurrId);
			if(node == null){
				node = getDefaultMsgNode();
			}
			//接下来是哪个
			if(mSavedMsgNode != null) {
				mCurrId = getNextMsgNode(null).getID();
				mSavedMsgNode = null;
			}else if(!Msg_HeadBookShelf.msg_default_id.equalsIgnoreCase(node.getID()))
				deleteMsg(node.getID());
			
			if (node.getMsgType() == 0) {
				msgEntryMsgView(node);
			} else {
				msgEntryBookCity(node);
			}
		}
	};

	private boolean mIsTimerBegin = false;
	Runnable myRunnable = new Runnable() {
		public void run() {
			// Calls the shared instance rather than this one, so rotation acts on whichever view
			// createInstance made last.
			getCurInstance().scheduling();
			// Reposts only while timerBegin's flag is set and the bookshelf is current; otherwise
			// the chain stops until timerBegin runs again.
			if (mIsTimerBegin && APP.getCurrActivity() instanceof ActivityBookShelf)
				APP.getCurrHandler().postDelayed(this, mTimer_Scheduling_time);
		}
	};

	/**
	 * 写操作在这里完成执行-- 字段写入一个文件里面
	 */
	private synchronized void writeListToFile() {

		/*
		 * 创建一个可以写文件得对象
		 */
		FileOutputStream stream = null;
		try {
			// Overwrites the file each time. The layout is an int count followed by that many
			// Msg_Node objects, which readListFromFile expects in the same order.
			stream = new FileOutputStream(str_file_name);
			ObjectOutputStream ofstream = new ObjectOutputStream(stream);
			
			// counting the number of items for arraylist
			int count = mItemMsgBoxs.size();
			ofstream.writeInt(count);
			for (int i = 0; i < count; i++) {
				ofstream.writeObject(mItemMsgBoxs.get(i));
			}
			
			ofstream.close();
		} catch (Exception e) {
			// On any failure the stream is closed and the file deleted, so a partly written file
			// is never read back.
			try { if (stream != null) stream.close(); } catch (Exception ignored) {}
			new File(str_file_name).delete();
		}
	}

	/* 读操作完成读文件里面的list */
	private void readListFromFile() {
		/*
		 * 创建一个可以读文件得对象
		 */
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(str_file_name);
			ObjectInputStream objectInputStream = new ObjectInputStream(stream);
			// reading the arraylist
			int count = objectInputStream.readInt();
			for (int i = 0; i < count; i++) {
				Msg_Node tempMsg = new Msg_Node();
				tempMsg = (Msg_Node) objectInputStream.readObject();
				mItemMsgBoxs.add(tempMsg);
			}
			objectInputStream.close();
		} catch (Exception e) {
			try { if (stream != null) stream.close(); } catch (Exception ignored) {}
			// Any read error clears the list, so no partial result survives; setupDefaultData then
			// adds the default node.
			mItemMsgBoxs.clear();
		}
	}

	/* 删除对应唯一id 的node */
	public synchronized void deleteMsg(String msg_id) {

		if (msg_id != null && msg_id.length() != 0) {
			for (int i = 0; i < mItemMsgBoxs.size(); i++) {
				Msg_Node temp_node = mItemMsgBoxs.get(i);
				if (temp_node.getID().equalsIgnoreCase(msg_id)) {
					// When the node on display is removed and others remain, mCurrId moves on
					// first. For example, in [a,b,c] deleting b while b is shown makes c current.
					if(msg_id.equalsIgnoreCase(mCurrId) && mItemMsgBoxs.size() > 1)
						mCurrId = getNextMsgNode(mCurrId).getID();
					mItemMsgBoxs.remove(i);
					writeListToFile();
					// When the list empties, it is reloaded from the file just written and falls
					// back to the default node.
					if(mItemMsgBoxs.size() == 0)
						setupDefaultData(true);
					return;
				}
			}
		}
	}

	public Msg_Node getMsgNode(String msg_id) {
		if (msg_id != null && msg_id.length() != 0) {
			if (mSavedMsgNode != null && mSavedMsgNode.getID().equalsIgnoreCase(msg_id)) {
				return mSavedMsgNode;
			}
			for (int i = 0; i < mItemMsgBoxs.size(); i++) {
				Msg_Node temp_node = mItemMsgBoxs.get(i);
				if (temp_node.getID().equalsIgnoreCase(msg_id)) {
					return temp_node;
				}
			}
		}
		return null;
	}

	/** 获取消息下一个节点元素*/
	public Msg_Node getNextMsgNode(String msg_id) {
		Msg_Node node = null;
		if(mItemMsgBoxs.size() == 0)
			return node;
		// Order of cases: a pending saved node leads to index 0, a null or empty id gives index 0,
		// an unknown id gives index 0, and the last id wraps to index 0. In [a,b,c], b gives c and
		// c gives a. Returns null only for an empty list.
		if(mSavedMsgNode != null && mSavedMsgNode.getID().equalsIgnoreCase(msg_id))
			node = mItemMsgBoxs.get(0);
		else if (msg_id != null && msg_id.length() != 0) {
			int index = -1;
			for (int i = 0; i < mItemMsgBoxs.size(); i++) {
				Msg_Node tempNode = mItemMsgBoxs.get(i);
				if (tempNode.getID().equalsIgnoreCase(msg_id)) {
					index = i;
					break;
				}
			}
			if(index == -1){
				node = mItemMsgBoxs.get(0);
			}else if(index == (mItemMsgBoxs.size() - 1)){
				node = mItemMsgBoxs.get(0);
			}else{
				int nextIndex = (index + 1) % mItemMsgBoxs.size();
				node = mItemMsgBoxs.get(nextIndex);
			}
		}else
			node = mItemMsgBoxs.get(0);
		return node;
	}

	// 点击进入msgview
	public void msgEntryMsgView(Msg_Node node) {
			Intent intent = new Intent(APP.getCurrActivity(),
					MsgView_Activity.class);
			intent.putExtra("BookShelf_MsgBox", node);
			APP.getCurrActivity().startActivity(intent);
	}

	// 点击进入bookcity
	public void msgEntryBookCity(Msg_Node msg) {
			navigateToOnlineBookStore(msg);

	}

	private void navigateToOnlineBookStore(Msg_Node msg) {
		// A null or empty URL opens the first navigation tab.
		if (msg.getMsgURL() == null || msg.getMsgURL().equalsIgnoreCase("")) {
			ActivityOnline.startURL(URL.URL_ONLINE_NAVI[0], 0);
		} else {
			// Tab index and backAction are both shifted down by one. For example, tab 2 with
			// backAction 3 opens tab 1 with back action 2; backAction 0 uses the plain call.
			if(msg.getBackAction() == 0)
			ActivityOnline.startURL("http://api.reader.example/" +msg.getMsgURL(),
					msg.getTabIndex() - 1);
			else
			ActivityOnline.startURLWithBackAction("http://api.reader.example/" +msg.getMsgURL(),
					msg.getTabIndex() - 1, msg.getBackAction() - 1);
		}
	}

	/**
	 * Null or empty input clears the current list in place. Otherwise the caller's list object
	 * itself becomes the list. The list is then saved, and the display is reset to its first node
	 * or to the default.
	 */
	public synchronized void setMsgList(ArrayList<Msg_Node> items) {
		if (items == null || items.size() == 0) {
			mItemMsgBoxs.clear();
		} else {
			mItemMsgBoxs = items;
		}
		writeListToFile();
		setupDefaultData(false);
	}

	private void updateTextShow() {
		// Text is refreshed only while the bookshelf is current; otherwise the update is skipped
		// until a later call.
		if (APP.getCurrActivity() instanceof ActivityBookShelf) {
			APP.getCurrHandler().post(new Runnable() {
				public void run() {
					if (mItemMsgBoxs == null)
						return;
					Msg_Node node = getMsgNode(mCurrId);
					if(node != null){
						mMsgTextView.setText(node.getMsgShowContent());
						mMsgTextView.invalidate();
					}
				}
			});
		}
	}

	@Override
	public void onMsgRec(ArrayList<Msg_Node> items) {
		// Keeps the node on display unless the new list starts with the same id. This line reads
		// mCurrId, so it must already be non-null.
		if(items == null || items.size() <= 0 || (!mCurrId.equalsIgnoreCase(items.get(0).getID())))
			mSavedMsgNode = getMsgNode(mCurrId);
		
		// A null or empty result leaves exactly one default node.
		if (items == null || items.size() == 0) {
			mItemMsgBoxs.clear();
			Msg_Node node = getDefaultMsgNode();
			mItemMsgBoxs.add(node);
		} else {
			// mCurrId is not changed here, so the text still comes from mSavedMsgNode until the
			// next scheduling step.
			mItemMsgBoxs = items;
		}
		writeListToFile();

		updateTextShow();
	}

	public void getDataFromNetwork() {
		// 每天联网更新一次
		if (!ActionDateManager
				.isTodayActionDone(1001)
				&& (Device.getNetType() != -1)) {
			APP.getCurrHandler().post(new Runnable() {
				public void run() {
					getCurInstance().mMsg_Control.start();
				}
			});
		}
	}

	/** 获取一个空的取并且赋予提示语的默认MsgNode*/
	public Msg_Node getDefaultMsgNode(){
		/**增加提示语*/
		String msgdefaultString = APP.getString(R.string.msg_default_text);
		Msg_Node node = new Msg_Node();
		node.setMsgShowContent(msgdefaultString);
		node.setMsgURL("");
		node.setMsgType(1);
		node.setID(msg_default_id);
		// 2222-08-21 const time to be the endTime;
		node.setEndTime("2222-08-21 00:00:00");
		return node;
	}
	
	/**设置默认数据置入元素usePragmaticToSet为是否
	 * 需要在mItemBox集合为空时候，使用默认标识读取文件然后写入整个item集合*/
	public void setupDefaultData(boolean usePragmaticToSet){
		// When true, stored nodes are read from the file before the empty check.
		if(usePragmaticToSet)
			readListFromFile();
		if(mItemMsgBoxs.size() == 0){
			Msg_Node node = getDefaultMsgNode();
			mItemMsgBoxs.add(node);
			mCurrId = node.getID();
			updateTextShow();
		}else{
			mCurrId = mItemMsgBoxs.get(0).getID();
			updateTextShow();
		}
	}

	// 创建并保存当前实例
	public static Msg_HeadBookShelf createInstance(Context context) {
		// Each call replaces the shared instance, and the timer and network callbacks then act on
		// the newest one.
		mHead = new Msg_HeadBookShelf(context);
		return mHead;
	}

	// 返回当前实例
	public static Msg_HeadBookShelf getCurInstance() {
		return mHead;
	}
	
	public static boolean isMsgHeadOpen(){
		return true;
	}

	/**开始定时器扫描*/
	public void timerBegin() {
		mIsTimerBegin = true;
		updateTextShow();
		if (APP.getCurrActivity() instanceof ActivityBookShelf) {
			// Removing before posting stops repeated timerBegin calls from stacking runnables.
			APP.getCurrHandler().removeCallbacks(myRunnable);
			APP.getCurrHandler().postDelayed(myRunnable, mTimer_Scheduling_time);
		}
	}

	/**
	 * 如果有定时器delay，需要把timer去掉，下次进来重新调用该方法的时候可以保持住上次定时器的切换状态
	 * 注意：timer移除只能调用该方法才能生效！
	 * */
	public void timerEnd(Handler mHandler) {
		mIsTimerBegin = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(myRunnable);
		}
		// If an old node is still pending, this steps once now so the next start shows the new
		// list.
		if(mSavedMsgNode != null)
			scheduling();
	}
	/**循环做展示一个节点元素*/
	public void scheduling() {
		Msg_Node nextMsg = getNextMsgNode(mCurrId);
		if(nextMsg != null)
			mCurrId = nextMsg.getID();
		else
			mCurrId = null;
		// Clearing the saved node after stepping makes later lookups use only the list.
		mSavedMsgNode = null;
		updateTextShow();
	}
}
