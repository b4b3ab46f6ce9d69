package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;

import com.vellelor.iReaderFree.R;

/**
 * The bar left over the page after a search: back to the search (R.id.search_quick), and the
 * previous and next finds (R.id.search_prev, R.id.search_next).
 */
public class WindowReadQuick extends WindowBase {
    private View.OnClickListener mListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    public void setSearchRectListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        View bar = mInflater.inflate(R.layout.pop_read_search_quick, null);
        for (int button : new int[]{R.id.search_quick, R.id.search_prev, R.id.search_next}) {
            bar.findViewById(button).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            });
        }
        addButtom(bar);
    }
}
