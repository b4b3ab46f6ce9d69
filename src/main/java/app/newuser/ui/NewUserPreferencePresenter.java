/*
 * Loads preference data for the new-user fragment and hands it to the fragment on the UI thread,
 * or closes the fragment when loading fails.
 */
package app.newuser.ui;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.newuserundertake.NewUserPreferenceFragment;

import loader.BookLoader;
import model.Category;

public class NewUserPreferencePresenter extends FragmentPresenter<NewUserPreferenceFragment> {


    public NewUserPreferencePresenter(NewUserPreferenceFragment fragment) {
        super(fragment);
    }

    public void loadData() {
        // Both outcomes are posted to the UI thread before the fragment is touched; a null
        // Category leads to no action at all.
        NewUserUndertakeUtil.requestPreferenceData(new BookLoader.PreferenceDataCallback() {
            @Override
            public void onPreferenceLoaded(Category info) {
                if (info != null) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips a fragment that is already finishing, so late results don't
                            // update a closing screen.
                            if (getView() != null && !getView().isFinishing()) {
                                getView().showPreferenceData(info);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFail() {

                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().finish();
                        }
                    }
                });
            }
        });
    }
}
