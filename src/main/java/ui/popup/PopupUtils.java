/*
 * Static helpers for popup configs cached through TaskFileStore. They pick the config with the
 * lowest id, remove a config by id, delete a cache file, check whether a popup was already shown
 * today, build common request parameters and log a popup event. They share the cached config list
 * and the WINDOW_SHOWED_TIME_KEY preference with BookshelfRecommendWindow.
 */
package ui.popup;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.alarm2.TaskFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupUtils {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public final static String WINDOW_SHOWED_TIME_KEY = "window_showed_time";

    /**
     * 获取通用参数
     */
    public static String getCommonParams() {
        // Each parameter starts with &, so the result is appended to a URL that already has a
        // query; values are appended as they are.
        String paramsStr = "&p3=" + Device.APP_UPDATE_VERSION;
        paramsStr += "&p4=" + Device.CHANNEL_ID;
        paramsStr += "&p5=" + DeviceInfor.getLCDType();
        paramsStr += "&p21=" + DeviceInfor.getNetType(APP.getAppContext());
        paramsStr += "&usr=" + Account.getInstance().getUserName();
        return paramsStr;
    }

    public static boolean deleteCachedFile(String key) {
        String path = TaskFileStore.getInstance().getFilePath(key);
        File file = new File(path);
        // True when the file is gone afterwards, including when it never existed; false only when
        // an existing file could not be deleted.
        return !file.exists() || file.delete();
    }

    /**
     * 判断该弹窗当天是否还需要弹出
     */
    public static boolean isNeedShowToday(){
        String dateStr = SPHelperTemp.getInstance().getString(PopupUtils.WINDOW_SHOWED_TIME_KEY,"");
        if(TextUtils.isEmpty(dateStr)){
            return true;
        }
        // Compares the date stored by the popup with the current one; a stored value that is not
        // an integer makes Integer.valueOf throw.
        return Util.getCurrDate() != Integer.valueOf(dateStr);
    }


    /**
     * 找到一个json数组中id最小的
     */
    public static JSONObject findLowestIdItem(String input) {
        // The literal text "null", an empty string, an empty array, malformed JSON or a non-object
        // element all yield null.
        if ("null".equalsIgnoreCase(input) || TextUtils.isEmpty(input)) {
            return null;
        }
        JSONObject minJsonObj;
        try {
            JSONArray array = new JSONArray(input);
            if (array.length() == 0) {
                return null;
            }
            List<Integer> idList = new ArrayList<>();
            int minId = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                int id = obj.optInt("id");
                idList.add(id);
                // -1 marks that no id has been read yet; an element without an id counts as 0.
                if (minId == -1) {
                    minId = id;
                } else if (id < minId) {
                    minId = id;
                }
            }
            // With duplicate minimum ids the first occurrence wins. Example: ids 7, 3, 3 give
            // minId 3 and index 1.
            int minIndex = idList.indexOf(minId);
            minJsonObj = (JSONObject) array.get(minIndex);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            minJsonObj = null;
        }
        return minJsonObj;

    }

    /**
     * 统计弹窗展示
     */
    public static void logPopupEvent(String eventId, int popId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("network", "" + Device.getNetType());
        map.put("popID", "" + popId);
        BEvent.event(eventId, map);
    }


    public static void removeConfigItem(int id) {
        String cacheKey = "10";
        // The file holds an object whose data field is the config array as JSON text.
        String cachedResult = TaskFileStore.getInstance().readFile(cacheKey);
        if ("null".equalsIgnoreCase(cachedResult) || TextUtils.isEmpty(cachedResult)) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject(cachedResult);
            String dataStr = obj.optString("data");
            JSONArray dataArray = new JSONArray(dataStr);
            // Rebuilds the array without every entry whose id matches, so duplicates are all
            // removed; an entry without an id matches id 0.
            for (int i = 0; i < dataArray.length(); i++) {
                obj = (JSONObject) dataArray.get(i);
                if (id != obj.optInt("id")) {
                    array.put(obj);
                }
            }
            // Writes the filtered list back under the same key; a JSON error before this line
            // leaves the cache unchanged.
            TaskFileStore.getInstance().updateData(cacheKey, array.toString());
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }

    }
}
