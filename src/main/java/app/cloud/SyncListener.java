package app.cloud;

import java.util.ArrayList;

/**
 * The answer of a cloud restore: the records restored, or the error code.
 */
public interface SyncListener {
    void onSuccess(ArrayList<?> records);

    void onFailure(int code);
}
