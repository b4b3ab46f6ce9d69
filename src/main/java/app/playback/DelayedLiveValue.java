/*
 * Holds one value and delivers changes to a single observer. setValue delivers directly on the
 * caller's thread. postValue and postValueDelayed go through the app's main handler instead. A
 * posted value is stored in pendingValue under lock, and notifyRunnable is rescheduled, so posts
 * that arrive before it runs collapse into one delivery of the latest value. value is only ever
 * replaced, either by notifyRunnable or by the set methods.
 */
package app.playback;

import android.support.annotation.Nullable;

import com.torbedor.iReader.app.IreaderApplication;

public final class DelayedLiveValue<T> {

    public final Object lock = new Object();

    @Nullable
    public volatile T value = null;

    @Nullable
    public volatile T pendingValue = null;

    /**
     * Runs on the main handler. It takes pendingValue and clears it under lock, so the next post
     * starts a fresh pending slot. It then publishes that value and notifies the observer.
     */
    public final Runnable notifyRunnable = new Runnable() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Object newValue;
            synchronized (lock) {
                newValue = pendingValue;
                pendingValue = null;
            }
            value = (T) newValue;
            if (observer != null) {
                observer.onChanged(value);
            }
        }
    };

    public @Nullable
    T getValue() {
        return value;
    }

    public void postValue(T v) {
        boolean isPost;
        synchronized (lock) {
            // Only a non-null pending value counts as queued. A run queued for a null post is
            // still dropped below, so the next post replaces it.
            isPost = (pendingValue == null);
            pendingValue = v;
        }
        // Drop any queued notification before posting again
        if (!isPost || IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(notifyRunnable);
        }

        // After the removal above, at most one run is queued, and it delivers whatever
        // pendingValue holds when it runs; e.g. postValue(a) then postValue(b) before it runs
        // delivers only b.
        if (IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().post(notifyRunnable);
        }
    }

    /**
     * Each call removes the queued run and posts it again, so the delay restarts: posts at 0 ms
     * and 200 ms with delay 500 give one delivery at about 700 ms, carrying the second value.
     */
    public void postValueDelayed(T v, long delayed) {
        boolean isPost;
        synchronized (lock) {
            isPost = (pendingValue == null);
            pendingValue = v;
        }
        if (!isPost || IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(notifyRunnable);
        }
        if (IreaderApplication.getInstance().getMainHandler() != null) {
            IreaderApplication.getInstance().getMainHandler().postDelayed(notifyRunnable, delayed);
        }
    }

    public ValueObserver<T> observer;

    /**
     * 设置观察者
     */
    public void setObserver(ValueObserver<T> ob) {
        this.observer = ob;
    }

    /**
     * 设置观察者, 观察此数据的改变
     */
    public void observe(ValueObserver<T> ob) {
        // Only one observer is kept, so this replaces any earlier one, then replays a non-null
        // current value at once on the caller's thread.
        this.observer = ob;

        if (value != null) {
            this.observer.onChanged(value);
        }
    }

    /**
     * 直接设置 Live 数据
     *
     * @param t DelayedLiveValue 的数据内部保存的数据对象
     */
    public void setValue(T t) {
        // Cancels a queued delivery while one is pending, then sets and notifies synchronously on
        // the caller's thread; pendingValue itself is not cleared here.
        if (pendingValue != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(notifyRunnable);
        }
        value = t;
        if (observer != null) {
            observer.onChanged(t);
        }
    }

    /**
     * 直接设置 Live 数据, 并且不会触发去 Post
     *
     * @param t DelayedLiveValue 的数据内部保存的数据对象
     */
    public void setValueQuietly(T t) {
        if (pendingValue != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(notifyRunnable);
        }
        value = t;
    }

    public interface ValueObserver<T> {
        void onChanged(@Nullable T value);
    }
}
