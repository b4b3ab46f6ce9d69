package com.torbedor.iReader.online.view;

import java.util.Vector;

/** 页面上要取的图：srcs 为图片地址，按加入次序与显示它的控件对应 */
public class ImgStruct {
	public final Vector<String> srcs = new Vector<String>();
	public final Vector<Object> views = new Vector<Object>();
	public final Vector<int[]> sizes = new Vector<int[]>();

	/** 加一张图；wid、hei 都大于 0 时按此大小缩放 */
	public void addImage(String src, int wid, int left, int hei) {
		srcs.add(src);
		views.add(null);
		sizes.add(new int[] { wid, hei });
	}

	void setView(int from, Object view) {
		for (int i = from; i < views.size(); i++) views.set(i, view);
	}
}
