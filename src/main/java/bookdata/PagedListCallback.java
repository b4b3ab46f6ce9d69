package bookdata;

import java.util.List;

/** One page of a paged list, or why it could not be had. */
public interface PagedListCallback<T> {
    void onResult(int total, List<T> pageData, int startIndex, int pageSize);

    void onError(String reason);
}
