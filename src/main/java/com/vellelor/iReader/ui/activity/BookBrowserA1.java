package com.vellelor.iReader.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.CoreContext;
import com.torbedor.iReader.read.Core.Page;
import com.torbedor.iReader.read.PageTurn.IPageTurn;
import com.torbedor.iReader.read.PageTurn.PageTurnerFactory_Internal;
import com.torbedor.iReader.read.Painter.Painter_One;
import com.vellelor.iReader.R;
import com.vellelor.iReader.book.BookData;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.TapAreaSettings;
import com.vellelor.iReader.ui.extension.activity.AbsActivity;

/**
 * 旧阅读器的阅读页：章节、书签对话框以它为窗口。把 "BookName"（书的完整路径）交给旧 Java 排版引擎，
 * 点按区域（UserData 的 tapArea：1 上一页，2 下一页）或音量键翻页，离开时记下读到的位置。
 */
public class BookBrowserA1 extends AbsActivity implements SurfaceHolder.Callback {
	AbsBook book;
	SurfaceView pageView;
	private Painter_One painter;
	private IPageTurn turner;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 401:
			case 301:
				show();
				break;
			case 302:
			case 303:
				relayoutIfStale();
				turner.startPageTurning(BookBrowserA1.this, 0, msg.arg1, msg.what == 302);
				break;
			case 402:
			case 403:
				fail(R.string.tip_openbook_fail);
				break;
			case 510:
				Toast.makeText(BookBrowserA1.this, R.string.old_reader_last_page, Toast.LENGTH_SHORT).show();
				break;
			case 511:
				Toast.makeText(BookBrowserA1.this, R.string.tip_already_first_page, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userData.initSettings(getApplicationContext(), false);
		final String path = getIntent().getStringExtra("BookName");
		final BookData data = new BookData();
		data.bookInfo = new BookInfo();
		if (userData.bookDatabase.loadBookInfo(path, data.bookInfo)) {
			userData.bookDatabase.markRead(data.bookInfo.bookId);
		} else {
			data.bookInfo.setFilePath(path);
			data.bookInfo.fileType = getIntent().getIntExtra("Type", 0);
			data.bookInfo.initFileInfo();
		}
		userData.currentBook = data;
		// 引擎里网页与 CHM 书没有打开线程，EPUB、UMD、EBK 要本机库：这里只打开文本书（OpenAs 1）
		book = getIntent().getIntExtra("OpenAs", 0) == 1 ? AbsBook.createBookByPath(path) : null;
		if (book == null) {
			fail(R.string.tip_openbook_fail_nosupport);
			return;
		}
		pageView = new SurfaceView(this);
		pageView.getHolder().addCallback(this);
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					turn(tapAction(e.getX(), e.getY(), v.getWidth(), v.getHeight()), (int) e.getX(), (int) e.getY());
				}
				return true;
			}
		});
		setContentView(pageView);
		book.open(handler);
	}

	private void fail(final int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}

	/** 点在 xScale×yScale 网格的哪一格：四角、四边、中间各有设定的操作 */
	private int tapAction(final float x, final float y, final int w, final int h) {
		final TapAreaSettings t = userData.readerSettings.tapArea;
		final int col = Math.min((int) (x * t.xScale / w), t.xScale - 1);
		final int row = Math.min((int) (y * t.yScale / h), t.yScale - 1);
		final boolean left = col == 0, right = col == t.xScale - 1;
		if (row == 0) {
			return left ? t.leftTopTap : right ? t.rightTopTap : t.topTap;
		} else if (row == t.yScale - 1) {
			return left ? t.leftBottomTap : right ? t.rightBottomTap : t.bottomTap;
		}
		return left ? t.leftTap : right ? t.rightTap : t.centerTap;
	}

	/** 1 上一页，2 下一页；书还没排好时不动 */
	private void turn(final int action, final int x, final int y) {
		if (!book.mCoreContext.mCoreReady) {
			return;
		}
		if (action == 1) {
			book.onPrePage(x, y);
		} else if (action == 2) {
			book.onNextPage(x, y);
		}
	}

	private void relayoutIfStale() {
		final CoreContext ctx = book.mCoreContext;
		final Page page = ctx.getFrontPage();
		if (page.isLineCacheExpire(ctx)) {
			page.draw(ctx);
		}
	}

	private void show() {
		relayoutIfStale();
		turner.drawPageRefresh();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (book != null && userData.readerSettings.enableVolumeKey
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			turn(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : 2, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (book != null && book.mCoreContext.mCoreReady) {
			book.save(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		if (book != null && book.mCoreContext.mCoreReady) {
			book.close();
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
	}

	/** 页面大小定下（或改变）后备好画页的位图与翻页器，引擎的打开线程这时才排版 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		final CoreContext ctx = book.mCoreContext;
		if (painter == null) {
			painter = new Painter_One();
			painter.setRenderConfig(ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
			ctx.mPainter = painter;
		}
		painter.prepareBitmap(width, height);
		turner = new PageTurnerFactory_Internal().createPageTurner(ctx, holder, painter.getFrontBitmap(),
				painter.getBackBitmap(), null, false, 0);
		if (ctx.mCoreReady) {
			ctx.getFrontPage().draw(ctx);
			turner.drawPageRefresh();
		}
		synchronized (ctx.mWaiter) {
			ctx.mViewReady = true;
			ctx.mWaiter.notifyAll();
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}
}
