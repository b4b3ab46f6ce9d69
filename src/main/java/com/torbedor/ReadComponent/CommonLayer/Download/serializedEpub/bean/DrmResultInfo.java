package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * DRM 校验结果：错误码与说明，所属书籍与章节，状态与消息类型。
 */
public class DrmResultInfo {
    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    public int mStatus;
    public int msgType;
}
