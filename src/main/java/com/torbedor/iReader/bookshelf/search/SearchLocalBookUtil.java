package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 本地书搜索用的拼音转换
 */
public class SearchLocalBookUtil {

    private static Transliterator sToPinYin;

    /**
     * 汉字转成不带声调的全拼（小写，去掉空格），其他字符照原样保留；空串返回空串。
     */
    public static synchronized String getPinYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (sToPinYin == null) {
            sToPinYin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sToPinYin.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
    }
}
