package plugin.install;

import java.util.LinkedHashMap;

/**
 * The app's class loader when plugins are loaded into it: classes are looked up in the app first,
 * then in each plugin's own loader.
 */
public class PluginClassLoader extends ClassLoader {
    private final LinkedHashMap<String, ClassLoader> mPlugins = new LinkedHashMap<>();

    public synchronized void unloadPlugin(String name) {
        mPlugins.remove(name);
    }

    @Override
    protected synchronized Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader loader : mPlugins.values()) {
            try {
                return loader.loadClass(name);
            } catch (ClassNotFoundException e) {
                // the next plugin may have it
            }
        }
        throw new ClassNotFoundException(name);
    }
}
