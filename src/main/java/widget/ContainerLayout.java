package widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root layout of a screen that hosts one page: the page's view fills it.
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }
}
