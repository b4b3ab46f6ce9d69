/*
 * Inflates the bookshelf filter panel, finds its ten FilterView options, tags them 0 to 9 and
 * indexes them by tag in tagViews. One shared click listener keeps a single option selected
 * through selectedView and then forwards the click to the external FilterListener. selectTag moves
 * the selection by tag from outside the panel. createView must run first: until then tagViews is
 * empty and upArrow is null, so selectTag and applyNightMode find nothing to change.
 */
package app.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.view.FilterView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import app.filter.FilterListener;

/***
 * 书架筛选控制面板
 */
public class FilterPanel {

    /**
     * Shared by selectTag and the click listener, so only one option is left selected whichever
     * path changes it.
     */
    public FilterView selectedView;
    public Context context;
    /**
     * Keys are the same 0 to 9 tags set on the views in createView.
     */
    public HashMap<Integer, FilterView> tagViews = new HashMap<>();

    public NightShadowLinearLayout filterContainer;
    public FilterView filterAll;
    public FilterView filterThree;
    public FilterView filterSeven;
    public FilterView filterNotRead;
    public FilterView filterReading;
    public FilterView filterReadOver;
    public FilterView filterPurchased;
    public FilterView filterNotPurchase;
    public FilterView filterPriceCut;
    public FilterView filterLocal;
    public ImageView upArrow;

    /**
     * Called after the selection has been updated; if null, a click only changes the selection.
     */
    public FilterListener listener;

    public FilterPanel(Context context) {
        this.context = context;
    }

    public FilterView getSelectedView() {
        return selectedView;
    }

    /**
     * Each call inflates a new view and replaces every view field and every tagViews entry with
     * the new instances.
     */
    public View createView() {

        View root = LayoutInflater.from(context).inflate(R.layout.view_bookshelf_filter, null);
        filterContainer = (NightShadowLinearLayout) root.findViewById(R.id.lly_bookshelf_filter_container);
        filterContainer.setRadius(Util.dipToPixel2(4), Util.dipToPixel2(4));
        upArrow = (ImageView) root.findViewById(R.id.iv_bookshelf_filter_up);

        filterAll = (FilterView) root.findViewById(R.id.tv_filter_all);
        filterThree = (FilterView) root.findViewById(R.id.tv_filter_three);
        filterSeven = (FilterView) root.findViewById(R.id.tv_filter_seven);
        filterNotRead = (FilterView) root.findViewById(R.id.tv_filter_not_read);
        filterReading = (FilterView) root.findViewById(R.id.tv_filter_reading);
        filterReadOver = (FilterView) root.findViewById(R.id.tv_filter_read_over);
        filterPurchased = (FilterView) root.findViewById(R.id.tv_filter_purchased);
        filterNotPurchase = (FilterView) root.findViewById(R.id.tv_filter_not_purchase);
        filterPriceCut = (FilterView) root.findViewById(R.id.tv_filter_price_cut);
        filterLocal = (FilterView) root.findViewById(R.id.tv_filter_local);

        //绑定Tag
        filterAll.setTag(0);
        // Each tag equals its key in tagViews, so a tag read from a clicked view (for example 5
        // for the read-over option) can be passed back to selectTag to select that same option.
        filterThree.setTag(1);
        filterSeven.setTag(2);
        filterNotRead.setTag(3);
        filterReading.setTag(4);
        filterReadOver.setTag(5);
        filterPurchased.setTag(6);
        filterNotPurchase.setTag(7);
        filterPriceCut.setTag(8);
        filterLocal.setTag(9);

        //默认全部
        selectedView = filterAll;

        tagViews.put(0, filterAll);
        tagViews.put(1, filterThree);
        tagViews.put(2, filterSeven);
        tagViews.put(3, filterNotRead);
        tagViews.put(4, filterReading);
        tagViews.put(5, filterReadOver);
        tagViews.put(6, filterPurchased);
        tagViews.put(7, filterNotPurchase);
        tagViews.put(8, filterPriceCut);
        tagViews.put(9, filterLocal);

        // The single listener instance serves all ten options and reaches selectedView and
        // listener through the enclosing panel.
        FilterClickListener filterClickListener = new FilterClickListener();
        //点击监听
        filterAll.setOnClickListener(filterClickListener);
        filterThree.setOnClickListener(filterClickListener);
        filterSeven.setOnClickListener(filterClickListener);
        filterNotRead.setOnClickListener(filterClickListener);
        filterReading.setOnClickListener(filterClickListener);
        filterReadOver.setOnClickListener(filterClickListener);
        filterPurchased.setOnClickListener(filterClickListener);
        filterNotPurchase.setOnClickListener(filterClickListener);
        filterPriceCut.setOnClickListener(filterClickListener);
        filterLocal.setOnClickListener(filterClickListener);

        return root;
    }

    /**
     * 处理夜间模式
     */
    public void applyNightMode() {
        if (upArrow == null) {
            return;
        }
        // Reads the global night flag on each call; nothing here watches for changes, so the
        // caller must call this again after the mode switches.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            upArrow.setImageDrawable(APP.getAppContext().getDrawable(R.drawable.ic_arrow_up_night));
        } else {
            upArrow.setImageDrawable(APP.getAppContext().getDrawable(R.drawable.ic_arrow_up));
        }
    }

    /**
     * 外部调用 选中某个筛选项
     *
     * @param tag 筛选项的Tag
     */
    public void selectTag(int tag) {
        //取消当前选中状态
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        // A tag with no entry, such as 10, gives null, which leaves no option selected once the
        // previous one has been cleared.
        selectedView = tagViews.get(tag);
        if (selectedView != null) {
            selectedView.setSelected(true);
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }


    public class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            // The cast relies on this listener being attached only to FilterView options, which is
            // how createView registers it.
            selectedView = (FilterView) v;
            selectedView.setSelected(true);

            // Runs after the selection is updated, so getSelectedView() inside the callback
            // returns the clicked option.
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
