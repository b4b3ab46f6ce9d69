package vipapi;

import vipinfo.BookInitResult;

/**
 * The request for a VIP book's reading info; its answer goes to a Callback.
 */
public class VipBookRequest {

    public interface Callback {
        void onLoadSuccess(BookInitResult result);

        void onLoadFail();
    }
}
