package app.bookshelf.sync;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.widget.TabIconItem;
import app.ui.widget.TabItem;

/**
 * 主页面底部 tab 的状态：tab 列表（普通、频道、付费三种模式）、当前 tab，以及按 tab 创建页面
 */
public class AppStatus {
    /** tab 类型，也是普通模式下的位置：0 书架，1 发现，2 书城，3 福利，4 我的 */
    public static final int TAB_SHELF = 0;
    public static final int TAB_FIND = 1;
    public static final int TAB_STORE = 2;
    public static final int TAB_WELFARE = 3;
    public static final int TAB_MINE = 4;

    /** 应用模式：0 普通，1 免费，2 极简，3 青少年（受限） */
    public static final int APP_MODE_TEENAGER = 3;
    public static int appMode;

    public static int currentTab = -1;
    /** 最近一次点击或跳转到的 tab */
    public static int currentTabIndex = -1;
    /** 书架条目能否长按（拖动、编辑）：青少年模式下不能 */
    public static boolean isLongClickEnabled() {
        return appMode != APP_MODE_TEENAGER;
    }

    /** 等待切换到的 tab，-1 表示没有 */
    public static int pendingTab = -1;
    public static int tabCount = 5;
    public static int fullTabCount = 5;
    public static int channelTabCount = 3;

    /**
     * 一个底部 tab：图标、标题、无障碍描述和类型
     */
    public static class TabInfo {
        public final TabItem icon;
        public final int titleRes;
        public final String contentDesc;
        public final int type;

        public TabInfo(int type, TabItem icon, int titleRes, String contentDesc) {
            this.type = type;
            this.icon = icon;
            this.titleRes = titleRes;
            this.contentDesc = contentDesc;
        }
    }

    private static List<TabInfo> sTabs;
    private static List<TabInfo> sChannelTabs;

    private static TabInfo tab(int type) {
        switch (type) {
            case TAB_SHELF:
                return new TabInfo(type, new TabIconItem(R.drawable.ic_main_tab_shelf, R.drawable.ic_main_tab_shelf_selected),
                        R.string.main_tab_shelf, "书架");
            case TAB_FIND:
                return new TabInfo(type, new TabIconItem(R.drawable.ic_main_tab_find, R.drawable.ic_main_tab_find_selected),
                        R.string.main_tab_find, "发现");
            case TAB_STORE:
                return new TabInfo(type, new TabIconItem(R.drawable.ic_main_tab_store, R.drawable.ic_main_tab_store_selected),
                        R.string.main_tab_store, "书城");
            case TAB_WELFARE:
                return new TabInfo(type, new TabIconItem(R.drawable.icon_main_tab_welfare_normal,
                        R.drawable.icon_main_tab_welfare_selected), R.string.main_tab_welfare, "福利");
            default:
                return new TabInfo(TAB_MINE, new TabIconItem(R.drawable.ic_main_tab_mine, R.drawable.ic_main_tab_mine_selected),
                        R.string.main_tab_mine, "我的");
        }
    }

    /** 重建普通模式的 tab（换主题后图标要重新加载） */
    public static void initTabs() {
        List<TabInfo> tabs = new ArrayList<>();
        for (int type = TAB_SHELF; type <= TAB_MINE; type++) {
            tabs.add(tab(type));
        }
        sTabs = tabs;
        fullTabCount = tabs.size();
    }

    public static List<TabInfo> getTabs() {
        if (sTabs == null) {
            initTabs();
        }
        return sTabs;
    }

    /** 频道模式只有书架、书城、我的 */
    public static void initChannelTabs() {
        List<TabInfo> tabs = new ArrayList<>();
        tabs.add(tab(TAB_SHELF));
        tabs.add(tab(TAB_STORE));
        tabs.add(tab(TAB_MINE));
        sChannelTabs = tabs;
        channelTabCount = tabs.size();
    }

    public static List<TabInfo> getChannelTabs() {
        if (sChannelTabs == null) {
            initChannelTabs();
        }
        return sChannelTabs;
    }

    /** 付费模式不显示福利 tab */
    public static List<TabInfo> getFeeTabs() {
        List<TabInfo> tabs = new ArrayList<>();
        for (TabInfo info : getTabs()) {
            if (info.type != TAB_WELFARE) {
                tabs.add(info);
            }
        }
        return tabs;
    }

    private static BaseFragment createByType(int type) {
        switch (type) {
            case TAB_SHELF:
                return new BookShelfFragment();
            case TAB_STORE:
                return BookLibraryFragment.newInstance(URL.URL_ONLINE_HOMEPAGE);
            case TAB_FIND:
                return web(URL.URL_BASE_PHP_WEB_ROOT + "/find/index");
            case TAB_WELFARE:
                return web(URL.URL_BASE_PHP_WEB_ROOT + "/welfare/index");
            default:
                return web(URL.URL_BASE_PHP_WEB_ROOT + "/mine/index");
        }
    }

    private static BaseFragment web(String url) {
        Bundle args = new Bundle();
        args.putString(WebFragment.KEY_URL, url);
        return WebFragment.newInstance(args);
    }

    private static int typeAt(List<TabInfo> tabs, int position) {
        if (position < 0 || position >= tabs.size()) {
            return TAB_SHELF;
        }
        return tabs.get(position).type;
    }

    /** 普通或付费模式下第 n 个 tab 的页面（付费模式的 tab 栏少了福利，tabCount 比 fullTabCount 小） */
    public static BaseFragment createFragment(int n) {
        return createByType(typeAt(tabCount < fullTabCount ? getFeeTabs() : getTabs(), n));
    }

    /** 频道模式下第 n 个 tab 的页面 */
    public static BaseFragment createChannelFragment(int n) {
        return createByType(typeAt(getChannelTabs(), n));
    }

    public static void onTabClick(int tab, BaseFragment fragment) {
        currentTabIndex = tab;
    }

    /** 从外部跳转（Intent 的 navPosition）选中 tab；-1 表示不跳 */
    public static void onTabSelected(int tab, BaseFragment fragment) {
        if (tab >= 0 && tab < tabCount) {
            currentTabIndex = tab;
        }
    }

    /** 青少年模式受限：不加载任务、游戏等内容 */
    public static boolean isRestricted() {
        return appMode == APP_MODE_TEENAGER;
    }

    public static boolean isLoadSkipped() {
        return isRestricted();
    }
}
