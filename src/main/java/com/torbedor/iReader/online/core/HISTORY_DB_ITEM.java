package com.torbedor.iReader.online.core;

/** 一条历史记录（history 表的一行） */
public class HISTORY_DB_ITEM {
	public String info;
}
