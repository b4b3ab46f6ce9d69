// Stand-in for the new dictionary plugin's engine (it comes in the plugin package, which cannot
// run here): the same plain word list as DictWrapper, from the plugin's unpacked folder.
package com.torbedor.iReader.dict;

import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginDict implements PluginRely.IDict {
    private final Map<String, String[]> words = new HashMap<>();
    private final String name;

    /** The word list of the plugin folder dir; name: the plugin's, shown as the supplier. */
    public PluginDict(String dir, String name) {
        this.name = name;
        DictWrapper.load(new File(dir, "dict.txt"), words);
    }

    @Override
    public String translateSupportBy() {
        return name;
    }

    @Override
    public void translateWord(String word, TranslateWordListener listener) {
        DictWrapper.translate(words, word, listener);
    }
}
