/*
 * Wraps a title text and a horizontal Gallery, inflated from a layout, into one themed panel.
 * Touches on the gallery are fed to a GestureDetector whose result decides whether the gallery's
 * own touch handling is skipped, while touches that reach this outer layout are always consumed.
 * Callers supply the adapter, the item click and long-click listeners, the spacing, the selection
 * and the gallery background, all forwarded to the gallery.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.theme.Theme;

public class GroupGallery extends ThemeRelativeLayout {
    private TextView mTitleTextView;
    private Gallery mGallery;
    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mAdapterOnItemClickListener;
    private AdapterView.OnItemLongClickListener mAdapterOnItemLongClickListener;
    private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()) {
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean superReturn;
            try {
                superReturn = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                superReturn = true;
            }
            return superReturn;
        }
    };

    public GroupGallery(Context context, int spaceColWid) {
        // Chaining through the three-argument constructor runs init first, so mGallery exists when
        // the spacing is applied.
        this(context, null);
        setSpaceWid(spaceColWid);
    }

    public GroupGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.read_group_gallery, this, true);
        mTitleTextView = (TextView) findViewById(R.id.group_gallery_title_id);
        mGallery = (Gallery) findViewById(R.id.group_gallery_id);
        mGestureDetector = new GalleryGestureDetector(new GestureDetector.SimpleOnGestureListener());
        mGallery.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Returning true here stops the event before the gallery's own onTouchEvent; false
                // lets the gallery scroll and fire item clicks as usual.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mTitleTextView.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
    }

    public void setSpaceWid(int spaceColWid) {
        mGallery.setSpacing(spaceColWid);
    }

    public void setAdapter(BaseAdapter a) {
        // A null adapter is ignored; notifyDataSetChanged makes the gallery refresh from the
        // adapter's data.
        if (a != null && mGallery != null) {
            mGallery.setAdapter(a);
            a.notifyDataSetChanged();
        }
    }

    class GalleryGestureDetector extends GestureDetector {
        public GalleryGestureDetector(OnGestureListener onGestureListener) {
            super(onGestureListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean flag = super.onTouchEvent(ev);
            return flag;
        }
    }

    public void setTitle(String text) {
        if (mTitleTextView != null) {
            // The title is forced visible every time one is set.
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(text);
        }
    }

    public void setTitle(int id) {
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(id);
        }
    }

    public void setSelection(int position) {
        mGallery.setSelection(position);
    }

    public void setOnItemListener(AdapterView.OnItemClickListener itemClick,
            AdapterView.OnItemLongClickListener itemLongClick) {
        mAdapterOnItemClickListener = itemClick;
        mAdapterOnItemLongClickListener = itemLongClick;
        mGallery.setOnItemClickListener(mAdapterOnItemClickListener);
        mGallery.setOnItemLongClickListener(mAdapterOnItemLongClickListener);
        mGallery.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, android.view.MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setGalleryBg(int id) {
        mGallery.setBackgroundResource(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the panel itself, so none passes on to the parent
        // view.
        return true;
    }

    public void pointToPosition() {
    }
}
