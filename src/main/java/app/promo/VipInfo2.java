/*
 * Holds the fields fastjson maps from the read endpoint's JSON; the JSONField names map the server
 * keys onto these fields, flags are ints, the expiry is a long, and svip nests a VipInfo object.
 */
package app.promo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VipInfo2 implements Serializable{
    /**
     * 是否是VIP用户
     */
    @JSONField(name = "isVipUser")
    public int vipUser;
    /**
     * 是否是VIP书籍
     */
    @JSONField(name = "isVipBook")
    public int vipBook;
    /**
     * vip到期时间
     */
    @JSONField(name = "vipExpiretime")
    public long vipExpireTime;
    /**
     * 是否是漫画书籍
     */
    @JSONField(name = "isComicBook")
    public int comicBook;

    @JSONField(name = "vBuy")
    public int vBuy;

    @JSONField(name = "svip")
    public VipInfo svip;

}
