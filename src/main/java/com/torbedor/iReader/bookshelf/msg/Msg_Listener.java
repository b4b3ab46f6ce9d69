/*
 * Receives the parsed message list, or null when the fetch fails.
 */
package com.torbedor.iReader.bookshelf.msg;

import java.util.ArrayList;

/**
 * 收到消息列表时的回调。
 * */
public interface Msg_Listener {
	void onMsgRec(ArrayList<Msg_Node> items);
}
