/*
 * Declares the reading page's UI contract on top of the ReaderLifecycle callbacks. It covers
 * attaching the main view, page turns, progress saving, menus, night mode, brightness, highlights
 * and notes, and the chapter and ad URLs the page loads. The nested ReadPageViewImpls class gives
 * Java implementers static methods that forward each lifecycle callback to the matching default in
 * ReaderLifecycle.ReaderLifecycleDefaultsKt. An implementation can call these to run the default
 * behaviour from its own override.
 */
package app.reader.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.reader.ReaderLifecycle;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.read.Book.BookHighLight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import book.Book;

/**
 * 阅读页面UI交互
 */
public interface ReadPageView extends ReaderLifecycle {

    /**
     * 链接到rootViewToAttach
     *
     * @param rootViewToAttach 根布局容器
     */
    public void attachMainView(@NotNull MainView rootViewToAttach);

    /**
     * 翻页时回调
     */
    public void onPageTurn(int showingIndex, int pageId, boolean isHighLightTurn, float pageAngles, float
            pageOffsets);


    /**
     * 尝试保存阅读进度
     */
    public void saveProgress();


    /**
     * 显示章节尾页view
     */
    public void showChapterEnd();

    /**
     * 重置UI中的选中内容
     */
    public void clearSelection();

    /**
     * 进入全屏状态
     */
    public void enterFullScreen();

    /**
     * 设置阅读页面日夜间模式
     */
    public void setNightMode(boolean isNight, boolean isFromSettings);

    /**
     * 更新亮度
     */
    public void updateBrightness();

    /**
     * Shows a non-null text message on the reading page; how it is displayed is left to the
     * implementation.
     */
    public void showMessage(@NotNull String message);


    /**
     * 隐藏加载中的view
     */
    public void hideProgress();

    /**
     * 更新当前展示页面
     */
    public void refreshPage();

    /**
     * 提供加载网页的url
     */
    @Nullable
    public String buildChapterUrl(@Nullable String chapId, @Nullable ReadOrder orderBean, boolean force, boolean isAudiobook, int requestIndex);

    /**
     * 处理章节广告等的url
     */
    @Nullable
    public String resolveAdUrl(@NotNull String url, boolean isChapAd);

    /**
     * 关闭阅读设置
     */
    public void closeReadMenu();


    /**
     * 展示菜单
     */
    public void showMenu();

    /**
     * 关闭菜单
     */
    public void dismissMenu();

    /**
     * 将book绑到各个子view
     */
    public void setBook(@NotNull Book book);

    /**
     * 展示高亮笔记
     */
    public void showHighLight(@Nullable BookHighLight bookHighLight);

    /**
     * 删除高亮笔记
     *
     * @param highLight 待删除笔记
     */
    public void removeHighLight(@Nullable BookHighLight highLight);


    /**
     * 处理编辑笔记dialog
     */
    public void showNoteDialog();

    /**
     * 是否当前正在笔记模式
     */
    public boolean isHighLightMode();

    /**
     * Holds only static forwarders; each passes the given page view, plus any bundle, view or
     * intent argument, to the default with the same lifecycle name.
     */
    public final class ReadPageViewImpls {
        public static void onStart(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStartDefault(readPageView);
        }

        public static void onResume(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onResumeDefault(readPageView);
        }

        /**
         * The saved-state bundle is passed through as given, null included.
         */
        public static void onCreate(ReadPageView readPageView, Bundle bundle) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onCreateDefault(readPageView, bundle);
        }

        public static void onPause(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onPauseDefault(readPageView);
        }

        public static void onStop(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onStopDefault(readPageView);
        }

        public static void onDestroy(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroyDefault(readPageView);
        }

        public static void onRestart(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onRestartDefault(readPageView);
        }

        /**
         * The two ints and the intent go to the default activity-result handling in the same
         * order.
         */
        public static void onActivityResult(ReadPageView readPageView, int i10, int i11, @Nullable Intent intent) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onActivityResultDefault(readPageView, i10, i11, intent);
        }

        public static void onHide(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onHideDefault(readPageView);
        }

        public static void onDestroyView(ReadPageView readPageView) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onDestroyViewDefault(readPageView);
        }

        /**
         * The created view and saved bundle go to the default together with the page view.
         */
        public static void onViewCreated(ReadPageView readPageView, View view, Bundle bundle) {
            ReaderLifecycle.ReaderLifecycleDefaultsKt.onViewCreatedDefault(readPageView, view, bundle);
        }

    }
}
