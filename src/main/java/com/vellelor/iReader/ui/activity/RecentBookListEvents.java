package com.vellelor.iReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.config.NetworkConfig;
import com.torbedor.iReader.online.loader.BookListLoader;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.ui.dialog.SystemConfirmD;
import com.vellelor.iReaderFree.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/* RecentBookListA 的消息、广播、界面事件与后台任务 */

/** 书架的消息：83 打开书（obj 为书号），208 重画封面，书库载完，留言发出 */
class ShelfHandler extends Handler {
	static final int FEEDBACK_SENT = 84;
	private final RecentBookListA a;

	ShelfHandler(final RecentBookListA a) {
		super(Looper.getMainLooper());
		this.a = a;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 83:
			RecentBookListA.openBook(a, (Long) msg.obj);
			break;
		case 208:
			if (a.defaultCover == null) {
				a.defaultCover = a.getResources().getDrawable(a.userData.defaultIconRes);
			}
			RecentBookListA.refreshCovers(a);
			break;
		case BookListLoader.LOADED:
			if (a.progressDialog != null) {
				a.progressDialog.dismiss();
			}
			RecentBookListA.refreshCursors(a);
			break;
		case FEEDBACK_SENT:
			a.showInfoToast();
			break;
		}
	}
}

/** 书城下载的进度与结果：刷新未下完的书，下完的记为新书 */
class DownloadReceiver extends BroadcastReceiver {
	private final RecentBookListA a;

	DownloadReceiver(final RecentBookListA a) {
		this.a = a;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.vellelor.iReader.downloadcomplete".equals(intent.getAction())) {
			UserData.newBooks.add(UserData.booksDir + intent.getStringExtra("Message"));
		}
		a.bookList.clear();
		a.bookList.addAll(a.obk.getBooks());
		RecentBookListA.refreshCursors(a);
	}
}

/** 连上网时，本机还没得到服务器的认可就再去问 */
class NetworkReceiver extends BroadcastReceiver {
	private final RecentBookListA a;

	NetworkReceiver(final RecentBookListA a) {
		this.a = a;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (NetworkConfig.isConnected(context) && !a.userData.isVerified()) {
			a.checkOnlineAuthentication();
		}
	}
}

/** 书架主题换了：重读设置，换上新的书架图 */
class ThemeUpdateReceiver extends BroadcastReceiver {
	private final RecentBookListA a;

	ThemeUpdateReceiver(final RecentBookListA a) {
		this.a = a;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		a.userData.systemSettings.load(a.userData, context);
		RecentBookListA.reloadShelfTheme(a);
	}
}

/** 书架或连载更新有变：重查书架 */
class ShelfUpdateReceiver extends BroadcastReceiver {
	private final RecentBookListA a;

	ShelfUpdateReceiver(final RecentBookListA a) {
		this.a = a;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		RecentBookListA.refreshCursors(a);
	}
}

/** 问服务器认不认可本机（URL_BASE_PHP/online/auth，带设备参数）；答 1 才算认可 */
class AuthenticationThread extends Thread {
	private final RecentBookListA a;

	AuthenticationThread(final RecentBookListA a) {
		this.a = a;
	}

	@Override
	public void run() {
		final Request req = new Request.Builder().url(URL.URL_BASE_PHP + "/online/auth?" + AppState.getBaseParams()).build();
		try (Response resp = new OkHttpClient().newCall(req).execute()) {
			a.userData.verified = resp.isSuccessful() && "1".equals(resp.body().string().trim());
		} catch (final Exception e) {
			a.userData.verified = false;
		}
	}
}

/** 在后台把留言发到 URL_LOG_BASE/online/feedback，发出后告诉书架 */
class BackgroundTask implements Runnable {
	private final RecentBookListA a;
	private final String text;

	BackgroundTask(final RecentBookListA a, final String text) {
		this.a = a;
		this.text = RecentBookListA.toText(text);
	}

	public void run() {
		final Request req = new Request.Builder().url(URL.URL_LOG_BASE + "/online/feedback")
				.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text)).build();
		try (Response resp = new OkHttpClient().newCall(req).execute()) {
			if (resp.isSuccessful()) {
				a.uiHandler.sendEmptyMessage(ShelfHandler.FEEDBACK_SENT);
			}
		} catch (final Exception e) {
			// 没有网络时不发
		}
	}
}

/** 书架清空后（画廊中）重查 */
class ClearedShelfRunnable implements Runnable {
	private final RecentBookListA a;

