package com.torbedor.ReadComponent.ReadModule.ui;

/**
 * 阅读器页面（网页类文件：html、xhtml）
 */
public class Activity_BookBrowser_HTML extends Activity_BookBrowser_TXT {
}
