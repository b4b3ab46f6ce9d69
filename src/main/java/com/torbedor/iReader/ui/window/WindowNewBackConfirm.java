/*
 * Shows a bottom panel that asks the user to confirm leaving, over a dimmed full-screen shade,
 * with up to three recommended books. The caller must call setData with JSON before build. build
 * adds the shade and the panel, then setupViews reads show_title, creates the book item views
 * through the book-store proxy and calls refreshData to fill them from book_list. The exit, change
 * and close buttons are forwarded to an OnBottomBtnClickListener, and each is ignored when no
 * listener is set. Tapping a book item sends a stat event and opens that book with the stored
 * fragment.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.BookStoreProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BackConfirmListAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.ImageViewWithDefaultPlaceHolder;
import com.torbedor.iReader.ui.view.newuserundertake.BookOpenHelper;

import stat.StatHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowNewBackConfirm extends WindowBase implements View.OnClickListener {

    private OnBottomBtnClickListener bottomBtnListener;
    private Context context;
    private TextView titleView;
    private LinearLayout bookListContainer;
    private BackConfirmListAdapter adapter;
    private LinearLayout container;
    private String data;
    BaseFragment fragment;
    /**
     * Sent as the third argument of every stat event this window records.
     */
    int cid;
    private ImageViewWithDefaultPlaceHolder placeholderImage;
    /**
     * Guards the enter and close animations so a second one cannot start while one is running. The
     * enter path clears it when its animation ends.
     */
    private boolean animating;


    public WindowNewBackConfirm(Context context) {
        super(context);
        this.context = context;
    }

    public WindowNewBackConfirm(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }

    public WindowNewBackConfirm(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    /**
     * Walks the existing item views rather than the JSON array, so extra books are ignored and
     * extra views are hidden. For example, with 3 views and 2 books, items 0 and 1 are filled and
     * item 2 becomes INVISIBLE. View updates are posted through the application, so they run later
     * in order rather than inside this loop.
     */
    public void refreshData(String data, boolean isClickChange) {
        try {
            JSONObject object = new JSONObject(data);
            JSONArray books = object.getJSONArray("book_list");
            for (int i = 0; i < bookListContainer.getChildCount(); i++) {
                View itemView = bookListContainer.getChildAt(i);
                if (i < books.length()) {
                    JSONObject  book = (JSONObject) books.get(i);
                    String bookId = book.optString("book_id", "");
                    String bookName = book.optString("book_name", "");
                    // A local copy is needed because the lambda cannot capture the changing loop
                    // variable.
                    int index = i;
                    IreaderApplication.getInstance().post(() -> {

                        itemView.setVisibility(View.VISIBLE);
                        if (itemView instanceof IPluginView) {
                            // Data reaches the plugin view as a command bundle: the book JSON, its
                            // position and whether the refresh came from the change button.
                            Bundle b = new Bundle();
                            b.putString("transact_command", "setData");
                            b.putString("transact_data", book.toString());
                            b.putInt("position", index);
                            b.putBoolean("isClickChange", isClickChange);
                            ((IPluginView) itemView).transact(b, null);
                        }
                        itemView.setOnClickListener(v -> {
                            // Taps within 800ms of the previous one are ignored, so a double tap
                            // cannot open the book twice.
                            if (Util.inQuickClick(800L)) { //防止快速点击
                                return;
                            }
                            StatHelper.statistics.sendEvent(bookName,bookId, String.valueOf(cid));
                            BookOpenHelper.openBook(bookId, fragment, true);
                        });
                    });
                } else {
                    IreaderApplication.getInstance().post(() -> {
                        itemView.setVisibility(View.INVISIBLE);
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        if (bottomBtnListener == null) {
            return;
        }
        if (v.getId() == R.id.btn_continue_exit) {
            StatHelper.statistics.sendEvent("继续退出","", String.valueOf(cid));
            // Records that the user chose to exit, before the listener runs, so onExit can read it
            // through isClickExit.
            setClickExit(true);
            bottomBtnListener.onExit();
        } else if (v.getId() == R.id.btn_change) {
            StatHelper.statistics.sendEvent("换一换","", String.valueOf(cid));
            bottomBtnListener.onGoChange();
        } else if (v.getId() == R.id.iv_cancel){
            bottomBtnListener.onCancel();
        }
    }

    @Override
    public void onCloseAnimation() {
        if (animating) {
            return;
        }
        // Both animations are forced to 200ms, whatever duration the animation resource declares.
        Animation pa = AnimationUtils.loadAnimation(getContext(),
                R.anim.options_panel_exit);
        if (pa != null) {
            animating = true;
            pa.setDuration(200);
            pa.setAnimationListener(mAnimationListener);
            container.startAnimation(pa);
        }
    }

    @Override
    public void onEnterAnimation() {
        if (animating) {
            return;
        }
        Animation pa = AnimationUtils.loadAnimation(getContext(),
                R.anim.options_panel_enter);
        if (pa != null) {
            animating = true;
            pa.setDuration(200);
            pa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;

                }
            });
            container.startAnimation(pa);
        }
    }

    /**
     * The shade is added before the panel so the panel draws on top of it. setupViews must run
     * last because it looks up views inside the inflated panel.
     */
    @Override
    public void build(int id) {
        super.build(id);

        //绘制背景色
        View shadow = new View(getContext());
        shadow.setBackgroundColor(0x80000000);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shadow.setLayoutParams(layoutParams);
        addRoot(shadow);

        // 背景内容布局
        container = (LinearLayout) View.inflate(context, R.layout.dialog_new_backconfirm, null);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the panel to the bottom of the root, with its height wrapping the content.
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(contentLp);
        addRoot(container);

        setupViews();
    }

    private void setupViews() {
        String mTitle = "";
        ImageView mClose = (ImageView) container.findViewById(R.id.iv_cancel);
        titleView = (TextView) container.findViewById(R.id.back_confirm_title);
        TextView mContinueRead = (TextView) container.findViewById(R.id.btn_continue_exit);
        TextView mChange = (TextView) container.findViewById(R.id.btn_change);
        bookListContainer = container.findViewById(R.id.ll_list_back_confirm);
        mContinueRead.setOnClickListener(this);
        mChange.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // If data is null or invalid JSON, the exception is caught and the title stays empty.
        // refreshData then fails the same way, so every item stays INVISIBLE.
        try {
            JSONObject jsonObject = new JSONObject(data);
            mTitle = jsonObject.optString("show_title", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView.setText(mTitle);
        initView();
        refreshData(data, false);
    }

    public void initView(){
        // Creates at most three item views. It stops early if the proxy returns null or throws, so
        // refreshData may see fewer than three children.
        for (int i = 0; i < 3; i++) {
            try {
                IPluginView view = ProxyFactory.createProxy(BookStoreProxy.class).getBookInfoView(context);
                if (view == null) {
                    break;
                }
                View itemView = (View) view;
                itemView.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first item has no top margin; the rest are spaced 16dp apart.
                if (i == 0) {
                    params.topMargin = 0;
                } else {
                    params.topMargin = Util.dipToPixel2(16);
                }
                bookListContainer.addView(itemView, params);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    protected boolean contains(float x, float y) {
        int top = container.getTop();
        int left = container.getLeft();
        int width = container.getWidth();
        int height = container.getHeight();
        // Strict comparisons treat a point exactly on the panel's edge as outside it.
        return x > left && x < left + width && y > top && y < top + height;
    }

    public void setTvTitle(String title) {
        // An empty or null title is ignored, so the show_title from the data stays in place.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        bottomBtnListener = listener;
    }

    public boolean isClickExit() {
        return clickExit;
    }

    public void setClickExit(boolean clickExit) {
        this.clickExit = clickExit;
    }

    /**
     * Becomes true only when the continue-exit button is tapped, and nothing in this class resets
     * it.
     */
    private boolean clickExit = false;
    public void setCid(int i) {
        cid =  i;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
    public interface OnBottomBtnClickListener {
        void onExit();

        void onGoChange();
        void onCancel();
    }

    /**
     * Only stored here. It is read when build runs setupViews, so it must be set before build.
     */
    public void setData(String data) {
        this.data = data;
    }
}
