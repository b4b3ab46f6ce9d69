/*
 * Drives a screen that picks books for a book list, in one of two modes read from the fragment
 * arguments: one mode loads pages from BookStore and the other loads them through the network API.
 * Both modes go through a BookListDataSource: fetch runs the load, and extractItems turns the
 * response into items. The result is posted back and, if the view is still attached, merged into
 * displayItems and pushed to the fragment. Paging is tracked in pageIndex. selectedBooks holds the
 * picks across pages and searches, and it is handed on as JSON when the screen finishes or opens
 * the edit-mode selector.
 */
package app.booklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.online.ui.booklist.add.BookListAddFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import http.ApiResponse;
import app.http.BookListCallback;
import app.http.CancellableCall;
import util.StringUtil;
import booklist.BookListApi;
import bean.Book;
import addbook.BookAddHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for {@link BookListAddFragment}.
 */
public class BookListAddPresenter extends FragmentPresenter<BookListAddFragment>
{

    /**
     * Passed as the result code to setResult in finishWithResult.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * 书架模式
     */
    public static final int MODE_SHELF = 1;

    /**
     * 编辑模式
     */
    public static final int MODE_EDIT = 2;

    /**
     * Number of the first page, also used as the step when advancing pageIndex.
     */
    public static final int FIRST_PAGE = 1;

    /**
     * Search term set by search and handed to every fetch; it stays null until a search is made.
     */
    @Nullable
    public String keyword;

    /**
     * Read from the fragment arguments; a value other than MODE_SHELF or MODE_EDIT leaves
     * dataSource null, which turns every load into a no-op.
     */
    public int mode;

    @Nullable
    public BookListDataSource dataSource;

    /**
     * 用户选择的书单中的书籍
     */
    @NonNull
    public final List<Book> selectedBooks = new ArrayList<>();

    /**
     * 书单ID。
     */
    @NonNull
    public String bookListId = "";

    /**
     * Shared with NetworkBookSource in edit mode, so the cancel in onDestroy acts on the same
     * object.
     */
    public final BookListApi bookListApi = new BookListApi();

    /**
     * Last page loaded successfully: reset by a first-page success, advanced by each next-page
     * success, and left unchanged by failures so a retry asks for the same page.
     */
    public int pageIndex = FIRST_PAGE;

    /**
     * In shelf mode, {@link #adapter} is always kept at the beginning of this list.
     */
    @NonNull
    public final List<Object> displayItems = new ArrayList<>();

    /**
     * Header entry that buildDisplayList places into displayItems in shelf mode.
     */
    public final BookAddHeader adapter = new BookAddHeader();

    /**
     * Single call handle passed to every fetch.
     */
    public final CancellableCall request = new CancellableCall();

