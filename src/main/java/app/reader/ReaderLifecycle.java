package app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinsupport.KotlinIntrinsics;

/**
 * Lifecycle callbacks forwarded to a reader component, plus onShow2/onHide2 and activity results.
 */
public interface ReaderLifecycle {

    void attachListener(@NotNull ReaderCallback callback);

    void onCreate(@Nullable Bundle savedInstanceState);

    void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onShow2();

    void onHide2();

    void onDestroyView();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    /**
     * Each default only passes the receiver to KotlinIntrinsics.checkNotNullParameter and does
     * nothing else, so an implementer that delegates here gets a no-op.
     */
    public static final class ReaderLifecycleDefaultsKt {
        public static void onCreateDefault(@NotNull ReaderLifecycle $this, @Nullable Bundle savedInstanceState) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onViewCreatedDefault(@NotNull ReaderLifecycle $this, @Nullable View view, @Nullable Bundle savedInstanceState) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStartDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onResumeDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onPauseDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onStopDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onShowDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onHideDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroyViewDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onDestroyDefault(@NotNull ReaderLifecycle $this) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }

        public static void onActivityResultDefault(@NotNull ReaderLifecycle $this, int requestCode, int resultCode, @Nullable Intent data) {
            KotlinIntrinsics.checkNotNullParameter($this, "this");
        }
    }
}
