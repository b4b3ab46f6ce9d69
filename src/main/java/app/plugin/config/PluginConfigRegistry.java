/*
 * Holds a table of plugin descriptions keyed by plugin id, built once when the class loads. The
 * constructor fills configs with nine PluginInfo records. Each record is assembled in its own
 * block from new entries and dependencies lists and a fragments map that links a short fragment
 * name to a fully qualified class name. getInstance hands out the shared registry, register adds
 * or replaces a record under its id, and getConfigs exposes the map itself for lookups.
 */
package app.plugin.config;

import java.util.ArrayList;
import java.util.HashMap;

import pluginmodel.PluginInfo;
import o.StringMap;

public class PluginConfigRegistry {
    /**
     * The static initializer creates this when the class loads. The field is public and not final,
     * so getInstance returns whatever was last assigned to it.
     */
    public static PluginConfigRegistry INSTANCE;
    /**
     * HashMap has no locking of its own, so callers that write through register or getConfigs
     * while other threads read need their own synchronization.
     */
    public HashMap<String, PluginInfo> configs = new HashMap<>();

    static {
        INSTANCE = new PluginConfigRegistry();
    }

    /**
     * Each new PluginConfigRegistry gets its own nine built-in records; only the one held in
     * INSTANCE is reached through getInstance.
     */
    public PluginConfigRegistry() {

        {
            // Every block creates new collections, so no two records share a fragments map,
            // entries list or dependencies list, and changing one plugin's collections leaves the
            // others alone.
            StringMap<String,String> fragments = new StringMap<>();
            // In all nine records entries and dependencies stay empty; only fragments is ever
            // filled.
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            PluginInfo configInfo = new PluginInfo();
            // name and id hold the same string in every record built here.
            configInfo.name = "pluginwebdiff_config";
            configInfo.id = "pluginwebdiff_config";
            // version and appVersion are stored as plain strings; nothing in this class parses or
            // compares them.
            configInfo.version = "6.4";
            configInfo.desc = "";
            configInfo.appVersion = "96.0";
            configInfo.entryClass = "com.torbedor.iReader.plugin.config.PluginConfig";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            // Each map key repeats configInfo.id, the same key register would use, so a later
            // register call with this id replaces the record. The nine ids are distinct, so the
            // constructor leaves nine entries.
            configs.put("pluginwebdiff_config", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // Keys are the short names that callers look up; in this block each key equals the
            // simple name of its class.
            fragments.put("WebTabFragment", "com.torbedor.iReader.mine.fragment.WebTabFragment");
            fragments.put("MineAccountFragment", "com.torbedor.iReader.mine.fragment.MineAccountFragment");
            fragments.put("MultiShapeHolderFragment", "com.torbedor.iReader.mine.fragment.MultiShapeHolderFragment");
            fragments.put("TabFragment", "com.torbedor.iReader.mine.fragment.TabFragment");
            fragments.put("ReadFeedBackFragment", "com.torbedor.iReader.mine.fragment.ReadFeedBackFragment");
            fragments.put("FeedBackGroupFragment", "com.torbedor.iReader.mine.fragment.FeedBackGroupFragment");
            fragments.put("MineFragment", "com.torbedor.iReader.mine.fragment.MineFragment");

            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_mine";
            configInfo.id = "pluginwebdiff_mine";
            configInfo.version = "7.3.0";
            configInfo.desc = "";
            configInfo.appVersion = "776.0";
            // The entry class is also listed in fragments, under the MineFragment key.
            configInfo.entryClass = "com.torbedor.iReader.mine.fragment.MineFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_mine", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            PluginInfo configInfo = new PluginInfo();
            // This record has no fragment entries and its entryClass is left blank.
            configInfo.name = "pluginwebdiff_ad";
            configInfo.id = "pluginwebdiff_ad";
            configInfo.version = "7.46.0";
            configInfo.desc = "";
            configInfo.appVersion = "563.0";
            configInfo.entryClass = "";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_ad", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            fragments.put("RecommendBookListFragment", "com.torbedor.bookstore.ui.fragment.RecommendBookListFragment");
            fragments.put("VoiceCommentFragment", "com.torbedor.bookstore.ui.fragment.VoiceCommentFragment");
            fragments.put("VideoRecListFragment", "com.torbedor.bookstore.ui.fragment.VideoRecListFragment");
            fragments.put("VoiceRankFragment", "com.torbedor.bookstore.ui.fragment.VoiceRankFragment");
            fragments.put("CategoryFragment", "com.torbedor.bookstore.ui.fragment.CategoryFragment");
            fragments.put("ClubPlayListFragment", "com.torbedor.bookstore.ui.fragment.ClubPlayListFragment");
            fragments.put("CartoonWatchingFragment", "com.torbedor.bookstore.ui.fragment.CartoonWatchingFragment");
            // Here key and class name differ: ClubCommentFragment resolves to CommentFragment, so
            // a lookup must use the key, not the class's simple name.
            fragments.put("ClubCommentFragment", "com.torbedor.bookstore.ui.fragment.CommentFragment");
            fragments.put("SectionCategoryFragment", "com.torbedor.bookstore.ui.fragment.SectionCategoryFragment");
            fragments.put("BookRankLiteFragment", "com.torbedor.bookstore.ui.fragment.BookRankLiteFragment");
            fragments.put("BookRankFragment", "com.torbedor.bookstore.ui.fragment.BookRankFragment");
            fragments.put("BookStoreFragment", "com.torbedor.bookstore.ui.fragment.BookStoreFragment");
            // Another mismatch: the key ClubDetailFragment maps to BookClubDetailFragment.
            fragments.put("ClubDetailFragment", "com.torbedor.bookstore.ui.fragment.BookClubDetailFragment");
            fragments.put("BookCategoryLiteFragment", "com.torbedor.bookstore.ui.fragment.BookCategoryLiteFragment");
            fragments.put("BookTagFragment", "com.torbedor.bookstore.ui.fragment.BookTagFragment");
            // The key ClubPlayerFragment maps to NewPlayerFragment; the other thirteen keys in
            // this block equal their class's simple name.
            fragments.put("ClubPlayerFragment", "com.torbedor.bookstore.ui.fragment.NewPlayerFragment");

            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_bookstore";
            configInfo.id = "pluginwebdiff_bookstore";
            configInfo.version = "6.4";
            configInfo.desc = "";
            configInfo.appVersion = "405.0";
            // The entry class is also reachable through the BookStoreFragment key above.
            configInfo.entryClass = "com.torbedor.bookstore.ui.fragment.BookStoreFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_bookstore", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // The first fragment's class sits in a different package from the other four in this
            // record.
            fragments.put("SimilarityBookFragment", "com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment");
            fragments.put("AddBookListFragment", "com.torbedor.iReader.booklist.fragment.AddBookListFragment");
            fragments.put("BookListSquareFragment", "com.torbedor.iReader.booklist.fragment.BookListSquareFragment");
            fragments.put("BookListPublishFragment", "com.torbedor.iReader.booklist.fragment.BookListPublishFragment");
            fragments.put("BookListDetailFragment", "com.torbedor.iReader.booklist.fragment.BookListDetailFragment");

            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_bookshelf";
            configInfo.id = "pluginwebdiff_bookshelf";
            configInfo.version = "7.24.0";
            configInfo.desc = "";
            configInfo.appVersion = "14.0";
            // entryClass names the first fragment, SimilarityBookFragment.
            configInfo.entryClass = "com.torbedor.iReader.bookshelf.ui.fragment.SimilarityBookFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_bookshelf", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // The only fragment is also the record's entry class.
            fragments.put("KnowledgeFragment", "com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment");

            PluginInfo configInfo = new PluginInfo();
            // This id has a different prefix from the other eight records, so lookups must use
            // exactly this string.
            configInfo.name = "pluginweb_bookbrowser";
            configInfo.id = "pluginweb_bookbrowser";
            configInfo.version = "7.20.0";
            configInfo.desc = "";
            configInfo.appVersion = "29.0";
            configInfo.entryClass = "com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginweb_bookbrowser", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // Four fragments; the entry class set below is the last of them, BookDetailFragment.
            fragments.put("BookOnekeyReadFragment", "com.torbedor.iReader.bookDetail.ui.fragment.BookOnekeyReadFragment");
            fragments.put("PersonalFragment", "com.torbedor.iReader.bookDetail.ui.fragment.PersonalFragment");
            fragments.put("BookCommentFragmentNew", "com.torbedor.iReader.bookDetail.ui.fragment.BookCommentFragmentNew");
            fragments.put("BookDetailFragment", "com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment");

            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_bookdetail";
            configInfo.id = "pluginwebdiff_bookdetail";
            configInfo.version = "6.0.0";
            configInfo.desc = "";
            configInfo.appVersion = "169.0";
            configInfo.entryClass = "com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_bookdetail", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // As with the bookbrowser record, the single fragment doubles as the entry class.
            fragments.put("PostFlowFragment", "com.torbedor.bookstore5.fragment.PostFlowFragment");

            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_bookstore5";
            configInfo.id = "pluginwebdiff_bookstore5";
            configInfo.version = "7.50.0";
            configInfo.desc = "";
            configInfo.appVersion = "41.0";
            configInfo.entryClass = "com.torbedor.bookstore5.fragment.PostFlowFragment";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_bookstore5", configInfo);
        }

        {
            StringMap<String,String> fragments = new StringMap<>();
            ArrayList<PluginInfo.Entry> entries = new ArrayList<>();
            ArrayList<String> dependencies = new ArrayList<>();

            // Like the config and ad records, this one has no fragment entries.
            PluginInfo configInfo = new PluginInfo();
            configInfo.name = "pluginwebdiff_common";
            configInfo.id = "pluginwebdiff_common";
            configInfo.version = "7.3.0";
            configInfo.desc = "";
            configInfo.appVersion = "83.0";
            // The entry class here lies outside any fragments table in this registry.
            configInfo.entryClass = "com.torbedor.aac.plugin.Sonic";
            configInfo.path = "";
            configInfo.entries = entries;
            configInfo.dependencies = dependencies;
            configInfo.fragments = fragments;
            configs.put("pluginwebdiff_common", configInfo);
        }
    }

    public static PluginConfigRegistry getInstance() {
        // Returns the instance built in the static block; it is null only if INSTANCE has been
        // reassigned.
        return INSTANCE;
    }

    public void register(PluginInfo config) {
        // The key is config.id, so a record with an existing id replaces the earlier one,
        // including a built-in record. A null config throws NullPointerException when its id is
        // read, and a null id becomes the HashMap's null key.
        configs.put(config.id, config);
    }

    public HashMap<String, PluginInfo> getConfigs() {
        // Returns the live map, not a copy, so callers that put or remove entries change the
        // registry directly.
        return configs;
    }
}
