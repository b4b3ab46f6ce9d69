/*
 * Custom RelativeLayout that forms the bookshelf's top tool bar: weekly read time, a filter label,
 * an edit button and a sign-in tip. The constructor inflates the layout and caches its children,
 * and every other method relies on those fields. Callers push state in through setSignBean and
 * setReadTime, and they switch the filter and edit controls between dimmed, highlighted,
 * bold-labelled and disabled looks. setOnClickListener hands one listener to all four controls.
 */
package ui.bookshelf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.LOG;

import app.bookshelf.BookshelfTracker;

import app.bookshelf.tool.ReadTimeListener;

import app.util.NetworkState;

import app.bookshelf.sign.ShelfSignController;

import config.ConfigCenter;

public class BookshelfToolView extends RelativeLayout implements OnThemeChangedListener, ReadTimeListener {

    public TextView tv_read_time_by_week;
    public TextView tv_bookshelf_filter;
    public TextView tv_bookshelf_edit;

    public LinearLayout ll_sign_tip;
    public TextView tv_sign_tip;
    public ImageView iv_sign_tip;

    /**
     * Label last shown by setSignBean. It stays null until a non-null bean arrives outside
     * teenager mode, and while it is null the click report falls back to the tip's current text.
     */
    public String signLabel;
    public int readSeconds;
    public int listenSeconds;

    public OnClickListener clickListener;

    public int signStatus;
    public int signVersion;

    public BookshelfToolView(Context context) {
        super(context);
        signLabel = null;
        initViews(context);
    }

    private void initViews(Context context){

        // Inflating with this as root attaches the layout's children to this view, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.book_shelf_tool_layout,this);
        tv_read_time_by_week = (TextView) findViewById(R.id.tv_read_time_by_week);
        tv_bookshelf_filter = (TextView) findViewById(R.id.tv_bookshelf_filter);
        tv_bookshelf_edit = (TextView) findViewById(R.id.tv_bookshelf_edit);

        ll_sign_tip = (LinearLayout) findViewById(R.id.ll_sign_tip);
        tv_sign_tip = (TextView) findViewById(R.id.tv_sign_tip);
        iv_sign_tip = (ImageView) findViewById(R.id.iv_sign_tip);
    }

    @Override
    public void setSignBean(ShelfSignController.SignBean signStatus) {
        // A null bean, or teenager mode below, hides the tip and returns early, so signLabel and
        // the top-content report are left untouched.
        if(signStatus ==null){
            ll_sign_tip.setVisibility(View.GONE);
            return;
        }

        if(ConfigCenter.getInstance().isTeenagersMode()){
            LOG.D("sign_debug","青少年模式，不展示");
            ll_sign_tip.setVisibility(View.GONE);
            return;
        }
        LOG.D("sign_debug","setSignBean -> "+signStatus.toString());
        ll_sign_tip.setVisibility(View.VISIBLE);
        // status true shows 福利 with the gift icon and false shows 签到 with the sign icon; the
        // chosen label is then reported once per call.
        if(signStatus.status){
            signLabel = "福利";
            tv_sign_tip.setText("福利");
            iv_sign_tip.setImageResource(R.drawable.icon_gift2);
        }else{
            signLabel = "签到";
            tv_sign_tip.setText("签到");
            iv_sign_tip.setImageResource(R.drawable.icon_sign2);
        }
        BookshelfTracker.reportGetTopContent(signLabel);
    }

    @Override
    public void onThemeChanged(boolean b) {

    }

    @Override
    public void setReadTime(int readSeconds, int listenSeconds) {
        this.readSeconds = readSeconds;
        this.listenSeconds = listenSeconds;
        // Read and listen time are summed: 3000 + 900 = 3900 seconds gives hour 1 and minute 5,
        // shown as 1小时5分钟. Exactly 3600 shows only 1小时, and 59 seconds shows 0分钟.
        int totalSeconds = readSeconds + listenSeconds;
        int hour = totalSeconds/3600;
        int minute = (totalSeconds - hour * 3600)/60;
        StringBuilder showTime = new StringBuilder();
        //一小时以上只显示小时和分钟
        if(hour >0){
            showTime.append(hour+"小时");
            if(minute >0)
                showTime.append(minute+"分钟");
        }else{
            //一小时以下只显示分钟
            showTime.append(minute+"分钟");
        }
        tv_read_time_by_week.setText(APP.getString(R.string.shelf_digest_readtime_week) + showTime.toString());
    }

    @Override
    public void setOnClickListener(final OnClickListener listener){
        tv_read_time_by_week.setOnClickListener(listener);
        tv_bookshelf_filter.setOnClickListener(listener);
        tv_bookshelf_edit.setOnClickListener(listener);

        // The sign tip gets a wrapper so the click is reported even when listener is null; any
        // exception from the report is logged and swallowed.
        ll_sign_tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener !=null){
                    listener.onClick(v);
                }

                //埋点
                try {
                    BookshelfTracker.reportClickTopContent(signLabel != null?signLabel:(String)tv_sign_tip.getText());
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
    }

    @Override
    public void showReadTimeError() {
        // With no network, the previous read-time text is left as it was.
        if (NetworkState.isNetworkAvailable())
            tv_read_time_by_week.setText(APP.getString(R.string.shelf_digest_readtime_error));
    }

    /**
     * 筛选、编辑置灰显示
     */
    public void dimControls(){
        // Dim and highlight reset the filter text but not its typeface, so a bold label from
        // setFilterLabel stays bold.
        tv_bookshelf_filter.setText("筛选");
        tv_bookshelf_filter.setTextColor(getResources().getColor(R.color.color_4D171F2B));
        tv_bookshelf_edit.setTextColor(getResources().getColor(R.color.color_4D171F2B));
    }

    /**
     * 筛选、编辑高亮显示
     */
    public void highlightControls(){
        tv_bookshelf_filter.setText("筛选");
        tv_bookshelf_filter.setTextColor(getResources().getColor(R.color.color_99171F2B));
        tv_bookshelf_edit.setTextColor(getResources().getColor(R.color.color_99171F2B));
    }

    /**
     * 筛选恢复为默认文案和样式
     */
    public void resetFilter() {
        // Unlike dimControls and highlightControls, this also restores the normal typeface.
        tv_bookshelf_filter.setText("筛选");
        tv_bookshelf_filter.setTypeface(null, Typeface.NORMAL);
        tv_bookshelf_filter.setTextColor(getResources().getColor(R.color.color_99171F2B));
    }

    /**
     * 加粗显示选中的筛选项
     */
    public void setFilterLabel(String label) {
        tv_bookshelf_filter.setTypeface(null, Typeface.BOLD);
        tv_bookshelf_filter.setTextColor(getResources().getColor(R.color.color_99171F2B));
        tv_bookshelf_filter.setText(label);
    }

    /**
     * 控制编辑的点击状态
     */
    public void setEditEnabled(boolean enabled) {
        // Disabling also fades the view to 30% alpha; postInvalidate then requests a redraw.
        tv_bookshelf_edit.setEnabled(enabled);
        tv_bookshelf_edit.setAlpha(enabled?1f:0.3f);
        tv_bookshelf_edit.postInvalidate();
    }

    public void setFilterEnabled(boolean enabled) {
        tv_bookshelf_filter.setEnabled(enabled);
        tv_bookshelf_filter.setAlpha(enabled?1f:0.3f);
        tv_bookshelf_filter.postInvalidate();
    }

}
