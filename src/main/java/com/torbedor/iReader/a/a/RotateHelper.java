package com.torbedor.iReader.a.a;

import android.app.Activity;
import android.view.View;

/** 把界面转到横向：steps 为转动分几步（每步 100 毫秒） */
public class RotateHelper {
	private final int steps;

	public RotateHelper(Activity activity, int steps) {
		this.steps = steps;
	}

	/** 把 view 转 degrees 度 */
	public void rotate(View view, int degrees) {
		view.animate().rotation(degrees).setDuration(steps * 100L).start();
	}
}