	ClearedShelfRunnable(final RecentBookListA a) {
		this.a = a;
	}

	public void run() {
		RecentBookListA.refreshCursors(a);
	}
}

/** 删去最后一本书后（画廊中）显示空书架的字 */
class DeletedBookRunnable implements Runnable {
	private final RecentBookListA a;

	DeletedBookRunnable(final RecentBookListA a) {
		this.a = a;
	}

	public void run() {
		a.emptyText.setVisibility(View.VISIBLE);
	}
}

class BackClickListener implements View.OnClickListener {
	private final RecentBookListA a;

	BackClickListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onClick(final View v) {
		SystemConfirmD.buildQuitSystemDialog(a).show();
	}
}

/** 书架顶上的书城按钮 */
class GalleryButtonClickListener implements View.OnClickListener {
	private final RecentBookListA a;

	GalleryButtonClickListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onClick(final View v) {
		a.openOnlineLibrary();
	}
}

/** 记下滚动状态（isIdle 用）与顶上一排；停下时重画要重画的封面 */
class ShelfScrollListener implements AbsListView.OnScrollListener {
	private final RecentBookListA a;

	ShelfScrollListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		a.viewState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			RecentBookListA.scheduleCoverRefresh(a);
		}
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		a.selection = firstVisibleItem;
	}
}

class ShelfTouchListener implements View.OnTouchListener {
	private final RecentBookListA a;

	ShelfTouchListener(final RecentBookListA a) {
		this.a = a;
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		a.lastTime = event.getEventTime();
		return false;
	}
}

class ShelfItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final RecentBookListA a;

	ShelfItemSelectedListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		a.selection = position;
	}

	public void onNothingSelected(final AdapterView<?> parent) {
		a.selection = parent.getFirstVisiblePosition();
	}
}

/**
 * 点一本书：读出它；书架上先把它的封面放到动画层原处，再翻开（画廊中直接打开）。
 */
class BookItemClickListener implements AdapterView.OnItemClickListener {
	private final RecentBookListA a;

	BookItemClickListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final BookInfo book = new BookInfo();
		if (!a.isIdle() || !a.userData.bookDatabase.load(id, book)) {
			return;
		}
		a.selectedBookId = id;
		a.currentBook = book;
		UserData.newBooks.remove(book.path);
		if (a.isGalleryMode() || a.animLayer == null) {
			a.uiHandler.obtainMessage(83, Long.valueOf(id)).sendToTarget();
			return;
		}
		final Drawable cover = ((ImageView) view.findViewById(R.id.old_shelf_item_cover)).getDrawable();
		a.coverDrawable = cover instanceof BitmapDrawable ? (BitmapDrawable) cover : null;
		a.posX = RecentBookListA.getCoverLeft(a, view);
		a.posY = RecentBookListA.getCoverTop(a, view);
		a.altPosX = a.posX;
		a.altPosY = RecentBookListA.getCoverOffsetTop(a, view);
		for (final ImageView v : new ImageView[] { a.leftCover, a.rightCover }) {
			v.setImageDrawable(cover);
			v.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -2, a.posX, a.posY));
		}
		if (!a.userData.systemSettings.disableAnimation) {
			a.animLayer.setVisibility(View.VISIBLE);
		}
		RecentBookListA.openBookWithAnimation(a, id);
	}
}

/** 长按：记下是哪本书，再由系统开上下文菜单 */
class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final RecentBookListA a;

	BookItemLongClickListener(final RecentBookListA a) {
		this.a = a;
	}

	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		a.selectedBookId = id;
		return false;
	}
}

/** 翻开书的动画放着时不理返回键（回到书架时 onActivityResult 放开） */
class OpenAnimationListener implements Animation.AnimationListener {
	private final RecentBookListA a;

	OpenAnimationListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onAnimationStart(final Animation animation) {
		a.backEnabled = false;
	}

	public void onAnimationEnd(final Animation animation) {
	}

	public void onAnimationRepeat(final Animation animation) {
	}
}

/** 合上书的动画完了：藏起动画层 */
class CloseAnimationListener implements Animation.AnimationListener {
	private final RecentBookListA a;

	CloseAnimationListener(final RecentBookListA a) {
		this.a = a;
	}

	public void onAnimationStart(final Animation animation) {
	}

	public void onAnimationEnd(final Animation animation) {
		a.leftCover.clearAnimation();
		a.rightCover.clearAnimation();
		a.animLayer.setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(final Animation animation) {
	}
}
