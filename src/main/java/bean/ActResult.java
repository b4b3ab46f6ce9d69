package bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The reading activity of a book; without data there is no activity.
 */
public class ActResult {
    public JSONObject data;
}
