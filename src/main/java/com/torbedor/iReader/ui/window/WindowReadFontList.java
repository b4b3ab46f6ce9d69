package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import app.core.FontManager;

/**
 * The fonts on the device (FontManager's fonts folder), each shown in itself, after the system's
 * own; the one in use is marked. Choosing one tells the listener its name and kind
 * (FontManager.TYPE_PRIMARY or TYPE_SECONDARY; "" is the system font).
 */
public class WindowReadFontList extends WindowBase {

    public interface OnFontFamilyChangedListener {
        void onFontFamilyChanged(String fontFamily, int fontType);
    }

    /** The row picked last: the list opens scrolled to it (the reader sets 0 for a new book). */
    public static int gLastItemIndex;

    private OnFontFamilyChangedListener mListener;
    private final List<TextView> mRows = new ArrayList<>();
    private LinearLayout mList;

    public WindowReadFontList(Context context) {
        super(context);
    }

    public void setOnFontFamilyChangedListener(OnFontFamilyChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        FontManager fonts = FontManager.getInstance();
        if (fonts.listFontNames().isEmpty()) {
            fonts.scanFontDir();
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        mList = list;
        mRows.clear();
        list.addView(row("", getResources().getString(R.string.font_system), FontManager.TYPE_PRIMARY, Typeface.DEFAULT));
        for (String name : fonts.primaryFonts.keySet()) {
            list.addView(row(name, name, FontManager.TYPE_PRIMARY, fonts.loadTypefaceByType(name, FontManager.TYPE_PRIMARY)));
        }
        for (String name : fonts.secondaryFonts.keySet()) {
            list.addView(row(name, name, FontManager.TYPE_SECONDARY, fonts.loadTypefaceByType(name, FontManager.TYPE_SECONDARY)));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundResource(R.color.read_menu_bg);
        scroll.addView(list);
        scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(240)));
        addButtom(scroll);
        mark(ConfigMgr.getInstance().getReadConfig().mFontFamily);
        scroll.post(() -> {
            if (gLastItemIndex < mRows.size()) {
                scroll.scrollTo(0, mRows.get(gLastItemIndex).getTop());
            }
        });
    }

    private TextView row(final String name, String label, final int type, Typeface face) {
        TextView row = new TextView(getContext());
        row.setText(label);
        row.setTag(name);
        row.setTypeface(face);
        row.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(12), Util.dipToPixel2(16), Util.dipToPixel2(12));
        row.setOnClickListener(v -> {
            gLastItemIndex = mRows.indexOf(row);
            mark(name);
            if (mListener != null) {
                mListener.onFontFamilyChanged(name, type);
            }
        });
        mRows.add(row);
        return row;
    }

    /** A font file download moved on: once it is complete (status 4) the fonts folder is read again and new fonts get a row. */
    public void onDownloadStatus(download.DownloadInfo2 info) {
        if (info == null || info.fileInfo.status != 4 || mList == null) {
            return;
        }
        FontManager fonts = FontManager.getInstance();
        fonts.scanFontDir();
        List<Object> shown = new ArrayList<>();
        for (TextView row : mRows) {
            shown.add(row.getTag());
        }
        for (String name : fonts.primaryFonts.keySet()) {
            if (!shown.contains(name)) {
                mList.addView(row(name, name, FontManager.TYPE_PRIMARY, fonts.loadTypefaceByType(name, FontManager.TYPE_PRIMARY)));
            }
        }
        for (String name : fonts.secondaryFonts.keySet()) {
            if (!shown.contains(name)) {
                mList.addView(row(name, name, FontManager.TYPE_SECONDARY, fonts.loadTypefaceByType(name, FontManager.TYPE_SECONDARY)));
            }
        }
        mark(ConfigMgr.getInstance().getReadConfig().mFontFamily);
    }

    private void mark(String fontFamily) {
        for (TextView row : mRows) {
            row.setSelected(row.getTag().equals(fontFamily == null ? "" : fontFamily));
        }
    }
}
