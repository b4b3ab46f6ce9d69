/*
 * Callback interface with a single argument-free hook, onDrawToScreen.
 */
package com.torbedor.iReader.read.PageTurn;

/**
 * 翻页绘制到屏幕时的回调
 */
public interface OnPageTurnListener {

	public void onDrawToScreen();
}
