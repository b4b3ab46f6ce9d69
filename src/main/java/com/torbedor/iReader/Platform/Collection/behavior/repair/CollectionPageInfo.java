/*
 * Holds the current page and the source page for a collection event, read from a Bundle.
 * parserSensorPageInfo reads the source fields from the query of the "url" extra when that URL
 * mentions from_page_type, and otherwise from bundle extras. Any empty or missing value leaves its
 * field at the default.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class CollectionPageInfo {
    //当前page
    public String page = "";
    //当前pageType
    public String pageType = "";
    //当前pageKey
    public String pageKey = "none";
    //来源page
    public String fromPage = "";
    //来源pageType
    public String fromPageType = "";
    //来源pageKey
    public String fromPageKey = "";

    public static CollectionPageInfo parserSensorPageInfo(Bundle bundle) {
        CollectionPageInfo pageInfo = new CollectionPageInfo();
        // A null bundle yields all defaults.
        if (bundle == null) {
            return pageInfo;
        }

        String fromPage = "";
        String fromPageType = "";
        String fromPageKey = "";
        String sensorUrl = bundle.getString("url");

        // Plain substring test on the whole URL; getQueryParameter returns null for an absent key,
        // and the isEmpty checks below keep the default in that case.
        if (!TextUtils.isEmpty(sensorUrl) && sensorUrl.contains("from_page_type")) {
            //url中带了from_page_type字段时，从url中解析来源信息
            Uri uri = Uri.parse(sensorUrl);
            fromPage = uri.getQueryParameter("from_page");
            fromPageType = uri.getQueryParameter("from_page_type");
            fromPageKey = uri.getQueryParameter("from_page_key");
        } else {
            // Used when the URL is empty or lacks from_page_type; the "" defaults stand in for
            // missing extras.
            fromPage = bundle.getString("from_page", "");
            fromPageType = bundle.getString("from_page_type", "");
            fromPageKey = bundle.getString("from_page_key", "");
        }

        String page = bundle.getString("page", "");
        String pageType = bundle.getString("page_type", "");
        String pageKey = bundle.getString("page_key", "");

        if (!TextUtils.isEmpty(page)) {
            pageInfo.page = page;
        }

        if (!TextUtils.isEmpty(pageType)) {
            pageInfo.pageType = pageType;
        }

        if (!TextUtils.isEmpty(pageKey)) {
            pageInfo.pageKey = pageKey;
        }

        if (!TextUtils.isEmpty(fromPage)) {
            pageInfo.fromPage = fromPage;
        }

        if (!TextUtils.isEmpty(fromPageType)) {
            pageInfo.fromPageType = fromPageType;
        }

        if (!TextUtils.isEmpty(fromPageKey)) {
            pageInfo.fromPageKey = fromPageKey;
        }

        return pageInfo;
    }
}
