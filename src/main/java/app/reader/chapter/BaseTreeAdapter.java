package app.reader.chapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

import tree.TreeNode;

/**
 * A list adapter over tree nodes: a row is listed while every node above it is expanded.
 */
public abstract class BaseTreeAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected final ArrayList values;

    /**
     * Nodes whose level is below openLevels start expanded.
     */
    public BaseTreeAdapter(ArrayList values, int openLevels) {
        this.values = values == null ? new ArrayList() : values;
        inflater = LayoutInflater.from(APP.getAppContext());
        for (Object o : this.values) {
            if (o instanceof TreeNode && ((TreeNode) o).mLevel < openLevels) ((TreeNode) o).setExpanded(true);
        }
    }

    private boolean isShown(Object o) {
        if (!(o instanceof TreeNode)) return true;
        for (TreeNode p = ((TreeNode) o).getParent(); p != null; p = p.getParent()) {
            if (!p.isExpanded()) return false;
        }
        return true;
    }

    public int getCount() {
        int n = 0;
        for (Object o : values) if (isShown(o)) n++;
        return n;
    }

    public Object getItem(int index) {
        for (Object o : values) {
            if (isShown(o) && index-- == 0) return o;
        }
        return null;
    }

    public long getItemId(int index) {
        return index;
    }
}
