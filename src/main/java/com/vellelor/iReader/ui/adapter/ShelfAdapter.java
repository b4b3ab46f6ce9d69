package com.vellelor.iReader.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.bookshelf.parser.BookCoverDrawable;
import com.torbedor.iReader.online.book.core.OnlineBookItem;
import com.vellelor.iReader.Service.CheckOnlineUpdateService;
import com.vellelor.iReader.data.ShelfItemHolder;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;

/** 旧书架的格子：书籍库中的书（按设置的条件与次序），各画一个封面；tasks 为未下完的书城书 */
public class ShelfAdapter extends CursorAdapter {
	private final ArrayList tasks;
	private final boolean coverFlow;
	private final Bitmap background;

	public ShelfAdapter(final Context context, final UserData userData, final ArrayList tasks) {
		this(context, userData.bookDatabase.query(userData.systemSettings.getSelection(),
				userData.systemSettings.getSortOrder()), userData, tasks, false);
	}

	ShelfAdapter(final Context context, final Cursor cursor, final UserData userData, final ArrayList tasks,
			final boolean coverFlow) {
		super(context, cursor, true);
		this.tasks = tasks;
		this.coverFlow = coverFlow;
		final int w = BookCoverDrawable.getBookCoverWidth(context);
		final int h = BookCoverDrawable.getBookCoverHeight(context);
		background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Drawable d = context.getResources().getDrawable(userData.defaultIconRes);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(background));
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final ShelfItemHolder holder = new ShelfItemHolder();
		holder.coverView = new ImageView(context);
		holder.coverView.setId(R.id.old_shelf_item_cover);
		final View item;
		if (coverFlow) {
			item = holder.coverView;
		} else {
			final LinearLayout box = new LinearLayout(context);
			final int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			box.setPadding(pad, pad, pad, 0);
			box.addView(holder.coverView);
			box.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			item = box;
		}
		item.setTag(holder);
		return item;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		final ShelfItemHolder holder = (ShelfItemHolder) view.getTag();
		holder.fileName = cursor.getString(cursor.getColumnIndex("path"));
		holder.title = cursor.getString(cursor.getColumnIndex("title"));
		holder.type = cursor.getInt(cursor.getColumnIndex("file_type"));
		holder.coverPath = cursor.getString(cursor.getColumnIndex("cover_path"));
		holder.coverBroken = holder.coverPath != null && !new File(holder.coverPath).isFile();
		holder.downloadInfo = new BookStatus();
		for (final Object task : tasks) {
			if (((OnlineBookItem) task).hash == holder.fileName.hashCode()) {
				holder.downloadInfo.status = 1;
			}
		}
		holder.progress = holder.downloadInfo.progress;
		final boolean marked = holder.type == 15
				&& (CheckOnlineUpdateService.hasUpdate(holder.fileName) || UserData.isNewBook(holder.fileName));
		holder.coverView.setImageDrawable(holder.coverPath != null && !holder.coverBroken
				? new BookCoverDrawable(context, holder.title, background, holder.coverPath, holder.downloadInfo, coverFlow, marked)
				: new BookCoverDrawable(context, holder.title, background, holder.downloadInfo, coverFlow, marked));
		holder.needsRefresh = false;
	}
}
