package analyticsevent;

/**
 * Told how an upload of an event log ended; true when the listener dealt with the outcome.
 */
public interface UploadListener {
    boolean onSuccess();

    boolean onFailure();
}
