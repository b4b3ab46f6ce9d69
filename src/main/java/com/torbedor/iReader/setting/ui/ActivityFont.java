/*
 * Lists downloadable fonts and lets the user download, pause or apply each one. The list comes
 * from FileDownloadManager type 1, and each row's button text follows the item's status. Download
 * events arrive as handler messages: 126 refreshes a row's progress, 127 also registers the
 * finished font with FontMgr, 130 applies a font through ConfigChanger, and 132 asks for a fresh
 * list.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.online.FILE_DOWNLOAD_DB_ITEM;
import com.torbedor.iReader.online.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Font.FontException;
import com.torbedor.iReader.read.Font.TTCFont;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public class ActivityFont extends AbsActivitySetting {

	private LayoutInflater mInflater;

	private ConfigChanger mChanger;

	private Button mLeftButton;

	private CompoundButton mRightButton;

	private TextView mTextView;

	private ListView mListView;

	/** 字体列表 */
	private ArrayList<FILE_DOWNLOAD_DB_ITEM> mItems;

	/**
	 * Row cache stored as the row view's tag; postion indexes mItems and item is the row's data.
	 */
	class FontHolder {

		/** 当前位置 */
		int postion;
		/** 按钮 */
		CompoundButton mButton;
		/** 图片 */
		ImageView mImageView;
		/** 流量 */
		TextView mTextView;
		/** 文件大小 */
		TextView mTextSizeView;
		/** 字体数据 */
		FILE_DOWNLOAD_DB_ITEM item;
	}

	class FontBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems == null ? null : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FILE_DOWNLOAD_DB_ITEM item = mItems.get(position);
			FontHolder holder;
			// A new row is inflated and its child views are looked up once; a recycled row reuses
			// the holder from its tag, which is set at the end of this method.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.read_list_font_item,
						null);
				holder = new FontHolder();
				holder.mButton = (CompoundButton) convertView
						.findViewById(R.id.font_download_state);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.font_zoom_img);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.font_downSize);
				holder.mTextSizeView = (TextView) convertView
						.findViewById(R.id.font_fileSize);
			} else {
				holder = (FontHolder) convertView.getTag();
			}
			holder.mTextSizeView.setText(item.sizeString);
			if (item != null) {
				String path = FileDownloadManager.getImagePathName(item);
				Bitmap bitmap = BitmapMgr.getInstance()
						.getBitmap(path, null);
				if (bitmap == null) {
					bitmap = BitmapMgr.getInstance().getBitmap(
							R.drawable.font_default,
							null);
				}
				holder.mImageView.setImageBitmap(bitmap);
				holder.item = item;
			}
			holder.postion = position;
			// The listener is replaced on every bind, so a recycled row acts on its current item.
			holder.mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDownButton(item);
				}
			});
			holder.mButton.setFocusable(false);
			changeFontDownStatus(holder);
			convertView.setTag(holder);
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft__read_font__list);
		mInflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// updateState re-reads entries from mItems by row position to pick up status and progress.
		mItems = FileDownloadManager.getInstance().getDownloadList(1);
		mChanger = new ConfigChanger();
		mListView = (ListView) findViewById(R.id.default_list_id);
		mBaseAdapter = new FontBaseAdapter();
		mListView.setAdapter(mBaseAdapter);
		mTextView = (TextView) findViewById(R.id.public_top_text_Id);
		mTextView.setText(R.string.font_down_manager);
		mLeftButton = (Button) findViewById(R.id.public_top_btn_l);
		mRightButton = (CompoundButton) findViewById(R.id.font_down_more);
		mRightButton.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		// In every case msg.obj is the font file path; 127 registers the finished font before
		// refreshing its row.
		case 127:
			final String filePathName = (String) msg.obj;
			onFinishedDownFont(filePathName);
			updateState(filePathName);
			break;
		case 126:
			final String updatePathName = (String) msg.obj;
			updateState(updatePathName);
			break;
		case 130:
			final String fontPathName = (String) msg.obj;
			doFontChange(fontPathName);
			break;
		case 132:
			onMore();
			break;
		}
	}

	public void updateState(String updatePathName) {
		if (updatePathName == null||updatePathName.equals("")){
			return;
		}
		// Only rows on screen are scanned, so an off-screen item is refreshed when getView binds
		// it again.
		final int size = mListView.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = mListView.getChildAt(i);
			FontHolder holder = (FontHolder) view.getTag();
			// Rows are matched on file path, ignoring case; the first match is refreshed and the
			// scan stops.
			if (updatePathName.equalsIgnoreCase(holder.item.filePathName)) {
				if (holder.mTextView.getVisibility() != View.VISIBLE) {
					holder.mTextView.setVisibility(View.VISIBLE);
				}
				holder.item = mItems.get(holder.postion);
				changeFontDownStatus(holder);
				holder.mTextView.setText(holder.item.progressInfo);
				holder.mButton.invalidate();
				holder.mTextSizeView.invalidate();
				return;
			}
		}
	}

	/**
	 * Reads the font name from the file at the path given as minetype and maps that name to the
	 * path in FontMgr unless the name is already there; returns "" if the file can't be read as a
	 * font.
	 */
	protected String onFinishedDownFont(String minetype) {
		String fontName = "";
		TTCFont font = new TTCFont();
		try {
			fontName = font.getFontName(minetype);
			if (!FontMgr.getInstance().containsKey(fontName)) {
				FontMgr.getInstance().put(fontName, minetype);
			}
		} catch (FontException e) {
			fontName = "";
			e.printStackTrace();
		}
		return fontName;
	}

	private void onClickDownButton(FILE_DOWNLOAD_DB_ITEM item) {
		// A nonzero result from toastSpace is a string id to show, and it blocks the action.
		int stringID = toastSpace();
		if (stringID != 0) {
			APP.showToast(stringID);
		} else {
			Message msg;
			switch (item.status) {
			// Status 4 is a finished download, so the button applies the font through message 130;
			// any other status toggles the download task when a network is present, since
			// getNetType -1 means none.
			case 4: {
				msg = new Message();
				msg.what = 130;
				msg.obj = item.filePathName;
				mHandler.sendMessage(msg);
				break;
			}
			default:
				if (Device.getNetType() == -1) {
					APP.showToast(R.string.internet_error);
				} else {
					FileDownloadManager.getInstance().changeTaskStatus(item.filePathName);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.public_top_btn_l == id) {
			finish();
		} else if (R.id.font_down_more == id) {
			// Dropping a pending 132 first means rapid taps queue only one list request.
			mHandler.removeMessages(132);
			mHandler.sendEmptyMessage(132);

		}
	}

	private void onMore() {
		if (Device.getNetType() == -1) {
			APP.showToast(R.string.internet_error);
		} else {
			int stringID = toastSpace();
			if (stringID != 0) {
				APP.showToast(stringID);
			} else {
				// Message 3, sent 200 ms later, carries the loading text.
				load(getResources().getString(R.string.dealing_tip));
				FileDownloadManager.getInstance().startUpdateList(1);
			}
		}
	}

	private void load(String dialog) {
		Message msg = new Message();
		msg.obj = dialog;
		msg.what = 3;
		mHandler.sendMessageDelayed(msg, 200);
	}

	private void doFontChange(String minetype) {
		String fontName = "";
		TTCFont curFont = new TTCFont();
		try {
			fontName = curFont.getFontName(minetype);
		} catch (FontException e) {
			e.printStackTrace();
		}
		LOG.I("doFontChange", "doFontChange:" + minetype + " fontName:"
				+ fontName + " getTypeface:"
				+ FontMgr.getInstance().getTypeface(fontName));
		// A name FontMgr has no typeface for shows an error toast; otherwise the font becomes the
		// reading font and the list is invalidated so the 已应用 label moves to it.
		if (FontMgr.getInstance().getTypeface(fontName) == null) {
			APP.showToast(getResources().getString(R.string.error_font_file));
		} else if (!fontName.equals("")) {
			mChanger.fontFamilyTo(fontName);
			mBaseAdapter.notifyDataSetInvalidated();
		}
	}

	private void changeFontDownStatus(FontHolder holder) {
		// Statuses 0 and 2 show the download label and 1 and 3 the pause label, both with
		// progress; 4 shows applied or apply depending on whether showName equals the current
		// reading font family, and hides progress.
		switch (holder.item.status) {
		case 0:
		case 2:
			holder.mButton.setText("下载");
			holder.mTextView.setText(holder.item.progressInfo);
			holder.mTextView.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 3:
			holder.mButton.setText("暂停");
			holder.mTextView.setText(holder.item.progressInfo);
			holder.mTextView.setVisibility(View.VISIBLE);
			break;
		case 4:
			String fontName = ConfigMgr.getInstance().getReadConfig().mFontFamily;
			if (fontName != null && fontName.equals(holder.item.showName)) {
				holder.mButton.setText("已应用");
			} else {
				holder.mButton.setText("应用");
			}

			holder.mTextView.setVisibility(View.GONE);
			break;
		}
	}

	
	@Override
	public void onCancel(Object tag) {
		
	}

	@Override
	protected void updateListFinish() {
		APP.showToast(R.string.font_list_over);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
