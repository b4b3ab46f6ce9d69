package bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading tasks of a book (the right-corner entry of the reader); without data there are none.
 */
public class ReadTaskBean {
    public JSONObject data;

    /** The tasks in order; empty without data. */
    public List<Task> getList() {
        JSONArray list = data == null ? null : data.getJSONArray("list");
        return list == null ? new ArrayList<Task>() : list.toJavaList(Task.class);
    }

    /** A task: read duration minutes (readCount times so far); status 1 claimable, 2 received. */
    public static class Task {
        public String id;
        public int status;
        public int duration;
        public int readCount;
        public Reward reward;
    }

    /** Type 9047: amount in vouchers; type 742: days of membership. */
    public static class Reward {
        public int type;
        public int amount;
        public int days;
    }
}
