/*
 * Shows one storage card, with an icon title, a subtitle and a formatted size, for local or cloud
 * storage. The type chosen at construction picks the icon in initView. bindData later fills the
 * texts and, for an empty cloud space, colors part of the size text. Only the (Context, int)
 * constructor sets type, so the others render with the local icon.
 */
package com.torbedor.iReader.setting.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import cloudsync.BookshelfCloudSync;

/**
 * 存储空间
 */
public class CloudVolumeView extends LinearLayout {
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_CLOUD = 2;
    public TextView titleView, subtitleView, valueView;
    public int type;

    public CloudVolumeView(Context context, int type) {
        super(context);
        this.type = type;
        initView(context);
    }

    public CloudVolumeView(Context context) {
        super(context);
        initView(context);
    }

    public CloudVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets equal cards split the parent row's space when the parent is a
        // LinearLayout.
        params.weight = 1.0f;
        setLayoutParams(params);

        int dipToPixel2 = Util.dipToPixel2(context, 12);
        setPadding(dipToPixel2, Util.dipToPixel2(context, 16), dipToPixel2, Util.dipToPixel2(context, 20));

        // Inflated without a parent and then added explicitly with MATCH_PARENT in both
        // directions.
        View view = View.inflate(context, R.layout.cloud_volume_view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = (TextView) view.findViewById(R.id.cloud_volume_title);
        titleView.getPaint().setFakeBoldText(true);
        subtitleView = (TextView) view.findViewById(R.id.cloud_volume_sub_title);
        valueView = (TextView) view.findViewById(R.id.cloud_volume_value);

        // Drawable 设置的时候，注意左上角坐标的问题
        Drawable drawable = context.getDrawable(R.drawable.icon_local_space);
        // type must already be set here, which is why the (Context, int) constructor assigns it
        // before calling initView.
        if (type == TYPE_CLOUD) {
            drawable = context.getDrawable(R.drawable.icon_cloud_space);
        }
        // The minimum width is used for both sides, giving a square icon; setCompoundDrawables
        // needs explicit bounds to draw the drawable.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        titleView.setCompoundDrawablePadding(Util.dipToPixel2(2));
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    public void bindData(String title, String subtitle, float value) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
        if (valueView != null) {
            String valueStr = BookshelfCloudSync.formatFileSize(value, true);
            SpannableString span = new SpannableString(valueStr);
            // Only a cloud card with zero size gets the span: the string except its last two
            // characters takes the color_FFE8554D color, while the tail keeps color_A5222222.
            if (type == TYPE_CLOUD && value == 0) {
                valueView.setTextColor(getResources().getColor(R.color.color_A5222222));
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFE8554D)), 0, valueStr.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // Same base color as the zero-cloud branch; the only difference is the missing
                // span.
                valueView.setTextColor(getResources().getColor(R.color.color_A5222222));
            }
            valueView.setText(span);
        }
    }
}
