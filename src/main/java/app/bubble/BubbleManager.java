package app.bubble;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.json.JSONObject;

import android.util.SparseArray;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * The main tab bar's hints: the discover bubble text (asked from the server when the screen
 * resumes, at most once per FETCH_INTERVAL_MS, and handed to the listener) and the number badges
 * drawn over tab buttons, one per slot.
 */
public class BubbleManager {
    public static final long FETCH_INTERVAL_MS = 10 * 60 * 1000L;
    public static final int BADGE_COLOR = 0xFFFF3B30;

    /** Receives the bubble text; an empty text means no bubble. */
    public interface BubbleListener {
        void onBubbleContent(String bubbleContent);
    }

    public final MainTabFragment fragment;
    public final SparseArray<TextView> badges = new SparseArray<TextView>();
    public BubbleListener listener;
    public HttpRequest request;
    public long lastFetch;

    public BubbleManager(MainTabFragment fragment) {
        this.fragment = fragment;
    }

    public void setBubbleListener(BubbleListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        long now = System.currentTimeMillis();
        if (request != null || now - lastFetch < FETCH_INTERVAL_MS) {
            return;
        }
        lastFetch = now;
        request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                request = null;
                if (what != HttpEvent.EVENT_STRING) {
                    return;
                }
                String content = "";
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        content = body.optString("content", "");
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                BubbleListener l = listener;
                if (l != null) {
                    l.onBubbleContent(content);
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/bubble/discover"));
    }

    /** Leaving the screen: a bubble asked for now would come too late. */
    public void onPause() {
        if (request != null) {
            request.cancel();
            request = null;
            lastFetch = 0;
        }
    }

    public void onStop() {
        onPause();
        listener = null;
    }

    public void onVisibilityChanged(boolean visible) {
        for (int i = 0; i < badges.size(); i++) {
            badges.valueAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows (or with show false, takes away) the badge of slot with text at the top right of
     * anchor; onClick, when given, runs on a tap on the badge.
     */
    public void showBadge(boolean show, View anchor, int slot, String text, final Runnable onClick) {
        if (!show) {
            clearBadge(slot);
            return;
        }
        View root = fragment.getView();
        if (anchor == null || !(root instanceof ViewGroup)) {
            return;
        }
        TextView badge = badges.get(slot);
        if (badge == null) {
            badge = new TextView(anchor.getContext());
            badge.setTextColor(0xFFFFFFFF);
            badge.setTextSize(9);
            badge.setGravity(Gravity.CENTER);
            badge.setBackgroundColor(BADGE_COLOR);
            float density = anchor.getResources().getDisplayMetrics().density;
            badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            badges.put(slot, badge);
        }
        badge.setText(text);
        badge.setOnClickListener(onClick == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        int[] anchorLoc = new int[2];
        int[] rootLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        root.getLocationInWindow(rootLoc);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = anchorLoc[0] - rootLoc[0] + anchor.getWidth() / 2;
        lp.topMargin = anchorLoc[1] - rootLoc[1];
        if (badge.getParent() instanceof ViewGroup) {
            ((ViewGroup) badge.getParent()).removeView(badge);
        }
        ((ViewGroup) root).addView(badge, lp);
    }

    public void clearBadge(int slot) {
        TextView badge = badges.get(slot);
        if (badge != null) {
            if (badge.getParent() instanceof ViewGroup) {
                ((ViewGroup) badge.getParent()).removeView(badge);
            }
            badges.remove(slot);
        }
    }
}
