package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Covers the screen while the app switches to free mode: callers show it and change the mode
 * SHOW_TIME ms later; it then closes itself.
 */
public class SwitchFreeModeAnimFragment extends BaseFragment {
    public static final long SHOW_TIME = 5000L;

    /** Shows the cover over the current screen; does nothing when that screen can't hold it. */
    public static void show() {
        Activity activity = APP.getCurrActivity();
        if (!(activity instanceof ActivityBase) || activity.isFinishing()
                || ((ActivityBase) activity).getCoverFragmentManager() == null) {
            return;
        }
        ((ActivityBase) activity).getCoverFragmentManager().startFragment(new SwitchFreeModeAnimFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        root.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        AlphaAnimation fadeIn = new AlphaAnimation(0F, 1F);
        fadeIn.setDuration(300);
        root.startAnimation(fadeIn);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, SHOW_TIME);
    }

    /** The cover can't be closed with back while the switch runs. */
    @Override
    public boolean onBackPress() {
        return true;
    }
}
