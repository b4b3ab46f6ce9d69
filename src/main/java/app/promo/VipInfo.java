/*
 * Maps the JSON keys isVipUser, isVipBook, isComicBook and vBuy to int fields, and can be
 * serialized so it can be passed between components.
 */
package app.promo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VipInfo implements Serializable {
    /**
     * VIP 用户
     */
    @JSONField(name = "isVipUser")
    public int vipUser;

    /**
     * VIP 书籍
     */
    @JSONField(name = "isVipBook")
    public int vipBook;
    /**
     * 漫画书籍
     */
    @JSONField(name = "isComicBook")
    public int comicBook;

    @JSONField(name = "vBuy")
    public int vipBuy;
}