    public BookListAddPresenter( BookListAddFragment view )
    {
        super( view );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        try
        {
            // Any exception here, such as malformed editBookList JSON, is logged, and the fields
            // set before it are kept.
            Bundle args = getView().getArguments();
            if ( args != null )
            {
                bookListId = args.getString( "bookListId" );
                // mode must be set before the mode checks below pick the data source.
                mode = args.getInt( "mode" );
                if ( isShelfMode() )
                {
                    dataSource = new ShelfBookSource();
                } else if ( isEditMode() )
                {
                    dataSource = new NetworkBookSource( bookListApi );
                }
                String books = args.getString( "editBookList" );
                // Restores a selection passed in as JSON, so those books count as picked from the
                // start.
                if ( StringUtil.isNotEmpty( books ) ) selectedBooks.addAll( JSON.parseArray( books, Book.class ) );
            }
        } catch ( Exception e )
        {
            LOG.e( e );
        }
        // bookListId starts as an empty string, so a missing argument bundle or an early exception
        // also ends at "default".
        if ( StringUtil.isEmpty( bookListId ) )
        {
            bookListId = "default";
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        bookListApi.cancel();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // Only shelf mode loads on its own; edit mode waits for search or refresh.
        if ( isShelfMode() )
        {
            loadFirstPage();
        }
    }

    /**
     * 清除显示内容
     */
    public void clearDisplay()
    {
        // Clears both the local list and the view's items, then shows the content state rather
        // than the empty state.
        displayItems.clear();
        getView().setItems( null );
        getView().showContent();
    }

    private void loadFirstPage()
    {
        if ( dataSource == null )
        {
            return;
        }

        getView().showLoading();

        // Always requests FIRST_PAGE; on success, showBooks replaces the whole list.
        dataSource.fetch( request, keyword, FIRST_PAGE, new BookListCallback()
        {
            @Override
            public void onSuccess( @NonNull ApiResponse response )
            {
                // Parsing happens before posting; the posted runnable only updates state and the
                // view.
                final List<?> items = dataSource.extractItems( response );
                response.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The response can arrive after the fragment is detached; returning here
                        // keeps the runnable from touching a view that is gone.
                        if ( !isViewAttached() )
                        {
                            return;
                        }

                        pageIndex = FIRST_PAGE;
                        showBooks( items );
                    }
                } );
            }

            @Override
            public void onFailure( @NonNull ApiResponse response )
            {
                response.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( !isViewAttached() )
                        {
                            return;
                        }

                        getView().showLoadError();
                    }
                } );
            }
        } );
    }

    public void showMessage( @Nullable String message )
    {
        getView().showMessage( message );
    }

    public boolean isSelected( @NonNull Book book )
    {
        // A book counts as selected if any picked book has the same id, or if its own selected
        // flag is set.
        boolean contains = false;
        for ( Book bitem : selectedBooks )
            if ( bitem.id.equals( book.id ) )
            {
                contains = true;
                break;
            }
        return contains || book.selected;
    }

    public void refresh()
    {
        loadFirstPage();
    }

    public void loadNextPage()
    {
        if ( dataSource == null )
        {
            return;
        }

        getView().setLoadingMore( true );

        // Asks for the page after pageIndex, e.g. pageIndex 2 requests page 3; pageIndex itself is
        // only advanced in the success handler.
        dataSource.fetch( request, keyword, pageIndex + FIRST_PAGE, new BookListCallback()
        {
            @Override
            public void onSuccess( @NonNull ApiResponse response )
            {
                final List<?> items = dataSource.extractItems( response );
                response.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( !isViewAttached() )
                        {
                            return;
                        }

                        // Advanced even when the page is empty, so the next call asks for the page
                        // after it.
                        pageIndex += FIRST_PAGE;
                        getView().setLoadingMore( false );

                        if ( items == null || items.isEmpty() )
                        {
                            getView().showNoMore();
                        } else
                        {
                            // Appends to displayItems and sends the view a fresh copy of the whole
                            // accumulated list.
                            List<Object> merged = buildDisplayList( items );
                            if ( merged != null )
                            {
                                getView().setItems( merged );
                                getView().showLoadMoreDone();
                            }
                        }
                    }
                } );
            }

            @Override
            public void onFailure( @NonNull ApiResponse response )
            {
                response.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( !isViewAttached() )
                        {
                            return;
                        }

                        getView().setLoadingMore( false );
                        getView().showLoadMoreError();
                    }
                } );
            }
        } );
    }

    public void replaceSelection( @Nullable List<Book> replace )
    {
        if ( replace != null )
        {
            // Removing first moves matching entries to the tail instead of adding them twice;
            // matching uses Book.equals.
            selectedBooks.removeAll( replace );
            selectedBooks.addAll( replace );
        }
    }

    public int getSelectedCount()
    {
        return selectedBooks.size();
    }

    public boolean isShelfMode()
    {
        return mode == MODE_SHELF;
    }

    public boolean isEditMode()
    {
        return mode == MODE_EDIT;
    }

    public void search( String keyword )
    {
        this.keyword = keyword;

        loadFirstPage();
    }

    /**
     * 选中或取消选中指定的书
     */
    public void toggleSelection( Book book, int position )
    {
        boolean selected = !isSelected( book );

        // The cap applies only to adding: with 100 picked, selecting one more gives 101 > 100 and
        // shows a toast. Deselecting is always allowed.
        if ( selected && selectedBooks.size() + 1 > 100 )
        {
            PluginRely.showToast( "最多允许添加100本书" );
            return;
        }

        book.selected = selected;
        if ( selected )
        {
            // New picks go to the front, so the list runs newest first.
            selectedBooks.add( 0, book );
        } else
        {
            selectedBooks.remove( book );
        }

        getView().notifyItemChanged( position );
        getView().updateSelectedCount();
    }

    public void launchSelector()
    {
        try
        {
            // Opens another selector in edit mode with the current picks as JSON; a failed
            // Activity cast or launch is logged.
            BookListAddFragment.launch( (Activity) getView().getContext(), MODE_EDIT, bookListId, JSON.toJSONString( selectedBooks ) );
        } catch ( Exception e )
        {
            LOG.e( e );
        }
    }

    public void finishWithResult( boolean edited )
    {
        Intent intent = new Intent();
        // The selection is always returned; the finish flag is added only for an edited edit-mode
        // session.
        intent.putExtra( "editBookList", JSON.toJSONString( selectedBooks ) );
        if ( isEditMode() && edited )
        {
            intent.putExtra( "finish", true );
        }
        getView().setResult( REQUEST_CODE, intent );
        getView().finish();
    }

    private void showBooks( @Nullable List<?> items )
    {
        displayItems.clear();

        List<Object> display = buildDisplayList( items );
        // In shelf mode the header alone gives size 1, which is shown as empty while the header
        // stays in the list. In edit mode an empty page leaves display empty.
        if ( !display.isEmpty() )
        {
            getView().setItems( display );

            if ( isShelfMode() && display.size() == 1 )
            {
                getView().showEmpty();
            } else
            {
                getView().showContent();
            }
        } else
        {
            getView().showEmpty();
        }
    }

    @NonNull
    private List<Object> buildDisplayList( @Nullable List<?> items )
    {
        // The contains check keeps the header to a single copy as pages are appended.
        if ( isShelfMode() && !displayItems.contains( adapter ) )
        {
            displayItems.add( adapter );
        }

        if ( items != null && !items.isEmpty() )
        {
            displayItems.addAll( items );
        }

        // A copy, so later appends to displayItems do not change a list already handed to the
        // view.
        return new ArrayList<>( displayItems );
    }
}
