/*
 * Backs a file-browser list of FileItem rows in one of two display modes. Mode 1 inflates a row
 * with a checkbox and a type label for picking importable files, and mode 2 inflates a row showing
 * the modification date. getView picks the row builder by mode; each builder reuses or reinflates
 * the row, and then setHolder fills it from the item at that position. Selection lives in each
 * FileItem's mSelected flag, while mCheckedBookCount keeps a running tally that the bulk methods
 * recount and each checkbox click moves by one. After every click the handler is sent a message.
 */
package com.torbedor.iReader.local.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;

public class AdapterLocalFileAdapter extends BaseAdapter {
    /**
     * Held by reference: the constructor and setItems store the caller's list, and remove and
     * addItem change that same list.
     */
    private ArrayList<FileItem> mItems;
    /**
     * 1 selects the checkbox row layout and 2 the dated row layout; any other value makes getView
     * return the incoming view unchanged.
     */
    private int mModeDisplay = 2;
    private LayoutInflater mInflater = null;
    private Context mContext;
    private Handler mHandler;
    /**
     * Public tally of selected rows. The bulk methods reset it and each checkbox click moves it up
     * or down; setItems and addItem leave it untouched, so it only matches the list through those
     * calls.
     */
    public int mCheckedBookCount;

    public AdapterLocalFileAdapter(Context context, Handler handler, ArrayList<FileItem> items, int modeDisplay) {
        mItems = items;
        mModeDisplay = modeDisplay;
        mContext = context;
        mHandler = handler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list without notifying; the view refreshes only when notifyDataSetChanged is
     * next called.
     */
    public synchronized void setItems(ArrayList<FileItem> items) {
        mItems = items;
    }

    public ArrayList<FileItem> getItems() {
        return mItems;
    }

    /**
     * Refreshes whenever the list is non-empty, even if the item was not in it; on a null or empty
     * list nothing happens.
     */
    public void remove(FileItem item) {
        if (mItems != null && mItems.size() > 0) {
            if (mItems.contains(item)) {
                mItems.remove(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds a row by full path and points the passed item at desPath. If no row matches, the item
     * is left as is, but the list still refreshes.
     */
    public void update(FileItem item, String desPath) {
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                if (item.getFullPath().equals(mItems.get(i).getFullPath())) {
                    item.setFile(new File(desPath));
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the list on first use so items can be added before any were set; like setItems, it
     * does not notify.
     */
    public synchronized void addItem(FileItem item) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        mItems.add(item);
    }

    public int getCount() {
        if (mItems != null && mItems.size() > 0) {
            return mItems.size();
        }
        return 0;
    }

    /**
     * Returns null for a position past the end or for a null list, and setHolder checks for that
     * before binding.
     */
    public Object getItem(int position) {
        if (mItems != null && position < mItems.size())
            return mItems.get(position);
        else
            return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null or empty list the incoming view is returned as is.
        if (mItems != null && mItems.size() > 0 && position <= mItems.size()) {
            switch (mModeDisplay) {
                case 1:
                    convertView = getEditModeView(position, convertView, parent);
                    break;
                case 2:
                    convertView = getNormalModeView(position, convertView, parent);
                    break;

            }
        }

        return convertView;
    }

    /**
     * Selects only items whose canImport is true and clears the rest, so the tally equals the
     * number of importable items; for example, 5 rows with 3 importable leave mCheckedBookCount at
     * 3.
     */
    public void selectedAll() {
        mCheckedBookCount = 0;
        if (mItems != null && mItems.size() > 0) {
            FileItem item;
            int count = mItems.size();

            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if (item.canImport()) {
                    item.mSelected = true;
                    mCheckedBookCount++;
                } else {
                    item.mSelected = false;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Inverts the flag of each importable row and recounts only the rows left selected; for
     * example, 3 importable rows with 1 selected end with 2 selected and a count of 2. Rows that
     * cannot be imported keep their flag.
     */
    public void cancelSelectedAll() {
        if (mItems != null && mItems.size() > 0) {
            FileItem item;
            int count = mItems.size();

            mCheckedBookCount = 0;
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if (item.canImport()) {
                    item.mSelected = !item.mSelected;
                    if (item.mSelected)
                        mCheckedBookCount++;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 清理选中状态。
     */
    public void clearSelectedState() {
        // Reset before the list check, so the count is zeroed even when there are no items.
        mCheckedBookCount = 0;
        FileItem item;
        if (mItems != null && mItems.size() > 0) {
            int count = mItems.size();
            for (int i = 0; i < count; i++) {
                item = mItems.get(i);
                if (item.mSelected) {
                    item.mSelected = false;
                }
            }
        }
        this.notifyDataSetInvalidated();
    }

    public int getModeDisplay() {
        return mModeDisplay;
    }

    /**
     * Does not refresh. Rows bound afterwards take the new layout, because each builder checks
     * whether the recycled holder fits.
     */
    public void setModeDisplay(int mModeDisplay) {
        this.mModeDisplay = mModeDisplay;
    }

    private View getEditModeView(int position, View convertView, ViewGroup parent) {
        LocalFileViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_browser_edititem, null);
            holder = getModeFileViewHolder(convertView);
        } else {
            holder = (LocalFileViewHolder) convertView.getTag();
            // A holder built in mode 2 has a null mCheckBox, so a recycled normal row is detected
            // here and replaced by a freshly inflated edit row.
            if (holder.mCheckBox == null) {
                convertView = mInflater.inflate(R.layout.file_browser_edititem, null);
                holder = getModeFileViewHolder(convertView);
            }
        }

        holder = setHolder(position, holder);
        convertView.setTag(holder);

        return convertView;
    }

    private View getNormalModeView(int position, View convertView, ViewGroup parent) {
        LocalFileViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_browser_item, null);
            holder = getModeFileViewHolder(convertView);
        } else {
            holder = (LocalFileViewHolder) convertView.getTag();
            // Mirror of the edit-mode check: edit-mode holders set mItemDate to null, so a
            // recycled edit row is reinflated in the normal layout.
            if (holder.mItemDate == null) {
                convertView = mInflater.inflate(R.layout.file_browser_item, null);
                holder = getModeFileViewHolder(convertView);
            }
        }

        holder = setHolder(position, holder);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Chooses which views to look up from the current mode, not from the layout that was inflated,
     * so it must be called right after inflating the layout that matches mModeDisplay. The fields
     * it leaves null are what the two builders test to spot a row of the other kind.
     */
    private LocalFileViewHolder getModeFileViewHolder(View convertView) {
        LocalFileViewHolder holder = null;
        switch (mModeDisplay) {
            case 1:
                holder = new LocalFileViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mItemSize = (TextView) convertView.findViewById(R.id.item_size);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.selectBox);
                holder.mItemName = (TextView) convertView.findViewById(R.id.text);
                holder.mItemBG = convertView.findViewById(R.id.file_browser_item_select_id);
                holder.mItemType = (TextView) convertView.findViewById(R.id.item_type);
                holder.mItemDate = null;
                holder.mCheckBox.setButtonDrawable(R.drawable.checkbox_selector_0);
                break;
            case 2:
                holder = new LocalFileViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mCheckBox = null;
                holder.mItemType = null;
                holder.mItemSize = (TextView) convertView.findViewById(R.id.item_size);
                holder.mItemDate = (TextView) convertView.findViewById(R.id.item_date);
                holder.mItemName = (TextView) convertView.findViewById(R.id.text);
                holder.mItemBG = convertView.findViewById(R.id.file_browser_item_id);
                break;

        }
        return holder;
    }

    private LocalFileViewHolder setHolder(int position, LocalFileViewHolder holder) {
        int resId = 0;
        if (holder != null && mItems != null && mItems.size() > 0) {
            final FileItem item = (FileItem) getItem(position);
            if (item != null) {
                // In edit mode, rows that cannot be imported hide the checkbox but keep its space,
                // while the type label is removed from the layout.
                if (mModeDisplay == 1) {
                    if (item.canImport()) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        holder.mItemType.setVisibility(View.VISIBLE);
                        holder.mCheckBox.setChecked(item.mSelected);
                        holder.mItemType.setText(item.mStrType.toLowerCase());
                    } else {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                        holder.mItemType.setVisibility(View.GONE);
                    }
                } else {
                    holder.mItemDate.setText(item.getLastModified());
                }

                // Any non-zero type shows a size even if isFile is false. The size is bytes
                // divided by 1024, switched to MB once it reaches 1024 KB: 512000 bytes gives
                // 500.00KB, and 2097152 bytes gives 2048 KB and so 2.00MB.
                if (item.isFile() || item.mType != 0) {
                    double size = item.mFile.length() / 1024.0;
                    if (size < 1024) {
                        holder.mItemSize.setText(String.format("%.2fKB", size));
                    } else {
                        holder.mItemSize.setText(String.format("%.2fMB", size / 1024));
                    }

                } else if (item.isDirectory()) {
                    // Directories of type 0 show their entry count followed by a fixed suffix
                    // instead of a size.
                    holder.mItemSize.setText(String.format("%d %s", item.mCount, "项"));
                }

                // Type 0 gets the folder icon and type 2 the CHM icon; types 3 and 6 leave resId
                // at 0, and every other type gets the text icon.
                switch (item.mType) {
                    case 0:
                        resId = R.drawable.file_type_folder;
                        break;
                    case 2: {//CHM
                        resId = R.drawable.file_type_chm;
                    }
                    break;
                    case 3: {
                    }
                    break;
                    case 6: {
                    }
                    break;
                    default: {
                        resId = R.drawable.file_type_txt;
                    }
                    break;
                }

                holder.mIcon.setImageResource(resId);
                holder.mItemName.setText(item.mName);

                // Only edit-mode holders have a checkbox. A new listener replaces the old one on
                // each bind, so a recycled row always toggles the item it now shows.
                if (holder.mCheckBox != null) {
                    holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Flips the item's flag and moves the tally by one, so the count stays
                            // in step with single clicks between bulk operations.
                            item.mSelected = !item.mSelected;
                            if (item.mSelected) {
                                mCheckedBookCount++;
                            } else {
                                mCheckedBookCount--;
                            }
                            // The handler gets the current mode in obj; the new count itself has
                            // to be read from mCheckedBookCount.
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = 808;
                                msg.obj = mModeDisplay;
                                mHandler.sendMessage(msg);
                            }
                        }

                    });
                }
            }
        }
        return holder;
    }


}
