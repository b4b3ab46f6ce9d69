package app.danmu;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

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

    /** The text as drawn (DanmuItem measures it as a SpannableStringBuilder). */
    public CharSequence getContent() {
        return new SpannableStringBuilder(content == null ? "" : content);
    }

    private GradientDrawable plate;

    /**
     * Author, official and own danmu are drawn on a rounded plate; the others have none. The plate
     * is made once, so the bounds that DanmuItem.measure gives it are the ones its draw uses.
     */
    public Drawable getBackground() {
        if (type != TYPE_AUTHOR && type != TYPE_OFFICAL && type != TYPE_MINE) {
            return null;
        }
        if (plate != null) {
            return plate;
        }
        plate = new GradientDrawable();
        plate.setCornerRadius(100);
        if (type == TYPE_MINE) {
            plate.setStroke(2, 0xFFFFFFFF);
        } else {
            plate.setColor(type == TYPE_AUTHOR ? 0x99E8554D : 0x994A90E2);
        }
        return plate;
    }

    public boolean isShowUserPhoto() {
        return !TextUtils.isEmpty(avatar);
    }
}
