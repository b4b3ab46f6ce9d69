package selectbook;

import java.util.ArrayList;
import java.util.List;

/**
 * A reading category of the first-run picker (type 1 boys, 2 girls, 4 published, 8 comics, 16
 * audio) with its picture, its items and whether the user chose it. offset is the index of the
 * last item shown when the items are paged.
 */
public class PrefCategory {
    private final int type;
    private final int imageResource;
    private final List<PrefItem> items = new ArrayList<>();
    private boolean selected;
    private int offset;

    public PrefCategory(int type, int imageResource) {
        this.type = type;
        this.imageResource = imageResource;
    }

    public int getType() {
        return type;
    }

    public int getImageResource() {
        return imageResource;
    }

    public List<PrefItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public static class PrefItem {
        private final String name;
        private boolean selected;

        public PrefItem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
