package crashlog;

/**
 * Told after a crash log was written: its path, and the message of an emergency (the log could
 * not be written) or null.
 */
public interface CrashCallback {

    void onCrash(String logPath, String emergency) throws Exception;
}
