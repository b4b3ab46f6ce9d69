/*
 * Shows an image and a title in a themed relative layout: each constructor inflates a fixed layout
 * into this view and keeps its image and title children, which the setters update.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

public class GroupImageRelativeLayout extends ThemeRelativeLayout
{
    private ImageView imageView;
    private TextView titleView;

    public GroupImageRelativeLayout(Context context)
    {
        super(context);
        initView(context);
    }

    public GroupImageRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public GroupImageRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views become children of this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.default_group_image, this, true);
        // Full width, height fitted to content, centred vertically inside a RelativeLayout parent.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);

        // Every setter below uses these fields, so both ids must exist in the inflated layout.
        imageView = (ImageView) findViewById(R.id.group_image);
        titleView = (TextView) findViewById(R.id.group_image_title);
    }

    public void setImageDrawable(Drawable drawable)
    {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Only the image gets the listener, so taps on the title do not reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        imageView.setOnClickListener(listener);
    }

    public void setTextSize(float textSize)
    {
        titleView.setTextSize(textSize);
    }

    public void setTitleColor(int color)
    {
        titleView.setTextColor(color);
    }

    public void setTitleText(String text)
    {
        titleView.setText(text);
    }

}
