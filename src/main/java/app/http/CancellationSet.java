package app.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public final class CancellationSet {

    public volatile boolean cancelled;
    public HashSet<Cancellable> cancellables;

    /** Convenience static method to simplify code. Calls add only if both arguments are not null. */
    public static void addTo(@Nullable CancellationSet safe, @Nullable Cancellable cancellable) {
        if (safe != null && cancellable != null) safe.add(cancellable);
    }

    /**
     * Adds an Cancellable to the set.
     * If this set is already cancelled, then cancellable.cancel() is
     * called immediately and this returns false.
     * @return true if cancellable added to set. False if already cancelled.
     */
    public boolean add(@NonNull Cancellable cancellable) {

        if (cancelled) {
            cancellable.cancel();
            return false;
        }

        synchronized (this) {

            if (cancelled) {
                cancellable.cancel();
                return false;
            }

            if (cancellables == null) {
                cancellables = new HashSet<>();
            }
            cancellables.add(cancellable);
            return true;
        }
    }

    /**
     * Adds an array of Cancellable objects to the set.
     * If this set is already cancelled, then each Cancellable.cancel()
     * method is called immediately and this returns false.
     * @return true if all Cancellables added to set. False if already cancelled.
     */
    public boolean addAll(@NonNull Cancellable... cancellables) {

        if (cancelled) {
            // simple for loop on an array does not allocate an iterator
            for (int i = 0; i < cancellables.length; i++) {
                cancellables[i].cancel();
            }
            return false;
        }

        synchronized (this) {

            if (cancelled) {
                // simple for loop on an array does not allocate an iterator
                for (int i = 0; i < cancellables.length; i++) {
                    cancellables[i].cancel();
                }
                return false;
            }

            if (this.cancellables == null) {
                this.cancellables = new HashSet<>(cancellables.length + 1);
            }
            this.cancellables.addAll(Arrays.asList(cancellables));
            return true;
        }
    }

    /**
     * After calling this method, all further add calls for this set will fail.
     * If set is cancelled, each Cancellable.cancel() is called.
     * The set then clears it's internal reference to the Cancellable objects.
     */
    public void cancelAll() {
        if (cancelled) return;
        HashSet<Cancellable> toCancel;
        synchronized (this) {
            if (cancelled) return;
            cancelled = true;
            toCancel = this.cancellables;
            this.cancellables = null;
        }
        cancelSet(toCancel);
    }

    public void cancelSet(HashSet<Cancellable> set) {
        if (set == null) return;
        Iterator<Cancellable> iterator = set.iterator();
        while (iterator.hasNext()) {
            Cancellable cancellable = iterator.next();
            cancellable.cancel();
        }
    }

    /** Clears all internal references. Calls Cancellable.cancel on all internal references. */
    public void clear() {
        if (cancelled) return;
        HashSet<Cancellable> toCancel;
        synchronized (this) {
            if (cancelled) return;
            toCancel = this.cancellables;
            this.cancellables = null;
        }
        cancelSet(toCancel);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Removes a cancellable object from the set.
     * @return true if cancellable was found and removed, otherwise false. or if set is cancelled
     * already.
     */
    public boolean remove(@NonNull Cancellable cancellable) {

        if (cancelled) return false;

        synchronized (this) {
            if (cancelled) return false;
            if (cancellables != null && cancellables.remove(cancellable)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Removes a cancellable object from the set and then calls cancellable.cancel().
     * @return true if cancellable was found and removed, and cancel was called.
     * Otherwise if not found or set is cancelled already returns false.
     */
    public boolean removeAndCancel(@NonNull Cancellable cancellable) {
        if(remove(cancellable)){
            cancellable.cancel();
            return true;
        }
        return false;
    }

    /** @return number of objects in set. Returns zero anyway if already cancelled. */
    public int size() {
        if (cancelled) return 0;
        synchronized (this) {
            if (cancelled) return 0;
            return cancellables == null ? 0 : cancellables.size();
        }
    }
}
