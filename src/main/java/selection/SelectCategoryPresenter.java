package selection;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.iReader.ui.activity.SelectBook.SelectCategoryFragment;
import com.vellelor.iReader.ui.activity.SelectBook.preference.ExpandViewContainer;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SinglePrefContainer;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import selectbook.PrefCategory;
import selectbook.PrefClickListener;
import selectbook.PrefResources;

/** The category picker: which categories and items are chosen; the choice goes to the host as a bit mask (message 920020). */
public class SelectCategoryPresenter extends FragmentPresenter<SelectCategoryFragment> implements PrefClickListener {
    private static final int[] ITEMS = {R.array.pref_items_1, R.array.pref_items_2, R.array.pref_items_4,
            R.array.pref_items_8, R.array.pref_items_16};
    private static final int[] IMAGES = {R.drawable.pref_cat_1, R.drawable.pref_cat_2, R.drawable.pref_cat_4,
            R.drawable.pref_cat_8, R.drawable.pref_cat_16};
    private final List<PrefCategory> mPrefs = new ArrayList<>();

    public SelectCategoryPresenter(SelectCategoryFragment view) {
        super(view);
        int[] categories = PrefResources.getCategories();
        for (int i = 0; i < categories.length; i++) {
            PrefCategory category = new PrefCategory(categories[i], IMAGES[i]);
            for (String name : APP.getAppContext().getResources().getStringArray(ITEMS[i])) {
                category.getItems().add(new PrefCategory.PrefItem(name));
            }
            mPrefs.add(category);
        }
    }

    public int getEnterFrom() {
        return mView.getArguments() == null ? SelectCategoryFragment.MODE_SETTING
                : mView.getArguments().getInt(SelectCategoryFragment.ENTER_FROM, SelectCategoryFragment.MODE_SETTING);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView.refreshPrefs();
        mView.updateButtonState();
    }

    public List<PrefCategory> getPrefs() {
        return mPrefs;
    }

    public boolean hasSelection() {
        return getMask() > 0;
    }

    private int getMask() {
        int mask = 0;
        for (PrefCategory category : mPrefs) {
            if (category.isSelected()) {
                mask |= category.getType();
            }
        }
        return mask;
    }

    public void reset() {
        for (PrefCategory category : mPrefs) {
            category.setSelected(false);
            for (PrefCategory.PrefItem item : category.getItems()) {
                item.setSelected(false);
            }
        }
        mView.refreshPrefs();
        mView.updateButtonState();
    }

    public void onSelectClick() {
        Message msg = Message.obtain();
        msg.what = 920020;
        msg.obj = getMask();
        ((ActivityBase) mView.getActivity()).getHandler().sendMessage(msg);
        PreferenceEvent.onSelect(String.valueOf(getEnterFrom()), msg.obj.toString());
    }

    private void toggle(SinglePrefContainer container) {
        PrefCategory category = mPrefs.get(mView.getPrefRootView().indexOfChild(container));
        category.setSelected(!category.isSelected());
        container.showTick(category.isSelected());
        mView.updateButtonState();
    }

    @Override
    public void onCategoryClick(SinglePrefContainer container) {
        toggle(container);
    }

    @Override
    public void onTickClick(SinglePrefContainer container, ImageView tick) {
        toggle(container);
    }

    @Override
    public void onItemClick(ExpandViewContainer container, View item) {
        if (item.getTag() instanceof PrefCategory.PrefItem) {
            PrefCategory.PrefItem prefItem = (PrefCategory.PrefItem) item.getTag();
            prefItem.setSelected(!prefItem.isSelected());
            container.bindData((PrefCategory) container.getTag());
        }
    }
}
