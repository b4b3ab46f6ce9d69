package plugin.install;

/** The old dictionary plugin (its engine is DictWrapper, loaded from the plugin folder). */
public class DictPluginV1 extends DictPluginBase {
    public DictPluginV1(String pluginName) {
        super(pluginName);
    }
}
