/*
 * Shows one message's web page inside the app and decides where the user goes next. onCreate adds
 * a CustomWebView to the webPage container, reads the Msg_Node passed under "BookShelf_MsgBox",
 * and applyMsg loads the fixed host plus the node's URL. The first link the page navigates to
 * loads in place; later links open ActivityOnline and close this screen. A load error replaces the
 * page with the error panel, and retry calls applyMsg again. The errorPage flag, cleared by
 * applyMsg and set by onReceivedError, decides whether the title bar shows the page title or the
 * network-error text.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.tools.LOG;

public class MsgView_Activity extends ActivityBase {

	private Msg_Node msgVo;
	private WebView webview;
	private TextView tvTitle;
	/**
	 * Stays true only until the first intercepted URL; after that, every link leaves this screen.
	 */
	private boolean isFirstLoad = true;
	RelativeLayout errorLayout;
	/**
	 * Set by onReceivedError for every error code, including -99, and cleared only by applyMsg;
	 * both title callbacks read it.
	 */
	protected boolean errorPage;
	
	/**
	 * 对网页正常或异常状态进行判断
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		// 当用户点击介面超链后，先不让 webview 去处理
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The first intercepted URL loads in this view. Later URLs go to ActivityOnline with
			// 3, and the activity finishes. Returning true in both cases means the web view never
			// loads the URL on its own.
			if (isFirstLoad) {
				isFirstLoad = false;
				view.loadUrl(url);
			} else {
				ActivityOnline.startURL(url, 3);
				finish();
			}
			return true;
		}

		// 当遇到网页错误或者网络异常时，显示错误页面
		// 除了 -99，其他的错误都处理
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The flag is set before the switch, so a -99 error keeps the page panel visible while
			// the title still switches to the error text.
			errorPage = true;
			switch (errorCode) {
			case -99:
				break;
			default:
				findViewById(R.id.webPage).setVisibility(View.GONE);
				findViewById(R.id.errorPage).setVisibility(View.VISIBLE);
				break;
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Each page start shows a cancellable progress dialog, and cancelling it stops the web
			// view loading.
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			String pageTitle = view.getTitle();
			// The dialog is hidden on every finish, whether or not the load failed.
			APP.hideProgressDialog();
			if (!errorPage) {
				// The user_center string is the fallback title when the page title is null or
				// empty.
				String title = view.getContext().getString(R.string.user_center);
				if (pageTitle != null && !"".equals(pageTitle))
					title = view.getTitle();
				tvTitle.setText(title);
			} else {
				tvTitle.setText(view.getContext().getString(R.string.online_internet_error));
			}
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		// 获取网站title标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Null or empty titles are ignored, so whatever title was set earlier stays.
			if (title != null && !title.equals("")) {
				if (!errorPage) {
					tvTitle.setText(title);
				} else {
					tvTitle.setText(view.getContext().getString(R.string.online_internet_error));
				}
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	private OnWebViewEventListener mViewEventListener = new OnWebViewEventListener() {
		public void onWebViewEvent(CustomWebView v, int what, Object extra) {
			switch (what) {
			case 1:
				String url = (String) extra;
				break;
			}
		}
	};

	/**
	 * 显示加载进度条
	 */
	private void showProgress() {
		LOG.I("dialog", "WebView show");

		APP.showProgressDialog(getResources().getString(R.string.dealing_tip),
				new APP.OnDialogEventListener() {
					@Override
					public void onCancel(Object tag) {
						webview.stopLoading();
					}
				}, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgboardview);
		tvTitle = (TextView) findViewById(R.id.public_top_text_Id);
		findViewById(R.id.public_top_btn_r).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The web view is built in code and added to the webPage container, so hiding that
		// container on error hides the page too.
		webview = new CustomWebView(this);
		((CustomWebView) webview).init(mViewEventListener);
		webview.setWebViewClient(mWebViewClient);
		webview.setWebChromeClient(mWebChromeClient);
		ViewGroup webviewPanel = (ViewGroup) findViewById(R.id.webPage);
		webviewPanel.addView(webview);

		findViewById(R.id.online_error_btn_retry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyMsg(msgVo);
			}
		});
		// This extra must be present, because applyMsg and goBack call the node's getters without
		// a null check.
		msgVo = (Msg_Node) getIntent()
				.getSerializableExtra("BookShelf_MsgBox");

		findViewById(R.id.public_top_btn_l).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Starts the first load only after all listeners are attached.
		applyMsg(msgVo);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected boolean showOptionMenu() {
		return false;
	}

	private void applyMsg(final Msg_Node msg) {
		// Resets the error state and swaps the panels back before loading, so a retry after an
		// error shows the page again.
		errorPage = false;
		findViewById(R.id.webPage).setVisibility(View.VISIBLE);
		findViewById(R.id.errorPage).setVisibility(View.GONE);

		// The load is queued on the inherited mHandler instead of running inline.
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl("http://api.reader.example/" + msg.getMsgURL());
			}
		});

	}

	private void goBack() {
		// backAction 1 to 5 maps to index 0 to 4 for both the navigation URL and the tab. For
		// example, backAction 2 opens URL_ONLINE_NAVI[1] on tab 1. Any other value just closes the
		// screen.
		if (msgVo.getBackAction() > 0
				&& msgVo.getBackAction() <= 5) {
			ActivityOnline.startURL(
					URL.URL_ONLINE_NAVI[msgVo.getBackAction() - 1],
					msgVo.getBackAction() - 1);
			finish();
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If messages with what 3 are pending, Back removes them and cancels the progress
			// dialog instead of leaving. The key is reported as handled either way.
			if (mHandler.hasMessages(3)) {
				mHandler.removeMessages(3);
				cancelProgressDialog();
			} else {
				goBack();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
