// Stand-in for the old dictionary plugin's native engine (cannot load in the JVM): a plain word
// list in its folder, dict.txt, one "word<TAB>meaning;meaning" a line.
package com.torbedor.iReader.dict;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DictWrapper {
    private static final Map<String, String[]> sWords = new HashMap<>();

    /** The page of the encyclopedia and of the online dictionary for word (the app's server names them). */
    public static String generateBaikeSearchUrl(String word) {
        return searchUrl("baike", word);
    }

    public static String generateIcibaSearchUrl(String word) {
        return searchUrl("iciba", word);
    }

    public static String searchUrl(String source, String word) {
        try {
            return String.format(com.torbedor.iReader.app.URL.URL_DICT_SEARCH, source, java.net.URLEncoder.encode(word == null ? "" : word, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the word list of the dictionary folder dir (ends with a separator). */
    public static synchronized void initDict(String dir, boolean reload) {
        if (reload) {
            sWords.clear();
        }
        load(new File(dir, "dict.txt"), sWords);
    }

    static void load(File list, Map<String, String[]> words) {
        if (!list.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    words.put(line.substring(0, tab).trim().toLowerCase(Locale.ROOT), line.substring(tab + 1).split(";"));
                }
            }
        } catch (java.io.IOException e) {
            words.clear();
        }
    }

    public static void translateWord(String word, TranslateWordListener listener) {
        synchronized (DictWrapper.class) {
            translate(sWords, word, listener);
        }
    }

    /** The meanings of word in words, or an error when there are none. */
    static void translate(Map<String, String[]> words, String word, TranslateWordListener listener) {
        String[] means = word == null ? null : words.get(word.trim().toLowerCase(Locale.ROOT));
        if (means == null) {
            listener.TranslateError();
            return;
        }
        DictParaphrasisInfo info = new DictParaphrasisInfo();
        info.mCCInfo = new DictParaphrasisInfo.CCMeanInfo();
        DictParaphrasisInfo.CCSpell spell = new DictParaphrasisInfo.CCSpell();
        spell.mMeans = means;
        info.mCCInfo.mSpells = new DictParaphrasisInfo.CCSpell[]{spell};
        listener.TranslateOk(info);
    }
}
