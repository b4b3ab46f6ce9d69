package com.torbedor.iReader.bookshelf.msg;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The list shelf's message row: holds the rolling shelf message (Msg_HeadBookShelf); the list
 * stretches its shelf background over it.
 */
public class MsgItemView extends FrameLayout {

	public MsgItemView(Context context) {
		super(context);
		addView(new Msg_HeadBookShelf(context));
	}
}
