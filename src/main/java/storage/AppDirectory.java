package storage;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * Folders of the app's private storage.
 */
public class AppDirectory {

    /** The folder holding mark files (such as the privacy consent mark), ending in a separator. */
    public static String getMarkFileDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), "mark");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
