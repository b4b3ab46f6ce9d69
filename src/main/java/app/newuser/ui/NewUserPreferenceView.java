/*
 * Base full-screen layout for the new-user preference screen: it records whether the screen is
 * showing, listens for a local refresh broadcast, and loads preference data through
 * NewUserUndertakeUtil. A successful load hides the retry message and passes the Category to
 * onDataLoaded, which subclasses override. A failed load reveals emptyLayout as a tap-to-retry
 * control. dismiss closes the screen, opens a store channel and unregisters the receiver.
 */
package app.newuser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import loader.BookLoader;
import model.Category;

public class NewUserPreferenceView extends RelativeLayout {

    /**
     * Flags stored for subclasses; skipSavedFlag also decides whether the constructor writes the
     * showing flag.
     */
    public boolean autoRefresh = false;
    public boolean skipSavedFlag = false;

    public BaseFragment mFragment;
    public BroadcastReceiver mBroadcastReceiver;

    public ImageView imageView;

    public LinearLayout emptyLayout;
    public TextView emptyText;

    /**
     * Without a fragment, the view loads its own data at once; with a fragment, this constructor
     * starts no load.
     */
    public NewUserPreferenceView(Context context, BaseFragment fragment, boolean skipSaved, boolean autoRefresh) {

        super(context);
        this.autoRefresh = autoRefresh;
        this.skipSavedFlag = skipSaved;
        mFragment = fragment;

        // Marks the screen as showing; dismiss clears this only on the no-fragment path.
        if(!skipSavedFlag) {
            PluginRely.setSPBoolean("new_user_prefer_view_showing", true);
        }

        initView(context);
        registerRefreshReceiver();

        if(fragment == null) {
            loadPreferences();
        }
    }

    private void registerRefreshReceiver() {

        // Each refresh broadcast, such as the one sendRefreshBroadcast posts after 500 ms, reloads
        // preferences until dismiss unregisters this receiver.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && TextUtils.equals(intent.getAction(), "refresh_new_user_prefer_info")) {
                    loadPreferences();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_new_user_prefer_info");
        PluginRely.registerReceiverLocalBroadCast(mBroadcastReceiver, filter);
    }

    private void initView(Context context) {

        Resources resources = getResources();

        setId(R.id.id_new_user_preference_view2);
        setGravity(Gravity.CENTER);

        setBackground(resources.getDrawable(R.drawable.new_use_preference_bg));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * With a fragment, the fragment is finished; otherwise the view hides itself and clears the
     * showing flag. When an activity is current, it also sets the refresh flag and jumps to the
     * store channel. The receiver is unregistered in every case.
     */
    public void dismiss() {
        if (mFragment != null) {
            mFragment.finish();
        }
        else {
            setVisibility(GONE);
            PluginRely.setSPBoolean("new_user_prefer_view_showing", false);
        }

        if(PluginRely.getCurrActivity() != null) {
            PluginRely.setSPBoolean(NewUserUndertakeUtil.REFRESH_ACTION_KEY, true);
            PluginRely.jumpToBookStoreTargetChannel(PluginRely.getCurrActivity(), "feature_lite");
        }
        PluginRely.unregisterReceiverLocalBroadCast(mBroadcastReceiver);
    }

    public void loadPreferences() {

        NewUserUndertakeUtil.requestPreferenceData(new BookLoader.PreferenceDataCallback() {
            @Override
            public void onPreferenceLoaded(Category info) {
                // A null Category changes nothing: no data is shown and no retry control appears.
                if (info != null) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the retry listener so a stale tap can't start another load
                            // after a success.
                            if (emptyLayout != null) {
                                emptyLayout.setVisibility(INVISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyLayout.setOnClickListener(null);
                            }
                            onDataLoaded(info);
                        }
                    });
                }
            }

            @Override
            public void onLoadFail() {

                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a hidden retry control is shown and wired, so repeated failures
                        // don't stack listeners; unless a subclass creates emptyLayout, a failure
                        // shows nothing.
                        if(emptyLayout != null && emptyLayout.getVisibility() == INVISIBLE) {

                            emptyLayout.setVisibility(VISIBLE);
                            emptyLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (PluginRely.inQuickClick()) {
                                        return ;
                                    }
                                    loadPreferences();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Hook called on the UI thread with each non-null loaded Category; it is empty here.
     */
    public void onDataLoaded(Category info) {}

    public NewUserPreferenceView self() {
        return this;
    }

}
