/*
 * Maps a JSON reply with code, msg and body onto fields through fastjson names. The getters derive
 * a server time and two flags from body, and they are kept out of serialization.
 */
package sign;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SignResponse implements Serializable
{
    @JSONField( name = "code" )
    public int   code;   // 返回代码

    @JSONField( name = "msg" )
    public String message;  // 返回描述

    @JSONField( name = "body" )
    public ResponseData body;

    @JSONField( serialize = false )
    public long getServerTimeMillis()
    {
        // nowTime is in seconds, e.g. 5 gives 5000 ms; without a body the device clock is used
        // instead.
        return body == null ? System.currentTimeMillis() : body.nowTime * 1000L;
    }

    @JSONField( serialize = false )
    public boolean isAuto()
    {
        // True only when body is present and isAuto equals 1; every other value reads as false.
        return body != null && body.autoFlag == 1;
    }

    @JSONField( serialize = false )
    public boolean isShowVideo()
    {
        return body != null && body.showVideoFlag == 1;
    }

    /**
     * Fields are bound by the JSON names in the annotations, not by the Java names.
     */
    public static class ResponseData implements Serializable
    {
        @JSONField( name = "isAuto" )
        public int    autoFlag;
        @JSONField( name = "msg" )
        public String message;
        @JSONField( name = "giftName" )
        public String giftName;
        @JSONField( name = "videoDesc" )
        public String videoDesc;
        @JSONField( name = "isShowVideo" )
        public int    showVideoFlag;
        @JSONField( name = "nowTime" )
        public long   nowTime;
        @JSONField( name = "ext" )
        public String ext;
    }
}
