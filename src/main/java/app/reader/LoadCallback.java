/*
 * Two-outcome callback: one method for success, one for failure.
 */
package app.reader;

public interface LoadCallback {

    void onSuccess();

    void onFailed();
}
