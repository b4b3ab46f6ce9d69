package plugin.install;

import com.torbedor.iReader.dict.PluginDict;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;

import java.io.File;

/** The dictionary plugin: its engine, loaded from the unpacked version in use. */
public class DictPlugin extends DictPluginBase {
    private PluginRely.IDict mDict;

    public DictPlugin(String pluginName) {
        super(pluginName);
    }

    /** The plugin dictionary's page for word. */
    public static String youdaoSearchUrl(String word) {
        return com.torbedor.iReader.dict.DictWrapper.searchUrl("youdao", word);
    }

    private String dictDir() {
        return PluginUtil.getPlugDir(pluginName) + PluginUtil.readPathInfo(pluginName) + "/";
    }

    /** The unpacked version carries its word list. */
    public boolean isReady() {
        return PluginUtil.readPathInfo(pluginName) != null && new File(dictDir(), "dict.txt").isFile();
    }

    public void initDict() {
        mDict = isReady() ? new PluginDict(dictDir(), getPluginInfo() != null && getPluginInfo().name != null ? getPluginInfo().name : pluginName) : null;
    }

    /** The engine; null before initDict or without a word list. */
    public PluginRely.IDict getDict() {
        return mDict;
    }

    /** A new version was unpacked: its description and engine are read anew. */
    public void refresh() {
        pluginInfo = null;
        if (mDict != null) {
            initDict();
        }
    }
}
