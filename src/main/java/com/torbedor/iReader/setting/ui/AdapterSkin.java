/*
 * Adapts the downloaded-skin list from FileDownloadManager into grid cells, with a default-skin
 * entry first and a more-skins entry last. Each cell keeps a SkinHolderView as its tag, so
 * ActivitySkin can find a cell by file path and repaint its cover. The cover is a
 * SkinCoverDrawable that reads its item's status and progress text at every draw: status 4 gets an
 * in-use badge when the item's showName matches the configured reader skin, and any other status
 * gets a progress bar parsed from the percentage text.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.online.FILE_DOWNLOAD_DB_ITEM;
import com.torbedor.iReader.online.FileDownloadManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterSkin extends BaseAdapter {

    private LayoutInflater        mInflater;
    private String                mCurrSkinName;
    private ArrayList<FILE_DOWNLOAD_DB_ITEM> mItems;
    /**
     * Static, so every adapter instance shares the same entries written by insertSkin.
     */
    private static final Map<String, String> SKIN_KEY_VALUE = new HashMap<String, String>();
    /**
     * These two paths mark the entries the adapter adds itself; ActivitySkin and SkinCoverDrawable
     * compare filePathName against them to tell those entries from real downloads.
     */
    public final static String SKIN_MORE_DOWN_PATH = "ireader_skin_more_path";
    public final static String SKIN_DEFAULT_PATH = "ireader_skin_default_path";
    
    public AdapterSkin(Context ctx, String currSkinName) {
        mInflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCurrSkinName = currSkinName;
        // Unlike notifyDataSetChanged, the constructor does not replace a null list before
        // insertDefaultMore adds to it.
        mItems = FileDownloadManager.getInstance().getDownloadList(2);
        insertDefaultMore();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the list before adding the two extra entries, then lets the base class notify
        // the grid.
        mItems = FileDownloadManager.getInstance().getDownloadList(2);
        mItems = mItems == null ? new ArrayList<FILE_DOWNLOAD_DB_ITEM>() : mItems;
        insertDefaultMore();
        super.notifyDataSetChanged();
    }

    /**
     * Both entries get status 4, so they are drawn and handled as ready-to-use skins; e.g. three
     * downloads become five entries with the default entry at index 0 and the more-skins entry at
     * index 4.
     */
    private void insertDefaultMore() {
        FILE_DOWNLOAD_DB_ITEM more = new FILE_DOWNLOAD_DB_ITEM();
        more.showName = "更多皮肤";
        more.filePathName = SKIN_MORE_DOWN_PATH;
        more.status = 4;

        FILE_DOWNLOAD_DB_ITEM item = new FILE_DOWNLOAD_DB_ITEM();
        item.showName = "系统默认";
        item.filePathName = SKIN_DEFAULT_PATH;
        item.status = 4;

        mItems.add(more);
        mItems.add(0, item);
    }

    public void insertSkin(String key, String value) {
        SKIN_KEY_VALUE.put(key, value);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; a position past the end throws from
        // ArrayList.get.
        if (mItems != null && mItems.size() > 0) {
            return mItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a view is recycled, the tag set on it before supplies the holder, so the
        // inflate-and-find step happens once per cell view.
        FILE_DOWNLOAD_DB_ITEM item = mItems.get(position);

        SkinHolderView viewHolder;
        if (convertView == null) {
            viewHolder = new SkinHolderView();
            convertView = mInflater.inflate(R.layout.setting_skin_browser_gridview_item, null);

            TextView textView = (TextView) convertView.findViewById(R.id.skin_name_id);
            ImageViewSkinCover coverShowSkin = (ImageViewSkinCover) convertView
                    .findViewById(R.id.skin_cover_id);
            viewHolder.mTextView = textView;
            viewHolder.mCoverShowSkin = coverShowSkin;
        } else {
            viewHolder = (SkinHolderView) convertView.getTag();
        }
        // Path, text and cover are set on every bind because a recycled holder still carries the
        // previous item's values.
        viewHolder.path = item.filePathName;
        viewHolder.mTextView.setText(item.showName);
        viewHolder.setSkinCover(item);
        convertView.setTag(viewHolder);
        return convertView;
    }

    class SkinHolderView {

        ImageViewSkinCover mCoverShowSkin;
        TextView           mTextView;
        String             path;

        /**
         * A new drawable is made on each bind, and any colour filter left on the image view is
         * cleared.
         */
        public void setSkinCover(FILE_DOWNLOAD_DB_ITEM item) {
            mCoverShowSkin.setImageDrawable(new SkinCoverDrawable(item));
            mCoverShowSkin.clearColorFilter();
        }
    }

    class SkinCoverDrawable extends Drawable {

        private BitmapDrawable            mBookCoverDrawable;
        private ColorFilter               mColorFilter;
        private int                       mDownloadAreaLeft;
        private int                       mDownloadAreaTop;
        private int                       mDownloadAreaWidth;
        private int                       mLineHeight;
        private int                       mDownALLPadding;
        private FILE_DOWNLOAD_DB_ITEM     mItem;
        private GradientDrawable          mFrontDrawable;
        private GradientDrawable          mBackDrawable;
        private Rect                      mRect;

        /**
         * Starts from the built-in default cover and replaces it with the default-skin image or
         * with the item's image file when that file exists.
         */
        SkinCoverDrawable(FILE_DOWNLOAD_DB_ITEM item) {
            mItem = item;
            String path = FileDownloadManager.getImagePathName(item);
            Bitmap defalutBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.software_skin_default, null);
            // The cover is always drawn at the default bitmap's size from the origin, whichever
            // image replaces it.
            mRect = new Rect(0, 0, defalutBitmap.getWidth(), defalutBitmap.getHeight());
            mBookCoverDrawable = new BitmapDrawable(defalutBitmap);
            if (mItem.filePathName.equals(SKIN_DEFAULT_PATH)) {
                Bitmap btp = BitmapMgr.getInstance().getBitmap(R.drawable.skin_default, null);
                mBookCoverDrawable = new BitmapDrawable(btp);
            } else if (path != null && !path.equals("")) {
                File file = new File(path);
                if (file.exists()) {
                    Bitmap btp = BitmapMgr.getInstance().getBitmap(path, null);
                    mBookCoverDrawable = new BitmapDrawable(btp);
                }
            }
            mBookCoverDrawable.setBounds(mRect);
            mFrontDrawable = (GradientDrawable) APP.getAppContext().getResources().getDrawable(R.drawable.progress_front_shape);
            mBackDrawable = (GradientDrawable) APP.getAppContext().getResources().getDrawable(R.drawable.skin_progress_back_shape);
            mDownALLPadding = Util.dipToPixel(APP.getAppContext(), 2);
        }

        @Override
        public void draw(Canvas canvas) {
            // The filter handed to setColorFilter is applied just before each draw, so setting it
            // takes effect on the next draw.
            mBookCoverDrawable.setColorFilter(mColorFilter);
            mBookCoverDrawable.draw(canvas);
            drawDownState(canvas);
        }

        private void drawDownState(Canvas canvas) {
            switch (mItem.status) {
                case 4:
                    // The badge goes only on the status-4 entry whose showName equals the
                    // configured reader skin.
                    if (mItem.showName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                        Bitmap mBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.ui_use, null);
                        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                        Rect bounds = mBookCoverDrawable.getBounds();
                        // Places the badge in the cover's top-right corner, moved 2dip down and
                        // 2dip in from the right edge.
                        Rect dsts = new Rect(bounds.right - src.right, bounds.top
                                + Util.dipToPixel(APP.getAppContext(), 2),
                                bounds.right - Util.dipToPixel(APP.getAppContext(), 2), bounds.top
                                        + src.bottom);
                        canvas.drawBitmap(mBitmap, src, dsts, null);
                    }
                    break;
                default:
                    // The progress bar uses this drawable's own bounds, not the cover's, and
                    // appears only when progressInfo contains "%".
                    Rect rect = getBounds();
                    int index = mItem.progressInfo.indexOf("%");
                    if (index > -1) {
                        mDownloadAreaLeft = Util.dipToPixel2(APP.getAppContext(), 10);
                        mLineHeight = Util.dipToPixel2(APP.getAppContext(), 10);
                        // Worked example at 1.5x density: 10dip is 15px, so with bounds right 150
                        // and bottom 200 the bar's top is 170, its width is 120, and it spans x 15
                        // to 135.
                        mDownloadAreaTop = rect.bottom - mLineHeight * 2;
                        mDownloadAreaWidth = rect.right - mDownloadAreaLeft * 2;
                        String progress = mItem.progressInfo.substring(0, index);
                        // The text before "%" must parse as a float, or Float.parseFloat throws;
                        // "50%" gives 0.5.
                        float currentPadding = Float.parseFloat(progress) / 100;
                        // This is the fill's right edge, not its length: with the numbers above
                        // and a 3px padding, 15 + 120 × 0.5 − 3 = 72.
                        int currenLength = (int) (mDownloadAreaLeft + mDownloadAreaWidth
                                * currentPadding - mDownALLPadding);
                        // Clamped so that a zero or tiny progress value never gives a negative
                        // right edge.
                        currenLength = currenLength > 0 ? currenLength : 0;
                        mBackDrawable.setBounds(new Rect(mDownloadAreaLeft, mDownloadAreaTop,
                                mDownloadAreaLeft + mDownloadAreaWidth, mDownloadAreaTop
                                        + mLineHeight));
                        // The fill is inset 2px from the track on the top, left and bottom, and
                        // ends at the computed right edge.
                        mFrontDrawable.setBounds(new Rect(mDownloadAreaLeft + 2, mDownloadAreaTop + 2,
                                currenLength, mDownloadAreaTop + mLineHeight - 2));
                        mBackDrawable.draw(canvas);
                        mFrontDrawable.draw(canvas);
                    }
                    break;
            }
        }

        /**
         * Alpha requests are ignored; only the colour filter changes how the cover looks.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.mColorFilter = cf;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
