/*
 * Builds analytics events for the all-ideas window and the idea bubble as JSON objects and sends
 * each one through PluginRely.trackSensorEvent. All events share the same fixed page properties.
 * The window events add chapter, cid, post id and status, and the click events attach a list of
 * ContentItem entries serialised as a JSON string. The methods live in a nested Companion reached
 * through a static instance, with one static forwarder for the window-click report.
 */
package idea.ui2;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReadingTracker {

    @NotNull
    public static final Companion Companion = new Companion();

    /** Kotlin callers reach the companion's report through this. */
    public static void trackClickWindow(String chapter, int cid, String postId, String status, ArrayList<ContentItem> contents) {
        Companion.trackClickWindow(chapter, cid, postId, status, contents);
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * 空值转为 "None"
         */
        private String nullToNone(String val) {
            if (val == null) {
                return "None";
            }
            return val;
        }

        /**
         * Turns each item into an object with content, content_number, content_id and
         * content_type, with null fields written as "None". Returns the array as a string, so
         * contents is embedded as text rather than as a nested array; an empty list gives "[]".
         */
        private String toContentsJson(ArrayList<ContentItem> items) {
            JSONArray jsonContents = new JSONArray();
            try {
                for (ContentItem item : items) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("content", nullToNone(item.getContent()));
                    jsonItem.put("content_number", nullToNone(item.getNumber()));
                    jsonItem.put("content_id", nullToNone(item.getId()));
                    jsonItem.put("content_type", nullToNone(item.getType()));
                    jsonContents.put(jsonItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonContents.toString();

        }

        /**
         * 想法气泡内容点击埋点
         *
         * @param contentItems 所有内容
         */
        public final void trackClickContents(@NotNull ArrayList<ContentItem> contentItems) {
            JSONObject trackProps = new JSONObject();
            try {
                trackProps.put("pointId", "1051");
                trackProps.put("page", "阅读器");
                trackProps.put("block", "none");
                trackProps.put("page_key", "None");
                trackProps.put("page_type", "reading");
                trackProps.put("position", "想法气泡");
                trackProps.put("contents", toContentsJson(contentItems));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The event is sent even if building the properties failed part-way, and it carries
            // whatever was put before the exception.
            PluginRely.trackSensorEvent("click_reading_content", trackProps);
        }

        /**
         * 全部想法弹窗点击埋点
         *
         * @param chapter    章节
         * @param cid        段落 id
         * @param post_id    想法ID
         * @param status     上述想法ID的热门想法状态 (是/否)
         * @param contenets  内容列表
         */
        public final void trackClickWindow(@NotNull String chapter,
                                           int cid,
                                           @NotNull String post_id,
                                           @NotNull String status,
                                           @Nullable ArrayList<ContentItem> contenets) {
            JSONObject trackProps = new JSONObject();
            try {
                trackProps.put("pointId", "1050");
                trackProps.put("page", "阅读器");
                trackProps.put("block", "none");
                trackProps.put("page_key", "None");
                trackProps.put("page_type", "reading");

                trackProps.put("position", "none");
                trackProps.put("window_name", "全部想法");
                trackProps.put("chapter", chapter);
                // cid is stored as an int here, while trackPopWindow stores the string it is
                // given.
                trackProps.put("cid", cid);
                trackProps.put("post_id", post_id);
                trackProps.put("status", status);

                // 对所有内容的 number 做加 1 处理
                if (contenets != null) {
                    // Rewrites each item's number in place to one more than before, so the
                    // caller's list changes and "0" becomes "1". Null numbers are skipped. A
                    // non-numeric number throws NumberFormatException, which the catch below
                    // handles, and the event then goes out without contents.
                    for (ContentItem i : contenets) {
                        String number = i.getNumber();
                        if (number == null) {
                            continue;
                        }
                        i.setNumber(String.valueOf((Integer.parseInt(number) + 1)));
                    }
                }

                if (contenets != null) {
                    trackProps.put("contents", toContentsJson(contenets));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null list sends the event without a contents key.
            PluginRely.trackSensorEvent("click_window", trackProps);
        }

        /**
         * 全部想法弹窗曝光埋点
         *
         * @param chapter 章节
         * @param cid     段落 id
         * @param post_id 想法ID
         * @param status  上述想法ID的热门想法状态 (是/否)
         */
        public final void trackPopWindow(@NotNull String chapter,
                                         @NotNull String cid,
                                         @NotNull String post_id,
                                         @NotNull String status) {
            JSONObject trackProps = new JSONObject();
            try {
                // Unlike the click reports, the exposure report carries no contents and takes cid
                // as a string.
                trackProps.put("pointId", "1049");
                trackProps.put("page", "阅读器");
                trackProps.put("block", "none");
                trackProps.put("page_key", "None");
                trackProps.put("page_type", "reading");

                trackProps.put("position", "none");
                trackProps.put("window_name", "全部想法");
                trackProps.put("chapter", chapter);
                trackProps.put("cid", cid);
                trackProps.put("post_id", post_id);
                trackProps.put("status", status);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PluginRely.trackSensorEvent("pop_window", trackProps);
        }
    }

}
