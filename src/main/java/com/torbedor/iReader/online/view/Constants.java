package com.torbedor.iReader.online.view;

/** 页面按钮的动作类型（按钮的 type） */
public class Constants {
	public static final int ACTION_INTELLIGENT_CHOICE = 1005;
	public static final int ACTION_MARK_BOOK = 1006;
	public static final int ACTION_SAVE_BOOK = 1007;
}
