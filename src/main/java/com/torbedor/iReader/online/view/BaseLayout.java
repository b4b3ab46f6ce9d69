/*
 * Builds the online store screen as a vertical stack: a header bar, a web view body and a bottom
 * tab grid, each made by its own init method for the caller to add to this layout. The web
 * callbacks share state with the header: they set the title text, show or hide the back button,
 * swap an error view into the body, and post messages 1301 and 1302 to the caller's handler as a
 * page starts and loads. The static UserData.pendingCount picks the selected tab, and the tab
 * clicks, getHomeUrl and isFirstPageUrl all use the same five store URLs. initCenterLayout and
 * initTopLayout must run before any page loads, since the callbacks use the views they create.
 */
package com.torbedor.iReader.online.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vellelor.ui.skin.ShelfBackgroundLoader;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.util.ShelfImageLoader;
import com.vellelor.iReader.util.TextUtils2;
import com.torbedor.iReader.online.activity.BottomGridView;
import com.torbedor.iReader.app.URL;

/**
 * 用于绘制在线阅读上部标题区域，webView区域
 */
public class BaseLayout extends LinearLayout {

	/**
	 * Null until buildHeader runs from one of the initTopLayout overloads, which also sets its
	 * background and label.
	 */
	public Button myShelfButton;
	
	/**
	 * Passed as iconIds by initBottomLayout(); index i is tab i, which also matches pendingCount i
	 * and the URL loaded for that tab.
	 */
	public static final int[] ICONID_BOTTOMGRID_ENPRESS = new int[] { R.drawable.en_nav_btn_mine, R.drawable.en_nav_btn_original,
			R.drawable.en_nav_btn_community, R.drawable.en_nav_btn_mall, R.drawable.en_nav_btn_search };

	/**
	 * Passed as normalIds alongside the array above, so both must list the tabs in the same order
	 * and length.
	 */
	public static final int[] ICONID_BOTTOMGRID_PRESS = new int[] { R.drawable.nav_btn_mine, R.drawable.nav_btn_original,
			R.drawable.nav_btn_community, R.drawable.nav_btn_mall, R.drawable.nav_btn_search };

	private LinearLayout topLayout = null;

	private LinearLayout bottomLayout = null;

	private BottomGridView bottomGrid;

	RelativeLayout headerLayout;

	LinearLayout centerLayout;

	/**
	 * Null until initCenterLayout inflates the body, so loadWebView and the callbacks need that
	 * call first.
	 */
	CustomWebView webView = null;

	/**
	 * Set by onReceivedError; while true, titles show the error title and onPageFinished leaves
	 * the error view in place.
	 */
	public boolean errorPage;

	/**
	 * Latest progress value from the chrome client, stored before the web view is invalidated.
	 */
	public int mProgress;

	/**
	 * Recomputed by isFirstPageUrl at each page start; true hides the back button and makes
	 * onPageFinished clear history.
	 */
	boolean firstPage = true;
	
	/**
	 * Counts resources loaded since the last page start, reset to 0 in onPageStarted.
	 */
	int loadCount;
	
	Button backButton;

	TextView titleView;

	Handler handler;

