package app.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A tab shown as a plain icon with a normal and a selected picture.
 */
public class TabIconView extends ImageView {
    public int normalIcon;
    public int selectedIcon;

    public TabIconView(Context context) {
        super(context);
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setIcons(int normal, int selected) {
        normalIcon = normal;
        selectedIcon = selected;
        refreshIcon();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshIcon();
    }

    private void refreshIcon() {
        int res = isSelected() ? selectedIcon : normalIcon;
        if (res != 0) {
            setImageResource(res);
        }
    }
}
