/*
 * Lifecycle contract for reader components. attachListener is the one abstract method, and every
 * other callback has an empty default, so implementers override only the ones they need. The
 * nested class holds static helpers that only check that the receiver passed as $this is non-null
 * and then return. The interface defaults do not call these helpers.
 */
package app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public interface ReaderLifecycle {

    /**
     * The one method every implementer must supply.
     */
    void attachListener(@NotNull ReaderCallback callback);

    /**
     * Empty by default, so an override loses nothing by not calling it.
     */
    default void onCreate(@Nullable Bundle savedInstanceState) {
    }

    default void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    /**
     * Empty default, like onHide2; onShowDefault and onHideDefault below carry different names and
     * are not linked to these.
     */
    default void onShow2() {
    }

    default void onHide2() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }

    /**
     * Empty default; the request and result codes are passed through untouched.
     */
    default void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Each helper throws if $this is null and otherwise does nothing. Other arguments are
     * annotated nullable and go unchecked.
     */
    public static final class ReaderLifecycleDefaultsKt {
        public static void onCreateDefault(@NotNull ReaderLifecycle $this, @Nullable Bundle savedInstanceState) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onViewCreatedDefault(@NotNull ReaderLifecycle $this, @Nullable View view, @Nullable Bundle savedInstanceState) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStartDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onResumeDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onPauseDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStopDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onShowDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onHideDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroyViewDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroyDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        /** Same-named defaults of the argument-free callbacks (attach and detach included). */
        public static void onAttach(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDetach(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStart(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStop(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onResume(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onPause(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroy(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroyView(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        /**
         * onAttach, onDetach, onBackPressed, onLayoutReady and onRestartDefault have no matching
         * method in the interface above.
         */
        public static void onBackPressed(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onLayoutReady(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        public static void onRestartDefault(@NotNull ReaderLifecycle $this) {
            Intrinsics.checkNotNullParameter($this, "this");
        }

        /**
         * Only the receiver is checked; requestCode, resultCode and data are ignored.
         */
        public static void onActivityResultDefault(@NotNull ReaderLifecycle $this, int requestCode, int resultCode, @Nullable Intent data) {
            Intrinsics.checkNotNullParameter($this, "this");
        }
    }
}
