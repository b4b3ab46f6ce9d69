/*
 * Holds one bookshelf category entry for fastjson: id, both orders and quanPin are marked
 * serialize = false, while the type and class are written as "type" and "name".
 */
package app.bookshelf;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

public class ShelfItem {
    @JSONField(serialize = false)
    public int shelfItemId;
    @JSONField(name = "type")
    public int shelfItemType;
    @JSONField(serialize = false)
    public int shelfItemOrder;
    @JSONField(serialize = false)
    public int shelfItemOrderInFolder;

    @JSONField(name = "name")
    public String shelfItemClass;
    @JSONField(serialize = false)
    public String quanPin;

    /**
     * Computes the pinyin of shelfItemClass on first use and caches it in quanPin; while the
     * cached value is null or empty it is recomputed on every call.
     */
    public String getQuanPin() {
        if (TextUtils.isEmpty(quanPin)) {
            quanPin = SearchLocalBookUtil.getPinYin(shelfItemClass);
        }
        return quanPin;
    }

    @Override
    public String toString() {
        return "ShelfItem{" +
                "shelfItemId=" + shelfItemId +
                ", shelfItemType=" + shelfItemType +
                ", shelfItemOrder=" + shelfItemOrder +
                ", shelfItemOrderInFolder=" + shelfItemOrderInFolder +
                ", shelfItemClass='" + shelfItemClass + '\'' +
                ", quanPin='" + quanPin + '\'' +
                '}';
    }
}
