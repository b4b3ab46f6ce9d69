package library;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by name: first through the system path, then from the app's own native
 * library folder.
 */
public class LibraryLoader {

    public static void load(Context context, String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(libName));
            if (!file.isFile()) {
                throw e;
            }
            System.load(file.getAbsolutePath());
        }
    }
}
