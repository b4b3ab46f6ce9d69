package app.reader.browser;

import app.reader.ReaderCallback;

/** View side of the book browser; declares nothing beyond {@link ReaderCallback}. */
public interface BookBrowserView extends ReaderCallback {
}
