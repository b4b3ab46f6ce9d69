/*
 * Contract the presenter uses to page books: fetch starts a load for a page and keyword, and
 * extractItems turns the callback's response into list items.
 */
package app.booklist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import http.ApiResponse;
import app.http.BookListCallback;
import app.http.CancellableCall;

import java.util.List;

public interface BookListDataSource
{

    @Nullable
    List<?> extractItems( @NonNull ApiResponse response );

    void fetch( @NonNull CancellableCall request, @Nullable String keyword, int page, @NonNull BookListCallback callback );
}
