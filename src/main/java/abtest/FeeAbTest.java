/*
 * Fetches the server's A/B decision on whether the fee page is shown, and caches it so a new
 * request is made only after the stored calendar-day window has passed. requestAbTest checks the
 * network, teenager mode and the stored result date, then posts a signed request whose response
 * goes to FeeAbResultListener. The listener writes the shared preference flag "isFeePage" and
 * stamps "getFeeABResultTime" with today's yyyy-MM-dd string. isFeePage reads that flag, and
 * shouldRequestAbTest compares the stamp with today through getDaysBetween. resetAbResult writes
 * the "-1" sentinel so the next requestAbTest sends again.
 */
package abtest;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * 计费页的ab测试逻辑
 * 该AB只负责请求和存储结果
 */
public final class FeeAbTest {
    @NotNull
    public static final String FEE_RESOURCE_ID = "f_CFC3CAE08EF7482CBE405C124490D1D6";
    /**
     * Server variant id that the listener maps to isFeePage true; ID_HIDE_FEE ("1") maps to false.
     */
    @NotNull
    public static final String ID_SHOW_FEE = "0";
    @NotNull
    public static final String ID_HIDE_FEE = "1";

    /**
     * Shared manager; the static listener reaches the manager's private date formatting through
     * this instance via getDateString.
     */
    @NotNull
    public static final FeeAbManager INSTANCE = new FeeAbManager();

    public static final String getAbTestUrl() {
        return AB_TEST_URL;
    }

    /**
     * Ends with "?" so the url-encoded parameter string can be appended directly as the query.
     */
    @NotNull
    public static final String AB_TEST_URL = PluginRely.URL_BASE_PHP + "/zyboot/ab/check?";


    public static final class FeeAbManager {
        public FeeAbManager() {
        }

        /**
         * 计费页展示
         */
        public final boolean isFeePage() {
            // Defaults to true, so the fee page shows until a response has stored a value.
            return PluginRely.getSPBoolean("isFeePage", true);
        }

