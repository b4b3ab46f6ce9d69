package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.vellelor.iReader.d.StoreContext;
import com.vellelor.iReader.ui.activity.RecentBookListA;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.a.a.RotateHelper;
import com.torbedor.iReader.online.a.PageImageLoader;
import com.torbedor.iReader.online.b.WapFeeCharger;
import com.torbedor.iReader.online.tools.APNUtil;
import com.torbedor.iReader.online.tools.CommonUtil;
import com.torbedor.iReader.online.tools.JFile;
import com.torbedor.iReader.online.tools.Tool;
import com.torbedor.iReader.online.view.Global_Information_View_Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MainApp extends Activity{

	public final static int EBK2FILE_DOWNLOAD = 204;
	public static final int	WAP_CHARGE_ERROR = 205;
	public static final int	CHANGE_CMWAP_ERROR = 206;
	public static final int	BACK_TO_PRE = 207;
	
	public static final int VIEWTYPE_NET = 0;
	public static final int VIEWTYPE_DOWNLOADMANAGER = 1;
	public static final int VIEWTYPE_COLLECT = 2;
	public static final int VIEWTYPE_ERROR = 3;
	public static final int VIEWTYPE_NO_NET = 4;
	
	private LinearLayout lPage;
	private LinearLayout lTitle;
	private LinearLayout errorView;
	LinearLayout tempLPage;
	LinearLayout tempLTitle;
	//lPage在baselayout中的层次
	private int partRender; 
	private int backColor;
	//PATH:正式文档目录 BUFFER_URL_PATH:重定向下载文件缓存
	public static String PATH="",BUFFER_URL_PATH="";
	private boolean isFirstCall = true;
	private View vOther;
	
	public String collection_key;
	public String collection_url;
	public final static int PAGE_DATA_OVER = 201;
	public static final int COVER_DATA_OVER = 202;
	public static final int SHOWTOAST = 203;
	public static Context context;
	public static Activity activity;
	public static String deviceName,imei,imsi;
	public static boolean isSdcardLive;
	Intent intent;
	RotateHelper rotateHelper;

	public static int screen_width; //屏幕宽
	public static int screen_height;
	public static int resetScrollY;
	public static int saveBaseLayoutIndex;
	public static int saveScrollY;
	
	private Context mBookViewContext;

	public static MainApp mainapp;
	public boolean isSimOk;

	public CollectionA  collection;
	public static boolean isWaittingRequestCharge = false;
	public static boolean isWaittingBack2OldNetWork = false;
	public static boolean cancelWaitNetChangeThread = false;
	int waitCmwapChangetime = 8;
	int waitNetWorkChangetime = 10;
	
	static ProgressDialog mProgressDlg;//下载时进度圈
	public   static String oldNetWork = null;

	public static boolean isFromCollect = false;
	public static int mcc,mnc;//运营商
	public final static String[] URL ={
			com.torbedor.iReader.app.URL.URL_BASE_PHP + "/MTK/?key=1602B1602",
			com.torbedor.iReader.app.URL.URL_BASE_PHP + "/MTK/?key=1601B1601",
			com.torbedor.iReader.app.URL.URL_BASE_PHP + "/MTK/?key=1603B1603",
			com.torbedor.iReader.app.URL.URL_BASE_PHP + "/MTK/?key=1605B1605",
			com.torbedor.iReader.app.URL.URL_BASE_PHP + "/MTK/?key=1609B1609"
	};
	
	public static String url = URL[1];
	
	//计费相关
	static OPNP_A_ADDED_ATTR feeModle;
	public BaseLayout base;
	LinearLayout l;
	
	Parser parser;
	MyLinearLayout lNet;
	
	ScrollView sv;
	String tag = "";
	public Handler handler_page = new MainHandler(this);
	
	private BroadcastReceiver mainReceiver = new MainReceiver(this);

	public boolean isNullOrEmpty(String str){
		return str == null||str.equals("");
	}

	//初始化
	public void init() {
		saveBaseLayoutIndex = 0;
		//屏幕宽,高
		screen_width =getScreenWid();
		screen_height=getScreenHei();

		Explainer.clearBufferUrl();//清缓存中所有地址

		if(!createPath())
			new MainAppErrorSystemBox(this).Show();
		//获取手机串号及设备型号
			getDeviceInfo();
			Tool.setDeviceParam();
			
	}
	
	/**
	 * 结束前释放界面引用
	 */
	private void doBeforeFinish(){
		lPage = null;
		lNet = null;
		base = null;
		Explainer.parser.clearLayout();
	}
	
	public void backToPre() {
			if(isFromCollect){
				isFromCollect = false;
				Explainer.clearLastUrl();
				collection = new CollectionA();
				setView(collection.onCreate(mainapp));
				flush(VIEWTYPE_COLLECT);
			}else{
				Explainer.isPressBack = true;
				
				String sTemp = Explainer.getBufferUrl();
			if(sTemp != null){ //可以回退
				if(base != null&&base.pos == -1)
					base.setEnPressState(saveBaseLayoutIndex);
				new Explainer(this,this).pageConnect(Explainer.editUrl(sTemp), 0);
			} else{//无回退页面,结束当前界面
				PageImageLoader.stopThreads();
				Explainer.clearBufferUrl();
				if(Explainer.thread_page!=null){
					Explainer.thread_page.closeSocket();
				}
				if(Explainer.thread_img!=null){
					Explainer.thread_img.closeSocket();
				}
				Explainer.isConnectNewPage = true;
				finish();
			}
			}
	}
	
	protected void onStop() {
		super.onStop();
	}

	public void clearBufferUrlFile(){
		try{
			JFile file = new JFile(StoreContext.pageCacheDir);
			if(file.exists()){
				file.delete();
			}
		}catch(Exception e){}
	}

	public boolean createPath() {
		if(setPath()){
			File f = new File(BUFFER_URL_PATH);
			if(!f.exists()){
				f.mkdirs();
			}
			f = new File(PATH);
			if(!f.exists()){
				f.mkdirs();
			}
			return true;
		}
		return false;
	}

	public static boolean isSDCardLive(){
		isSdcardLive = CommonUtil.getSDCardState();
		return isSdcardLive;
	}
	
	//SD卡可用时设置文档目录及缓存目录
	public static boolean setPath(){
		if(CommonUtil.getSDCardState()){
			PATH = StoreContext.booksDir;
			BUFFER_URL_PATH = StoreContext.pageCacheDir;
			return true;
		}
		return false;
	}

	// 获取手机串号及设备型号
	public void getDeviceInfo(){ 
		TelephonyManager telephone = (TelephonyManager)(getSystemService("phone"));
		imei = telephone.getDeviceId();
		imsi = telephone.getSimSerialNumber();
		mnc = 4;
		mcc = 460;		
		if(imsi != null&&imsi.length()>=6){
			imsi = imsi.trim();
			String mncStr = imsi.substring(4, 6);
			try{
				if(mncStr.charAt(0) == '0')
					mnc = Integer.parseInt(mncStr.substring(1));
				else
					mnc = Integer.parseInt(mncStr);
			} catch(Exception e){
				mnc = 3;
			}
		}
		if(imsi == null&&telephone.getPhoneType() ==TelephonyManager.PHONE_TYPE_CDMA)
			mnc = 3;
		deviceName = FileRW.Utf8URLencode(Build.MODEL);	
	}

	// 读取资源文件内容
	public byte[] getHtmlByteArray(String name){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		byte[] data = null;
		try{
			InputStream in = getClass().getResourceAsStream(name);
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			data = out.toByteArray();
			in.close();
		}catch(Exception e){}
		return data;
	}

	public int getScreenHei(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int getScreenWid(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	protected void setFullScreenMold() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
	}



	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setFullScreenMold();
		Drawable d = getResources().getDrawable(R.drawable.welcome);  
		getWindow().setBackgroundDrawable(d);
		mainapp = this;
		activity = this;
		context = this;
		init();//初始化后设置基础模板
		base = new BaseLayout(this);
		LinearLayout bottomLayout = base.getBottomLayout();

		lNet = base.getCenterLayout();
		creatLNetLayout(VIEWTYPE_NET);
		base.addView(lNet);
		base.addView(bottomLayout);
		setContentView(base);

		if(StoreContext.fromShelf)
			showView();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 刷新菜单
		menu.add(1, 93, 1, getString(R.string.refresh)).setIcon(R.drawable.cartoon_reset);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = event.getKeyCode();
		switch(code){
		case KeyEvent.KEYCODE_BACK:
			if(isFromCollect){
				isFromCollect = false;
				Explainer.clearLastUrl();
				collection = new CollectionA();
				setView(collection.onCreate(mainapp));
				flush(VIEWTYPE_COLLECT);
				return true;
			}
			Explainer.isPressBack = true;
			String sTemp = Explainer.getBufferUrl();
			if(sTemp != null){ //可以回退
				if(base != null&&base.pos == -1)
					base.setEnPressState(saveBaseLayoutIndex);
				new Explainer(this,this).pageConnect(Explainer.editUrl(sTemp), 0);
				return true;
			}
			PageImageLoader.stopThreads();
			Explainer.clearBufferUrl();
			if(Explainer.thread_page!=null){
				Explainer.thread_page.closeSocket();
			}
			if(Explainer.thread_img!=null){
				Explainer.thread_img.closeSocket();
			}
			Explainer.isConnectNewPage = true;
			if(StoreContext.fromShelf)
				jump();
			else
				finish();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			if(base != null)
				base.keybroad_search();
			break;
		}
		return super.onKeyDown(code, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 93:
			if(base != null&&base.pos != 3)
				Explainer.explainer.pageConnect(Explainer.cUrl, 0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void showToast(String str) {  
		Toast toast = Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showView() {
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tag = bundle.getString("front");
		}
		rotateHelper = new RotateHelper(this, 3);
		rotateHelper.rotate(base, 90);
	}
	
	

	//网络状态查询接口
	public boolean isNetWorkOpen() {
		boolean open = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			open = connectivity.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return open;
	}
	/**
	 * @return 当前APN类型,wifi时返回wifi
	 */
	public String getApnType(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
		String name = networkInfo.getTypeName();
		if(!name.toLowerCase().equals("wifi")){
			name = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
		}
		return name;
	}

	public void doDownLoad(int state){
		if(collection != null){
			collection.doDownLoad(state);
		}
	}

	protected void onResume() {
		registerReceiver();
		getDeviceInfo();
		if(isFirstCall){
			new Explainer(activity,context).pageConnect(Explainer.editUrl(url), 0);
			isFirstCall = false;
		}
		
		super.onResume();
	}

	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.vellelor.iReader.downloadcomplete");	
		intentFilter.addAction("com.vellelor.iReader.pagedataover");
		intentFilter.addAction("com.vellelor.iReader.onerror");	//IO收到socket异常等错误
		registerReceiver(mainReceiver,intentFilter);		
	}

	private void unRegisterReceiver(){
		this.unregisterReceiver(mainReceiver);
	}

	@Override
	protected void onPause() {
		unRegisterReceiver();
		if(Explainer.sProgress != null)
			Explainer.sProgress.close();
		super.onPause();
	
	}

	protected void onDestroy(){
		
		mainapp = null;
		collection_key = null;
		collection_url = null;
		System.gc();
		super.onDestroy();
	}

	public void flush(final int viewtype){
		lNet.post(new Runnable(){
			public void run(){
				creatLNetLayout(viewtype);
			}
		});
	}

	public void flush(){
		lNet.post(new Runnable(){
			public void run(){
				creatLNetLayout(VIEWTYPE_NET);
			}
		});
	}
	
	final void creatLNetLayout(int viewtype){
		switch(viewtype){
		case VIEWTYPE_NET:
			if(tempLPage != null){
				if(lPage == null){
					lPage = tempLPage;
					lTitle = tempLTitle;
					if(sv != null)
						sv.removeAllViews();
					sv = null;
					lNet.removeAllViews();
					lNet.setBackgroundColor(backColor);
					
					if(lTitle != null){
						lNet.addView(lTitle);
					}
					if(!Explainer.parser.isListInLayout()){
						sv = new ScrollView(context){
							public boolean isInTouchMode() {
								return true;
							};
							protected void onScrollChanged(int l, int t, int oldl,
									int oldt) {
								super.onScrollChanged(l, t, oldl, oldt);
							
								saveScrollY = t;
								
								System.gc();
							}
						};
						sv.removeAllViews();
						sv.addView(lPage);
						lNet.addView(sv);
					}else{
						lNet.addView(lPage);
					}
				}
				else{
					if(partRender == -1){
						lPage.removeAllViews();
						if(lTitle != null)
							lTitle.removeAllViews();
						lPage = tempLPage;
						lTitle = tempLTitle;
						if(sv != null)
							sv.removeAllViews();
						sv = null;
						lNet.removeAllViews();
						lNet.setBackgroundColor(backColor);
						
						if(lTitle != null){
							lNet.addView(lTitle);
						}
						if(!Explainer.parser.isListInLayout()){
							sv = new ScrollView(context){
								protected void onScrollChanged(int l, int t, int oldl,
										int oldt) {
									super.onScrollChanged(l, t, oldl, oldt);
									saveScrollY = t;
									if (Explainer.explainer != null) 
										Explainer.explainer.setPosition(t);
								}
								public boolean isInTouchMode() {
									return true;
								};
							};
							sv.removeAllViews();
							sv.addView(lPage);
							lNet.addView(sv);
						}else{
							lNet.addView(lPage);
						}
					}else{
						if(lTitle != null)
							partRender--;
						lPage.removeViewAt(partRender);
						lPage.addView(tempLPage,partRender);
					}
				}
			}
			break;
		case VIEWTYPE_DOWNLOADMANAGER:
		case VIEWTYPE_COLLECT:
			if(vOther != null){
				lNet.removeAllViews();
				lNet.addView(vOther);
			}
			break;
		case VIEWTYPE_ERROR:
			lNet.removeAllViews();
			errorView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_404, null);
			Button btnRefresh = (Button)errorView.findViewById(R.id.retry);
			btnRefresh.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					String reUrl = Explainer.cUrl;
					new Explainer(MainApp.this,context).pageConnect(Explainer.editUrl(reUrl), 0);
				}
			});
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			lNet.addView(errorView,params);
			break;
		case VIEWTYPE_NO_NET:
			
			lNet.removeAllViews();
			errorView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_no_net, null);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			lNet.addView(errorView,params);

			
			break;
		}
	}
	
	static long changedAPN_DB_time;

	public void wapFeeCharge(){
		if(feeModle!=null){
			final WapFeeCharger wapFee = new WapFeeCharger();
			wapFee.charge(feeModle,getBaseContext(),handler_page);
		}else if(Parser.aatr != null){
			feeModle = Parser.aatr;
			final WapFeeCharger wapFee = new WapFeeCharger();
			wapFee.charge(feeModle,getBaseContext(),handler_page);
		}
	}

	public void payPageData(){
		isSimOk = true;
		if(Explainer.sProgress != null)
			Explainer.sProgress.close();
		Explainer.isConnectNewPage = false;
		
		switch(Explainer.parser.isFree(Explainer.parser.getPayUrl())){
		case 0:
			feeModle = Parser.aatr;		//收费界面
			if(feeModle.isSendSms()){
				Explainer.parser.openUrl(Explainer.parser.getPayUrl());
				break;
			}
			new AlertDialog.Builder(MainApp.this).
			setTitle(getString(R.string.pay_message)).setMessage(Explainer.parser.getPayMessage()).
			setPositiveButton(getString(R.string.ok_button),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(collection_key!= null)
					CommonUtil.deleteCollectioinDS(context,collection_key);
				Explainer.parser.openUrl(Explainer.editUrl(Explainer.parser.getPayUrl()));
			}
			}).setNegativeButton(getString(R.string.back_menu), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
					backToPre();	
					
			}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					
						backToPre();
				}	
			}).setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
						return true;
					}else return false;
				}
			}).show();
		break;
		
		case -1:
			feeModle = Parser.aatr;
			final SystemAlert alert = new SystemAlert(context,getString(R.string.download_has_message));
			alert.show();
			if(feeModle.getFeeType() == 15728641) //wap计费
				return;
			else 
				backToPre();
		break;
		
		default:
			if(Cfg.p9 == 2){
				getDeviceInfo();
				Cfg.p9 = Tool.p9();
			}
			if(Cfg.p9 == 2){
				isSimOk = false;
				new AlertDialog.Builder(MainApp.this).setTitle(getString(R.string.pay_error)).
				setMessage(getString(R.string.sim_error)).setPositiveButton(getString(R.string.ok_button),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					backToPre();		
				}
				}).setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						
							backToPre();
					}	
				}).setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
							return true;
						}else return false;
					}
				}).show();
				
			}
			if(isSimOk){
				feeModle = Parser.aatr;
				if(feeModle.getFeeType() == 15728641){
					Explainer.curUrl = null;
				}
				
				new AlertDialog.Builder(MainApp.this).setTitle(getString(R.string.pay_message)).setMessage(Explainer.parser.getPayMessage())
				.setPositiveButton(getString(R.string.ok_button),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(collection_key!= null)
						CommonUtil.deleteCollectioinDS(context,collection_key);
					if(feeModle.getFeeType() == 15728641){
						isWaittingRequestCharge = true;
						showProgressDialog(getResources().getString(R.string.charging));
						if(APNUtil.isCMWap(context)){
							new Thread(){
								public void run() {
									wapFeeCharge();
								};
							}.start();
						}else{
							Toast.makeText(getBaseContext(), getResources().getString(R.string.change_network_reminder), Toast.LENGTH_LONG).show();
							if(APNUtil.saveOldNetWorkandChageToCmwapAPN(getBaseContext())){
								changedAPN_DB_time = System.currentTimeMillis()/1000;
								//等待网络切换到cmwap，超时则报错
								new WaitNetChangeToCmwapThread(MainApp.this).start();
							}else{
								Toast.makeText(getBaseContext(), getResources().getString(R.string.cannot_change_network), Toast.LENGTH_SHORT).show();
								APNUtil.resetOldData();
							}
						}
					}else{
						Explainer.parser.openUrl(Explainer.editUrl(Explainer.parser.getPayUrl()));
					}
				}
				}).setNegativeButton(getString(R.string.back_menu), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(feeModle.isSendSms()){
						backToPre();
					}
					if(feeModle.getFeeType() == 15728641){
						backToPre();
					}
				}
				}).setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						if(feeModle.isSendSms()){
							backToPre();
						}
					}	
				}).setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
							return true;
						}else return false;
					}
				}).show();
			}
			break;
			}
		System.gc();
	}
		
	// 发送短信
		public boolean sendSms(String dst, String sms) {
		try{
			SmsManager manager = SmsManager.getDefault();
			ArrayList<String> divideMessages = manager.divideMessage(sms); 
			for(String text : divideMessages){
				manager.sendTextMessage(dst, null, text, null, null);
			}
				return true;
		} catch(Exception e){
			Tool.print("sms error:"+e.toString());
			return false;
		}
	}
	
	/**
	 * <p>界面跳转
	 * */
	public void jump() {
		Intent intent = new Intent();
		intent.setClass(this, RecentBookListA.class);
		Bundle bi = new Bundle();
		bi.putString("second", "Second");
		intent.putExtras(bi);
		rotateHelper = null;
		System.gc();
		startActivity(intent);
		doBeforeFinish();
		finish();
	}
	
	public void setBackColor(int backColor){
		this.backColor = backColor;
	}
	
	public void setPage(LinearLayout l){
		if(tempLPage != null) //尝试回收
			tempLPage.removeAllViews();
		tempLPage = l;
	}
	
	public void setTitle(LinearLayout l){
		if(tempLTitle != null) //尝试回收
			tempLTitle.removeAllViews();
		tempLTitle = l;
	}

	public void setView(View vOther){
		this.vOther = vOther;
	}

	public void setPartRender(int l){
		partRender = l;
	}

	public ViewGroup getLayout(){
		return base;
	}

	public void reSetScrollPos(){
		
		if(sv != null)
			sv.scrollTo(0, resetScrollY);
		resetScrollY = 0;
		saveScrollY = 0;
	}
	
	static void showProgressDialog(String message){
		if(message!=null&&!message.equals("")){
			mProgressDlg = ProgressDialog.show(MainApp.context,
					null, message);
		}
	}
	
	
	static class WaitNetChangeToCmwapThread extends Thread{

		private MainApp mainApp;
		
		public WaitNetChangeToCmwapThread(MainApp mainApp) {
			this.mainApp = mainApp;
		}

		public void run() {
			long waitOverTime = changedAPN_DB_time+mainApp.waitCmwapChangetime;
			while(!cancelWaitNetChangeThread){
				if(System.currentTimeMillis()/1000<waitOverTime){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					Message message = mainApp.handler_page.obtainMessage(CHANGE_CMWAP_ERROR);//等待超时,切换网络失败
					mainApp.handler_page.sendMessage(message);
					break;
				}
			}
			cancelWaitNetChangeThread = false;
		}
	}
	
	
	public static  void showToast(Context context,String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		
	}
	
	/******************************关于计费***********************/
	
	public static void loadUserID() {
		UserSettingUtil userSetting = new UserSettingUtil(MainApp.context);
		String UniqueID = userSetting.getStringValue("OnlinePalmebook_p1", null);
		if (UniqueID == null) {
			Cfg.p1 = Tool.p1();
			userSetting.writeStringValue("OnlinePalmebook_p1", Cfg.p1);
		} else {
			Cfg.p1 = UniqueID;
		}
	}
	
	/**
	 * 网络切换后的处理:
	 * 1.当前网络变为cmwap且在等待计费时，发起计费请求，停止等待线程
	 * 2.在等待切回原网络时，停止等待线程，关闭进度条，重置数据并回退
	 */
	public 	static void onReceiveNetWorkChangeIntent(Intent intent,Context context){
		if(APNUtil.isCMWap(context)&&isWaittingRequestCharge){
			mainapp.wapFeeCharge();
			isWaittingRequestCharge = false;
			cancelWaitNetChangeThread = true;
		}else{
			if(isWaittingBack2OldNetWork){
				cancelWaitNetChangeThread = true;
				if(mProgressDlg != null ){
					mProgressDlg.dismiss();
					mProgressDlg = null;
				}
				showToast(context,context.getResources().getString(R.string.manual_to_change_network));
				resetChangeNetWorkData();
				APNUtil.resetOldData();
				if(mainapp != null){
					mainapp.backToPre();
					if(Explainer.sProgress != null)
						Explainer.sProgress.close();
				}
			}
		}
	
	}

	/**
	 * 重置网络切换相关状态
	 */
	public static void resetChangeNetWorkData(){
		isWaittingRequestCharge = false;
		isWaittingBack2OldNetWork = false;
		changedAPN_DB_time = 0;
	}

	public static void saveOldNetWork() {
		oldNetWork = APNUtil.getOldNetWork();
	
	}


	public static final int VIEW_SHELF = 5;
	/** 当前的底栏页、菜单、保存的界面 */
	public static int curTabbar, menu, saveCurView;
	public MainApp appEngine = this;

	/** 换到某个界面，滚到 scrollY 处 */
	public void setCurView(int view, int scrollY) {
		curTabbar = view;
		resetScrollY = scrollY;
	}

	/** 底栏页的根页面：从顶上显示 */
	public void initRootData(int tab) {
		saveBaseLayoutIndex = tab;
		resetScrollY = 0;
		saveScrollY = 0;
	}

	public Explainer getHistory() {
		return getLoadInfo();
	}

	public Explainer getLoadInfo() {
		return Explainer.explainer != null ? Explainer.explainer : new Explainer(this, this);
	}

	/** 显示收藏夹 */
	public void showCollection() {
		collection = new CollectionA();
		setView(collection.onCreate(this));
		flush(VIEWTYPE_COLLECT);
	}

	/** 取消收藏夹中第 position 条 */
	public void cancelCollection(int position) {
		if (collection != null) collection.cancelCollection(position);
	}

	/** 新书城：底栏需刷新、全局信息（入口名 -> 地址，相对地址按根地址补全）及其本地文件目录 */
	public boolean refreshToolBar;
	public String gloabInformation_dir = StoreContext.pageCacheDir;
	public HashMap<String, String> gloabInformations = new HashMap<String, String>();
	private String rootUrl = com.torbedor.iReader.app.URL.URL_BASE_PHP;
	{
		gloabInformations.put(Global_Information_View_Parser.HOME_URL, "/MTK/?key=1602B1602&fmt=json");
	}

	/** 读入本地保存的全局信息（Properties 的 XML 格式）；读不到时保留原有内容 */
	public void loadGloabInformation(String file, HashMap<String, String> infos) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.loadFromXML(in);
		} catch (Exception e) {
			return;
		}
		for (String k : p.stringPropertyNames()) infos.put(k, p.getProperty(k));
	}

	public String getCurrentUrl(HashMap<String, String> infos, String key) {
		String u = infos.get(key);
		return u == null || u.startsWith("http") ? u : rootUrl + u;
	}

	public String getCurrentRootUrl() {
		return rootUrl;
	}

	/** 以 root 为根：全局信息中的相对地址一并补全 */
	public void initURLEih(String root, HashMap<String, String> infos) {
		rootUrl = root;
		for (Map.Entry<String, String> e : infos.entrySet()) {
			if (!e.getValue().startsWith("http")) e.setValue(root + e.getValue());
		}
	}

	public String getSearchUrl() {
		return rootUrl + "/MTK/?key=1609B1609&fmt=json";
	}
}
