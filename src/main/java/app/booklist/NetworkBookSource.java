/*
 * Loads book-list pages through a shared BookListApi and parses each JSON response body into Book
 * objects. fetch passes the page and keyword straight to the API. Later, the presenter calls
 * extractItems on the response the callback received. Titles are cleaned with the shelf source's
 * helper, so both modes show names the same way.
 */
package app.booklist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import http.ApiResponse;
import app.http.BookListCallback;
import app.http.CancellableCall;
import util.StringUtil;
import booklist.BookListApi;
import bean.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load from network the books I want to show user.
 */
public class NetworkBookSource implements BookListDataSource
{

    public final BookListApi api;

    public NetworkBookSource( BookListApi api )
    {
        this.api = api;
    }

    @Nullable
    @Override
    public List<?> extractItems( @Nullable ApiResponse response )
    {
        try
        {
            // Expects the body shaped as book.datas[].data_info. A missing book or an empty datas
            // gives null. Any exception while parsing, including a null response or an entry
            // without data_info, also gives null for the whole page.
            JSONObject jo = new JSONObject( response.body );
            JSONObject book = jo.optJSONObject( "book" );
            if ( book != null )
            {
                JSONArray datas = book.optJSONArray( "datas" );
                if ( datas != null && datas.length() > 0 )
                {
                    List<Book> books = new ArrayList<>();

                    for ( int i = 0; i < datas.length(); i++ )
                    {
                        JSONObject data_info = datas.getJSONObject( i ).optJSONObject( "data_info" );
                        String id = data_info.optString( "bookId" );
                        String name = data_info.optString( "bookName" );
                        String author = data_info.optString( "bookAuthor" );
                        String picUrl = data_info.optString( "picUrl" );
                        // Entries with an empty bookId are dropped; the rest keep their order.
                        if ( StringUtil.isNotEmpty( id ) )
                        {
                            Book item = new Book();
                            item.id = id;
                            item.name = ShelfBookSource.stripTitleBrackets( name );
                            item.author = author;
                            item.coverUrl = picUrl;
                            books.add( item );
                        }
                    }

                    return books;
                }
            }
        } catch ( Exception ex )
        {
        }
        return null;
    }

    @Override
    public void fetch( @NonNull CancellableCall request, @Nullable String keyword, int page, @NonNull BookListCallback callback )
    {
        // Paging and keyword filtering are left to the API; results reach the presenter through
        // the callback.
        this.api.loadBookListPage( request, keyword, page, callback );
    }
}
