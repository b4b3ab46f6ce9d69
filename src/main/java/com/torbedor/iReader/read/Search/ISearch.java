/*
 * Contract for a cancellable keyword search: register a listener, start a search with a keyword
 * and direction, and stop it; the listener hears start, each hit, and end.
 */
package com.torbedor.iReader.read.Search;

public interface ISearch {
	
	/** 搜索
	 * @param keyWord 关键字
	 * @param isForward 是否前向搜索 */
	public void search(String keyWord, boolean isForward);
	
	public void stopSearch();
	
	public void setSearchListener(OnSearchListener listener);
	
	public interface OnSearchListener {
		public void onFind(int curChapIndex,int curStreamBlockIndex,int offset, String result);
		public void onSearchStart();
		public void onSearchEnd();
	}
}
