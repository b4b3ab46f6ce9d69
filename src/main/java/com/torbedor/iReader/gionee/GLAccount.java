/*
 * Provides an Account subclass that takes over the shared account while Device.mToken carries a
 * user ID. In that mode it uses credentials obtained by registering that ID with a remote
 * endpoint; otherwise most overridden calls fall through to the base Account. init reuses or binds
 * GioneeAccountAgent, then onPreparedInit loads saved credentials from SPHelper and either keeps
 * them or makes a fresh p1 ID and requests new credentials over HTTP. Each successful response
 * updates the fields, rebuilds the rgt/p1 query fragment and persists to both SPHelper and a
 * CRC-checked backup file. Static flags track one-time setup and whether a fetch is running, and
 * the fetch flag drives a progress dialog while ActivityOnline is alive.
 */
package com.torbedor.iReader.gionee;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.gionee.account.GioneeAccountAgent;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.online.core.Account;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GLAccount extends Account {

	/**
	 * Also the initial value of mResultURL, so result polling goes to this same endpoint.
	 */
	public static final String GLRegisterEndpoint = "http://ah2.reader.example/ebook/u/p/register.php?action=registerByGionee";
	private static final String PersonalPage = "http://ah2.reader.example/ebook/u/p/user.php?key=1U1";
	
	/**
	 * 声明Gionee账户相关信息，仅动态更新
	 */	
	private boolean isGlAccountAvaliable = false;
	private String mUserName = ""; 
	private String mPassword = ""; 
	private String mUserType = ""; // Rgt，拼入mUrlParam
	private String mUserID = ""; // p1，拼入mUrlParam
	/**
	 * Rebuilt only by updateUrlParam and emptied by clearAccountInfo, so it lags behind
	 * setUserType or setUserId until updateUrlParam runs.
	 */
	private String mUrlParam = ""; // rgt=...&p1=...
	
	/**
	 * Gionee账户ID，持久保存
	 */	
	public static String mGlAccountId = "";
	
	/**
	 * Each new request cancels and replaces the previous channel of its kind, and release cancels
	 * and nulls both.
	 */
	private HttpChannel mAccounHttpChannel;
	private HttpChannel mAutoResultHttpChannel;
	/**
	 * mTryCount is reset only by retryAccountInfo; mResultTryCount is reset by setAutoRegisterURL
	 * and cancelAutoRegisterResult. Both are capped by MAX_TRY_COUNT.
	 */
	private int mTryCount;
	private int mResultTryCount;
	private String mResultURL = GLRegisterEndpoint;
	private String mRedirectURL = PersonalPage;
	
	/**
	 * Set by initialize and never reset in this class.
	 */
	private static boolean hasInitialized = false;
	private static boolean isFetchingAccount = false;
	
	private static final int MAX_TRY_COUNT = 3;
	private static final String BACKUP_FILE_NAME = "ireader2.db";

	/**
	 * 是否正在为该设备进行与账号系统的同步
	 */
	public static boolean isFetchingAccount() {
		return isFetchingAccount;
	}		
	
	public static void setIsFetchingAccount(boolean isFetching) {
		// The previous state is kept so the dialog is hidden only on a true-to-false change, not
		// on every call with false.
		boolean preState = isFetchingAccount;
		isFetchingAccount = isFetching;
		if (isFetchingAccount) {
			if (ActivityOnline.isAliving) // 仅在ActivityOnline正激活显示时显示
				APP.showProgressDialog("\u6570\u636e\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u540e", null, null);
		} else {
			if (ActivityOnline.isAliving && preState) { // 关闭
				APP.hideProgressDialog();
			}
		}
	}	
	
	public static Account getInstance() {
		return getGLAccountInstance();
	}
	
	public static boolean isUseGLAccount() {
		return (Account.getInstance() instanceof GLAccount);
	}
	
	/**
	 * Precondition: the shared instance must be a GLAccount, or the cast throws
	 * ClassCastException, for example after alterToNormalAccount installed a plain Account;
	 * isUseGLAccount checks this first.
	 */
	public static GLAccount getGLAccountInstance() {
		return (GLAccount)Account.getInstance();
	}
		
	/**
	 * Later calls keep whatever instance is installed, even a plain Account set by
	 * alterToNormalAccount, because nothing clears hasInitialized.
	 */
	public static void initializeOnce() {
		if (!hasInitialized) {
			initialize();
		}
	}
	
	public static void initialize() {
		// init is not called here, so callers such as alterToGLAccount must call it afterwards.
		Account.setAccountInstance(new GLAccount());
		hasInitialized = true;
	}
	
	@Override
	public String getUrlParam() {
		// Example: with mUserName "abc" and mUrlParam "rgt=2&p1=X" the result is
		// usr=abc&rgt=2&p1=X&jl_user=1; with an empty name usr is the literal loading.
		String value = null;
		if(!isGlAccountAvaliable){
			value = super.getUrlParam();
		}else{
			if (TextUtils.isEmpty(mUserName)) {//用于获取Gionee账号成功前对阅读中心登录校验
				value = "usr=loading&" + mUrlParam + "&jl_user=1";
			} else {
				value = "usr=" + mUserName + "&" + mUrlParam + "&jl_user=1";
			}
		}
		return value;
	}
	
	public String getUrlParamInRegister(){
		// Token fields are appended only when present; whenever token key n is non-empty all four
		// g* parameters are added together, so an unset v, h or t is written as the text null.
		String urlParam = mUrlParam;
		if(!TextUtils.isEmpty(Device.mToken.getUserId())){
			urlParam += "&gioneeUid="+Device.mToken.getUserId();
		}
		if(!TextUtils.isEmpty(Device.mToken.getTel())){//手机号
			urlParam += "&phoneNum="+Device.mToken.getTel();
		}
		if(!TextUtils.isEmpty(Device.mToken.getToken("n"))){
			urlParam += "&gn="+Device.mToken.getToken("n")
					+"&gv="+Device.mToken.getToken("v")
					+"&gh="+Device.mToken.getToken("h")
					+"&gt="+Device.mToken.getToken("t");
		}
		return urlParam;
	}
			
	// GL登陆状态下，替换为gioneeAccount
	@Override
	public void update(String userName, String password, String userType) {
		// In GL mode both stores are rewritten together, so SPHelper and the backup file hold the
		// same values.
		if (!isGlAccountAvaliable) {
			super.update(userName, password, userType); // 更新的是正常Account账户
		} else {
			mUserName = userName;
			mPassword = password;
			mUserType = userType;
			updateUrlParam();
			saveToDB();	
			saveToFile();
		}
	}
	
	@Override
	public void init() {
		// If the service is already bound, the token refresh and onPreparedInit run on a new
		// thread. Otherwise onPreparedInit is queued as the bind callback, and initGioneeToken is
		// not called on that path here.
		final GioneeAccountAgent agent = GioneeAccountAgent.getAgent(APP.getAppContext(), Device.mToken);
		if (agent.isGioneeServiceConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					agent.initGioneeToken();
					onPreparedInit();
				}
			}).start();
		} else {
			agent.setOnAccountServiceConnected(new Runnable() {
				@Override
				public void run() {
					onPreparedInit();
				}
			});
			agent.bindGioneeService();
		}
	}
	
    public void refetchGLAccount(){
        // Same bound/unbound split as init, but the bound branch runs reRegisterByGioneeAccount on
        // the calling thread.
        final GioneeAccountAgent agent = GioneeAccountAgent.getAgent(APP.getAppContext(), Device.mToken);
        if(agent.isGioneeServiceConnected()){
        	reRegisterByGioneeAccount();
        }else{
			agent.setOnAccountServiceConnected(new Runnable() {
				@Override
				public void run() {
					reRegisterByGioneeAccount();
				}
			});
			agent.bindGioneeService();
        }
    }
    
    /**
     * Forces a new registration with a freshly generated p1. The old user name is not cleared, so
     * getUrlParam keeps sending it until a response replaces it.
     */
    private void reRegisterByGioneeAccount(){
    	GioneeAccountAgent agent = GioneeAccountAgent.getAgent(APP.getAppContext(), Device.mToken);
    	agent.initGioneeToken();
		createUserID();
		updateUrlParam();
		getAutoAccountInfo();
	}

	private void onPreparedInit() {
        mUserName = "";
        mPassword = "";
        mUserType = "";
        mUserID = "";
        // The empty defaults make a first run fail the completeness check below and start a fetch.
        mUserName = SPHelper.getInstance().getString("UserName", "");
        mPassword = SPHelper.getInstance().getString("Password", ""); 
        mUserType = SPHelper.getInstance().getString("UserType", "");
        mUserID = SPHelper.getInstance().getString("UserID", "");
        mGlAccountId = SPHelper.getInstance().getString("gioneeUsrid", "");
        // 当前登录的授权用户是否与Gionee的登录用户一致
        boolean isLocalGioneeAccountAvaliable = isLocalGioneeAccountAvaliable(APP.getAppContext());
        
		// The whole shared account is replaced by a plain Account, leaving this instance out of
		// use.
		if (!isGioneeAccountLogin()) { // Gionee未登录
			alterToNormalAccount();
		} else {
			// Set before the check so getUrlParam already uses the GL form while any fetch runs.
			isGlAccountAvaliable = true;
			
			// Any empty saved field, or a saved account ID that differs from the token's user ID,
			// forces a new p1 and a new registration. The name is cleared so requests report
			// usr=loading.
			if (mUserName.length() <= 0 || mUserType.length() <= 0 || mPassword.length() <= 0 || mUserID.length() <= 0 || mGlAccountId.length() <= 0 || !isLocalGioneeAccountAvaliable) {
				mUserName = "";
				createUserID();
				updateUrlParam();
				getAutoAccountInfo();
			} else { // 已存在授权用户（正常流程）
				// Saved values are kept; only the backup file is rewritten, since SPHelper was the
				// source.
				updateUrlParam();
				saveToFile();
			}
		}
	}
	
	/**
	 * The flag is reset directly, bypassing setIsFetchingAccount, so no dialog hide is triggered.
	 */
	public static void alterToNormalAccount() {
		isFetchingAccount = false;
		Account.setAccountInstance(new Account());
		Account.getInstance().init();			
	}
	
	/**
	 * Unlike initializeOnce, this always builds a new GLAccount and runs its init.
	 */
	public static void alterToGLAccount() {
		isFetchingAccount = false;
		initialize(); 
		Account.getInstance().init();
	}
	
	@Override
	public void release() {
		// Cleared in both modes. Nulling the channels keeps a later release from cancelling them
		// again.
		isFetchingAccount = false;
		if (!isGlAccountAvaliable) {
			super.release();
		} else {
			if (mAccounHttpChannel != null) {
				mAccounHttpChannel.cancel();
				mAccounHttpChannel = null;
			}
			if (mAutoResultHttpChannel != null) {
				mAutoResultHttpChannel.cancel();
				mAutoResultHttpChannel = null;
			}
		}
	}
	
	/**
	 * Reads credentials from older layouts: a named preferences file plus default preferences for
	 * p1. If any field is still empty, it then tries an 18-byte record file and a tagged text
	 * backup.
	 */
	private void loadFromExpireVersion() {
		// The name embeds String.hashCode of a fixed literal, which is the same on every run.
		String filePathName = PATH.getBackupDir() + "iReader_user".hashCode() + ".db";
		SharedPreferences sp = APP.getAppContext().getSharedPreferences("IREADER_USER_REQ_INFOR", Context.MODE_WORLD_WRITEABLE);
		mUserName = sp.getString("USER_NAME", "");
		mPassword = sp.getString("USER_PASSWORD", "");
		mUserType = sp.getString("USER_TYPE", "");
		mGlAccountId = sp.getString("GIONEE_USERID", "");
		mUserID = PreferenceManager.getDefaultSharedPreferences(APP.getAppContext()).getString("p1", "");
		LOG.I("ireader2", "loadFromExpireVersion1:" + mUserName + ", " + mUserType + ", " + mUserID);
		
		if (mUserName.length() <= 0 || mUserType.length() <= 0 || mPassword.length() <= 0 || mUserID.length() <= 0 || mGlAccountId.length() <= 0) {
			// 从旧版rms文件中读取mUserID
			String idPathName = Device.getStorageDir() + "RMS/" + "iReader_id.rms";
			// Read only when preferences gave no p1 and the file is exactly 18 bytes long.
			if(mUserID.length() == 0 && FILE.getSize(idPathName) == 18) {
				byte[] id = new byte[18];
				if (FILE.readData(idPathName, 0, 18, id, 0)) {
					try {
						// Skips the first 4 bytes and decodes the remaining 14 as the ID.
						mUserID = new String(id, 4, 14, "UTF-8");
						LOG.I("ireader2", "loadFromExpireVersion2:" + mUserName + ", " + mUserType + ", " + mUserID);
					} catch (UnsupportedEncodingException e) {
						LOG.E("ireader2", "loadFromExpireVersion userID error");
					}
				}
			}
			
			// 从旧版备份文件中读取用户名、密码和Rgt
			if (FILE.isExist(filePathName)) {
				String newLine;
				BufferedReader lineReader = null;
				try {
					lineReader = new BufferedReader(new FileReader(filePathName));
				    while ((newLine = lineReader.readLine()) != null) {
				    	int start = newLine.indexOf("<username>");
				    	int end = newLine.indexOf("</username>");
					     // Each line sets at most one field, and a tag on a later line overwrites
					     // an earlier value.
					     if (start >= 0 && end >= 0) {
					    	 mUserName = newLine.substring(start + "<username>".length(), end);
					    	 continue;
					     }
					     start = newLine.indexOf("<password>");
					     end = newLine.indexOf("</password>");
					     if (start >= 0 && end >= 0) {
					    	 mPassword = newLine.substring(start + "<password>".length(), end);
					    	 continue;
					     }
					     start = newLine.indexOf("<Rgt>");
					     end = newLine.indexOf("</Rgt>");
					     if (start >= 0 && end >= 0) {
					    	 mUserType = newLine.substring(start + "<Rgt>".length(), end);
					    	 continue;
					     }
				    }
				} catch (Exception e) {
					LOG.E("ireader2", "loadFromExpireVersion file error");
				}
				// Closed after the try so the reader is released even after a read error; close
				// failures are ignored.
				if (lineReader != null) {
					try {
						lineReader.close();
					} catch (Exception e) {}
				}			
				LOG.I("ireader2", "loadFromExpireVersion3:" + mUserName + ", " + mUserType + ", " + mUserID);
			}
		}		
	}
			
	@Override
	public void retryAccountInfo() {
		if (!isGlAccountAvaliable) {
			super.retryAccountInfo();
		} else {
			LOG.I("ireader2", "retryAccountInfo");
			mTryCount = 0;
			getAutoAccountInfo();
		}
	}
	
	/**
	 * Synchronized so concurrent callers cannot both replace the channel. A response whose Status
	 * is not OK changes nothing and does not retry.
	 */
	private synchronized void getAutoAccountInfo() {
		LOG.I("ireader2", "getAutoAccountInfo");
		if (mAccounHttpChannel != null) {
			mAccounHttpChannel.cancel();
		}
		
		mAccounHttpChannel = new HttpChannel();
		mAccounHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			
			@Override
			public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
				switch (event) {
				case 0: // 请求失败
					LOG.E("account", (String)msg);
					// Cleared before the retry, which sets the flag again, so the dialog may hide
					// and reappear.
					setIsFetchingAccount(false);
					// mTryCount counts retries, so with MAX_TRY_COUNT 3 at most four requests go
					// out: counts 0, 1 and 2 retry, and 3 stops.
					if (mTryCount < MAX_TRY_COUNT) {
						mTryCount ++;
						getAutoAccountInfo();
					}
					break;

				case 5: // 数据就绪
					try {
						setIsFetchingAccount(false);
						// A non-object response fails the cast, and a missing key throws in
						// getString; both take the catch-and-retry path.
						JSONObject respond = (JSONObject)new JSONTokener((String)msg).nextValue();
						String status = respond.getString("Status");
						if (status != null && status.equalsIgnoreCase("OK")) {
							JSONObject data = respond.getJSONObject("Data");
							mUserName = data.getString("UserName");
							mPassword = data.getString("Password");
							mUserType = data.getString("Rgt");
							// This is the value that isLocalGioneeAccountAvaliable later compares
							// with the token user ID.
							mGlAccountId = data.getString("GioneeUid");
							updateUrlParam();
							saveToDB();
							saveToFile();
							// Message 620 carries the server's Message text and is sent only after
							// both stores are written.
							APP.sendMessage(620, data.getString("Message"));
						}
					} catch (Exception e) {
						if (mTryCount < MAX_TRY_COUNT) {
							mTryCount ++;
							getAutoAccountInfo();
						}
						LOG.E("account", "getAutoAccountInfo...json error");						
					}
					break;

				default:
					break;
				}					
			}
		});
		setIsFetchingAccount(true);
		mAccounHttpChannel.getUrlString(URL.apendURLParamInRegister(GLRegisterEndpoint));
	}
	
	/**
	 * Keys must match those read in onPreparedInit; gioneeUsrid is also emptied by
	 * clearAccountInfo.
	 */
	private void saveToDB() {
		SPHelper.getInstance().setString("UserName", mUserName);
		SPHelper.getInstance().setString("Password", mPassword);
		SPHelper.getInstance().setString("UserType", mUserType);
		SPHelper.getInstance().setString("UserID", mUserID);
        SPHelper.getInstance().setString("gioneeUsrid", mGlAccountId);
	}
	
	/**
	 * Writes five CRLF-separated key=value lines in the fixed order loadFromFile reads by
	 * position; the last line has no terminator. Nothing is written without a mounted SD card.
	 */
	private void saveToFile() {
		if (Device.isSDCardMounted()) {
			StringBuilder sb = new StringBuilder();
			sb.append("UserName=" + mUserName + "\r\n");
			sb.append("Password=" + mPassword + "\r\n");
			sb.append("UserType=" + mUserType + "\r\n");
			sb.append("UserID=" + mUserID + "\r\n");
			sb.append("GIONEE_USERID=" + mGlAccountId);
			String accountPathName = PATH.getBackupDir() + BACKUP_FILE_NAME;
			byte[] data = null;
			try {
				data = sb.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				LOG.E("account", "getBytes error");
				return;
			}
			
			// On a negative result the file is deleted rather than left possibly partial.
			int res = Common.FileSaveDataCRC(accountPathName, data, data.length);
			if (res < 0) {
				FILE.delete(accountPathName);
			}
		}
	}
	
	private void loadFromFile() {
		if (Device.isSDCardMounted()) {
			String accountPathName = PATH.getBackupDir() + BACKUP_FILE_NAME;
			int dataLength = (int)FILE.getSize(accountPathName);
			// Two bytes of the file size are excluded from the length passed to FileLoadDataCRC;
			// files of 2 bytes or fewer are skipped.
			if (dataLength > 2) {
				dataLength -= 2;
				byte[] data = new byte[dataLength];
				int res = Common.FileLoadDataCRC(accountPathName, data, dataLength);
				if (res >= 0) {
					String fileContent = null;
					try {
						fileContent = new String(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						return;
					}
					String[] infoArray = fileContent.split("\r\n");
					// Example: a line "UserID=123" yields 123, the text after the first '='. A
					// record of exactly four lines leaves mGlAccountId unchanged, because index 4
					// throws and is caught.
					if (infoArray.length >= 4) {
						mUserName = infoArray[0].substring(infoArray[0].indexOf('=') + 1);
						mPassword = infoArray[1].substring(infoArray[1].indexOf('=') + 1);
						mUserType = infoArray[2].substring(infoArray[2].indexOf('=') + 1);
						mUserID = infoArray[3].substring(infoArray[3].indexOf('=') + 1);
						try{
						    mGlAccountId = infoArray[4].substring(infoArray[4].indexOf('=')+1);  // 最后一个字段，gioneeUid
						    LOG.E("spy", "gl account info found in file!");
						}catch(Exception e){
						    LOG.E("spy", "gl account info not found in file!");
						}
					}
				}
			}
		}
	}
	
	public void setUserType(String userType) {
		mUserType = userType;
	}
	
	public void setUserId(String userId) {
		mUserID = userId;
	}
	
	/**
	 * Must be re-run after the type or ID changes, since setUserType and setUserId do not call it.
	 */
	private void updateUrlParam() {
		mUrlParam = "rgt=" + mUserType + "&p1=" + mUserID;
	}
	
	@Override
	public String getUserID() {
		return (isGlAccountAvaliable) ? mUserID : super.getUserID();
	}
	
	@Override
	public String getUserName() {
		return (isGlAccountAvaliable) ? mUserName : super.getUserName();
	}
	
	@Override
	public int getUserNameKey() {
		// Multiplies 1701 by each name byte in int arithmetic, then takes the remainder by 65535.
		// Example: "a" (97) gives 164997 % 65535 = 33927, and an empty name gives 1701. Products
		// wrap on overflow, so the result can be negative.
		if (isGlAccountAvaliable) {
			int key = 1701;
			byte[] name = getUserName().getBytes();

			for (int index = 0; index < name.length; ++index)
				key *= name[index];
			key %= 65535;
			return  key;
		} else {
			return super.getUserNameKey();
		}
	}	

	// 用户ID：yyMMddHHmmss + 6位随机数
	private void createUserID() {	
		Calendar currTime = Calendar.getInstance();
		int currYear = currTime.get(Calendar.YEAR);
		int currMonth = currTime.get(Calendar.MONTH) + 1; // Calendar为从0开始，0为1月
		int currDay = currTime.get(Calendar.DAY_OF_MONTH);
		int currHour = currTime.get(Calendar.HOUR_OF_DAY);
		int currMinute = currTime.get(Calendar.MINUTE);
		int currSecond = currTime.get(Calendar.SECOND);
		
		// Seeded from the clock. The random part is zero-padded to six digits (42 becomes 000042)
		// after six two-digit time fields, giving 18 characters.
		Random random = new Random(System.currentTimeMillis());
		int randomValue = Math.abs(random.nextInt()) % 1000000;
		mUserID = String.format("%02d%02d%02d%02d%02d%02d%06d", 
				currYear % 100, currMonth, currDay, currHour, currMinute, currSecond, randomValue);
	}
		
	@Override
	public void setAutoRegisterURL(String resultURL, String redirectURL) {
		if (!isGlAccountAvaliable) {
			super.setAutoRegisterURL(resultURL, redirectURL); // 更新的是正常Account账户
		} else {
			mRedirectURL = redirectURL;
			mResultTryCount = 0;
		}
	}
		
	@Override
	public void getAutoRegisterResult() {
		if (!isGlAccountAvaliable) {
			super.getAutoRegisterResult();
		} else {
			// 更新token，避免token过期问题
			GioneeAccountAgent.getAgent(APP.getAppContext(), Device.mToken).initGioneeToken();
			
			if (mAutoResultHttpChannel != null) {
				mAutoResultHttpChannel.cancel();
			}
			
			mAutoResultHttpChannel = new HttpChannel();
			mAutoResultHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(HttpChannel httpClient, int event, Object msg) {
					switch (event) {
					case 0: // Request Fail
						setIsFetchingAccount(false);
						retryAutoRegisterResult();
						break;
						
					case 5: // 数据就绪
						try {
							setIsFetchingAccount(false);
							JSONObject respond = (JSONObject)new JSONTokener((String)msg).nextValue();
							JSONObject data = respond.getJSONObject("Data");
							String status = data.getString("Flag");
							if (status != null && status.equalsIgnoreCase("Y")) {
								mUserName = data.getString("UserName");
								mPassword = data.getString("Password");
								mUserType = data.getString("rgt");
								mGlAccountId = data.getString("GioneeUid");
								updateUrlParam();
								saveToDB();
								saveToFile();
								
								APP.showToast(data.getString("Message"));
								APP.sendMessage(18, mRedirectURL);
							} else {
								retryAutoRegisterResult();
							}
						} catch (Exception e) {
							retryAutoRegisterResult();
							LOG.E("getAutoRegisterResult", "json error");
						}
						
						break;

					default:
						break;
					}					
				}
			});
			setIsFetchingAccount(true);
			mAutoResultHttpChannel.getUrlString(URL.apendURLParamInRegister(mResultURL));
		}
	}
	
	@Override
	public void cancelAutoRegisterResult() {
		if (!isGlAccountAvaliable) {
			super.cancelAutoRegisterResult();
		} else {
			if (mAutoResultHttpChannel != null) {
				// The budget is reset only when a channel exists, and the channel is cancelled but
				// kept.
				mResultTryCount = 0;
				mAutoResultHttpChannel.cancel();
			}			
		}
	}
	
	/**
	 * Each retry posts message 17 carrying mResultURL with a 5000 ms delay instead of requesting
	 * directly. Counts 0, 1 and 2 allow three such posts; the next failure sends message 19.
	 */
	private void retryAutoRegisterResult() {
		if (mResultTryCount < MAX_TRY_COUNT) {
			++ mResultTryCount;
			APP.sendMessageDelay(17, mResultURL, 5 * 1000);
		} else {
			APP.sendEmptyMessage(19);
		}
	}
		
	public static boolean isLocalGioneeAccountAvaliable(Context context){
		boolean result = false;
		try {
			// Any exception, such as a null Device.mToken, leaves the result false.
			if (!TextUtils.isEmpty(mGlAccountId) && mGlAccountId.equals(Device.mToken.getUserId())) {// 防止登录另外一个gionee账号
				result = true;
			}		
		} catch (Exception ex) {
            ex.printStackTrace();
        }

		return result;
	}
	
	public static boolean isGioneeAccountLogin() {
		// A false result makes onPreparedInit fall back to a plain Account.
		return Device.mToken != null && !TextUtils.isEmpty(Device.mToken.getUserId());
	}
	
	/**
	 * Requires a non-null Device.mToken. Emptying its user ID makes isGioneeAccountLogin report
	 * false. The SPHelper keys other than gioneeUsrid, the backup file, mUserType and mUserID are
	 * left as they are.
	 */
	public void clearAccountInfo() {
		isFetchingAccount = false;
		SPHelper.getInstance().setString("gioneeUsrid", "");
		mUserName = "";
		mPassword = "";
		mUrlParam = "";
		Device.mToken.setUserId("");
	}
}
