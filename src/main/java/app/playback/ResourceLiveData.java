/*
 * Wraps a single mutable ResourceState in LiveData. Each post or set call overwrites the status,
 * message and data of that same object, keeps the prior status in previousStatus, and emits it:
 * post methods from any thread, set methods on the main thread. Because one instance is reused, an
 * observer of a post sees the fields as they stand when the main thread dispatches it. cancel
 * emits CANCELLED and then swaps in a fresh state for later calls.
 */
package app.playback;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public class ResourceLiveData<T> extends LiveData<ResourceLiveData.ResourceState<T>> {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CANCELLED = 4;

    public ResourceState<T> state = new ResourceState<>();

    public ResourceLiveData() {
    }

    public void cancel() {
        // CANCELLED is posted before state is replaced. The pending post still holds the object and
        // delivers it afterwards on the main thread.
        postStatusWithMessage(STATE_CANCELLED, "cancel");
        state = new ResourceState<>();
    }

    /**
     * 发送没有数据的状态
     *
     * @param status 状态值
     */
    public void postStatus(int status) {
        updateState(status, null, null);
        super.postValue(state);
    }

    /**
     * 发送有数据的状态
     *
     * @param status 状态值
     * @param data   数据
     */
    public void postStatusWithData(int status, T data) {
        updateState(status, null, data);
        super.postValue(state);
    }

    /**
     * 发送有信息的状态
     *
     * @param status 状态值
     * @param msg    消息
     */
    public void postStatusWithMessage(int status, String msg) {
        updateState(status, msg, null);
        super.postValue(state);
    }

    @MainThread
    public void setStatus(int status) {
        updateState(status, null, null);
        super.setValue(state);
    }

    @MainThread
    public void setStatusWithData(int status, T data) {
        updateState(status, null, data);
        super.setValue(state);
    }

    @MainThread
    public void setStatusWithMessage(int status, String msg) {
        updateState(status, msg, null);
        super.setValue(state);
    }

    /**
     * Overwrites all three fields, so a status-only call clears earlier data and message; e.g.
     * status LOADING followed by postStatusWithData(SUCCESS, d) gives previousStatus 1, status 2,
     * message null.
     */
    public void updateState(int status, String msg, T data) {
        state.previousStatus = state.status;
        state.status = status;
        state.message = msg;
        state.data = data;
    }

    public static class ResourceState<T> {
        /**
         * Defaults to 0, the value of STATE_IDLE.
         */
        public int status;

        public int previousStatus = 0;

        public T data;

        public String message;
    }

    @Override
    public void observeForever(@NonNull Observer<ResourceState<T>> observer) {
        super.observeForever(observer);

    }

    @Override
    public void removeObserver(@NonNull Observer<ResourceState<T>> observer) {
        super.removeObserver(observer);

    }
}
