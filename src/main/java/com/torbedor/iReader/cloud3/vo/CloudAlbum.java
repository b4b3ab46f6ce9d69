package com.torbedor.iReader.cloud3.vo;

/**
 * 云端的一个有声专辑：id、类型、名称、作者与主播、下载时间（毫秒）、封面，及删除/资产标记和列表里的勾选
 */
public class CloudAlbum {
	public int id;
	public int type;
	public String name;
	public String author;
	public String player;
	public long downloadTime;
	public String cover;
	public int flagDel;
	public int flagAsset;
	public boolean mSelect;
	public boolean mIsInBookShelf;
}
