package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;

/**
 * The book store tab: the store's web page.
 */
public class BookLibraryFragment extends WebFragment {

    public static BookLibraryFragment newInstance(String url) {
        BookLibraryFragment fragment = new BookLibraryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /** Loads the store page again, or the start page when nothing is shown yet. */
    public void refreshPage() {
        if (webView == null) {
            return;
        }
        if (webView.getUrl() != null) {
            webView.reload();
        } else if (getUrl() != null) {
            webView.loadUrl(getUrl());
        }
    }
}
