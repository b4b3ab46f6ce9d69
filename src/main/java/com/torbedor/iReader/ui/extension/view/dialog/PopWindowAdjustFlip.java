/*
 * Builds the page-flip popup: a gallery filled with the names from the effect string array, with
 * left and right arrow drawables. A tap on an entry highlights it and reports its index to the
 * Listener_GalleryFlip given at construction, so the index serves as the flip type and follows the
 * array's order. setDefaultFlip preselects using that same index. Without a listener, taps change
 * nothing, and a press outside the window closes it.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupGallery;
import com.torbedor.iReader.ui.extension.view.dialog.item.AdapterGallery;

import java.util.Arrays;
import java.util.List;

/**
 * 阅读界面：翻页方式窗口
 * 
 */
public class PopWindowAdjustFlip extends PopWindowBase {
	private GroupGallery mGallery;
	private AdapterGallery mGalleryAdapter;
	private Listener_GalleryFlip mListener_GalleryFlip;
	private List<String> mFlipNameArray;
	
	public PopWindowAdjustFlip(View contentView, Listener_GalleryFlip mCoustomView) {
		super(contentView);
		mListener_GalleryFlip = mCoustomView;
		onCreate(contentView);
	}
	
	public PopWindowAdjustFlip(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		onCreate(contentView);
	}
	
	public PopWindowAdjustFlip(View contentView, int width, int height) {
		super(contentView, width, height);
		onCreate(contentView);
	}
	
	@Override
	public void setTheme() {
	
	}
	
	@Override
	public void dismissWindow(View v, MotionEvent event) {
		// Reacts only to the initial press and judges it by its vertical position alone.
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOut((int) event.getY())) {
				dismiss();
			}
			
		}
	}
	
	@Override
	public void onCreate(View contentView) {
		int mMinValue, mCurValue, mMaxValue;
		
		switch (Device.getScreenType()) {
		case PHONE:
			mMinValue = (Util.inToPixel(APP.getAppContext(), 0.08f));
			mMaxValue = (Util.inToPixel(APP.getAppContext(), 0.21f));
			mCurValue = (mMaxValue - mMinValue) / 10;
			break;
		case PAD:
			mMinValue = (Util.inToPixel(APP.getAppContext(), 0.15f));
			mMaxValue = (Util.inToPixel(APP.getAppContext(), 0.3f));
			mCurValue = (mMaxValue - mMinValue) / 10;
			break;
		default:
			mMinValue = (Util.inToPixel(APP.getAppContext(), 0.08f));
			mMaxValue = (Util.inToPixel(APP.getAppContext(), 0.21f));
			mCurValue = (mMaxValue - mMinValue) / 10;
			break;
		}
		
		String[] arrayFlips = APP.getAppContext().getResources().getStringArray(R.array.effect);
		mFlipNameArray = Arrays.asList(arrayFlips);
		mGallery = (GroupGallery) contentView.findViewById(R.id.flip_local_down_Id);
		mGallery.setTitle(R.string.dialog_menu_read_auto);
		mGalleryAdapter = new AdapterGallery(contentView.getContext(), mFlipNameArray, 0, R.drawable.page_button_left, R.drawable.page_button_right, "");
		mGallery.setAdapter(mGalleryAdapter);
		initGalleryListener(mGalleryAdapter);
		mGallery.setSpaceWid(0);
	}
	
	/**
	 * 设置翻页方式监听器
	 * 
	 * @param adapter
	 */
	private void initGalleryListener(final AdapterGallery adapter) {
		mGallery.setOnItemListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves only when a listener will apply the choice, so the gallery
				// does not show a type that was never passed on.
				if (mListener_GalleryFlip != null) {
					adapter.setSelect(position);
					mListener_GalleryFlip.doFlip(position);
				}
			}
		}, new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves long presses unconsumed and does nothing else.
				return false;
			}
		});
		
	}

	/**
	 * 设置默认翻页方式
	 * 
	 * @param flipType
	 */
	public void setDefaultFlip(int flipType) {
		// Both calls are needed: the adapter marks the entry and the gallery scrolls to it;
		// flipType is the same index that doFlip reports.
		mGalleryAdapter.setSelect(flipType);
		mGallery.setSelection(flipType);
	}

	public void onClick(View v) {
	}

	/**
	 * Implemented by the reader screen; doFlip receives the tapped gallery index.
	 */
	public interface Listener_GalleryFlip {
		public void doFlip(int flipType);

		public void doCoustom();
	}
	
}
