/*
 * Fetches the header messages from the server and turns them into Msg_Node objects for one
 * Msg_Listener. start sends a GET through HttpChannel with this object as its event listener.
 * onHttpEvent passes a non-empty body to tryResult, which needs status "ok" and a result.msgs
 * array, and then onRec builds the nodes. An empty body, a non-ok status or a parse failure in
 * tryResult reports null. A failure inside onRec still delivers the nodes parsed before it. Events
 * 0 and 5 both mark action 1001 as done for the day.
 */
package com.torbedor.iReader.bookshelf.msg;

import com.torbedor.iReader.app.ActionDateManager;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Msg_Control implements OnHttpEventListener {
	/**
	 * Only one listener is kept, and every callback is skipped while it is null.
	 */
	private Msg_Listener mListener;

	public void setMsg_Listener(Msg_Listener l) {
		mListener = l;
	}

	public void start() {
		HttpChannel hc = new HttpChannel();
		hc.setOnHttpEventListener(this);
		String url = "http://api.reader.example/zybook/u/p/api.php?Act=UC2BusiAll&action=queryHeadMsg&key=4U1";

		hc.getUrlString(URL.appendURLParam(url));
	}

	private void tryResult(String str) {
		try {
			JSONObject object = (JSONObject) new JSONTokener(str).nextValue();
			LOG.I("Msg_Control", "tryResult:" + object.toString());
			// Status is compared ignoring case. A missing key throws into the catch below, which
			// reports null.
			if (object.getString("status").equalsIgnoreCase("ok")) {
				JSONObject objResult = object
						.getJSONObject("result");
				JSONArray objMsgs = objResult.getJSONArray("msgs"); // 获取msgs对象
				onRec(objMsgs);
			} else {
				if (mListener != null) {
					mListener.onMsgRec(null);
				}
			}
		} catch (Exception e) {
			LOG.I("Msg tryResult:", "========== tryResult Error==========");
			if (mListener != null) {
				mListener.onMsgRec(null);
			}
		}
	}

	private void onRec(JSONArray objMsgs) {
		// 创建list
		ArrayList<Msg_Node> mMsgList = new ArrayList<Msg_Node>();
		LOG.I("Msg_Control", "onRec:" + objMsgs.length());
		try {
			int sizeMsgs = objMsgs.length();
			for (int j = 0; j < sizeMsgs; j++) {
				JSONObject obj_msg = (JSONObject) objMsgs.get(j); // 获取jsonobject对象

				Msg_Node mItemMsgBox = new Msg_Node();
				// showFullOnline defaults to "0" when the key is absent or holds the literal text
				// "null".
				String ShowFull = "0";
				
				if (obj_msg.has("showFullOnline")) {
					ShowFull = obj_msg.getString("showFullOnline");
					if ("null".equalsIgnoreCase(ShowFull)) {
						ShowFull = "0";
					}
				} else {
					ShowFull = "0";
				}
				// A nonzero value gives type 1, which the header view opens in the online store;
				// zero gives type 0, which opens MsgView_Activity. For example, "2" gives type 1
				// and tab index 2. A non-numeric value throws and ends the loop.
				if (Integer.parseInt(ShowFull) != 0) {
					mItemMsgBox.mMsgType = 1;
				} else {
					mItemMsgBox.mMsgType = 0;
				}
				mItemMsgBox.setTabIndex(Integer.parseInt(ShowFull));
				mItemMsgBox.mID = obj_msg.getString("id");

				// backAction must be a numeric string, or parsing stops here.
				mItemMsgBox.setBackAction(Integer.parseInt(obj_msg
						.getString("backAction")));

				mItemMsgBox.mMsgShowContent = obj_msg.getString("title");
				mItemMsgBox.setEndTime(obj_msg.getString("endTime"));
				mItemMsgBox.mAfterClick = obj_msg.getString("afterClick");

				mItemMsgBox.mMsgURL = obj_msg.getString("viewUrl");
				mMsgList.add(mItemMsgBox);
			}
		} catch (Exception e) {
			// The loop stops at the first bad entry. The listener still gets the nodes built so
			// far, which may be an empty list rather than null.
			LOG.I("Msg tryResult:", "========== tryResult onRec Error==========");
		}
		if (mListener != null) {
			mListener.onMsgRec(mMsgList);
		}

	}

	@Override
	public void onHttpEvent(HttpChannel httpClient, int eventType, Object msg) {
		switch (eventType) {
		case 0: // 状态改变
			// Marking action 1001 done here also counts for the once-a-day check in
			// Msg_HeadBookShelf.getDataFromNetwork.
			ActionDateManager.setActionDone(1001);
			break;
		case 5: // 数据接收完成
			ActionDateManager.setActionDone(1001);
			String str = (String) msg;
			// A null or empty body is reported as null, the same as a failure.
			if (str != null && !str.equals("")) {
				tryResult(str);
			} else {
				if (mListener != null) {
					mListener.onMsgRec(null);
				}
			}
			break;
		default:
			break;
		}

	}
}
