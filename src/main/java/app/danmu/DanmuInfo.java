package app.danmu;

import com.alibaba.fastjson.annotation.JSONField;

public class DanmuInfo {
    public static final String           AUTHOR     = "";
    public static final int              TYPE_NORMAL = 0;
    public static final int              TYPE_AUTHOR = 1;
    public static final int              TYPE_OFFICAL = 2;
    public static final int              TYPE_MINE   = 3;

    @JSONField(name = "bulletId")
     public String bulletId;

    @JSONField(name = "arc")
    public int arc;

    @JSONField(name = "bookPage")
    public String bookPage;

    @JSONField(name = "bookId")
     public String bookId;

    @JSONField(name = "chapterId")
     public String chapterId;

     //	0 普通用户
		//1 作者
		//2 官方
		//3 本机弹幕
    @JSONField(name = "type")
    public  int type;

    @JSONField(name = "avatar")
    public  String avatar;

    @JSONField(name = "userNick")
    public  String userNick;

    @JSONField(name = "content")
    public  String content;
}
