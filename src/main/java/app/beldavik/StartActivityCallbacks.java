/*
 * Counts started activities and reports init_app each time the count goes from zero to one, using
 * the intent of the activity that started.
 */
package app.beldavik;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.tools.LOG;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 首个 Activity 启动时上报 init_app
 */
public final class StartActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. The next activity starts before
     * the previous one stops, so moving from A to B gives 1, 2, 1 and reports nothing. Only
     * leaving every activity, which reaches 0, and then starting one again reports.
     */
    public int startedCount;

    @Override
    public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        startedCount += 1;
        if (startedCount == 1) {
            LOG.D("fix_init_app_time", "onActivityStarted -> mFinalCount ==1");
            if (activity instanceof WelcomeActivity) {
                WelcomeActivity wel = (WelcomeActivity) activity;
                // A WelcomeActivity is reported here only when initFromIntent is false; otherwise
                // this callback sends nothing for it.
                if (!wel.initFromIntent) {
                    if (wel.getIntent() != null) {
                        LOG.D("fix_init_app_time", "onActivityStarted -> wel.isStartEventReport -> init_app");
                        AppStartReporter.Companion.reportInitApp(wel.getIntent(), false);
                    }
                }
            } else {
                if (activity.getIntent() != null) {
                    LOG.D("fix_init_app_time", "onActivityStarted -> not welcomeActivity");
                    AppStartReporter.Companion.reportInitApp(activity.getIntent(), false);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        startedCount -= 1;
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
    }

}
