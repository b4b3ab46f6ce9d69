/*
 * Builds the font popup: a size control with small and big icons, and a gallery of font names
 * taken from FontMgr. The size control reports settled values through delayDo, which resizes text
 * via the ConfigChanger. The gallery reports taps and long presses to Listener_GalleryFont as a
 * font name, except on the last position, which closes the popup and calls doCoustom. Range and
 * step of the size control depend on screen type, setDefaultFont preselects by name, and a press
 * outside closes the window.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonImage;
import com.torbedor.iReader.ui.extension.view.GroupGallery;
import com.torbedor.iReader.ui.extension.view.dialog.item.AdapterGallery;
import com.torbedor.iReader.ui.extension.view.listener.Listener_AdjustProgress;

import java.util.List;

/**
 * 阅读界面：字体窗口
 * 
 */
public class PopWindowAdjustFont extends PopWindowBase implements Listener_AdjustProgress {
	private ConfigChanger mConfigChanger;
	private Listener_GalleryFont mListener_GalleryFont;
	private GroupGallery mGallery;
	private GroupButtonImage mFontSizeButton;
	private AdapterGallery mGalleryAdapter;
	private List<String> mFontNameArray;
	
	public PopWindowAdjustFont(View contentView, ConfigChanger configChanger, Listener_GalleryFont listener_GalleryFont) {
		super(contentView);
		mConfigChanger = configChanger;
		mListener_GalleryFont = listener_GalleryFont;
		onCreate(contentView);
	}
	
	public PopWindowAdjustFont(View contentView, int width, int height) {
		super(contentView, width, height);
		mConfigChanger = new ConfigChanger();
		onCreate(contentView);
	}
	
	public PopWindowAdjustFont(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		mConfigChanger = new ConfigChanger();
		onCreate(contentView);
	}
	
	@Override
	public void setTheme() {

	}
	
	@Override
	public void dismissWindow(View v, MotionEvent event) {
		if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOut((int) event.getY())) {
				dismiss();
			}
			
		}
	}
	
	@Override
	public void onCreate(View contentView) {
		int mMinValue, mMaxValue, mCurValue;
		
		// Sizes are inches turned into pixels: phones and unknown screen types use 0.08 to 0.21 in
		// and pads use 0.15 to 0.3 in. The third value is a tenth of the span, so a range of 20 to
		// 60 px gives (60 - 20) / 10 = 4.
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
		
		mFontSizeButton = (GroupButtonImage) contentView.findViewById(R.id.font_size_id);
		mFontNameArray = FontMgr.getInstance().getFontNames();
		mFontSizeButton.setListener_AdjustProgress(this);
		mFontSizeButton.setTitleId(R.string.setting_read_font_size);
		// The current value is read from the render config's font size, so the control opens at
		// the size in use.
		setFontSizeValue(mMaxValue, mMinValue, mCurValue, mConfigChanger.getRenderConfig().getFontSize());
		mFontSizeButton.showImage(new int[] { R.drawable.menu_btn_font_small, R.drawable.menu_btn_font_big });
		mFontSizeButton.setOnClickListener(this);
		mGallery = (GroupGallery) contentView.findViewById(R.id.font_local_down_Id);
		mGallery.setTitle(R.string.read_font_select);
		// Besides the names, initial selection 0 and the arrow drawables, the adapter is given a
		// trailing label string.
		mGalleryAdapter = new AdapterGallery(contentView.getContext(), mFontNameArray, 0, R.drawable.page_button_left, R.drawable.page_button_right,
				"\u66f4\u591a\u4e0b\u8f7d");
		mGallery.setAdapter(mGalleryAdapter);
		initGalleryListener(mGalleryAdapter);
		mFontSizeButton.setTitleTextColor(Theme.getThemeColor(R.color.menu__color__content));
		mFontSizeButton.setCurrTextColor(Theme.getThemeColor(R.color.menu__color__content));
		mGallery.setSpaceWid(0);
	}
	
	/**
	 * 设置图/本地字体监听器
	 * 
	 * @param adapter
	 */
	private void initGalleryListener(final AdapterGallery adapter) {
		mGallery.setOnItemListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener_GalleryFont != null) {
					// The last adapter position is not treated as a font: the popup closes first,
					// then doCoustom runs, and the highlighted font stays as it was.
					if (position == adapter.getCount() - 1) {
						dismiss();
						mListener_GalleryFont.doCoustom();
					} else {
						adapter.setSelect(position);
						// The item is the name string, the same value doFont receives and
						// setDefaultFont matches against.
						String curName = (String) adapter.getItem(position);
						mListener_GalleryFont.doFont(curName);
					}
				}
			}
		}, new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press behaves exactly like a tap, and returning false leaves the event
				// unconsumed.
				if (mListener_GalleryFont != null) {
					if (position == adapter.getCount() - 1) {
						dismiss();
						mListener_GalleryFont.doCoustom();
					} else {
						adapter.setSelect(position);
						String curName = (String) adapter.getItem(position);
						mListener_GalleryFont.doFont(curName);
					}
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 设置默认字体
	 * 
	 * @param typeface
	 */
	public void setDefaultFont(String typeface) {
		// Linear scan where the first equal name wins; a null or unknown name leaves the current
		// selection untouched.
		for (int i = 0; i < mFontNameArray.size(); i++) {
			if (typeface != null && typeface.equals(mFontNameArray.get(i))) {
				mGalleryAdapter.setSelect(i);
				mGallery.setSelection(i);
				break;
			}
		}
		
	}
	
	/**
	 * 设置最大/小字大小
	 * 
	 * @param max
	 * @param min
	 * @param mutil
	 * @param curr
	 */
	public void setFontSizeValue(int max, int min, int mutil, int curr) {
		// Argument order is max, min, step, current, matching the call in onCreate.
		mFontSizeButton.setValue(max, min, mutil, curr);
	}
	
	@Override
	public void delayDo(int currValue, View currView) {
		// Only the font-size control triggers a resize; any other view reporting here is ignored.
		if (currView == mFontSizeButton)
			mConfigChanger.sizeTo(currValue);
	}
	
	@Override
	public void invalidate(Object invalidateValue) {
		// Intermediate values are only logged; the size is applied once delayDo fires.
		LOG.E("LOG", "currValue:" + invalidateValue);

	}
	
	public void onClick(View v) {
	}

	
	public interface Listener_GalleryFont {
		public void doFont(String typeface);
		
		public void doCoustom();
	}

}
