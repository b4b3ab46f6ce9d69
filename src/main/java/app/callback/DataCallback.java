package app.callback;

/** The answer of a data request: the data, or why there is none. */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
