package app.model;

import java.util.ArrayList;

/** One page of a cloud list (by its key: a page or a list type), or why it could not be had. */
public interface PagedListCallback {
	void onLoaded(int key, ArrayList<?> items, int totalPages, int total);

	void onError(String reason);
}
