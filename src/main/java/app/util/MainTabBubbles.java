/*
 * Keeps per-user tab bubble texts and the list of dismissed ones in SPHelperTemp string entries,
 * each key ending with the current account's user name. saveMainTabBubbleText stores a
 * comma-separated list of texts and then runs a once-per-day reset of the dismissed list.
 * dismissBubble appends a text's hash code to that list. getMainTabBubbleText returns the first
 * stored text whose hash is not in it. The two report methods send the same analytics payload
 * under different event names.
 */
package app.util;

import android.text.TextUtils;

import analytics.StatsReporter;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabBubbles {

    public static void clearDismissedBubbles() {
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "clearBubble");
        // Writing an empty string leaves no dismissed hashes, so getMainTabBubbleText shows the
        // first stored text again.
        SPHelperTemp.getInstance().setString("dismissMainTabBubbles7720" + Account.getInstance().getUserName(), "");
    }

    public static void reportBubbleClick(String content) {
        JSONObject jsonObject = new JSONObject();
        // A failure while building the JSON is only printed, and the event is still sent with
        // whatever fields were set.
        try {
            jsonObject.put("page", "首页");
            jsonObject.put("bubble_name", "发现页tab气泡");
            jsonObject.put("position", "发现页");
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("content", content);
            jsonArray.put(object);
            jsonObject.put("contents", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.trackEvent("click_bubble_content", jsonObject);
    }

    public static void dismissBubble(String bubbleText) {
        // Empty or null text is ignored, so no blank entry is appended.
        if (TextUtils.isEmpty(bubbleText))
            return;
        LOG.D(AbTestManager.BUBBLE_LOG_TAG, "dismissBubble " + bubbleText );
        String dismiss = SPHelperTemp.getInstance().getString("dismissMainTabBubbles7720" + Account.getInstance().getUserName(), "");
        // Only hash codes are stored, comma-joined. Dismissing the same text twice appends its
        // hash again, which does not change the lookup.
        if (TextUtils.isEmpty(dismiss))
            dismiss = String.valueOf(bubbleText.hashCode());
        else
            dismiss = dismiss + "," + bubbleText.hashCode();
        SPHelperTemp.getInstance().setString("dismissMainTabBubbles7720" + Account.getInstance().getUserName(), dismiss);
    }

    //只有被关闭的气泡文案才不显示
    public static String getMainTabBubbleText() {
        String tips = SPHelperTemp.getInstance().getString("mainTabBubbles7720" + Account.getInstance().getUserName(), "");
        if (TextUtils.isEmpty(tips))
            return "";
        try {
            String dismissedTips = SPHelperTemp.getInstance().getString("dismissMainTabBubbles7720" + Account.getInstance().getUserName(), "");
            LOG.D(AbTestManager.BUBBLE_LOG_TAG, "getMainTabBubbleText tips-> " + tips);
            LOG.D(AbTestManager.BUBBLE_LOG_TAG, "getMainTabBubbleText dismissedTips-> " + dismissedTips);
            // Each tip's hash code, as a string, is compared with every dismissed entry, and the
            // first tip with no match is returned. With tips "A,B" after dismissing "A", A's hash
            // matches and B is returned. If every tip has been dismissed, an empty string is
            // returned.
            String[] split = tips.split(",");
            String[] dismissedSplit = dismissedTips.split(",");
            if (dismissedSplit.length == 0 && split.length > 0) {
                String currentShow = split[0];
                return currentShow;
            }
            for (String temp : split){
                boolean showed = false;
                for (String s : dismissedSplit) {
                    if (s.equals(String.valueOf(temp.hashCode()))) {
                        showed = true;
                        break;
                    }
                }
                if (!showed) {
                    return temp;
                }
            }
        } catch (Exception e) {
            LOG.E(AbTestManager.BUBBLE_LOG_TAG, e.getMessage());
            LOG.e(e);
        }
        return "";
    }

    public static void reportGetBubbleContent(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "首页");
            jsonObject.put("bubble_name", "发现页tab气泡");
            jsonObject.put("position", "发现页");
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("content", content);
            jsonArray.put(object);
            jsonObject.put("contents", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.trackEvent("get_bubble_content", jsonObject);
    }



    public static void saveMainTabBubbleText(String text) {
        SPHelperTemp.getInstance().setString("mainTabBubbles7720" + Account.getInstance().getUserName(), text);
        // Each save also runs the daily reset, so dismissals stop applying after the first save on
        // a new day.
        MainTabBubbles.updateDismissBubbleState();
    }

    public static void updateDismissBubbleState() {
        long lastTimestamp = SPHelperTemp.getInstance().getLong("lastSaveBubblesTimestamp7720" + Account.getInstance().getUserName(), 0L);
        // When no timestamp has been stored, the default 0L is compared with the current time.
        boolean isSameDay = DATE.isSameDayOfMillis(lastTimestamp, System.currentTimeMillis());
        if (!isSameDay) {
            LOG.D(AbTestManager.BUBBLE_LOG_TAG, "updateDismissBubbleState ");
            SPHelperTemp.getInstance().setLong("lastSaveBubblesTimestamp7720" + Account.getInstance().getUserName(), System.currentTimeMillis());
            // The timestamp is written before the clear, so later saves on the same day keep the
            // dismissed list.
            clearDismissedBubbles();
        }
    }
}
