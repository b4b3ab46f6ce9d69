/*
 * Page image recorded through getCanvas, closed by finish, painted by drawTo.
 */
package com.torbedor.iReader.read.AutoScroll;

import android.graphics.Canvas;

public interface IPicture {

	void drawTo(Canvas canvas);
	
	Canvas getCanvas(boolean is_begin_record);
	
	void finish();
}
