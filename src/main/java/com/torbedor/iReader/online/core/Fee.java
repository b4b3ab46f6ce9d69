/*
 * One fee of FeeManager: the order of the file key (a book or chapter path) at an order-info URL.
 * start asks the URL. An answer whose Price is 0 (free or bought already) counts as paid: the key's
 * download starts from the answer's Url. A priced chapter queued for caching (type 3) marks its
 * book's first fee chapter, which stops the caching, and is dropped; other priced fees wait for the
 * pay path (FeeManager.setCurrFeeSuccess). A failed request drops the fee and its task.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Fee {
	private HttpChannel mChannel;
	private String mKey;
	private int mType;
	private String mDownloadURL;
	private int mEBK3BookId;
	private String mEBK3Info;
	private String mEBK3BookPathName;

	public void start(String url, String key, int type) {
		mKey = key;
		mType = type;
		mChannel = new HttpChannel();
		mChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
				if (event == HttpChannel.EVENT_STRING) {
					onOrder((String) msg);
				} else if (event == HttpChannel.EVENT_ERROR) {
					drop();
				}
			}
		});
		mChannel.getUrlString(url);
	}

	private void onOrder(String answer) {
		int price;
		try {
			JSONObject order = new JSONObject(answer);
			price = order.getInt("Price");
			mDownloadURL = order.optString("Url", mDownloadURL);
		} catch (JSONException e) {
			drop();
			return;
		}
		FeeManager fm = FeeManager.getInstance();
		if (price == 0) {
			if (mKey.equals(fm.getCurrFeeKey())) {
				fm.setCurrFeeSuccess();
				fm.startCurrDownloadTask();
			} else {
				fm.onSuccess(mKey);
			}
		} else if (mType == 3) {
			ChapDownloadManager.getInstance().setBookMinFeeChapID(PATH.getBookIDByChapPathName(mKey),
					PATH.getChapIDByChapPathName(mKey));
			drop();
		}
	}

	private void drop() {
		if (mType == 1) {
			EBK3DownloadManager.getInstance().cancelTask(mKey);
		} else {
			ChapDownloadManager.getInstance().cancelTask(mKey);
		}
		FeeManager.getInstance().cancelFee(mKey);
		ChapDownloadManager.getInstance().startNextWaitingTask();
	}

	public void cancel() {
		if (mChannel != null) {
			mChannel.cancel();
		}
	}

	/** Paid: the key's download starts; a chapter bought with its whole book also downloads the book. */
	public void onSuccess() {
		if (mType == 1) {
			EBK3DownloadManager.getInstance().saveTask(mKey);
			EBK3DownloadManager.getInstance().startTask(mKey, mDownloadURL);
		} else {
			ChapDownloadManager.getInstance().startTask(mKey, mDownloadURL);
		}
		if (isEBK3Download()) {
			EBK3DownloadManager.getInstance().startTask(mEBK3BookId, mEBK3BookPathName, 0, null, mEBK3Info);
		}
	}

	public int getType() {
		return mType;
	}

	public void setDownloadURL(String url) {
		mDownloadURL = url;
	}

	public void setEBK3DownloadInfo(int bookId, String info, String bookPathName) {
		mEBK3BookId = bookId;
		mEBK3Info = info;
		mEBK3BookPathName = bookPathName;
	}

	public String getEBK3DownloadURL() {
		return mEBK3Info;
	}

	public boolean isEBK3Download() {
		return mEBK3Info != null && mEBK3BookPathName != null;
	}

	public void clearEBK3DownloadInfo() {
		mEBK3Info = null;
		mEBK3BookPathName = null;
	}
}
