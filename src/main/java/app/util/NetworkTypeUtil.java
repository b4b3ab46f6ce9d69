/*
 * Classifies the device's current connection into integer codes and maps those codes to labels
 * from a string array. getNetworkType asks ConnectivityManager for the active network, and Wi-Fi
 * returns at once. A mobile link is narrowed by carrier APN, first from the preferred-APN content
 * provider and then from the network's extra info, and by radio generation using is3GNetwork and
 * isLteNetwork. getNetworkTypeText and isWifiNetwork build on getNetworkType, while
 * isAnyNetworkConnected separately scans all networks for a connected one. Errors are caught and
 * turn into NET_UNKNOWN or false.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * 获取网络信息分类
 */
public class NetworkTypeUtil {

    /**
     * 3GWAP
     */
    public static final int THREE_G_WAP_4G = 17;
    /**
     * 3GNET
     */
    public static final int THREE_G_NET_4G = 18;
    /**
     * 3GWAP
     */
    public static final int THREE_G_WAP_3G = 19;
    /**
     * 3GNET
     */
    public static final int THREE_G_NET_3G = 20;
    /**
     * 3GWAP
     */
    public static final int THREE_G_WAP_2G = 21;
    /**
     * 3GNET
     */
    public static final int THREE_G_NET_2G = 22;
    /**
     * NET_UNKNOWN
     */
    public static final int NET_UNKNOWN = 23;
    public static final String LOG_TAG = "h0";
    /**
     * 定义数据协议常量
     */
    public static final String CT_WAP_APN = "ctwap";
    public static final String CT_NET_APN = "ctnet";
    public static final String CM_WAP_APN = "cmwap";
    public static final String CM_NET_APN = "cmnet";
    public static final String THREE_G_NET_APN = "3gnet";
    public static final String THREE_G_WAP_APN = "3gwap";
    public static final String UNI_WAP_APN = "uniwap";
    public static final String UNI_NET_APN = "uninet";
    /**
     * NET_NONE and the int codes below are the values getNetworkType returns and
     * getNetworkTypeText switches on; getNetworkType never returns NET_TYPE_1 to NET_TYPE_3.
     */
    public static final int NET_NONE = 0;
    /**
     * 定义网络类型常量
     */
    public static final int NET_TYPE_1 = 1;
    public static final int NET_TYPE_2 = 2;
    public static final int NET_TYPE_3 = 3;
    public static final int WIFI = 4;
    public static final int CT_WAP_4G = 5;
    public static final int CT_NET_4G = 6;
    public static final int CT_WAP_3G = 7;
    public static final int CT_NET_3G = 8;
    public static final int CT_WAP_2G = 9;
    public static final int CT_NET_2G = 10;
    public static final int CM_WAP_3G = 11;
    public static final int CM_NET_3G = 12;
    public static final int CM_WAP_2G = 13;
    public static final int CM_NET_2G = 14;
    public static final int CM_WAP = 15;
    public static final int CM_NET = 16;
    /**
     * Content URI of the preferred APN row, read in getNetworkType for its "user" column.
     */
    public static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * 获取当前网络类型
     *
     */
    public static int getNetworkType(Context context) {
        // This starting value is returned for a null context, a missing service, an unmatched
        // mobile APN, a transport that is neither Wi-Fi nor mobile, and any thrown error.
        int netType = NET_UNKNOWN;
        if (context == null) {
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or an unavailable one, is reported as NET_NONE, which is distinct
            // from NET_UNKNOWN.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return NET_NONE;
            }

            int nType = networkInfo.getType();
            // Wi-Fi is decided from the transport type alone, before any APN or radio lookup.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // This is computed once and reused by every branch below. is3GNetwork also counts
                // LTE, so isLteNetwork then separates out the 4G case.
                boolean is3G = is3GNetwork(context);
                Cursor cursor = null;
                try {
                    // First pass: the preferred APN's user column is checked by prefix against the
                    // CT APN names, and any other value falls through to the extra-info check.
                    cursor = context.getContentResolver().query(
                            PREFERRED_APN_URI, null, null, null, null);
                    if (cursor != null) {
                        // An empty cursor or a missing column makes the read throw; the catch logs
                        // it and detection continues with the extra info.
                        cursor.moveToFirst();
                        String user = cursor.getString(cursor
                                .getColumnIndex("user"));
                        if (!TextUtils.isEmpty(user)) {
                            if (user.startsWith(CT_WAP_APN)) {
                                if (is3G) {
                                    if (isLteNetwork(context)) {
                                        return CT_WAP_4G;
                                    } else {
                                        return CT_WAP_3G;
                                    }

                                } else {
                                    // 2g 网络判定为2g
                                    return CT_WAP_2G;
                                }

                            } else if (user.startsWith(CT_NET_APN)) {
                                if (is3G) {
                                    if (isLteNetwork(context)) {
                                        return CT_NET_4G;
                                    } else {
                                        return CT_NET_3G;
                                    }

                                } else {
                                    // 2g 网络判定为2g
                                    return CT_NET_2G;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "query CT fail" + e);
                } finally {
                    // The cursor is closed on every path, including the early CT returns.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // Second pass: the network's extra info, lowercased, must exactly equal one of the
                // CM or 3G/uni APN names; a null or unmatched value yields NET_UNKNOWN.
                String extra = networkInfo.getExtraInfo();
                if (extra == null) {
                    return netType;
                }
                extra = extra.toLowerCase();
                if (extra.equals(CM_WAP_APN)) {
                    // Here the LTE case maps to CM_WAP_3G and other 3G cases map to CM_WAP_2G,
                    // while a non-3G radio gives CM_WAP; the CM_NET branch follows the same
                    // pattern.
                    if (is3G) {
                        if (isLteNetwork(context)) {
                            return CM_WAP_3G;
                        } else {
                            return CM_WAP_2G;
                        }
                    } else {
                        // 2g 网络判定为2g
                        return CM_WAP;
                    }
                } else if (extra.equals(CM_NET_APN)) {
                    if (is3G) {
                        if (isLteNetwork(context)) {
                            return CM_NET_3G;
                        } else {
                            return CM_NET_2G;
                        }
                    } else {
                        // 2g 网络判定为2g
                        return CM_NET;
                    }

                } else if (extra.equals(THREE_G_NET_APN)
                        || extra.equals(UNI_NET_APN)) {// 全网通数据卡的net接入方式
                    // Both 3gnet and uninet share the THREE_G_NET codes, chosen as 4G, 3G or 2G by
                    // the same is3G and LTE tests; 3gwap and uniwap are handled the same way
                    // below.
                    if (is3G) {
                        if (isLteNetwork(context)) {
                            return THREE_G_NET_4G;
                        } else {
                            return THREE_G_NET_3G;
                        }
                    } else {
                        // 2g 网络判定为2g
                        return THREE_G_NET_2G;
                    }
                } else if (extra.equals(THREE_G_WAP_APN)
                        || extra.equals(UNI_WAP_APN)) {// 全网通数据卡的wap接入方式
                    if (is3G) {
                        if (isLteNetwork(context)) {
                            return THREE_G_WAP_4G;
                        } else {
                            return THREE_G_WAP_3G;
                        }
                    } else {
                        // 2g 网络判定为2g
                        return THREE_G_WAP_2G;
                    }
                }

            }

        } catch (Throwable e) {
            // Throwable is caught, so even errors from the system services end in NET_UNKNOWN
            // instead of propagating.
            e.printStackTrace();
        }

        return netType;
    }

    /**
     * 获取当前网络类型（字符串）
     *
     */
    public static String getNetworkTypeText(Context context) {
        if (context == null) {
            // A null context returns null, not a label.
            return null;
        }
        // The diagnose_net_type array is indexed directly, so it needs at least 20 entries; index
        // 19 serves unknown, none and any unlisted code.
        String[] strs = APP.getResources().getStringArray(
                R.array.diagnose_net_type);
        int type = getNetworkType(context);
        String str;
        // For example, a CT net connection on LTE gives CT_NET_4G, which is 6, and selects
        // strs[9]. NET_TYPE_1 to NET_TYPE_3 have no case and fall to the default label.
        switch (type) {
            case NET_UNKNOWN:
                str = strs[19];
                break;
            case WIFI:
                str = strs[0];
                break;
            case CT_WAP_3G:
                str = strs[11];
                break;
            case CT_NET_3G:
                str = strs[8];
                break;
            case CT_WAP_2G:
                str = strs[10];
                break;
            case CT_NET_2G:
                str = strs[7];
                break;
            case CM_WAP_3G:
                str = strs[6];
                break;
            case CM_NET_3G:
                str = strs[3];
                break;
            case CM_WAP_2G:
                str = strs[5];
                break;
            case CM_NET_2G:
                str = strs[2];
                break;
            case CM_WAP:
                str = strs[4];
                break;
            case CM_NET:
                str = strs[1];
                break;
            case THREE_G_NET_3G:
                str = strs[14];
                break;
            case THREE_G_WAP_3G:
                str = strs[17];
                break;
            case THREE_G_NET_2G:
                str = strs[13];
                break;
            case THREE_G_WAP_2G:
                str = strs[16];
                break;
            case NET_NONE:
                str = strs[19];
                break;
            case CT_WAP_4G:
                str = strs[12];
                break;
            case CT_NET_4G:
                str = strs[9];
                break;
            case THREE_G_WAP_4G:
                str = strs[18];
                break;
            case THREE_G_NET_4G:
                str = strs[15];
                break;
            default:
                str = strs[19];
        }
        return str;
    }

    /**
     * 检测当前手机是否使用LTE网络
     *
     */
    public static boolean isLteNetwork(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        try {
            // Only NETWORK_TYPE_LTE gives true; every other radio type, or a thrown error, gives
            // false.
            int netType = tm.getNetworkType();
            return netType == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测当前手机是否使用3G网络
     *
     */
    public static boolean is3GNetwork(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        try {
            int netType = tm.getNetworkType();
            // The listed radio types, LTE included, return true; unlisted types such as GPRS or
            // EDGE, and unknown, return false.
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAnyNetworkConnected() {
        // Uses the application context from APP, so callers pass no context.
        ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Checks every network, not only the active one, and returns true as soon as any is
        // CONNECTED; a null or empty array gives false.
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            // 判断每个网络状态， 只要有一个是可用状态就返回
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWifiNetwork(Context context) {
        // Runs the full getNetworkType detection and is true only for WIFI, so a null context
        // gives false.
        return getNetworkType(context) == WIFI;
    }
}
