/*
 * A list footer that switches between hidden, loading, end-of-list and tip states and reports the
 * current state to a listener when tapped. setState and setStateWithText update the stored state
 * and the progress and tip views, using the given text or a default string resource per state.
 * dispatchDraw can skip drawing its children while the footer sits below the parent's visible
 * height.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class FooterView extends LinearLayout {

	public OnFooterClickListener listener;

	public View rootView;

	public TextView tipsView;

	public ImageView loadProgress;

	/**
	 * Holds the last value passed to setStateWithText, including values that match no constant. A
	 * tap reports this value.
	 */
	public int state = STATE_GONE;

	/**
	 * When true, dispatchDraw leaves out the children while the footer lies below the parent.
	 */
	public boolean hideWhenOffscreen = true;

	public static final int STATE_GONE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_THE_END = 2;
	public static final int STATE_TIP = 3;

	public FooterView(Context context) {
		super(context);
		// Views must be inflated before bindClick, which attaches the click listener to rootView.
		initViews();
		bindClick();
	}

	public static OnFooterClickListener getListenerHost(FooterView footerView) {
		return footerView.listener;
	}

	private void bindClick() {
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap is ignored while no listener is set.
				if (getListenerHost(FooterView.this) != null) {
					getListenerHost(FooterView.this).onFooterClick(
							getState());
				}
			}
		});
	}

	private void initViews() {
		// Inflating with this view as root attaches the layout to it and returns this view, so
		// rootView is the footer itself.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view, this);
		loadProgress = rootView.findViewById(R.id.load_progress);
		tipsView = rootView.findViewById(R.id.tips);
	}

	public int getState() {
		return state;
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		
		 
		 // When enabled, children are drawn only while this view's bottom lies within the parent's
		 // height. The footer's own background still draws either way.
		 if (hideWhenOffscreen && getParent() != null) {
		   ViewGroup parent = (ViewGroup)getParent();
		   if (getBottom() > parent.getHeight()) {  // the footer is below the viewableArea of the listview, which is cut off by the decor
		        return;
		    }
		 }
		 super.dispatchDraw(canvas);
		}

	/**
	 * 设置状态
	 *
	 * @param state
	 */
	public void setState(final int state) {
		setStateWithText(state, null);
	}

	public void setStateWithText(final int state, @Nullable String text) {
		// The state is stored even when the views are not ready, so getState still reflects the
		// latest call.
		this.state = state;
		if (rootView == null) {
			return;
		}
		// Made visible first so that every state except STATE_GONE shows the footer. An unknown
		// state shows it with the views unchanged.
		rootView.setVisibility(View.VISIBLE);
		switch (state) {
			case STATE_GONE:
				rootView.setVisibility(View.GONE);
				break;
			case STATE_LOADING:
				loadProgress.setVisibility(View.VISIBLE);
				if (loadProgress != null) {
					// Expects the progress view's background to be an AnimationDrawable. Any other
					// background fails this cast.
					AnimationDrawable ad = (AnimationDrawable) loadProgress
							.getBackground();
					ad.start();
				}
				loadProgress.setVisibility(View.VISIBLE);
				// A null or empty text falls back to the state's default string. The same applies
				// in the two cases below.
				if (TextUtils.isEmpty(text)) {
					tipsView.setText(APP
							.getString(R.string.message_loading_process));
				} else {
					tipsView.setText(text);
				}
				break;
			case STATE_THE_END:
				loadProgress.setVisibility(View.GONE);
				if (TextUtils.isEmpty(text)) {
					tipsView.setText(APP
							.getString(R.string.message_loading_not_message));
				} else {
					tipsView.setText(text);
				}
				break;
			case STATE_TIP:
				loadProgress.setVisibility(View.GONE);
				if (TextUtils.isEmpty(text)) {
					tipsView.setText(APP
							.getString(R.string.message_loading_click_tip));
				} else {
					tipsView.setText(text);
				}
				break;
		}
	}

	public void setOnFooterClickListener(
			final OnFooterClickListener onFooterClickListener) {
		this.listener = onFooterClickListener;
	}

	/**
	 * Footer点击事件接口<br>
	 */
	public interface OnFooterClickListener {
		/**
		 * Receives the footer's state at the time of the tap.
		 */
		public void onFooterClick(int state);
	}
}