	private ImageView[] gridImageViews;

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onLoadResource(WebView view, String url) {
			// After the first four resources, each further one posts 1302: calls one to four raise
			// the count from 0 to 4, and the fifth sees 4 > 3 and sends.
			if(loadCount>3){
				handler.sendEmptyMessage(1302);
			}else {
				loadCount++;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			
			if(!errorPage){
				
				titleView.setText(view.getTitle());
				// Drops children from the front until one is left, which removes an error view
				// that onReceivedError inserted at index 0.
				while(centerLayout.getChildCount() > 1) {
					centerLayout.removeViewAt(0);
				}
			}
			else {
				titleView.setText(view.getContext().getString(R.string.error_title));
			}
			if(firstPage){
				
				webView.clearBack();
			}
			handler.sendEmptyMessage(1302);
			// Restores the default cache mode after each load, whatever mode was set before it.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// 进入html页面
			loadCount = 0;

			// Called for its effect on firstPage; the returned value is ignored.
			isFirstPageUrl(url) ;
			
			handler.sendEmptyMessage(1301);
			titleView.setText(view.getContext().getString(R.string.loading_page_title));
			super.onPageStarted(view, url, favicon);
		}

		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,

				String failingUrl) {

			switch (errorCode) {
			// Error code -99 is ignored, so the page keeps its current view and errorPage is not
			// set.
			case -99:
				return;
			default:
				errorPage = true;
				// Clears any earlier error view first, so repeated errors leave only one error
				// view above the body's last child.
				while(centerLayout.getChildCount() > 1) {
					centerLayout.removeViewAt(0);
				}
				View v = View.inflate(view.getContext(), R.layout.webview_error_online, null);
				LayoutParams lp0 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				// Index 0 places the error view ahead of the remaining child in the body.
				centerLayout.addView(v, 0, lp0);
				Button refresh = (Button) v.findViewById(R.id.webview_refresh);
				refresh.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reLoadWebView();
					}
				});
			}
			return;
		};
	};
	
	
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			{
				mProgress = newProgress;

				if (null != webView) {
					webView.invalidate();

				}
				
				// Message 1302 is posted at every progress step from 50 upward, not just once.
				if (newProgress >= 50) {
					handler.sendEmptyMessage(1302);
				}
			}
			
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Null or empty titles leave the current text, but the back-button update below still
			// runs.
			if ((null != title) && (!title.equals(""))) {
				if(!errorPage){
				titleView.setText(title);
				}
				
				else {
					titleView.setText(view.getContext().getString(R.string.error_title));
				}
			}
			if (!firstPage) {
				// On a non-first page with no history, the button keeps whatever visibility it had
				// before.
				if (webView.canGoBack()) {
					backButton.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(backClickListener);
				}
				
			} else {
				backButton.setVisibility(View.INVISIBLE);
			}
			headerLayout.invalidate();
		}

	};

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Goes back only when history exists and the page is not a tab root; otherwise it
			// reloads the current page.
			if (webView.canGoBack() && !firstPage)
				webView.goBack();
			else {
				webView.reload();
			}
		}

	};

	/**
	 * Takes the full parent size and stacks children vertically; the handler receives the 1301 and
	 * 1302 messages from the web callbacks.
	 */
	public BaseLayout(Context context, Handler handler) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(android.widget.LinearLayout.VERTICAL);
		this.handler = handler;
	}

	public LinearLayout getCenterLayout() {
		return centerLayout;
	}

	public CustomWebView getCustomWebView() {
		return webView;
	}

	public boolean getFristPage() {
		return firstPage;
	}

	public TextView getTileView() {
		return titleView;
	}
	

	public LinearLayout initBottomLayout() {
		return initBottomLayout(R.drawable.bottom_bg, ICONID_BOTTOMGRID_ENPRESS, ICONID_BOTTOMGRID_PRESS);
	}

	/**
	 * Builds the grid once and returns the cached layout on later calls, ignoring new arguments;
	 * normalIds must be at least as long as iconIds. Weight 0 lets the body's weight of 1 take the
	 * remaining height.
	 */
	public LinearLayout initBottomLayout(int bgId, int[] iconIds, int[] normalIds) {
		if (null != bottomLayout) {
			return bottomLayout;
		}

		bottomLayout = new LinearLayout(getContext());
		bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		bottomLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		setLayoutBackground(bottomLayout, bgId);
		
		initBottomGrid(iconIds, normalIds);
		bottomLayout.addView(bottomGrid);
		return bottomLayout;
	}

	public LinearLayout initCenterLayout() {
		centerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.base_body, null);
		centerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		webView = (CustomWebView) centerLayout.findViewById(R.id.web_webview);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		return centerLayout;
	}
	
	
	

	/**
	 * Each call rebuilds the header, replacing the title, back and shelf button fields.
	 */
	public LinearLayout initTopLayout() {
		return initTopLayout(R.drawable.top_bg);
	}

	public LinearLayout initTopLayout(int bgId) {
		topLayout = new LinearLayout(getContext());
		topLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		topLayout.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		topLayout.setBackgroundResource(bgId);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		buildHeader(bgId);
		return topLayout;
	}
	
	/**
	 * Same header as the int overload but with vertical orientation; the background comes from
	 * buildHeader using top_bg.
	 */
	public LinearLayout initTopLayout(String headerUrl) {

		topLayout = new LinearLayout(getContext());

		topLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
		topLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		buildHeader(R.drawable.top_bg);

		return topLayout;
	}

	/**
	 * Loads only when hasUrl is true and the body exists, passing the address through
	 * AppState.encodeUrl.
	 */
	public void loadWebView(String url, boolean hasUrl) {
		if (hasUrl && null != webView) {
			webView.loadUrl(AppState.encodeUrl(url));
		}
	}

	public void reLoadWebView() {
		
		// Sends the broadcast before reloading, even when the web view has not been built.
		getContext().sendBroadcast(new Intent("com.vellelor.iReader.online.page_need_hide_error"));
		
		if (null != webView) {
			// With no history yet, a reload has no page to repeat, so the current tab's home URL
			// is loaded instead.
			if (webView.copyBackForwardList().getSize() == 0) {
				webView.loadUrl(getHomeUrl());
			} else {
				webView.reload();
			}
		}
	}

	public void requestWebView() {
		webView.loadUrl(getHomeUrl());
	}

	/**
	 * Maps pendingCount 0 to 4 onto the same five URLs used by the tab clicks; any other count
	 * leaves the URL empty.
	 */
	private static String getHomeUrl() {
		String url = "";
		switch (UserData.pendingCount) {
		case 0:
			url = URL.URL_BASE_PHP + "/store/u/p/book.php?key=4B4";
			break;
		case 1:
			url = URL.URL_BASE_PHP + "/store/u/p/book.php?key=1K1";
			break;
		case 2:
			url = URL.URL_BASE_PHP + "/store/u/p/book.php?key=1P1";
			break;
		case 3:
			url = URL.URL_BASE_PHP + "/store/u/p/user.php?key=1U1";
			break;
		case 4:
			url = URL.URL_BASE_PHP + "/store/u/p/search.php?key=1S1";
			break;
		default:
			break;
		}
		return url;
	}

	private void initBottomGrid(int[] iconId, int[] normalId) {

		bottomGrid = new BottomGridView(getContext());
		// One column per icon, so the five default icons make a single row of five tabs.
		bottomGrid.setNumColumns(iconId.length);
		gridImageViews = new ImageView[iconId.length];
		for (int i = 0; i < iconId.length; i++) {
			gridImageViews[i] = bottomGrid.createItem(iconId[i], normalId[i]);
			// The tab matching pendingCount starts pressed; for example, a count of 3 presses the
			// fourth item and leaves the others normal.
			if (UserData.pendingCount == i) {
				bottomGrid.setPressedState(gridImageViews[i], i);
			} else {
				bottomGrid.setNormalState(gridImageViews[i], i);
			}
		}
		bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Runtime.getRuntime().gc();// 回收其他不需要的内存
				switch (position) {
				case 0:
					// Each tab clears history, then records its index in pendingCount so
					// getHomeUrl and later grids pick the same tab before the URL loads.
					webView.clearBack();
					UserData.pendingCount = 0;
					webView.loadUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=4B4");

					break;
				case 1:
					webView.clearBack();
					UserData.pendingCount = 1;
					webView.loadUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=1K1");
					
					break;
				case 2:
					webView.clearBack();
					UserData.pendingCount = 2;
					webView.loadUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=1P1");
					break;
				case 3:
					webView.clearBack();
					UserData.pendingCount = 3;
					webView.loadUrl(URL.URL_BASE_PHP + "/store/u/p/user.php?key=1U1");
					break;
				case 4:
					webView.clearBack();
					UserData.pendingCount = 4;
					webView.loadUrl(URL.URL_BASE_PHP + "/store/u/p/search.php?key=1S1");
					break;
				default:
					break;
				}
			}
		});
	}

	private void buildHeader(int bgId) {
		// Removing old views first lets the header be rebuilt without stacking duplicate headers.
		topLayout.removeAllViews();
		setLayoutBackground(topLayout, bgId);
		headerLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.base_header, null);
		backButton = (Button) headerLayout.findViewById(R.id.base_header_buttonback);
		titleView = (TextView) headerLayout.findViewById(R.id.base_header_title);
		myShelfButton = (Button) headerLayout.findViewById(R.id.base_header_mybook);
		
		
		
		{
			Button btn = this.backButton;
			
			// A skin is used only when settings exist and the path differs from the default name;
			// otherwise the built-in button drawable is set.
			String skinPath = UserData.getInstance().systemSettings == null ? null : UserData.getInstance().systemSettings.backgroundPath;
			if (skinPath != null && !skinPath.equals(getResources().getString(R.string.shelf_background_default))) {
				ShelfBackgroundLoader bgLoader = new ShelfBackgroundLoader(getContext(), skinPath);
				StateListDrawable d = bgLoader.createDrawable(getResources().getXml(R.xml.shelf_header_left_button));
				
				// The skinned back button is sized to 68 by 48 dp, converted to pixels for this
				// screen.
				int width = TextUtils2.dpToPx(getContext(),68);
				int height = TextUtils2.dpToPx(getContext(),48);
				
				btn.setWidth(width);
				btn.setHeight(height);
				
				if (d != null && btn != null) {
					btn.setBackgroundDrawable(d);
				}
			} else {
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shelf_header_left_button));
			}
		
			
			{
				btn = this.myShelfButton;
				
				skinPath = UserData.getInstance().systemSettings == null ? null : UserData.getInstance().systemSettings.backgroundPath;
				if (skinPath != null && !skinPath.equals(getResources().getString(R.string.shelf_background_default))) {
					ShelfBackgroundLoader bgLoader = new ShelfBackgroundLoader(getContext(), skinPath);
					StateListDrawable d = bgLoader.createDrawable(getResources().getXml(R.xml.online_header_right_button));
					
					// The skinned shelf button is slightly wider, at 72 by 48 dp.
					int width = TextUtils2.dpToPx(getContext(),72);
					int height = TextUtils2.dpToPx(getContext(),48);
					
					btn.setWidth(width);
					btn.setHeight(height);
					
					if (d != null && btn != null) {
						btn.setBackgroundDrawable(d);
					}
				} else {
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.online_header_right_button));
				}
				
				this.myShelfButton.setText(R.string.menu_myBooks);
			}
		}
		topLayout.addView(headerLayout);

		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title calls do_top() only when the web view's helper object is set.
				if (webView.mTorbeDorJS != null) {
					webView.mTorbeDorJS.do_top();
				}
			}

		});
	}

	private boolean isFirstPageUrl(String url) {
		try {
			// Every '#' is stripped before comparing, so a root URL with a trailing fragment
			// marker still counts as a tab root.
			String s = url.replaceAll("#", "");
			if(s.equals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=4B4"))) {
				firstPage = true;
			} else if(s.equals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/user.php?key=1U1"))) {
				firstPage = true;
			} else if(s.equals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=1P1"))) {
				firstPage = true;
			} else if(s.equals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/search.php?key=1S1"))) {
				firstPage = true;
			} else if(s.equals(AppState.encodeUrl(URL.URL_BASE_PHP + "/store/u/p/book.php?key=1K1"))) {
				firstPage = true;
			} else {
				firstPage = false;
			}
			// 处理登录页面相关的事件
			if (s.indexOf("login.php") >= 0 || s.toLowerCase().indexOf("gobackbookshelf") >= 0) {
				firstPage = true;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// Any exception, such as a null URL, marks the page as not first.
			firstPage = false;
		}
		return firstPage;
	}

	private void setLayoutBackground(LinearLayout layout, int srcType) {
		UserData userData = UserData.getInstance();
		// Without system settings, the plain resource is used. A null path with settings present
		// goes to ShelfImageLoader instead.
		if (null == userData.systemSettings) {
			layout.setBackgroundResource(srcType);
			return;
		}
		String skinPath = userData.systemSettings.backgroundPath;
		if (skinPath != null && skinPath.equals(getResources().getString(R.string.shelf_background_default))) {
			layout.setBackgroundResource(srcType);
		} else {
			Bitmap header = ShelfImageLoader.loadBitmap(getContext(), skinPath, srcType);
			layout.setBackgroundDrawable(new BitmapDrawable(header));
		}
	}

	/**
	 * Marks only the item at position as pressed; a position outside the array leaves every item
	 * normal.
	 */
	public void changeEnPressState(ImageView[] grids, int position) {
		for (int i = 0; i < grids.length; i++) {
			if (i == position) {
				bottomGrid.setPressedState(grids[i], i);
			} else {
				bottomGrid.setNormalState(grids[i], i);
			}
		}
	}

	public void changeEnPressState(int pressItem) {
		// Does nothing until initBottomLayout has built the grid and its item views.
		if(gridImageViews == null || bottomGrid == null) {
			return;
		}
		for(int i=0;i<gridImageViews.length;i++) {
			if(i==pressItem) {
				bottomGrid.setPressedState(gridImageViews[i], i);
			}else {
				bottomGrid.setNormalState(gridImageViews[i], i);
			}
		}
	}
	
}
