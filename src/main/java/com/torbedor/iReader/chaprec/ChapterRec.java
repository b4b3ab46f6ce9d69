package com.torbedor.iReader.chaprec;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The books recommended at a chapter's end, as the server sends them.
 */
public class ChapterRec {
    public LocalBookRecommendBean localBookRecommend;

    public LocalBookRecommendBean getLocalBookRecommend() {
        return localBookRecommend;
    }

    public static class LocalBookRecommendBean {
        public int bookId;
        /** A book is recommended at the end of every chapterInterval-th chapter. */
        public int chapterInterval;
        public List<BooksBean> books;
        /** The recommendation policy the books were picked by. */
        public String recType;

        public String getRecType() {
            return recType;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getChapterInterval() {
            return chapterInterval;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        /** One recommended book. */
        public static class BooksBean {
            public int id;
            /** The book this one stands for on the shelf (0: none). */
            public int relationBookId;
            /** The book the recommendation was made from (0: a free-book match). */
            public int parentBookId;
            public String title;
            public String desc;
            public String status;
            public String author;
            @JSONField(name = "class")
            public String classX;
            public String recReason;
            public String urlCover;
            public String urlDetail;
            public String urlMore;
            public List<String> tags;

            public int getId() {
                return id;
            }

            public int getRelationBookId() {
                return relationBookId;
            }

            public int getParentBookId() {
                return parentBookId;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getStatus() {
                return status;
            }

            public String getAuthor() {
                return author;
            }

            public String getClassX() {
                return classX;
            }

            public String getRecReason() {
                return recReason;
            }

            public String getUrlCover() {
                return urlCover;
            }

            public String getUrlDetail() {
                return urlDetail;
            }

            public String getUrlMore() {
                return urlMore;
            }

            public List<String> getTags() {
                return tags;
            }
        }
    }
}
