package com.torbedor.iReader.http;

/** HttpChannel 的事件：0 出错（msg 为说明），4 收到头（DATA_ON_RECV），5 收到字符串，7 文件收完，8 写文件中的定时通知 */
public interface OnHttpEventListener {
    void onHttpEvent(HttpChannel httpClient, int event, Object msg);
}
