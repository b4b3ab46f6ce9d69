package com.torbedor.iReader.online.activity;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.tools.APNUtil;
import com.torbedor.iReader.online.tools.Tool;

class MainHandler extends Handler {
	
	private final MainApp mainApp;

	MainHandler(MainApp mainApp){
		this.mainApp = mainApp;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainApp.PAGE_DATA_OVER://收到IO层发来消息，开始绘制界面
			Tool.print("handler netpage");
			if(Explainer.parser.getIsPayPage()){
				mainApp.payPageData();
			}else{
				MainApp.mainapp.setPage(Explainer.getPageLayout());
				MainApp.mainapp.setTitle(Explainer.getTitleLayout());
				MainApp.mainapp.setPartRender(Explainer.getPartRender());
				MainApp.mainapp.setBackColor( Explainer.getBackColor());
				MainApp.mainapp.flush();
			}
			break;
		case MainApp.SHOWTOAST:
			if(MainApp.mProgressDlg!=null&&MainApp.mProgressDlg.isShowing())
				MainApp.mProgressDlg.dismiss();
			String toastText = msg.obj.toString();
			if(toastText!=null&&!toastText.equals("")){
				mainApp.showToast(toastText);
			}
			break;
		case MainApp.EBK2FILE_DOWNLOAD:
			//下载完毕在这里释放dialog
			if(MainApp.mProgressDlg!=null&&MainApp.mProgressDlg.isShowing()){
				if(APNUtil.getOldNetWork() == null){
					MainApp.mProgressDlg.dismiss();
				}else{
					MainApp.mProgressDlg.setMessage(mainApp.getResources().getString(R.string.change_to_old_network));
				}
			}
			if(Explainer.parser.getPayUrl()!=null){
				Explainer.parser.openUrl(Explainer.editUrl(Explainer.parser.getPayUrl()));
				if(msg.obj != null){
					String toastStr = msg.obj.toString();
					if(toastStr!=null&&!toastStr.equals(""))
					mainApp.showToast(toastStr);
				}
			}
			if(MainApp.oldNetWork!= null &&!MainApp.oldNetWork.equals("cmwap")){
				MainApp.changedAPN_DB_time = System.currentTimeMillis()/1000;
				//等待网络切回原网络，超时则提示并回退
				WaitNetChangeBackToOldThread thread = new WaitNetChangeBackToOldThread(mainApp);
				thread.start();
				MainApp.isWaittingBack2OldNetWork = true;
			}
			break;
		case MainApp.WAP_CHARGE_ERROR:
			if(MainApp.mProgressDlg!=null&&MainApp.mProgressDlg.isShowing())
				MainApp.mProgressDlg.dismiss();
			if(msg.obj != null){
				String errorStr = msg.obj.toString();
				if(errorStr!=null&&!errorStr.equals(""))
					mainApp.showToast(errorStr);
			}
			break;
		case MainApp.CHANGE_CMWAP_ERROR:
			mainApp.showToast(mainApp.getResources().getString(R.string.change_network_timeout));
			if(MainApp.mProgressDlg!=null&&MainApp.mProgressDlg.isShowing()){
				if(APNUtil.getOldNetWork() == null){
					MainApp.mProgressDlg.dismiss();
				}else{
					MainApp.mProgressDlg.setMessage(mainApp.getResources().getString(R.string.change_to_old_network));
				}
			}
			APNUtil.backToNetWork(mainApp.getBaseContext());
			MainApp.changedAPN_DB_time = System.currentTimeMillis()/1000;
			//等待网络切回原网络，超时则提示并回退
			WaitNetChangeBackToOldThread thread1 = new WaitNetChangeBackToOldThread(mainApp);
			thread1.start();
			MainApp.isWaittingBack2OldNetWork = true;
			break;
		case MainApp.BACK_TO_PRE:
			if(MainApp.mainapp != null)
				MainApp.mainapp.backToPre();
			break;
		}
		super.handleMessage(msg);
	}
}
