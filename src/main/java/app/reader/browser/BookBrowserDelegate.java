/*
 * Holds one fragment and one engine for its whole life; both are checked for null and stored in
 * public final fields. Every method reads one value or makes one call and adds no logic beyond
 * argument null checks. Readiness is the fragment's layout-ready flag, and the book path is the
 * fragment's file path. This class does not override onAttach or onDetach, so it forwards neither
 * to the engine.
 */
package app.reader.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import book.Book;
import app.reader.ReaderCallback;
import app.reader.ReaderHost;
import kotlin.jvm.internal.Intrinsics;

/**
 * Host queries are answered by the {@link BookBrowserFragment}; lifecycle and engine calls are
 * forwarded to the engine presenter, which gets this object as its view.
 */
public final class BookBrowserDelegate implements BookBrowserView, BookBrowserEngine, ReaderHost {

    @NotNull
    public final BookBrowserFragment bookBrowserFragment;
    public final BookBrowserEngine enginePresenter;

    public BookBrowserDelegate(@NotNull BookBrowserFragment bookBrowserFragment, @NotNull BookBrowserEngine enginePresenter) {
        Intrinsics.checkNotNullParameter(bookBrowserFragment, "bookBrowserFragment");
        Intrinsics.checkNotNullParameter(enginePresenter, "enginePresenter");
        this.bookBrowserFragment = bookBrowserFragment;
        this.enginePresenter = enginePresenter;
        // Runs only after both fields are assigned, so any callback the engine makes during
        // registration finds them already set.
        this.enginePresenter.attachListener(this);
    }

    @NotNull
    public final BookBrowserFragment getBookBrowserFragment() {
        return this.bookBrowserFragment;
    }

    @NotNull
    @Override
    public LayoutCore getLayoutCore() {
        return this.bookBrowserFragment.getLayoutCore();
    }

    /**
     * Passes the callback straight to the engine, so a caller can register a listener other than
     * the one the constructor attached; whether it replaces that listener or is added beside it is
     * up to the engine.
     */
    @Override
    public void attachListener(@NotNull ReaderCallback view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.enginePresenter.attachListener(view);
    }

    @NotNull
    @Override
    public BookBrowserPresenter getPresenter() {
        return this.bookBrowserFragment.getPresenter();
    }

    @Override
    public void onShow2() {
        this.enginePresenter.onShow2();
    }

    @Override
    public void onPageScroll(int offset, int state, boolean reverse) {
        this.enginePresenter.onPageScroll(offset, state, reverse);
    }

    @Override
    public boolean isReadyToRead() {
        return this.bookBrowserFragment.isLayoutReady();
    }

    @Nullable
    @Override
    public String getBookPath() {
        return this.bookBrowserFragment.getFilePath();
    }

    @Override
    public boolean canScrollPage() {
        return this.enginePresenter.canScrollPage();
    }

    @Override
    public void onHide2() {
        this.enginePresenter.onHide2();
    }

    @Nullable
    @Override
    public Book getBookInfo() {
        return this.bookBrowserFragment.getBookInfo();
    }

    /**
     * Rejects a null message before forwarding and returns the engine's boolean unchanged.
     */
    @Override
    public boolean handleMessage(@NotNull Message msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return this.enginePresenter.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        this.enginePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        this.enginePresenter.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        this.enginePresenter.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.enginePresenter.onDestroyView();
    }

    @Override
    public void onPause() {
        this.enginePresenter.onPause();
    }

    @Override
    public void onResume() {
        this.enginePresenter.onResume();
    }

    @Override
    public void onStart() {
        this.enginePresenter.onStart();
    }

    @Override
    public void onStop() {
        this.enginePresenter.onStop();
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle bundle) {
        this.enginePresenter.onViewCreated(view, bundle);
    }

    @Override
    public void setPageMode(int mode) {
        this.enginePresenter.setPageMode(mode);
    }

    @Nullable
    @Override
    public String getPageTitle() {
        return this.enginePresenter.getPageTitle();
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.enginePresenter.setScreenOrientation(orientation);
    }

    @Override
    public boolean isAudioPlaying() {
        return this.enginePresenter.isAudioPlaying();
    }

    @Override
    public void setSearchKeyword(@Nullable String keyword) {
        this.enginePresenter.setSearchKeyword(keyword);
    }

    @Override
    public void refreshView() {
        this.enginePresenter.refreshView();
    }
}
