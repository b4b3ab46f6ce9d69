/*
 * Holds a render pointer and a direction, one of the RENDER_DIR_* codes for refresh, forward or
 * back.
 */
package com.torbedor.iReader.read.AutoScroll;

public class RenderTask {
	public static final int RENDER_DIR_REFRESH = 0;
	public static final int RENDER_DIR_FORWARD = 1;
	public static final int RENDER_DIR_BACK = 2;

	int mRenderPtr;
	
	int mRenderDircation;
	public RenderTask(int ptr, int direction) {
		mRenderPtr = ptr;
		mRenderDircation = direction;
	}
}
