package callback;

import java.util.List;

import model.BookItem2;

/**
 * 接收一组书
 */
public interface BookListConsumer {
    void onBooksLoaded(List<BookItem2> books);
}
