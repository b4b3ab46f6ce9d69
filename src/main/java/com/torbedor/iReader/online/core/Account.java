/*
 * Builds the reader's account: a user name, password, user type and a user ID. The URL parameter
 * string is made from these four values. init tries its sources in order: shared preferences, then
 * a CRC-protected backup file on the SD card, then settings and files from older versions. It
 * stops at the first source that gives all four values and copies them to the other stores. If
 * none does, init makes an 18-digit user ID from the clock and a random number and starts the
 * auto-account HTTP request. The auto-register result request is retried up to three times through
 * delayed app messages. release cancels both channels.
 */
package com.torbedor.iReader.online.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

public class Account {
    /**
     * setAccountInstance can replace this object, so getInstance returns whatever was set last.
     */
    private static Account instance = new Account(); // 账户管理对象

    String userName;
    String password;
    String userType;
    private String userID;
    private String urlParam; // 用于合并账户信息到URL

    private HttpChannel autoAccountChannel;
    int autoAccountRetryCount;
    String autoRegisterUrl;
    String autoRegisterFallbackUrl;
    int autoRegisterRetryCount;
    private HttpChannel autoRegisterChannel;

    /**
     * Fills missing values from older storage. User name, password and type come from the
     * "IREADER_USER_REQ_INFOR" preferences and the ID from default preferences. If any is still
     * empty, the ID can come from an 18-byte file, using bytes 4 to 17 as 14 UTF-8 characters.
     * Name, password and type can come from lines in the hashed-name backup file that hold tag
     * pairs.
     */
    private void loadLegacyAccount() {
        // 兼容旧版本
        String backupName = PATH.getBackupDir() + ("iReader_user").hashCode() + ".db";

        // userName
        SharedPreferences settings = APP.getAppContext().getSharedPreferences(
                "IREADER_USER_REQ_INFOR", Context.MODE_PRIVATE);
        userName = settings.getString("USER_NAME", "");
        password = settings.getString("USER_PASSWORD", "");
        userType = settings.getString("USER_TYPE", "");

        // userID
        SharedPreferences defSet = PreferenceManager.getDefaultSharedPreferences(APP
                .getAppContext());
        userID = defSet.getString("p1", "");

        LOG.I("ireader2", "loadFromExpireVersion1:" + userName + ", " + userType
                + ", " + userID);
        if (userName.length() <= 0 || userType.length() <= 0 || password.length() <= 0
                || userID.length() <= 0) {
            String rmsUserIDFileName = Device.getStorageDir() + "RMS/iReader_id.rms";
            if (userID.length() == 0) {
                // UserID
                if (FILE.getSize(rmsUserIDFileName) == 18) {
                    byte[] data = new byte[18];
                    if (FILE.readData(rmsUserIDFileName, 0, 18, data, 0)) {
                        try {
                            userID = new String(data, 4, 14, "UTF-8");
                            LOG.I("ireader2", "loadFromExpireVersion2:" + userName
                                    + ", " + userType + ", " + userID);
                        } catch (UnsupportedEncodingException e) {
                            LOG.E("ireader2", "loadFromExpireVersion userID error");
                        }
                    }
                }
            }

            if (FILE.isExist(backupName)) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(backupName));
                    String str = null;
                    // Each line is checked for one tag pair, in the order username, password, Rgt.
                    // continue stops a line that matched from being tested for the later tags, and
                    // a later line with the same tag overwrites the earlier value.
                    while ((str = in.readLine()) != null) {
                        int begin, end;
                        // userName:
                        begin = str.indexOf("<username>");
                        end = str.indexOf("</username>");
                        if (begin >= 0 && end >= 0) {
                            begin += "<username>".length();
                            userName = str.substring(begin, end);
                            continue;
                        }
                        // password
                        begin = str.indexOf("<password>");
                        end = str.indexOf("</password>");
                        if (begin >= 0 && end >= 0) {
                            begin += "<password>".length();
                            password = str.substring(begin, end);
                            continue;
                        }
                        // userType
                        begin = str.indexOf("<Rgt>");
                        end = str.indexOf("</Rgt>");
                        if (begin >= 0 && end >= 0) {
                            begin += "<Rgt>".length();
                            userType = str.substring(begin, end);
                        }
                    }
                } catch (Exception e) {
                    LOG.E("ireader2", "loadFromExpireVersion file error");
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }

