package com.torbedor.iReader.JNI.ui;

/**
 * 交给引擎排进书页的一段网页：路径（可为空）与网页内容
 */
public class JNIHtmlItem {
    public String htmlPath;
    public byte[] htmlData;
}
