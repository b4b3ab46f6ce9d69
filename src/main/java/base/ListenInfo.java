package base;

/**
 * Marks a reading screen that the app's listening and reading services may find in front.
 */
public interface ListenInfo {
}
