package tabview;

/**
 * A button of the main tab bar.
 */
public interface TabItemView {
    /** smoothScroll: animate the change instead of jumping to it. */
    void setChecked(boolean checked, boolean smoothScroll);

    void showDot(boolean show);

    /** 0 = plain red dot, 1 = small dot beside the icon. */
    void setDotType(int type);
}
