/*
 * Builds a VIP renewal dialog from a layout and fills in its tip text. The buy button goes to a
 * submit callback, and every close path goes to a dismiss callback. Callers set the listeners and
 * optional tips, then call showWindow. The activity is held weakly, so no dialog is built if it is
 * gone.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.lang.ref.WeakReference;

public class WindowVipContinueBuy {
	public Button btn_vip_buy;
	public ZYDialog dialog;
	public onSubmitListener submitListener;
	public OnDismissListener dismissListener;
	public WeakReference<Activity> activityRef;
	public SpannableStringBuilder vipBuyTips;
	
	public void showWindow(Activity activity){
		if(activity==null) return;
		// Held weakly so this object does not keep the activity alive; showDialog returns without
		// building anything if the activity has been collected.
		activityRef = new WeakReference<Activity>(activity);
		showDialog();
	}
	
	private void showDialog() {
		Activity activity = activityRef.get();
		if(activity==null) return;
		View root = View.inflate(activity, R.layout.window_vip_continue_buy,
				null);
		bindViews(root);

		dialog = ZYDialog.newDialog(activity).setTheme(R.style.DialogYesDimEnabled)
				.setRootView(root)
				.setSupportDiffScreen(true)
				.setCanceledOnTouchOutside(true)
				.setCancelable(true)
                .create();
		
		dialog.show();
		// Attached after show; it forwards the dialog's dismissal to dismissListener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	private void bindViews(View root) {
		TextView tv_vip_buy_tips = (TextView) root
				.findViewById(R.id.tv_vip_buy_tips);
		ImageView iv_close = (ImageView) root.findViewById(R.id.iv_close);
		RelativeLayout rl_vip_free_read = (RelativeLayout) root
				.findViewById(R.id.rl_vip_free_read);
		Button btn_vip_buy = (Button) root.findViewById(R.id.btn_vip_buy);
		// vipBuyTips is read only here, so setVipBuyTips must be called before showWindow to take
		// effect; otherwise the layout's own text stays.
		if(vipBuyTips!=null){
			tv_vip_buy_tips.setText(vipBuyTips);
		}
		// The submit callback runs before the dialog is closed.
		btn_vip_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (submitListener != null) {
					submitListener.onSubmit();
				}
				dismiss();
			}
		});
		rl_vip_free_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * When a dialog exists, the listener set in showDialog passes the close on to dismissListener;
	 * when none exists, dismissListener is called directly, so callers hear of the close either
	 * way. The field is cleared so isShowing reports false afterwards.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();

		} else if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		dialog = null;
	}

	/**
	 * Same submit-then-dismiss behaviour as the buy button, exposed for views outside this
	 * dialog's layout.
	 */
	public View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (submitListener != null) {
				submitListener.onSubmit();
			}
			dismiss();
		}
	};

	public View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	public interface onSubmitListener {
		void onSubmit();
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public void setOnSubmitListener(onSubmitListener listener) {
		submitListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}
	
	
	/**
	 * Inserts endDate into the fixed message and bolds the first occurrence of the free-reading
	 * phrase. The phrase is 7 characters, so a match at index i spans i to i+7.
	 */
	public void setVipBuyTips(String endDate){
		    // vip过期前免费
			String format = "你的会员将在%1$s到期，到期前可免费读本书；若单独购买本书，您需要使用阅饼进行支付购买后，可以永久阅读。";
			String endTips = String.format(format, endDate);
			
			String MATCH_TIPS = "可免费读本书；";
			int indexOf = endTips.indexOf(MATCH_TIPS);
			vipBuyTips= new SpannableStringBuilder(endTips);
			// indexOf returns -1 when the phrase is absent, and then the text is kept without
			// bold.
			if(indexOf>=0){
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); 
				vipBuyTips.setSpan(boldSpan, indexOf, indexOf+MATCH_TIPS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
	}
}
