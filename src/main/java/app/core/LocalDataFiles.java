package app.core;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small values kept in numbered files of the app's private folder "local_data", so that they
 * survive a wipe of the preferences (slot 2 holds the installed app version).
 */
public class LocalDataFiles {

    public static boolean saveData(int slot, String value) {
        File dir = new File(APP.getAppContext().getFilesDir(), "local_data");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(slot)))) {
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }
}
