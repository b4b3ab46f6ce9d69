/*
 * Draws the rows of a chapter tree list, one TreeNode per position taken from the list given to
 * the base adapter. Each row shows the node's name, indented by its depth, beside an
 * expand/collapse icon. Row views are inflated once, and their child views are cached in a
 * TreeViewHolder stored as the view's tag, so recycled rows skip the lookups. unselectAll changes
 * only the nodes' expanded flags, and rows show the new state only when getView runs for them
 * again.
 */
package app.reader.chapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import tree.TreeNode;

public class ChapterTreeAdapter extends BaseTreeAdapter {
    public ChapterItem chapter;

    public ChapterTreeAdapter(ArrayList values, ChapterItem chapter) {
        super(values, 0);
        this.chapter = chapter;
    }

    /**
     * Walks positions 0 to getCount()-1, so only nodes currently in the list are collapsed; nodes
     * already collapsed are left as they are.
     */
    public void unselectAll() {
        int len = getCount();

        for (int i = 0; i < len; ++i) {
            TreeNode node = (TreeNode) getItem(i);
            if (node.isExpanded()) {
                node.setExpanded(false);
            }
        }
    }

    public Object getItem(int index) {
        return super.getItem(index);
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object holder;
        if (convertView == null) {
            // A recycled row keeps its holder in the tag, so the three findViewById lookups run
            // only for a newly inflated row.
            convertView = this.inflater.inflate(R.layout.tree_line, null);
            // The divider colour puts the alpha (int)(0.1F * 255.0F) = 25 in the top byte and ORs
            // in 5789784, which is 0x585858, giving a mid grey at about 10% opacity.
            holder = new TreeViewHolder();
            ((TreeViewHolder) holder).title = (TextView) convertView.findViewById(R.id.group_title_id);
            ((TreeViewHolder) holder).icon = (ImageView) convertView.findViewById(com.apm.applog.R.id.icon);
            ((TreeViewHolder) holder).divider = (ImageView) convertView.findViewById(R.id.item_div);
            ((TreeViewHolder) holder).divider.setBackgroundColor((int) (0.1F * 255.0F) << 24 | 5789784);
            convertView.setTag(holder);
        } else {
            holder = (TreeViewHolder) convertView.getTag();
        }

        TreeNode node = (TreeNode) getItem(position);
        int index = node.mLevel;
        // The indent is the node's depth times the width of the tree_less bitmap, so a node at
        // level 2 with a 30 px bitmap gets 60 px of left padding and each level lines up under the
        // icon of its parent.
        int drawableWidth = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less).getWidth();
        ((TreeViewHolder) holder).icon.setPadding(index * drawableWidth, ((TreeViewHolder) holder).icon.getPaddingTop(),
                0, ((TreeViewHolder) holder).icon.getPaddingBottom());
        ((TreeViewHolder) holder).title.setText(node.mName);

        // A collapsed parent shows tree_less and an expanded parent shows tree_open. A leaf gets
        // tree_less but is made INVISIBLE rather than GONE, so it keeps its space and its title
        // lines up with those of sibling parents.
        if (node.hasChildren() && !node.isExpanded()) {
            ((TreeViewHolder) holder).icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(),R.drawable.tree_less));
            ((TreeViewHolder) holder).icon.setVisibility(View.VISIBLE);
        } else if (node.hasChildren() && node.isExpanded()) {
            ((TreeViewHolder) holder).icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(),R.drawable.tree_open));
            ((TreeViewHolder) holder).icon.setVisibility(View.VISIBLE);
        } else if (!node.hasChildren()) {
            ((TreeViewHolder) holder).icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(),R.drawable.tree_less));
            ((TreeViewHolder) holder).icon.setVisibility(View.INVISIBLE);
        } else {
            ((TreeViewHolder) holder).icon.setVisibility(View.VISIBLE);
        }

            // The night tint is applied only to a visible icon; a hidden leaf icon keeps whatever
            // filter it last had, which is never seen.
            if (((TreeViewHolder) holder).icon.getVisibility() == View.VISIBLE) {
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                    ((TreeViewHolder) holder).icon.setColorFilter(Util.getNightShadowColor());
                } else {
                    ((TreeViewHolder) holder).icon.clearColorFilter();
                }
            }

        return convertView;
    }

    public class TreeViewHolder {
        public TextView title;
        public ImageView icon, divider;
    }
}
