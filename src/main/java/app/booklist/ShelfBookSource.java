/*
 * Supplies shelf-mode pages from BookStore. Each page of BookInfo2 records becomes a list of Book
 * objects with a cover download URL, which is wrapped in an ApiResponse's data field and passed to
 * the presenter's callback. extractItems later reads that same field back. The class also holds
 * the title helper shared with NetworkBookSource, and a local-database query that returns all rows
 * on page 1 and an empty success for any later page.
 */
package app.booklist;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;

import app.cloud.BookStore;
import http.ApiResponse;
import app.http.BookListCallback;
import app.http.CancellableCall;
import util.StringUtil;
import bookdata.BookInfo2;
import bookdata.PagedListCallback;
import bean.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架模式下的书籍数据源。
 */
public class ShelfBookSource implements BookListDataSource
{

    @Nullable
    public static String stripTitleBrackets( @Nullable String title )
    {
        // Removes one pair of enclosing 《》, e.g. "《A》" (length 3) becomes "A"; strings of length 2
        // or less, such as "《》", and null or empty titles come back unchanged.
        if ( StringUtil.isNotEmpty( title ) && title.length() > 2 && title.startsWith( "《" ) && title.endsWith( "》" ) )
        {
            return title.substring( 1, title.length() - 1 );
        }
        return title;
    }

    @Nullable
    @Override
    public List<?> extractItems( @NonNull ApiResponse response )
    {
        // data holds the List<Book> built by loadCovers; null data gives null, which showBooks
        // treats as no items.
        return response.data == null ? null : (List<?>) response.data;
    }

    @Override
    public void fetch( @NonNull CancellableCall request, @Nullable String keyword, int page, @NonNull final BookListCallback callback )
    {
        // Shelf pages come from BookStore by page number.
        loadCovers( page, callback );
    }

    private void loadCovers( int page, @NonNull final BookListCallback callback )
    {
        BookStore.getInstance().loadBooks( new PagedListCallback<BookInfo2>()
        {
            @Override
            public void onResult( int total, List<BookInfo2> pageData, int startIndex, int pageSize )
            {
                // Built even when pageData is empty, so an empty page still reports success with
                // an empty list.
                final List<Book> books = new ArrayList<>();
                if ( pageData != null && !pageData.isEmpty() )
                {
                    for ( BookInfo2 bitem : pageData )
                    {
                        if ( StringUtil.isNotEmpty( bitem.bookId ) )
                        {
                            Book book = new Book();
                            book.id = bitem.bookId;
                            book.name = stripTitleBrackets( bitem.name );
                            book.author = bitem.author;
                            // The cover URL is the cover download base plus bookId, passed through
                            // URL.appendURLParam.
                            String cover = URL.appendURLParam( URL.URL_COVER_DOWNLOAD + bitem.bookId );
                            book.coverUrl = cover;
                            books.add( book );
                        }
                    }
                }

                ApiResponse response = new ApiResponse();
                response.data = books;
                callback.onSuccess( response );
            }

            @Override
            public void onError( String reason )
            {
                // The failure response carries the store's reason as its message.
                ApiResponse response = new ApiResponse();
                response.message = reason;
                callback.onFailure( response );
            }
        }, page );
    }

    private void queryLocalBooks( int page, @NonNull final BookListCallback callback )
    {
        // Page 1 returns every matching row at once, most recently read first.
        if ( 1 == page )
        {
            try
            {
                final List<Book> books = new ArrayList<>();
                // Rows whose bookid is 0 are excluded by the query, and rows with an empty bookid
                // are skipped below.
                Cursor cursor = DBAdapter.getInstance().queryBooks( "type != 26 and bookid != 0", "readlasttime desc", null );
                while ( cursor.moveToNext() )
                {
                    String bookid = cursor.getString( cursor.getColumnIndex( "bookid" ) );
                    String name = cursor.getString( cursor.getColumnIndex( "name" ) );
                    String author = cursor.getString( cursor.getColumnIndex( "author" ) );
                    String cover = cursor.getString( cursor.getColumnIndex( "coverpath" ) );
                    if ( StringUtil.isNotEmpty( bookid ) )
                    {
                        Book book = new Book();
                        book.id = bookid;
                        book.name = name;
                        book.author = author;
                        book.coverUrl = cover;
                        books.add( book );
                    }
                }
                cursor.close();

                ApiResponse response = new ApiResponse();
                response.data = books;
                callback.onSuccess( response );
            } catch ( Throwable ex )
            {
                // Any throwable from the query or the cursor is reported as an empty failure
                // response.
                callback.onFailure( new ApiResponse() );
            }
        } else
        {
            // 本地数据一次加载完成，下一次返回空数据。
            callback.onSuccess( new ApiResponse() );
        }
    }
}
