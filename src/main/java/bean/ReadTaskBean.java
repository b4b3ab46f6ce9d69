package bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The reading tasks of a book (the right-corner entry of the reader); without data there are none.
 */
public class ReadTaskBean {
    public JSONObject data;
}
