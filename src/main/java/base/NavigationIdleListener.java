package base;

/**
 * Told when the screen's navigation bar may hide again (nothing touched it for a while).
 */
public interface NavigationIdleListener {
    void onNavigationIdle();
}
