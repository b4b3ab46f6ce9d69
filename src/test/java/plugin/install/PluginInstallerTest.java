package plugin.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pluginmodel.PluginInfo;

/** The reading-aloud plugin starts only within the app versions its package names. */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {
    private static boolean fits(String min, String max) {
        PluginInfo info = new PluginInfo();
        info.minAppVersion = min;
        info.maxAppVersion = max;
        return new PluginInstaller("plugin_tts").isVersionCompatible(info);
    }

    @Test
    public void aPluginFitsOnlyTheAppVersionsItNames() {
        assertTrue(fits("", ""));
        assertTrue(fits("7.98", "7.99"));
        assertFalse(fits("7.99", ""));
        assertFalse(fits("7.98.3.1", ""));
        assertFalse(fits("", "7.98"));
        assertFalse(fits("x", ""));
        assertFalse(fits(null, ""));
    }
}
