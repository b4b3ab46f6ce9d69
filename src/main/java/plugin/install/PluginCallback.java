package plugin.install;

/**
 * What PluginInstaller.startInstall reports, on the main thread.
 */
public interface PluginCallback {
    void onInstallStart();

    void onInstallFinish();

    void onInstallFailed();

    void onVersionIncompatible();

    void onClassLoaded(Class<?> clazz);

    void onClassLoadFailed();
}
