package tree;

import com.torbedor.iReader.JNI.parser.ChapterItem;

/**
 * A catalogue entry that may hold sub-entries and be folded open or shut.
 */
public class TreeNode extends ChapterItem {
    private final String key;
    private final TreeNode parent;
    private int childCount;
    private boolean expanded;

    public TreeNode(int id, int level, String name, String key, TreeNode parent) {
        super(id, level, name);
        this.key = key;
        this.parent = parent;
        if (parent != null) parent.childCount++;
    }

    public String getKey() {
        return key;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return childCount > 0;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
