/*
 * Empty marker type passed to ReaderLifecycle.attachListener.
 */
package app.reader;

public interface ReaderCallback {
}
