package com.torbedor.iReader.ui.fetcher.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One exit recommendation of the delivery channel (an entry of body.list of its answer): what the
 * exit window shows (view_type 1 reading task, 2 next chapter preview, 3 books, 4 benefits page),
 * its texts, the books for type 3, and a video page for the book.
 */
public class TouFangBackConfirmBean {
    public static class BodyBean {
        public int view_type;
        public String title;
        public String content;
        public String video_url;
        public RecommendBookBean recommend_book = new RecommendBookBean();

        public static class RecommendBookBean {
            public List<RecommendBookItemBean> books = new ArrayList<>();

            public static class RecommendBookItemBean {
                public int id;
                public String name;
                public String author;
                public String pic;
                public String desc;
                public String url;

                @Override
                public String toString() {
                    return id + " " + name;
                }
            }
        }
    }
}
