package com.torbedor.iReader.online.activity;

import android.os.Message;

import com.vellelor.iReaderFree15.R;

class WaitNetChangeBackToOldThread extends Thread{

	private final MainApp mainApp;

	WaitNetChangeBackToOldThread(MainApp mainApp){
		this.mainApp = mainApp;
	}

	public void run() {
		long waitOverTime = MainApp.changedAPN_DB_time + mainApp.waitNetWorkChangetime;
		while(!MainApp.cancelWaitNetChangeThread){
			if(System.currentTimeMillis() / 1000 < waitOverTime){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				Message message = mainApp.handler_page.obtainMessage(MainApp.SHOWTOAST);
				message.obj = mainApp.getResources().getString(R.string.change_network_back_timeout);
				mainApp.handler_page.sendMessage(message);
				MainApp.resetChangeNetWorkData();
				mainApp.handler_page.sendEmptyMessage(MainApp.BACK_TO_PRE);
				break;
			}
		}
		MainApp.cancelWaitNetChangeThread = false;
	}
}
