package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.torbedor.iReader.read.Core.CoreContext;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The old shell's reading screen (BookBrowserA1), opened from the old shelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookBrowserTest {
	private RecentBookListA shelf;

	/** The app started, a two-chapter txt book on the old shelf. */
	private void openShelf() throws Exception {
		StringBuilder text = new StringBuilder("第一章 开端\n");
		for (int i = 0; i < 80; i++) {
			text.append("甲乙丙丁戊己庚辛").append(i).append('\n');
		}
		shelf = RecentBookListTest.openShelf(100, text.append("第二章 继续\n壬癸\n").toString());
	}

	/** A tap on the book opens the reading screen; its page gets a size and the book is laid out. */
	private ActivityController<BookBrowserA1> tapBook() throws Exception {
		GridView grid = shelf.findViewById(R.id.old_shelf_grid);
		grid.performItemClick(grid.getChildAt(0), 0, RecentBookListTest.book.bookId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return open(shadowOf(shelf).getNextStartedActivity());
	}

	private static ActivityController<BookBrowserA1> open(Intent intent) throws Exception {
		ActivityController<BookBrowserA1> c = Robolectric.buildActivity(BookBrowserA1.class, intent).setup();
		BookBrowserA1 a = c.get();
		if (a.pageView != null) {
			shadowOf(a.pageView).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
			for (int i = 0; i < 1000 && !a.book.mCoreContext.mCoreReady; i++) {
				Thread.sleep(20);
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static String firstLine(BookBrowserA1 a) {
		CoreContext ctx = a.book.mCoreContext;
		return ctx.getFrontPage().getStartSummary(ctx, 12);
	}

	private static void tap(BookBrowserA1 a, float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		a.pageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
				fx * a.pageView.getWidth(), fy * a.pageView.getHeight(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aBookFromTheOldShelfShowsItsFirstPageTurnsOnATapAndReopensWhereLeft() throws Exception {
		openShelf();
		ActivityController<BookBrowserA1> c = tapBook();
		assertTrue(firstLine(c.get()).startsWith("第一章 开端"));
		tap(c.get(), 0.9f, 0.5f);
		String second = firstLine(c.get());
		assertTrue(second, second.startsWith("甲乙丙丁戊己庚辛"));
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		shadowOf(shelf).receiveResult(shadowOf(shelf).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(second, firstLine(tapBook().get()));
	}

	@Test
	public void theTapGridAndVolumeKeysTurnPagesBothWays() throws Exception {
		openShelf();
		BookBrowserA1 a = tapBook().get();
		tap(a, 0.5f, 0.5f);
		assertTrue(firstLine(a).startsWith("第一章 开端"));
		tap(a, 0.1f, 0.5f);
		assertEquals(a.getString(R.string.tip_already_first_page), ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(firstLine(a).startsWith("甲乙丙丁戊己庚辛"));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(firstLine(a).startsWith("第一章 开端"));
	}

	@Test
	public void aBookThatNeedsTheNativeReaderClosesTheScreenWithATip() throws Exception {
		openShelf();
		File epub = new File(AppContext.context.getFilesDir(), "b.epub");
		Files.write(epub.toPath(), new byte[] { 1, 2, 3 });
		BookBrowserA1 a = open(new Intent(AppContext.context, BookBrowserA1.class).putExtra("BookName", epub.getPath())
				.putExtra("OpenAs", 7)).get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.tip_openbook_fail_nosupport), ShadowToast.getTextOfLatestToast());
	}
}
