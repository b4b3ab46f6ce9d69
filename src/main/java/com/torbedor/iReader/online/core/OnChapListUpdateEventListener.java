package com.torbedor.iReader.online.core;

/**
 * 目录更新回调
 * 
 * 
 */
public interface OnChapListUpdateEventListener {

    /**
     * 更新完成
     * 
     * @param newChapCount 新章节数目
     * @param totalChapCount 总章节数目
     */
    public void onUpdateFinish(int newChapCount, int totalChapCount);

    /**
     * 更新错误
     * 
     * @param error 错误码
     */
    public void onUpdateError(int error);
}
