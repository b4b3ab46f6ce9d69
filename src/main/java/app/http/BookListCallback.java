package app.http;

import http.ApiResponse;

/** The result of a request made through HttpRequest2, on the network thread. */
public interface BookListCallback {
    void onSuccess(ApiResponse response);

    void onFailure(ApiResponse response);
}
