package com.torbedor.iReader.online.activity;

/** 书城请求带的设备参数：p1 用户号，p9 运营商（见 Tool.p9） */
public class Cfg {
	public static String p1;
	public static int p9 = 2;
}
