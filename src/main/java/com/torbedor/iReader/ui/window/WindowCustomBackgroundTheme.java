package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import app.reader.style.CustomStyleSummary;

/**
 * The reader's own theme: a text colour (type 1) and a page colour (type 2) to pick, with a
 * picture of one's own as the page (type 3) and the own theme saved before (type 4). Picks go to
 * the user theme file; the colours in use are marked.
 */
public class WindowCustomBackgroundTheme extends WindowBase {
    public static final String USER_THEME = "theme_user";
    private static final int[] FONT_COLORS = {0xFF222222, 0xFF5B4636, 0xFF3A4A3C, 0xFF2B3F56, 0xFF9B9B9B, 0xFFE0E0E0};
    private static final int[] BG_COLORS = {0xFFFFFFFF, 0xFFF5EBD6, 0xFFCCE8CF, 0xFFDCE5F0, 0xFF2B2B2B, 0xFF000000};

    public interface OnViewClickListener {
        /** A colour was picked: type 1 text, type 2 page; the view's tag is the colour. */
        void onItemClick(View v, int viewType, CustomStyleSummary summary);

        /** Type 3: pick a picture; type 4: bring back the own theme. */
        void onViewClick(View v, int viewType, CustomStyleSummary summary);
    }

    private final CustomStyleSummary mSummary = new CustomStyleSummary();
    private OnViewClickListener mListener;
    private LinearLayout mFontRow;
    private LinearLayout mBgRow;

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
        mSummary.key = USER_THEME;
        mSummary.file = USER_THEME;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    /** The screen the window opens over; immersive keeps the panel clear of the navigation bar. */
    public void setWindowInfo(boolean portrait, boolean immersive, int chapterIndex, int pageIndex) {
        isImmersive = immersive;
    }

    /** The user theme the picks are made in. */
    public CustomStyleSummary getCustomSummary() {
        return mSummary;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        ViewGroup panel = (ViewGroup) mInflater.inflate(R.layout.pop_read_custom_theme, null);
        mFontRow = (LinearLayout) panel.findViewById(R.id.theme_font_colors);
        mBgRow = (LinearLayout) panel.findViewById(R.id.theme_bg_colors);
        addCells(mFontRow, FONT_COLORS, 1);
        addCells(mBgRow, BG_COLORS, 2);
        panel.findViewById(R.id.theme_custom_image).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onViewClick(v, 3, mSummary);
            }
        });
        panel.findViewById(R.id.theme_restore).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onViewClick(v, 4, mSummary);
            }
        });
        addButtom(panel);
        resetCurrentTheme();
    }

    private void addCells(final LinearLayout row, int[] colors, final int type) {
        int size = Util.dipToPixel2(32);
        for (int color : colors) {
            View cell = new View(getContext());
            GradientDrawable face = new GradientDrawable();
            face.setShape(GradientDrawable.OVAL);
            face.setColor(color);
            face.setStroke(Util.dipToPixel2(1), 0x33000000);
            cell.setBackground(face);
            cell.setTag(color);
            cell.setOnClickListener(v -> {
                mark(row, (Integer) v.getTag());
                if (mListener != null) {
                    mListener.onItemClick(v, type, mSummary);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 2;
            row.addView(cell, lp);
        }
    }

    /** Marks the text and page colours of the theme in use. */
    public void resetCurrentTheme() {
        if (mFontRow == null) {
            return;
        }
        Config_Read_Theme theme = Config_Read_Theme.load(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        mark(mFontRow, theme.fontColor);
        mark(mBgRow, theme.bgColor);
    }

    private static void mark(LinearLayout row, int color) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            cell.setSelected(Integer.valueOf(color).equals(cell.getTag()));
            cell.setScaleX(cell.isSelected() ? 1.2f : 1f);
            cell.setScaleY(cell.isSelected() ? 1.2f : 1f);
        }
    }
}
