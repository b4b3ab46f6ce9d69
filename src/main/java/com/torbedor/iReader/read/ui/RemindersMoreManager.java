/*
 * Manages an overlay panel with an update-reminder button and a more-books button. The panel is
 * inflated once and handed to an IReminderMoreBook host, which adds and removes it. BACK or a
 * rightward horizontal swipe closes it, and both paths go through removeReminderBookView. The
 * reminder button sends an HTTP request for the book unless mBookStatus is set or there is no
 * network, and it reports the outcome by toast.
 */
package com.torbedor.iReader.read.ui;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.read.Book.AbsBook;

public final class RemindersMoreManager {
	private ImageView mReminderImageView;
	private LayoutInflater mInflater;
	private ViewGroup mMoreBookViewGroup;
	private IReminderMoreBook mIReminderMoreBook;
	private OnGestureDetector_More mOnGestureDetector_More;
	private AbsBook mBook;
	private boolean mShowMoreBookView = false;
	private ImageView mMoreBookImageView;
	private boolean mBookStatus;
	private OnKeyListener_More mOnKeyListener_More;

	public RemindersMoreManager(LayoutInflater inflater, AbsBook book) {
		mInflater = inflater;
		mBook = book;
		// True unless the book item has type 10 and mBookOverStatus 0, so only that case can send
		// update requests.
		mBookStatus = (!(mBook.getBookItem().mType == 10) || mBook.getBookItem().mBookOverStatus != 0);
	}

	/*** 提醒连载更新 */
	public void reminder() {
		// Inflation and click and touch wiring happen once; the gesture detector and key listener
		// are rebuilt on every call.
		if (mMoreBookViewGroup == null) {
			mMoreBookViewGroup = (ViewGroup) mInflater.inflate(R.layout.read_more_book, null);
			mReminderImageView = (ImageView) mMoreBookViewGroup.findViewById(R.id.cui_s_id);
			mMoreBookImageView = (ImageView) mMoreBookViewGroup.findViewById(R.id.more_good_book_id);
			mReminderImageView.setOnClickListener(mMoreBookClickListener);
			mMoreBookImageView.setOnClickListener(mMoreBookClickListener);
			mMoreBookViewGroup.setOnTouchListener(mOnTouchListener);
		}

		mOnGestureDetector_More = new OnGestureDetector_More(new OnGestureListener_More());
		mOnKeyListener_More = new OnKeyListener_More();
		mMoreBookViewGroup.setOnKeyListener(mOnKeyListener_More);
		if (mBookStatus) {
			mReminderImageView.setImageResource(R.drawable.read_book_over);
		}

		// The view is added only if it is not already shown and a host is set, yet the shown flag
		// is set either way.
		if (!mShowMoreBookView && mIReminderMoreBook != null) {
			mMoreBookViewGroup.setAnimation(AnimationUtils.loadAnimation(mMoreBookViewGroup.getContext(), R.anim.push_left_in));
			mIReminderMoreBook.addReminderBookView(mMoreBookViewGroup);
		}
		mShowMoreBookView = true;
	}

	private class OnKeyListener_More implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				removeReminderBookView();
			}
			// Every key is consumed while this listener is attached, not just BACK.
			return true;
		}
	}

	private class OnGestureListener_More extends GestureDetector.SimpleOnGestureListener {

		public OnGestureListener_More() {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			try {
				// Closes on a rightward drag of more than 50 px with less than 50 px of vertical
				// drift. For example, (100,300) to (170,320) closes the panel.
				if ((e1.getX()) < (e2.getX()) && Math.abs(e2.getX() - e1.getX()) > 50
						&& Math.abs(e2.getY() - e1.getY()) < 50) {
					removeReminderBookView();
				}
			} catch (Exception e) {
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private class OnGestureDetector_More extends GestureDetector {

		public OnGestureDetector_More(GestureDetector.OnGestureListener listener) {
			super(listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return super.onTouchEvent(ev);
		}
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mOnGestureDetector_More.onTouchEvent(event);
			// Every touch is consumed, so none reaches the views beneath the panel.
			return true;
		}
	};

	private View.OnClickListener mMoreBookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cui_s_id && !mBookStatus) {
				// A net type of -1 is treated as no connection, and the panel stays open.
				if (Device.getNetType() == -1) {
					APP.showToast(R.string.reminder_update_fail);
				} else {
					// The panel closes before the request is sent; the toasts report the result
					// later.
					removeReminderBookView();
					HttpChannel httpChannel = new HttpChannel();
					httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

						@Override
						public void onHttpEvent(HttpChannel httpClient, int event, Object data) {
							// EVENT_ERROR shows the failure toast and EVENT_HEADER the success toast; all
							// other events are ignored.
							switch (event) {
								case HttpChannel.EVENT_ERROR:
									APP.showToast(R.string.reminder_update_fail);
									break;
								case HttpChannel.EVENT_HEADER:
									APP.showToast(R.string.reminder_update_ok);
									break;
							}
						}
					});
					String url = URL.appendURLParam(URL.URL_BASE_PHP + "/zybook/u/p/api.php?Act=hastenUpdate&bid=" + mBook
							.getBookItem().mBookID);
					httpChannel.getUrlString(url);
				}
			} else if (v.getId() == R.id.more_good_book_id) {
				if (mIReminderMoreBook != null) {
					mIReminderMoreBook.gotoOnlineBookStore();
				}
			}
		}
	};

	private void removeReminderBookView() {
		// The flag is cleared even without a host, so the next reminder call re-adds the panel.
		mShowMoreBookView = false;
		if (mIReminderMoreBook != null)
			mIReminderMoreBook.removeReminderBookView(mMoreBookViewGroup);
	}

	public void setIReminderMoreBook(IReminderMoreBook iReminderMoreBook) {
		this.mIReminderMoreBook = iReminderMoreBook;
	}

	/**
	 * Returns null until reminder has run at least once.
	 */
	public View.OnKeyListener getOnKeyListener() {
		return mOnKeyListener_More;
	}

	public interface IReminderMoreBook {

		void addReminderBookView(ViewGroup viewGroup);

		void removeReminderBookView(ViewGroup viewGroup);

		void gotoOnlineBookStore();
	}
}
