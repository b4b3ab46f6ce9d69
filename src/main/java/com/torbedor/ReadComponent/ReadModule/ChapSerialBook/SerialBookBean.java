package com.torbedor.ReadComponent.ReadModule.ChapSerialBook;

import java.util.List;

/**
 * 系列书：服务端返回的同系列书籍列表（fastjson 按字段名解析）
 */
public class SerialBookBean {
    public Data body;

    public static class Data {
        /** 更多系列书的页面地址 */
        public String moreUrl;
        public List<SerialBookItem> books;

        public static class SerialBookItem {
            public int bookId;
            public String bookName;
            public String url;

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
