/*
 * Runs one backup and one restore at a time, and both use the same zip file path. backup first
 * writes the reader configuration into that zip and then starts a BackupTask; restore starts a
 * RestoreTask that is given the same zip path. Both tasks report to one shared listener. It clears
 * the matching in-progress flag, shows a result toast and deletes the zip. It also hides the
 * progress dialog, unless the user has already cancelled it.
 */
package app.misc;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupManager {

    public static BackupManager instance;
    public RestoreTask restoreTask;
    public BackupTask backupTask;
    public BackupListener listener;
    public boolean backingUp;
    public boolean restoring;
    /**
     * True while the progress dialog opened by backup or restore is up. The dialog's cancel
     * callback clears it, so the listener leaves alone a dialog the user already closed. One flag
     * serves both operations.
     */
    public boolean busy;
    /**
     * Set once at construction. backup writes this file and restore is handed it, and the listener
     * deletes it when either one ends.
     */
    public String zipFilePath;

    public BackupManager() {
        initListener();
        zipFilePath = PATH.getConfigZipFile_Baidu();
    }

    public static BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    private void initListener() {
        listener = new BackupListener() {
            @Override
            public void onError(BackupType type) {
                // Only the flag of the operation that reported back is reset, so the guard of the
                // other operation is left as it was.
                switch (type) {
                    case BACKUP:
                        backingUp = false;
                        APP.showToast(APP.getString(R.string.backup_error));
                        FILE.delete(zipFilePath);
                        break;
                    case RESTORE:
                        restoring = false;
                        APP.showToast(APP.getString(R.string.restore_error));
                        FILE.delete(zipFilePath);
                        break;
                }
                if (busy) {
                    APP.hideProgressDialog();
                }
            }

            @Override
            public void onSuccess(BackupType type) {
                switch (type) {
                    case BACKUP:
                        backingUp = false;
                        APP.showToast(APP.getString(R.string.backup_success));
                        FILE.delete(zipFilePath);
                        break;
                    case RESTORE:
                        restoring = false;
                        APP.showToast(APP.getString(R.string.restore_success));
                        FILE.delete(zipFilePath);
                        break;
                }
                if (busy) {
                    APP.hideProgressDialog();
                }
            }
        };
    }

    public void backup(String serviceName) {
        if (backingUp) {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        // The zip must exist before the task starts. If writing the configuration fails, the
        // method returns before backingUp is set, so a later call can try again.
        boolean isSuccess = ConfigMgr.getInstance().saveToZipFile(zipFilePath);
        if (!isSuccess) {
            APP.showToast(APP.getString(R.string.backup_data));
            return;
        }
        backingUp = true;
        backupTask = new BackupTask();
        backupTask.init(zipFilePath, serviceName, "localSet", true);
        backupTask.setListener(listener);
        APP.showProgressDialog(APP.getString(R.string.online_back_up), new APP.DialogCancelListener() {

            @Override
            public void onCancel(Object tag) {
                busy = false;
            }
        }, backupTask.toString());
        // busy is set before start, so a callback that arrives quickly still finds it true and
        // hides the dialog.
        busy = true;
        backupTask.start();
    }

    public void restore(String filePath) {
        if (restoring) {
            APP.showToast(APP.getString(R.string.waiting_restore));
            return;
        }
        // The flag is set before the task exists and only the listener clears it, so repeated
        // calls show a toast and return until the task reports back.
        restoring = true;
        restoreTask = new RestoreTask();
        restoreTask.init(filePath, zipFilePath, 0, true);
        restoreTask.setListener(listener);
        APP.showProgressDialog(APP.getString(R.string.online_back_restore), new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                busy = false;
            }
        }, restoreTask.toString());
        busy = true;
        restoreTask.start();
    }
}
