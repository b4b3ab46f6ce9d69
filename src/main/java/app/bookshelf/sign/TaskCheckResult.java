/*
 * Holds the task-check response parsed with fastjson: status 0 means unfinished, 1 claimable and 2
 * claimed, while progress replaces the local count.
 */
package app.bookshelf.sign;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TaskCheckResult implements Serializable {
    public static final long serialVersionUID = 1;

    /**
     * 状态值：大于0表示任务已完成，1可领取，2已领取
     */
    @JSONField(name = "status")
    public int status;
    /**
     * 进度
     */
    @JSONField(name = "progress")
    public int progress;
    /**
     * 点击领取时的uri
     */
    @JSONField(name = "fetchUrl")
    @Nullable
    public String fetchUrl;
}
