package com.torbedor.iReader.read.statistic;

/**
 * 阅读时长数据
 */
public class ReadTimeBean {
    /** 今日阅读时长（秒） */
    public int todayReadTime;
    /** 累计阅读时长（秒） */
    public int totalReadTime;

    public int getTodayReadTime() {
        return todayReadTime;
    }
}
