package com.torbedor.iReader.online.view;

/** 全局信息（globalinformation.local.xml）中各入口地址的键 */
public class Global_Information_View_Parser {
	public static final String HOME_URL = "home_url";
}
