package app.misc;

/** Which way a settings backup runs: up to the service, or back from it. */
public enum BackupType {
    BACKUP, RESTORE
}