                LOG.I("ireader2", "loadFromExpireVersion3:" + userName + ", "
                        + userType + ", " + userID);
            }
        }
    }

    /**
     * Cancelling the earlier channel keeps only one auto-account request in flight. The listener
     * gets this account so it can store the result.
     */
    final synchronized void requestAutoAccountInfo() {
        LOG.I("ireader2", "getAutoAccountInfo");
        if (autoAccountChannel != null) {
            autoAccountChannel.cancel();
        }
        autoAccountChannel = new HttpChannel();
        autoAccountChannel.setOnHttpEventListener(new AutoAccountListener(this));
        String url = URL
                .appendURLParam(URL.URL_BASE_PHP + "/book/u/p/api.php?Act=autoRegister");
        autoAccountChannel.getUrlString(url);
    }

    final void saveToPreferences() {
        SPHelper.getInstance().setString("UserName", userName);
        SPHelper.getInstance().setString("Password", password);
        SPHelper.getInstance().setString("UserType", userType);
        SPHelper.getInstance().setString("UserID", userID);
    }

    /**
     * Writes four "Key=value" lines joined by CRLF. init's backup step reads them back by
     * position. If Common.FileSaveDataCRC returns a negative value, the file is deleted so no
     * partial backup is left.
     */
    final void saveToBackupFile() {
        if (Device.isSDCardMounted()) {
            StringBuilder info = new StringBuilder();
            info.append("UserName=" + userName + "\r\n");
            info.append("Password=" + password + "\r\n");
            info.append("UserType=" + userType + "\r\n");
            info.append("UserID=" + userID);
            String backup = PATH.getBackupDir() + "ireader2.db";
            byte[] buffer = null;
            try {
                buffer = info.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                LOG.E("account", "getBytes error");
                return;
            }
            int ret = Common.FileSaveDataCRC(backup, buffer, buffer.length);
            if (ret < 0) {
                FILE.delete(backup);
            }
        }
    }

    final void buildUrlParam() {
        urlParam = "usr=" + userName + "&rgt=" + userType + "&p1=" + userID;
    }

    // retries the auto register result request after a delay, at most three times
    static void retryAutoRegister(Account account) {
        if (account.autoRegisterRetryCount < 3) {
            account.autoRegisterRetryCount++;
            APP.sendMessageDelay(17, account.autoRegisterUrl, 5000L);
        } else {
            APP.sendEmptyMessage(19);
        }
    }

    public static Account getInstance() {
        return instance;
    }

    public static void setAccountInstance(Account instance) {
        Account.instance = instance;
    }

    /**
     * The count is reset only when a channel exists.
     */
    public void cancelAutoRegisterResult() {
        if (autoRegisterChannel != null) {
            autoRegisterRetryCount = 0;
            autoRegisterChannel.cancel();
        }
    }

    public void getAutoRegisterResult() {
        if (autoRegisterChannel != null) {
            autoRegisterChannel.cancel();
        }
        autoRegisterChannel = new HttpChannel();
        autoRegisterChannel.setOnHttpEventListener(new AutoRegisterResultListener(this));
        autoRegisterChannel.getUrlString(URL.appendURLParam(autoRegisterUrl));
    }

    public String getUrlParam() {
        return urlParam;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Multiplies 0x6A5 by each byte of the default-charset name. Int overflow wraps, and Java's %
     * keeps the sign, so the result lies between -65534 and 65534. For example, "A" (byte 65)
     * gives 1701*65 = 110565, and 110565 % 65535 = 45030. An empty name gives 1701.
     */
    public int getUserNameKey() {
        int key = 0X6A5;
        byte[] data = getUserName().getBytes();
        for (int i = 0; i < data.length; i++)
            key *= data[i];
        key = key % 65535;
        return key;
    }

    public void init() {
        userName = "";
        password = "";
        userType = "";
        userID = "";

        // 1. shared preferences
        SPHelper sp = SPHelper.getInstance();

        String spUserID = sp.getString("UserID", "");
        String spUserType = sp.getString("UserType", "");
        String spPassword = sp.getString("Password", "");
        String spUserName = sp.getString("UserName", "");
        userName = spUserName;
        password = spPassword;
        userType = spUserType;
        userID = spUserID;

        // urlParam is built here even from partial values, so it is never null after init.
        buildUrlParam();

        // A full set from preferences is copied to the SD backup so that store stays current.
        if (userName.length() > 0 && userType.length() > 0 && password.length() > 0
                && userID.length() > 0) {
            saveToBackupFile();
            return;
        }

        // 2. backup file on the SD card
        if (Device.isSDCardMounted()) {
            String backup = PATH.getBackupDir() + "ireader2.db";
            int len = (int) FILE.getSize(backup);
            // The buffer is two bytes shorter than the file, and the data is used only when
            // Common.FileLoadDataCRC returns a non-negative value.
            if (len > 2) {
                byte[] data = new byte[len - 2];
                int ver = Common.FileLoadDataCRC(backup, data, data.length);
                if (ver >= 0) {
                    String info = null;
                    try {
                        info = new String(data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        info = null;
                    }
                    if (info != null) {
                        String[] fields = info.split("\r\n");
                        // Only exactly four CRLF lines are accepted, in the order saveToBackupFile
                        // writes them. Each value is the text after the first '='. A line without
                        // '=' gives its whole text, because indexOf returns -1.
                        if (fields.length == 4) {
                            int pos = 0;
                            pos = fields[0].indexOf('=');
                            userName = fields[0].substring(pos + 1);
                            pos = fields[1].indexOf('=');
                            password = fields[1].substring(pos + 1);
                            pos = fields[2].indexOf('=');
                            userType = fields[2].substring(pos + 1);
                            pos = fields[3].indexOf('=');
                            userID = fields[3].substring(pos + 1);
                        }
                    }
                }
            }
        }
        if (userName.length() > 0 && userType.length() > 0 && password.length() > 0
                && userID.length() > 0) {
            buildUrlParam();// 生成URL参数
            saveToPreferences();
            return;
        }

        // 3. account data of older versions
        loadLegacyAccount();
        if (userName.length() > 0 && userType.length() > 0 && password.length() > 0
                && userID.length() > 0) {
            buildUrlParam();
            saveToPreferences();
            saveToBackupFile();
            return;
        }

        // 4. generate a new user ID and register automatically
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int rand = Math.abs(new Random(System.currentTimeMillis()).nextInt());
        rand = rand % 1000000;
        // Six two-digit time fields, such as year % 100 and a 1-based month, followed by six
        // random digits, give an 18-character ID. Name, password and type stay empty until the
        // auto-account reply arrives.
        userID = String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, day, hour,
                minute, second, rand);
        requestAutoAccountInfo();
    }

    public void release() {
        if (autoAccountChannel != null) {
            autoAccountChannel.cancel();
            autoAccountChannel = null;
        }
        if (autoRegisterChannel != null) {
            autoRegisterChannel.cancel();
            autoRegisterChannel = null;
        }
    }

    /**
     * Resets the retry count and sends the auto-account request again.
     */
    public void retryAccountInfo() {
        LOG.I("ireader2", "retryAccountInfo");
        autoAccountRetryCount = 0;
        requestAutoAccountInfo();
    }

    public void setAutoRegisterURL(String url, String fallbackUrl) {
        this.autoRegisterUrl = url;
        this.autoRegisterFallbackUrl = fallbackUrl;
        this.autoRegisterRetryCount = 0;
    }

    /**
     * The user ID is kept, and the new values go to both preferences and the backup file.
     */
    public void update(String user, String pwd, String uType) {
        userName = user;
        password = pwd;
        userType = uType;
        buildUrlParam();
        saveToPreferences();
        saveToBackupFile();
    }
}
