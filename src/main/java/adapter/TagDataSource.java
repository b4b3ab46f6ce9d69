package adapter;

import android.content.Context;

import com.torbedor.iReader.ui.view.newuserundertake.tagplanet.view.PlanetView;

import java.util.List;

import model.PreferenceOption;

/**
 * The tags of the tag sphere: one PlanetView per preference option, checked as the option is.
 */
public class TagDataSource<T extends PreferenceOption> {
    public final List<T> items;

    public TagDataSource(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public PlanetView getView(Context context, int position) {
        T item = items.get(position);
        PlanetView view = new PlanetView(context);
        view.setText(item.name);
        view.setChecked(item.checked);
        return view;
    }
}
