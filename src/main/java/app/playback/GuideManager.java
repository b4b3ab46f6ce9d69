package app.playback;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * Tips shown over the listening page.
 */
public class GuideManager {
    private static final GuideManager sInstance = new GuideManager();

    public static GuideManager getInstance() {
        return sInstance;
    }

    /**
     * The new-voices tip, 156dp wide, at x, y over parent, with its arrow below it: centred, or
     * arrowOffset px from its left edge. A tap closes it.
     */
    public void showNewVoiceGuide(Activity activity, View parent, int x, int y, int arrowOffset) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(R.string.tts_guide_new_voice);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(0xE6333333);
        int pad = Util.dipToPixel2(8);
        text.setPadding(pad, pad, pad, pad);
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View arrow = new View(activity);
        arrow.setBackgroundColor(0xE6333333);
        int arrowSize = Util.dipToPixel2(8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowSize, arrowSize / 2);
        if (arrowOffset > 0) {
            lp.leftMargin = Math.max(0, arrowOffset - arrowSize / 2);
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        box.addView(arrow, lp);
        final PopupWindow window = new PopupWindow(box, Util.dipToPixel2(156), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
