package cartoonbase;

import android.view.View;

import java.util.ArrayList;

import base.BaseActivity;
import cartoontask.CartoonItem;

/**
 * Base of the cartoon reading screen: what it tells of itself and hears of its downloads.
 */
public abstract class BaseCartoonActivity extends BaseActivity {
    public abstract boolean isReadingPage();

    /** The views at the bottom of the screen (menu panels), null when none shows. */
    public abstract ArrayList<View> getBottomView();

    /** A download of the cartoon made progress. */
    public abstract void onDownloadUpdated(CartoonItem item);
}