        /**
         * 每天的ab请求
         */
        public final void requestAbTest() throws ParseException {
            // Holds a yyyy-MM-dd date written by the listener, or the "-1" sentinel when never
            // fetched or reset.
            String getFeeABResultTime = PluginRely.getSPString("getFeeABResultTime", "-1");
            // Leaving early without a network or in teenager mode keeps the stored stamp, so the
            // next call checks again.
            if (Device.getNetType() == -1) return;
            if (PluginRely.isCurrentTeenagersMode()) return;
            // shouldRequestAbTest parses the stamp as yyyy-MM-dd; a stamp in any other form makes
            // it throw ParseException out of this method.
            if ("-1".equals(getFeeABResultTime) || shouldRequestAbTest()) {
                LOG.D("NewFee", "AB超过1个自然日，开始请求");
                FeeAbResultListener listener = new FeeAbResultListener();
                Map<String, String> map = new HashMap<>();
                map.put("usr", PluginRely.getUserName());
                map.put("resourceIds", FEE_RESOURCE_ID);
                map.put("timestamp", String.valueOf(System.currentTimeMillis()));
                // addSignParam is called after the three fields are in the map and before it is
                // encoded, so whatever it adds is in both the query string and the POST body.
                PluginRely.addSignParam(map);
                String url = new StringBuilder(FeeAbTest.getAbTestUrl())
                        .append(Util.getUrledParamStr(map, ""))
                        .toString();
                try {
                    // Errors from posting are only printed; the stamp stays unchanged, so a later
                    // call tries again.
                    PluginRely.postUrlString(false, PluginRely.appendURLParam(url), listener, null, Util.getUrledParamStr(map, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LOG.D("NewFee", "AB还未超过24小时");
                LOG.D("NewFee", "接口AB结果 isFeePage " + PluginRely.getSPBoolean("isFeePage", false));
            }
        }

        public final void resetAbResult() {
            PluginRely.setSPString("getFeeABResultTime", "-1");
        }

        /**
         * Returns true when nothing is stored, otherwise only when today is at least two calendar
         * days after the stored date: stored on day-of-year 100 gives a difference of 1 on day 101
         * (false) and 2 on day 102 (true).
         */
        public final boolean shouldRequestAbTest() throws ParseException {
            String getFeeABResultTime = PluginRely.getSPString("getFeeABResultTime", "-1");
            if (getFeeABResultTime.equals("-1")) return true;
            Date nowTime = parseDate(getCurrentDate());
            String savedTime = PluginRely.getSPString("getFeeABResultTime", "-1");
            int daysDiff = getDaysBetween(nowTime, parseDate(savedTime));
            LOG.D("NewFee", "AB请求时间间隔" + daysDiff);
            if (daysDiff <= 1) return false;
            return true;
        }

        /**
         * Handles the HTTP callback; only event 0, or event 5 with a String payload, changes
         * preferences, and every other event is ignored.
         */
        public static final class FeeAbResultListener implements PluginRely.IPluginHttpListener {
            @Override
            public <T> void onHttpEvent(int event, @NotNull Object data, @NotNull Object... objects) {
                if (event != 0) {
                    if (event != 5) return;
                    if (data instanceof String) {
                        try {
                            JSONObject jsonObject = new JSONObject(data.toString());
                            // getInt throws when "code" is missing or non-numeric, landing in the
                            // catch below; a non-zero code, a missing body or a missing result
                            // writes nothing, so the next requestAbTest asks again.
                            int errorCode = jsonObject.getInt("code");
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (errorCode == 0 && body != null) {
                                JSONObject result = body.optJSONObject("result");
                                if (result != null) {
                                    JSONObject object = result.optJSONObject(FEE_RESOURCE_ID);
                                    if (object != null) {
                                        JSONObject params = object.optJSONObject("params");
                                        if (params != null) {
                                            String id = params.optString("id");
                                            // An id matching neither constant writes nothing,
                                            // leaving both the flag and the stamp as they were.
                                            if (id != null) {
                                                if (id.equals(ID_HIDE_FEE)) {
                                                    PluginRely.setSPBoolean("isFeePage", false);
                                                    PluginRely.setSPString("getFeeABResultTime", getDateString(FeeAbTest.INSTANCE));
                                                    LOG.D("NewFee", "接口AB结果 isFeePage " + PluginRely.getSPBoolean("isFeePage", false));;

                                                } else if (id.equals(ID_SHOW_FEE)) {
                                                    PluginRely.setSPBoolean("isFeePage", true);
                                                    PluginRely.setSPString("getFeeABResultTime", getDateString(FeeAbTest.INSTANCE));
                                                    LOG.D("NewFee", "接口AB结果 isFeePage " + PluginRely.getSPBoolean("isFeePage", false));;
                                                }
                                            } else {
                                                PluginRely.setSPBoolean("isFeePage", true);
                                                PluginRely.setSPString("getFeeABResultTime", getDateString(FeeAbTest.INSTANCE));
                                                LOG.D("NewFee", "AB结果id不匹配");
                                            }
                                        } else {
                                            PluginRely.setSPBoolean("isFeePage", true);
                                            PluginRely.setSPString("getFeeABResultTime", getDateString(FeeAbTest.INSTANCE));
                                            LOG.D("NewFee", "AB结果params不匹配");
                                        }
                                    } else {
                                        // This fallback and the two above show the fee page yet
                                        // stamp today's date, so a malformed reply delays the next
                                        // request just as a real answer does.
                                        PluginRely.setSPBoolean("isFeePage", true);
                                        PluginRely.setSPString("getFeeABResultTime", getDateString(FeeAbTest.INSTANCE));
                                        LOG.D("NewFee", "AB结果object不匹配");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error shows the fee page but leaves the stamp untouched, so
                            // the next requestAbTest call sends again.
                            PluginRely.setSPBoolean("isFeePage", true);
                            e.printStackTrace();
                            LOG.D("NewFee", "AB结果异常" + Unit.INSTANCE);
                        }

                    }
                } else {
                    // Event 0 hides the fee page without stamping a date.
                    PluginRely.setSPBoolean("isFeePage", false);
                }
            }
        }

        /**
         * Formats the millisecond stamp to second precision and parses it back, dropping
         * milliseconds, then returns true only past a strict 24 hours; a ParseException yields
         * false.
         */
        private final boolean isOlderThan24Hours(String savedTime) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date savedTime2 = format.parse(format.format(Long.parseLong(savedTime)));
                Date nowTime = format.parse(format.format(System.currentTimeMillis()));
                long diff = nowTime.getTime() - savedTime2.getTime();
                double hours = diff * 1.0 / (60 * 60 * 1000);
                return hours > 24;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        private final String getUserName() {
            return PluginRely.getUserName();
        }

        /**
         * The result is local midnight of the parsed day, so the day comparisons ignore time of
         * day.
         */
        private final Date parseDate(String dateString) throws ParseException {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            return fmt.parse(dateString);
        }

        /**
         * Today's date in the default time zone, in the same yyyy-MM-dd form that parseDate reads
         * and the listener stores.
         */
        private String getCurrentDate() {
            String date;
            Date nowTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(nowTime);
            return date;
        }

        // 返回d1比d2晚的天数
        private final int getDaysBetween(Date d1, Date d2) {
            Calendar start = Calendar.getInstance();
            start.setTime(d1);
            Calendar end = Calendar.getInstance();
            end.setTime(d2);
            int startDay = start.get(Calendar.DAY_OF_YEAR);
            int endDay = end.get(Calendar.DAY_OF_YEAR);
            int startYear = start.get(Calendar.YEAR);
            int endYear = end.get(Calendar.YEAR);
            // Adds the length of each whole year from d2's year up to but excluding d1's year,
            // using the Gregorian leap rule, to the day-of-year difference: d2 on day 360 of a
            // 365-day year and d1 on day 5 of the next gives 365 + (5 - 360) = 10. When d1's year
            // is not later, the loop adds nothing.
            if (startYear != endYear) {
                int days = 0;
                for (int i = endYear; i < startYear; i++) {
                    if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) {
                        days += 366;
                    } else {
                        days += 365;
                    }
                }
                return days + (startDay - endDay);
            }
            return (startDay - endDay);
        }

        /**
         * Static bridge returning the given manager's current yyyy-MM-dd date; the listener calls
         * it with INSTANCE.
         */
        @NotNull
        public static final String getDateString(FeeAbManager $this) {
            return $this.getCurrentDate();
        }
    }

}
