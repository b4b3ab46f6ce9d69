package com.torbedor.iReader.a.a;

import android.app.Activity;
import android.view.View;

/** 把界面转到横向：steps 为转动分几步（每步 100 毫秒） */
public class b_2 {
	private final int steps;

	public b_2(Activity activity, int steps) {
		this.steps = steps;
	}

	/** 把 view 转 degrees 度 */
	public void a(View view, int degrees) {
		view.animate().rotation(degrees).setDuration(steps * 100L).start();
	}
}
