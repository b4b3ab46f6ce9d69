package com.torbedor.iReader.online.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellelor.iReaderFree15.R;

class MainReceiver extends BroadcastReceiver{
	
	private final MainApp mainApp;

	MainReceiver(MainApp mainApp){
		this.mainApp = mainApp;
	}

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.vellelor.iReader.downloadcomplete".equals(action)) {
			String downloadname = intent.getStringExtra("downloadname");
			downloadname = downloadname.replace(".ebk2", "");
			final String a = downloadname+mainApp.getString(R.string.download_over);
			SystemAlert alert = new SystemAlert(mainApp,a);
			alert.show();
		} else if("com.vellelor.iReader.onerror".equals(action)){
			String networkErrorMsg = intent.getStringExtra("message");
			int code = intent.getIntExtra("code", 101);
			if(networkErrorMsg != null){
				if(code == 999){
					mainApp.flush(MainApp.VIEWTYPE_NO_NET);
				}else if(code == 101){
					mainApp.flush(MainApp.VIEWTYPE_ERROR);
				}
			}
		}else if ("com.vellelor.iReader.pagedataover".equals(action)) {
			if(Explainer.parser.getIsPayPage()){
				mainApp.payPageData();
				return;
			}
			mainApp.setPage(Explainer.getPageLayout());
			mainApp.setTitle(Explainer.getTitleLayout());
			mainApp.setPartRender(Explainer.getPartRender());
			mainApp.setBackColor(Explainer.getBackColor());
			mainApp.flush();
		}
	}
}
