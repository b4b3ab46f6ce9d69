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
	private final RecentBookListA activity;

	ShelfHandler(final RecentBookListA activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 83:
			RecentBookListA.openBook(activity, (Long) msg.obj);
			break;
		case 208:
			if (activity.defaultCover == null) {
				activity.defaultCover = activity.getResources().getDrawable(activity.userData.defaultIconRes);
			}
			RecentBookListA.refreshCovers(activity);
			break;
		case BookListLoader.LOADED:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			RecentBookListA.refreshCursors(activity);
			break;
		case FEEDBACK_SENT:
			activity.showInfoToast();
			break;
		}
	}
}

/** 书城下载的进度与结果：刷新未下完的书，下完的记为新书 */
class DownloadReceiver extends BroadcastReceiver {
	private final RecentBookListA activity;

	DownloadReceiver(final RecentBookListA activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.vellelor.iReader.downloadcomplete".equals(intent.getAction())) {
			UserData.newBooks.add(UserData.booksDir + intent.getStringExtra("Message"));
		}
		activity.bookList.clear();
		activity.bookList.addAll(activity.obk.getBooks());
		RecentBookListA.refreshCursors(activity);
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
	private final RecentBookListA activity;

	ThemeUpdateReceiver(final RecentBookListA activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.userData.systemSettings.load(activity.userData, context);
		RecentBookListA.reloadShelfTheme(activity);
	}
}

/** 书架或连载更新有变：重查书架 */
class ShelfUpdateReceiver extends BroadcastReceiver {
	private final RecentBookListA activity;

	ShelfUpdateReceiver(final RecentBookListA activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		RecentBookListA.refreshCursors(activity);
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
	private final RecentBookListA activity;
	private final String text;

	BackgroundTask(final RecentBookListA activity, final String text) {
		this.activity = activity;
		this.text = RecentBookListA.toText(text);
	}

	public void run() {
		final Request req = new Request.Builder().url(URL.URL_LOG_BASE + "/online/feedback")
				.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text)).build();
		try (Response resp = new OkHttpClient().newCall(req).execute()) {
			if (resp.isSuccessful()) {
				activity.uiHandler.sendEmptyMessage(ShelfHandler.FEEDBACK_SENT);
			}
		} catch (final Exception e) {
			// 没有网络时不发
		}
	}
}

/** 书架清空后（画廊中）重查 */
class ClearedShelfRunnable implements Runnable {
	private final RecentBookListA activity;

	ClearedShelfRunnable(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void run() {
		RecentBookListA.refreshCursors(activity);
	}
}

/** 删去最后一本书后（画廊中）显示空书架的字 */
class DeletedBookRunnable implements Runnable {
	private final RecentBookListA activity;

	DeletedBookRunnable(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void run() {
		activity.emptyText.setVisibility(View.VISIBLE);
	}
}

class BackClickListener implements View.OnClickListener {
	private final RecentBookListA activity;

	BackClickListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		SystemConfirmD.buildQuitSystemDialog(activity).show();
	}
}

/** 书架顶上的书城按钮 */
class GalleryButtonClickListener implements View.OnClickListener {
	private final RecentBookListA activity;

	GalleryButtonClickListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		activity.openOnlineLibrary();
	}
}

/** 记下滚动状态（isIdle 用）与顶上一排；停下时重画要重画的封面 */
class ShelfScrollListener implements AbsListView.OnScrollListener {
	private final RecentBookListA activity;

	ShelfScrollListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		activity.viewState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			RecentBookListA.scheduleCoverRefresh(activity);
		}
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		activity.selection = firstVisibleItem;
	}
}

class ShelfTouchListener implements View.OnTouchListener {
	private final RecentBookListA activity;

	ShelfTouchListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		activity.lastTime = event.getEventTime();
		return false;
	}
}

class ShelfItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final RecentBookListA activity;

	ShelfItemSelectedListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.selection = position;
	}

	public void onNothingSelected(final AdapterView<?> parent) {
		activity.selection = parent.getFirstVisiblePosition();
	}
}

/**
 * 点一本书：读出它；书架上先把它的封面放到动画层原处，再翻开（画廊中直接打开）。
 */
class BookItemClickListener implements AdapterView.OnItemClickListener {
	private final RecentBookListA activity;

	BookItemClickListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final BookInfo book = new BookInfo();
		if (!activity.isIdle() || !activity.userData.bookDatabase.load(id, book)) {
			return;
		}
		activity.selectedBookId = id;
		activity.currentBook = book;
		UserData.newBooks.remove(book.path);
		if (activity.isGalleryMode() || activity.animLayer == null) {
			activity.uiHandler.obtainMessage(83, Long.valueOf(id)).sendToTarget();
			return;
		}
		final Drawable cover = ((ImageView) view.findViewById(R.id.old_shelf_item_cover)).getDrawable();
		activity.coverDrawable = cover instanceof BitmapDrawable ? (BitmapDrawable) cover : null;
		activity.posX = RecentBookListA.getCoverLeft(activity, view);
		activity.posY = RecentBookListA.getCoverTop(activity, view);
		activity.altPosX = activity.posX;
		activity.altPosY = RecentBookListA.getCoverOffsetTop(activity, view);
		for (final ImageView v : new ImageView[] { activity.leftCover, activity.rightCover }) {
			v.setImageDrawable(cover);
			v.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, activity.posX, activity.posY));
		}
		if (!activity.userData.systemSettings.disableAnimation) {
			activity.animLayer.setVisibility(View.VISIBLE);
		}
		RecentBookListA.openBookWithAnimation(activity, id);
	}
}

/** 长按：记下是哪本书，再由系统开上下文菜单 */
class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final RecentBookListA activity;

	BookItemLongClickListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.selectedBookId = id;
		return false;
	}
}

/** 翻开书的动画放着时不理返回键（回到书架时 onActivityResult 放开） */
class OpenAnimationListener implements Animation.AnimationListener {
	private final RecentBookListA activity;

	OpenAnimationListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onAnimationStart(final Animation animation) {
		activity.backEnabled = false;
	}

	public void onAnimationEnd(final Animation animation) {
	}

	public void onAnimationRepeat(final Animation animation) {
	}
}

/** 合上书的动画完了：藏起动画层 */
class CloseAnimationListener implements Animation.AnimationListener {
	private final RecentBookListA activity;

	CloseAnimationListener(final RecentBookListA activity) {
		this.activity = activity;
	}

	public void onAnimationStart(final Animation animation) {
	}

	public void onAnimationEnd(final Animation animation) {
		activity.leftCover.clearAnimation();
		activity.rightCover.clearAnimation();
		activity.animLayer.setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(final Animation animation) {
	}
}
