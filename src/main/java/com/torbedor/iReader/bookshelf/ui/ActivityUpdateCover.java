/*
 * Lets the user pick a cover for the book named by the "BookPath" intent extra: a default cover,
 * seven bundled asset covers, or a custom image from an album plugin. onCreate registers an
 * UpdateCoverReceiver for that book, and onAttachedToWindow builds the grid of options and wires
 * up its clicks. A pick writes the new path into the book's database record, then updateBookCover
 * pushes it to TTS playback state and the floating play view. The shared coverPath field holds the
 * current choice, and the adapter marks as selected any option that matches it. A custom image
 * comes back later, either through onActivityResult, which re-reads the database, or through the
 * receiver's onSuccess.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.receiver.UpdateCoverReceiver;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.SelectedView;

import app.playback.PlayFloatManager;
import app.playback.TtsUtil;

import app.bookshelf.sync.BookshelfSyncManager;

import java.util.ArrayList;

import app.util.BitmapUtil;
import util.StringUtil;

import app.tts.playback.BookFileUtils;

import permission.PermissionChecker;

public class ActivityUpdateCover extends ActivityBase implements UpdateCoverReceiver.CoverUpdateListener {
    public String bookPath;
    public String bookName;
    /**
     * Currently selected cover path, compared against every option in bindView; set to "" when the
     * record has no cover after an album result.
     */
    public String coverPath;
    public CoverAdapter coverAdapter;
    /**
     * Upper bound on the file name of a saved preset cover, which is built from the item key
     * followed by the book name.
     */
    public final static int MAX_NAME_LENGTH = 63;
    /**
     * Non-null only while registered, so the second unregister call from finish or onDestroy does
     * nothing.
     */
    public UpdateCoverReceiver coverReceiver;

    public LayoutInflater inflater;
    public GridView gridView;


    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_cover_update);
    }

    @Override
    public void finish() {
        // Unregistering here as well as in onDestroy is harmless because unregisterCoverReceiver
        // clears the field after the first call.
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        unregisterCoverReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BookItem bookItem = DBAdapter.getInstance().queryBook(bookPath);
        if (null != bookItem) {
            // A null or empty stored cover becomes "", so the matches call in bindView always gets
            // a non-null string here.
            coverPath = StringUtil.isEmpty(bookItem.mCoverPath) ? "" : bookItem.mCoverPath;
            if (null != coverAdapter) {
                coverAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The click listener passes the tapped cell view on, and onCoverClicked reads the
        // CoverViewHolder that getView stored as its tag.
        loadCoverOptions();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCoverClicked(view);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            bookPath = intent.getStringExtra("BookPath");
        }
        inflater = LayoutInflater.from(getApplicationContext());
        setContentView(R.layout.book_cover_update);

        gridView = findViewById(R.id.skin_grid_id);
        registerCoverReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterCoverReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(String path) {
        coverPath = path;
        updateBookCover(path);
        if (null != coverAdapter) {
            coverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works out the default cover path, the current cover and the book name, then fills the grid;
     * if the book is not in the database it returns before any adapter is set, so the grid stays
     * empty.
     */
    private void loadCoverOptions() {
        BookItem bookItem = DBAdapter.getInstance().queryBook(bookPath);
        if (null == bookItem) {
            return;
        }

        String defaultPath = "";
        // Type 12 gets an empty default and skips the existence check; types 26 and 27 or above
        // use the downloaded icon for mPicUrl, and the rest use the book's local cover path; a
        // missing file falls back to the icon for the synced cover URL.
        if (bookItem.mType == 12) {
            defaultPath = "";
        } else {
            if (bookItem.mType == 26) {
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(bookItem.mPicUrl);
            } else if (bookItem.mType >= 27) {
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(bookItem.mPicUrl);
            } else {
                defaultPath = PATH.getBookCoverPath(bookPath);
            }

            if (!FILE.isExist(defaultPath)) {
                defaultPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.getCoverUrl(bookItem.mType, bookItem.mBookID));
            }
        }

        // A null mCoverPath selects the default option, while a stored value, even an empty one,
        // is kept as it is.
        coverPath = bookItem.mCoverPath == null ? defaultPath : bookItem.mCoverPath;
        bookName = bookItem != null ? bookItem.mName : "";

        // Index 0 is the default, 1 to 7 are bundled assets and 8 is the custom entry; each item's
        // key comes from its title, and its color is passed to setFont along with the name text.
        CoverItem[] options = new CoverItem[9];
        options[0] = new CoverItem(0, defaultPath, "默认封面", 0x00);
        options[1] = new CoverItem(1, "/assets/cover1.png", "悠远", 0xA6222222);
        options[2] = new CoverItem(1, "/assets/cover2.png", "写意", 0xA6222222);
        options[3] = new CoverItem(1, "/assets/cover3.png", "微尘", 0xA6FFFFFF);
        options[4] = new CoverItem(1, "/assets/cover4.png", "浓墨", 0xA6222222);
        options[5] = new CoverItem(1, "/assets/cover5.png", "余白", 0xA6222222);
        options[6] = new CoverItem(1, "/assets/cover6.png", "雅致", 0xA6222222);
        options[7] = new CoverItem(1, "/assets/cover7.png", "清新", 0xA6222222);
        options[8] = new CoverItem(2, "coustom", "自定义", 0xA6222222);

        coverAdapter = new CoverAdapter(options);
        gridView.setAdapter(coverAdapter);

        // The normalized name is used in saved cover file names and as the text handed to setFont.
        bookName = StringUtil.normalize(bookName);
    }

    /**
     * A custom item opens the album and returns at once; any other item sets coverPath, writes the
     * new path to the record, saves it and refreshes the grid.
     */
    private void onCoverClicked(final View v) {
        final BookItem bookItem = DBAdapter.getInstance().queryBook(bookPath);
        if (null == bookItem) {
            return;
        }

        final CoverViewHolder holder = (CoverViewHolder) v.getTag();
        if (holder.item.type == CoverItem.TYPE_CUSTOM) {
            // If checkPermission returns true the album opens at once; the callback also opens it
            // after a request, whatever the granted flag says.
            if (PermissionChecker.checkPermission(this, new PermissionChecker.PermissionCallback() {
                @Override
                public void onRequested(boolean granted) {
                    launchAlbum(holder);
                }
            })) {
                launchAlbum(holder);
            }
        } else {
            coverPath = holder.item.coverPath;
            // Uses the same path rules as loadCoverOptions, except that type 12 is not treated
            // separately here.
            if (holder.item.type == CoverItem.TYPE_DEFAULT) {
                if (bookItem.mType == 26) {
                    bookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(bookItem.mPicUrl);
                } else if (bookItem.mType >= 27) {
                    bookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(bookItem.mPicUrl);
                } else {
                    bookItem.mCoverPath = PATH.getBookCoverPath(bookPath);
                }
                if (!FILE.isExist(bookItem.mCoverPath)) {
                    bookItem.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.getCoverUrl(bookItem.mType, bookItem.mBookID));
                }
            } else {
                // For example, an 11-character key such as a negative hash, followed by a
                // 60-character name, gives 71 characters, which are cut to the first 63.
                String coverName = holder.item.key + bookName;
                if (coverName.length() > MAX_NAME_LENGTH) {
                    coverName = coverName.substring(0, MAX_NAME_LENGTH);
                }
                String dstName = PATH.getCoverDir() + coverName;
                // The tile's drawn bitmap is saved and cached in VolleyLoader under the same path
                // only on first use; an existing file with that name is reused as it is.
                if (!FILE.isExist(dstName)) {
                    Bitmap bitmap = holder.imageView.getDrawBitmap();
                    BitmapUtil.saveBitmap(bitmap, dstName);
                    VolleyLoader.getInstance().addCache(dstName, bitmap);
                }

                if (null != bookItem) {
                    bookItem.mCoverPath = dstName;
                }
            }

            if (null != bookItem) {
                ActionTracker.track("cover", bookItem.mCoverPath);
                updateBookCover(bookItem.mCoverPath);
            }

            // Saving the record before notifyDataSetChanged lets the redrawn grid move the
            // selection mark to the new cover.
            DBAdapter.getInstance().updateBook(bookItem);
            coverAdapter.notifyDataSetChanged();
        }
    }

    private void updateBookCover(String cover) {
        // TTS state is only touched when the play state is 1 and the book is a TTS book; the
        // floating view, if present, is updated either way.
        if (PlayFloatManager.getInstance().getPlayState() == 1 && BookFileUtils.isTtsBook(bookPath)) {
            TTSSaveBean saveBean = TtsUtil.getSaveBean();
            BookFileUtils.updateCoverPath(cover);
            if (saveBean != null) {
                saveBean.setBookCoverPath(cover);
                TtsUtil.saveBean(saveBean);
            }
        }

        if (null != mPlayFloatView) {
            mPlayFloatView.setCoverPath(cover);
        }
    }

    private void registerCoverReceiver() {
        try {
            // Without a book path no receiver is created, so coverReceiver stays null and
            // onSuccess is never called.
            if (!TextUtils.isEmpty(bookPath)) {
                coverReceiver = new UpdateCoverReceiver(this, bookPath);
                coverReceiver.setListener(this);
                IntentFilter intentFilter = new IntentFilter("action_bookshelf_update_cover");
                this.registerReceiver(coverReceiver, intentFilter);
            }
        } catch (Exception e) {
            // Registration failures are ignored.
        }
    }

    /**
     * Resets the custom cover directory for this item's key, points coverPath at a new file inside
     * it, and opens the album plugin for one image with request code 0.
     */
    private void launchAlbum(CoverViewHolder holder) {
        ActionTracker.track("custom", "");
        Bundle bundle = new Bundle();
        ArrayList<String> results = new ArrayList<>();
        bundle.putStringArrayList("insert_result", results);
        bundle.putInt("key_from_type", 1);
        bundle.putInt("key_max_num", 1);
        FILE.delAndCreateNew(PATH.getCoverDir() + holder.item.key);
        // Example path: cover dir + key + "/" + current millis + book name + ".png"; because
        // matches tests contains(key), the custom tile stays selected for any file in that
        // directory.
        coverPath = PATH.getCoverDir() + holder.item.key + "/" + System.currentTimeMillis() + bookName + ".png";
        bundle.putString("key_cover_path", coverPath);
        PluginRely.startActivityOrFragmentForResult(this, "plugin://pluginwebdiff_bookstore3/AlbumFragment", bundle, 0, false);
        Util.overridePendingTransition(this, R.anim.pop_in_bottom, R.anim.slide_out_bottom);

    }

    private void unregisterCoverReceiver() {
        try {
            if (coverReceiver != null) {
                this.unregisterReceiver(coverReceiver);
                coverReceiver = null;
            }
        } catch (Exception e) {
            // Unregistration failures are ignored.
        }
    }

    /**
     * Stored as the tag of each grid cell; item is rebound on every getView, so a recycled cell
     * always refers to its current option.
     */
    public static class CoverViewHolder {
        public TextView nameView;
        public SelectedView imageView;
        public CoverItem item;
    }

    public static class CoverItem {
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_PRESET = 1;
        public static final int TYPE_CUSTOM = 2;

        public final String marker = "1";
        public int type;
        public String coverPath;
        public String title;
        public int color;
        public String key;

        public CoverItem(int type, String coverPath, String title, int color) {
            this.type = type;
            this.coverPath = coverPath;
            this.title = title;
            this.color = color;
            // Key is the decimal hash of the title followed by "1", or just "1" for a null title;
            // it prefixes preset file names and names the custom directory.
            this.key = title != null ? String.valueOf((title + this.marker).hashCode()) : this.marker;
        }

        /**
         * True if the path contains the key, as preset and custom files do, or equals coverPath,
         * as the default does.
         */
        private boolean matches(String path) {
            return path.contains(key) || path.equals(coverPath);
        }
    }

    public class CoverAdapter extends BaseAdapter {
        public CoverItem[] items;

        public CoverAdapter(CoverItem[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array yields zero cells, so getItem is never asked for a position.
            return this.items == null ? 0 : this.items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            CoverViewHolder holder;
            // New cells get a fresh holder and recycled ones reuse the tag; setting the tag in
            // both cases is harmless.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_cover_item, null);

                holder = new CoverViewHolder();
                holder.nameView = convertView.findViewById(R.id.Cover_name);
                holder.imageView = convertView.findViewById(R.id.Cover_item_image);
            } else {
                holder = (CoverViewHolder) convertView.getTag();
            }
            convertView.setTag(holder);
            holder.item = (CoverItem) getItem(position);

            bindView(holder);
            return convertView;
        }

        /**
         * The default tile loads at the size of the default cover drawable and shows the book name
         * only if the bitmap loaded; a preset always shows the name; the custom tile shows the
         * load_more drawable with no name and no default background.
         */
        private void bindView(CoverViewHolder holder) {
            holder.nameView.setText(holder.item.title);
            Bitmap bg = VolleyLoader.getInstance().get(getApplicationContext(), R.drawable.cover_default_new);
            holder.imageView.enableDrawDefaultBG();
            Bitmap bitmap = null;
            String fontName = "";
            switch (holder.item.type) {
                case CoverItem.TYPE_DEFAULT:
                    bitmap = VolleyLoader.getInstance().get(getApplicationContext(), holder.item.coverPath, bg.getWidth(), bg.getHeight());
                    if (BitmapUtil.isLoaded(bitmap)) {
                        fontName = bookName;
                    }
                    holder.imageView.setFont(fontName, holder.item.color);
                    break;
                case CoverItem.TYPE_PRESET:
                    bitmap = VolleyLoader.getInstance().get(getApplicationContext(), holder.item.coverPath, BookImageView.VIEW_WIDTH, BookImageView.MEASURED_BOTTOM);
                    holder.imageView.setFont(bookName, holder.item.color);
                    break;
                case CoverItem.TYPE_CUSTOM:
                    bitmap = VolleyLoader.getInstance().get(getApplicationContext(), R.drawable.load_more);
                    holder.imageView.setFont("", holder.item.color);
                    holder.imageView.disableDrawDefaultBG();
                    break;
            }

            if (holder.item.matches(coverPath)) {
                holder.imageView.changeSelectedStatus(true);
            } else {
                holder.imageView.changeSelectedStatus(false);
            }

            holder.imageView.setSrcBitmap(bitmap);
        }
    }

}
