package com.torbedor.iReader.ui.fetcher.Model;

/**
 * The single-chapter answer of the promo window: code 0 with the chapter's preview address.
 */
public class TouFangDetailBean {
    public int code;
    public BodyBean body;

    public class BodyBean {
        public String chapter_url;
        /** "Y" when the book is finished. */
        public String complete_state;
    }
}
