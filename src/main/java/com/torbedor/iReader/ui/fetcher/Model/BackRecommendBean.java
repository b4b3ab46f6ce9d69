package com.torbedor.iReader.ui.fetcher.Model;

/** One book of the hot-reads list; exposed: its showing on screen was reported. */
public class BackRecommendBean {
    public int id;
    public String name;
    public String author;
    public boolean exposed;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}
