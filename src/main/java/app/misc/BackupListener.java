/*
 * Callbacks through which a backup or restore run reports how it ended.
 */
package app.misc;

public interface BackupListener {
    void onError(BackupType type);

    void onSuccess(BackupType type);
}
