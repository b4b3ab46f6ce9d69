/*
 * Fetches the server's A/B decision on whether a full video is shown, at most once per 24 hours,
 * and caches it in shared preferences. requestVideoBackAb checks the network, teenager mode and
 * the stored millisecond stamp "getVideoFillBackABResultTime", then posts a signed request.
 * VideoBackAbResultListener writes "needShowFullVideoInEveryday", clears
 * "alreadyShowFullVideoInEveryday" when the show variant arrives, and restamps the time.
 * isOver24Hours decides when the stamp has expired, and resetVideoBackAb writes the "-1" sentinel
 * to force the next request.
 */
package abtest;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * 播放器视频返回AB
 */
public final class VideoBackAbTest {
    @NotNull
    public static final String VIDEO_BACK_RESOURCE_ID = "f_7305F175BAA942FBB6487F36B334D02F";
    /**
     * Variant id "1" turns the full-video flag on; ID_HIDE_FULL ("2") turns it off.
     */
    @NotNull
    public static final String ID_SHOW_FULL = "1";
    @NotNull
    public static final String ID_HIDE_FULL = "2";
    @NotNull
    public static final VideoBackAbManager INSTANCE = new VideoBackAbManager();
    public static final String getAbTestUrl() {
        return AB_TEST_URL;
    }
    @NotNull
    public static final String AB_TEST_URL = PluginRely.URL_BASE_PHP + "/zyboot/ab/check?";
    public static final class VideoBackAbManager {
        public VideoBackAbManager() {
        }

