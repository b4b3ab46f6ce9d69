/*
 * Plain data holders that fastjson fills from a draw or sign-in activity response and that can go
 * through Java serialization. The top-level object holds the activity's display fields, a list of
 * task groups, and optional combo timing information. Each group holds task items, and each item
 * pairs a gift with a task detail. Each JSONField name binds a JSON key to a field, and several
 * keys differ from the Java names (todayCanDraw, isShowGraduationImg, img, isShow, taskList,
 * buttontext). Editing an annotation string therefore changes parsing, while renaming a Java field
 * does not.
 */
package app.bookshelf.sign;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DrawActivityInfo implements Serializable {

    /**
     * The fixed UID lets previously serialized instances still deserialize after fields are added;
     * a field missing from the stream keeps its default value.
     */
    private static final long serialVersionUID = 1L;

    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "subName")
    @Nullable
    public String subName;
    @JSONField(name = "actId")
    public int actId;
    /**
     * Starts at -1 so a response without subDay stays distinguishable from a real day value of 0,
     * because parsing only overwrites fields whose keys are present.
     */
    @JSONField(name = "subDay")
    public int subDay = -1;
    /**
     * Bound to the JSON key todayCanDraw, not to the field name.
     */
    @JSONField(name = "todayCanDraw")
    public boolean canDrawToday;
    @JSONField(name = "giftHasDrawn")
    public boolean giftHasDrawn;
    @JSONField(name = "graduationImg")
    @Nullable
    public String graduationImg;
    @JSONField(name = "isShowGraduationImg")
    public boolean showGraduationImg;
    @JSONField(name = "graduationDay")
    public int graduationDay;
    @JSONField(name = "graduationText")
    @Nullable
    public String graduationText;
    @JSONField(name = "backgroundImg")
    @Nullable
    public String backgroundImg;
    /**
     * Null when the response has no taskInfo key; readers must check for that before iterating.
     */
    @JSONField(name = "taskInfo")
    @Nullable
    public List<TaskGroup> taskInfo;
    @JSONField(name = "comboInfo")
    @Nullable
    public ComboInfo comboInfo;

    /**
     * One group of tasks shown together, such as the tasks of one day, with its own image,
     * visibility flag and configured day.
     */
    public static class TaskGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        @JSONField(name = "day")
        @Nullable
        public String day;
        @JSONField(name = "img")
        @Nullable
        public String image;
        @JSONField(name = "isShow")
        public boolean show;
        @JSONField(name = "configDay")
        public int configDay;
        @JSONField(name = "taskList")
        @Nullable
        public List<TaskItem> tasks;

        /**
         * Pairs the reward of a task with the task's progress data; either part may be null if its
         * key is absent.
         */
        public static class TaskItem implements Serializable {

            private static final long serialVersionUID = 1L;

            @JSONField(name = "gift")
            @Nullable
            public GiftInfo gift;
            @JSONField(name = "task")
            @Nullable
            public TaskDetail task;

            public static class GiftInfo implements Serializable {

                private static final long serialVersionUID = 1L;

                @JSONField(name = "fetchUrl")
                @Nullable
                public String fetchUrl;
                @JSONField(name = "name")
                @Nullable
                public String name;
                /**
                 * The JSON key is all lower case (buttontext), so the annotation rather than the
                 * camel-case field name decides the match.
                 */
                @JSONField(name = "buttontext")
                @Nullable
                public String buttonText;
                @JSONField(name = "isRewarded")
                public boolean isRewarded;
                @JSONField(name = "isFinished")
                public boolean isFinished;
                @JSONField(name = "giftType")
                @Nullable
                public String giftType;
                @JSONField(name = "canDrawed")
                public boolean canDrawed;
                @JSONField(name = "periodCount")
                public int periodCount;
                /**
                 * Defaults to -1 when remainNum is absent, so a missing count differs from a count
                 * of zero.
                 */
                @JSONField(name = "remainNum")
                public int remainNum = -1;
                @JSONField(name = "id")
                public int id;
            }

            /**
             * The progress fields are mostly strings, and id here is a String while GiftInfo.id is
             * an int, so the two ids are not directly comparable.
             */
            public static class TaskDetail implements Serializable {

                private static final long serialVersionUID = 1L;

                @JSONField(name = "taskTypeStr")
                @Nullable
                public String taskTypeStr;
                @JSONField(name = "per")
                @Nullable
                public String per;
                @JSONField(name = "amount")
                @Nullable
                public String amount;
                @JSONField(name = "current")
                public int current;
                @JSONField(name = "vipStatus")
                public int vipStatus;
                @JSONField(name = "quota")
                public int quota;
                @JSONField(name = "isNewUc")
                @Nullable
                public String isNewUc;
                @JSONField(name = "url")
                @Nullable
                public String url;
                @JSONField(name = "id")
                @Nullable
                public String id;
                @JSONField(name = "isFinished")
                public boolean isFinished;
                @JSONField(name = "name")
                @Nullable
                public String name;
                @JSONField(name = "subTitle")
                @Nullable
                public String subTitle;
                @JSONField(name = "type")
                @Nullable
                public String type;
                @JSONField(name = "giftHasDraw")
                public boolean giftHasDraw;
                @JSONField(name = "todayCanDraw")
                public boolean todayCanDraw;
            }
        }
    }

    /**
     * A validity flag plus the server's current time as both a string and a numeric timestamp.
     */
    public static class ComboInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @JSONField(name = "valid")
        public boolean valid;
        @JSONField(name = "nowTime")
        @Nullable
        public String nowTime;
        @JSONField(name = "timestamp")
        public long timestamp;
    }
}
