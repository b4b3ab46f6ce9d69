package com.torbedor.iReader.online.util;

import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.data.UserData;

import java.io.File;

/** 启动时的更新检查；检查过后 instance 指向它，网页据此把上次留下的用户日志传上去 */
public class UpdateChecker {
    public static UpdateChecker instance;

    public UpdateChecker() {
        instance = this;
    }

    /** 有待传的用户日志时给出上传地址，没有时为空串 */
    public String getUploadUrl() {
        return new File(UserData.getInstance().logDirPath, "log.0").length() > 0 ? URL.URL_LOG_BASE + "/online/userlog" : "";
    }
}