        public final void requestVideoBackAb() {
            // Holds System.currentTimeMillis() as a decimal string from the last stored result, or
            // "-1" when never fetched or reset.
            String getVideoFillBackABResultTime = PluginRely.getSPString("getVideoFillBackABResultTime", "-1");
            // Leaving early without a network or in teenager mode keeps the stamp, so the next
            // call checks again.
            if (Device.getNetType() == -1) {
                return;
            }
            if (PluginRely.isCurrentTeenagersMode()) {
                return;
            }
            // The sentinel case and the expired case below build the identical request, so a
            // change to the parameters must be made in both branches.
            if ("-1".equals(getVideoFillBackABResultTime)) {
                LOG.D("VideoBackFull", "AB超过24小时，开始请求");
                VideoBackAbResultListener listener = new VideoBackAbResultListener();
                Map<String, String> map = new HashMap<>();
                map.put("usr", PluginRely.getUserName());
                map.put("resourceIds", VIDEO_BACK_RESOURCE_ID);
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                // addSignParam runs after the three fields are set and before encoding, so
                // whatever it adds is in both the query string and the POST body.
                PluginRely.addSignParam(map);
                String url = new StringBuilder(AB_TEST_URL)
                        .append(Util.getUrledParamStr(map, ""))
                        .toString();
                try {
                    // Errors from posting are only printed; no stamp is written, so a later call
                    // retries.
                    PluginRely.postUrlString(false, PluginRely.appendURLParam(url), listener, null, Util.getUrledParamStr(map, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // isOver24Hours reads the stamp with Long.parseLong; a non-numeric value throws
                // NumberFormatException, which its catch does not handle, out of this method.
                boolean over24Hours = isOver24Hours(getVideoFillBackABResultTime);
                if (!over24Hours) {
                    LOG.D("VideoBackFull", "AB还未超过24小时");
                    return;
                }
                LOG.D("VideoBackFull", "AB超过24小时，开始请求");
                VideoBackAbResultListener listener = new VideoBackAbResultListener();
                Map<String, String> map = new HashMap<>();
                map.put("usr", PluginRely.getUserName());
                map.put("resourceIds", VIDEO_BACK_RESOURCE_ID);
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                PluginRely.addSignParam(map);
                String url = new StringBuilder(AB_TEST_URL)
                        .append(Util.getUrledParamStr(map, ""))
                        .toString();
                try {
                    PluginRely.postUrlString(false, PluginRely.appendURLParam(url), listener, null, Util.getUrledParamStr(map, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writing the sentinel makes the next requestVideoBackAb send regardless of elapsed time.
         */
        public final void resetVideoBackAb() {
            PluginRely.setSPString("getVideoFillBackABResultTime", "-1");
        }

        /**
         * Only event 0, or event 5 with a String payload, changes preferences; every other event
         * is ignored.
         */
        public static final class VideoBackAbResultListener implements PluginRely.IPluginHttpListener {
            @Override
            public <T> void onHttpEvent(int event, @NotNull Object data, @NotNull Object... objects) {
                if (event != 0) {
                    if (event != 5) return;
                    if (data instanceof String) {
                        try {
                            JSONObject jsonObject = new JSONObject(data.toString());
                            // A missing or non-numeric "code" throws into the catch; a non-zero
                            // code or a missing body or result writes nothing, so the next request
                            // is not delayed.
                            int errorCode = jsonObject.getInt("code");
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (errorCode == 0 && body != null) {
                                JSONObject result = body.optJSONObject("result");
                                if (result != null) {
                                    JSONObject object = result.optJSONObject(VIDEO_BACK_RESOURCE_ID);
                                    if (object != null) {
                                        JSONObject params = object.optJSONObject("params");
                                        if (params != null) {
                                            //"params":{"id":"1"},
                                            String id = params.optString("id");
                                            // An id other than "1" or "2" writes nothing, so the
                                            // flag and the stamp keep their previous values.
                                            if (id != null) {
                                                LOG.D("VideoBackFull", "接口AB结果 " + id);
                                                if (id.equals(ID_HIDE_FULL)) {
                                                    PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                                                    PluginRely.setSPString("getVideoFillBackABResultTime", String.valueOf(System.currentTimeMillis()));
                                                } else if (id.equals(ID_SHOW_FULL)) {
                                                    PluginRely.setSPBoolean("needShowFullVideoInEveryday", true);
                                                    // Sets alreadyShowFullVideoInEveryday back to false
                                                    // only together with turning the flag on; the hide
                                                    // variant leaves it as it was.
                                                    PluginRely.setSPBoolean("alreadyShowFullVideoInEveryday", false);
                                                    PluginRely.setSPString("getVideoFillBackABResultTime", String.valueOf(System.currentTimeMillis()));
                                                }
                                            } else {
                                                PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                                                PluginRely.setSPString("getVideoFillBackABResultTime", String.valueOf(System.currentTimeMillis()));
                                                LOG.D("VideoBackFull", "AB结果id不匹配");
                                            }
                                        } else {
                                            PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                                            PluginRely.setSPString("getVideoFillBackABResultTime", String.valueOf(System.currentTimeMillis()));
                                            LOG.D("VideoBackFull", "AB结果params不匹配");
                                        }
                                    } else {
                                        // This fallback and the two above turn the flag off but
                                        // still stamp the current time, so a malformed reply
                                        // delays the next request by 24 hours like a real one.
                                        PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                                        PluginRely.setSPString("getVideoFillBackABResultTime", String.valueOf(System.currentTimeMillis()));
                                        LOG.D("VideoBackFull", "AB结果object不匹配");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error turns the flag off without stamping, so the next
                            // requestVideoBackAb asks again.
                            PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                            e.printStackTrace();
                            LOG.D("VideoBackFull", "AB结果异常" + Unit.INSTANCE);
                        }

                    }
                } else {
                    // Event 0 turns the flag off without stamping.
                    PluginRely.setSPBoolean("needShowFullVideoInEveryday", false);
                }
            }
        }

        /**
         * Formats the stamp to second precision and parses it back, dropping milliseconds, then
         * requires strictly more than 24 hours: a stamp exactly 86,400 seconds old gives 24.0 and
         * returns false, while one second more gives about 24.0003 and returns true. A
         * ParseException yields false.
         */
        private boolean isOver24Hours(String timeTimeString) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date olderTime = formatter.parse(formatter.format(Long.parseLong(timeTimeString)));
                Date nowTime = formatter.parse(formatter.format(System.currentTimeMillis()));
                long diff = nowTime.getTime() - olderTime.getTime();
                double hours = 1.0 * diff / (1000 * 60 * 60);
                if (hours > 24) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
