package bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The reading activity of a book; without data there is no activity.
 */
public class ActResult {
    public JSONObject data;

    /** The reading-corner entry the activity shows; null without data. */
    public AdBean getBean() {
        return data == null ? null : data.toJavaObject(AdBean.class);
    }

    public static class AdBean {
        public String id;
        public String type;
        public String url;
        public String action;
        public String text;

        /** The entry leads to the reading tasks rather than to a page. */
        public boolean isReadTask() {
            return "read_task".equals(type);
        }
    }
}
