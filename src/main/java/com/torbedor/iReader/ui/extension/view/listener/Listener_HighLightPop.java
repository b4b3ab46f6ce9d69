/*
 * A single callback that receives a mark id string and an int type.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface Listener_HighLightPop {
	public void doHighLightPop(String markID,int type);
}
