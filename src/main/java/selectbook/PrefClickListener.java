package selectbook;

import android.view.View;
import android.widget.ImageView;

import com.vellelor.iReader.ui.activity.SelectBook.preference.ExpandViewContainer;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SinglePrefContainer;

/** Taps in the category picker: a category's icon, its tick, or one of its items. */
public interface PrefClickListener {
    void onCategoryClick(SinglePrefContainer container);

    void onTickClick(SinglePrefContainer container, ImageView tick);

    void onItemClick(ExpandViewContainer container, View item);
}
