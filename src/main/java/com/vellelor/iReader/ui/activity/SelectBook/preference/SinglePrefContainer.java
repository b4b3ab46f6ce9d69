/*
 * Groups one category's icon, tick mark and expandable item panel in a FrameLayout keyed by its
 * integer tag. The caller must set the tag and then call initChildren. initChildren builds the
 * category image and tick, wraps them in a square icon layout, and adds the hidden
 * ExpandViewContainer beneath it. Most other methods dereference these children. On the first
 * layout the icon and panel are placed at per-category positions, and clicks on the icon, the tick
 * and the panel items all go to one PrefClickListener.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import selectbook.AnimationUtil;
import selectbook.LayoutConstants;
import selectbook.PrefCategory;
import selectbook.PrefClickListener;
import selectbook.PrefResources;

public class SinglePrefContainer extends FrameLayout {
    public CatgImageView catgImage;
    public ImageView iv_tick_image;
    public RelativeLayout iconLayout;
    public ExpandViewContainer expandViewContainer;
    public PrefClickListener iClickListener;
    /**
     * Set after the first real layout pass so that positions are applied only once.
     */
    public boolean laidOut;

    public SinglePrefContainer(Context context) {
        super(context);
    }

    public SinglePrefContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SinglePrefContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandViewContainer getExpandContainer() {
        return expandViewContainer;
    }

    public RelativeLayout getIconLayout() {
        return iconLayout;
    }

    public ImageView getTickImage() {
        return iv_tick_image;
    }

    /**
     * Order matters: initIconLayout adds catgImage and iv_tick_image, so both must already exist.
     */
    public void initChildren(){
        initCatgImage();
        initTickImage();
        initIconLayout();
        initExpandContainer();
    }

    /**
     * Always makes the tick visible, then picks the checked or unchecked resource for this
     * category's tag.
     */
    public void showTick(boolean checked) {
        iv_tick_image.setVisibility(VISIBLE);
        if (checked) {
            iv_tick_image.setImageResource(PrefResources.getCheckedTickRes((int)getTag()));
        }else {
            iv_tick_image.setImageResource(PrefResources.getUncheckedTickRes((int)getTag()));
        }
    }

    public void fadeTick() {
        AnimationUtil.animateScaleAlpha(iv_tick_image,0,0,1,0,1,0,1);
    }

    /**
     * Unlike setSecd, this rebinds the panel without replacing the PrefCategory kept on its tag.
     */
    public void updateSecd(PrefCategory secd) {
        expandViewContainer.setData(secd);
    }

    private void initCatgImage() {
        catgImage = new CatgImageView(getContext());
        setCatgDescription();
        catgImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iClickListener!=null) iClickListener.onCategoryClick(SinglePrefContainer.this);
            }
        });
    }

    private void initExpandContainer() {
        expandViewContainer = new ExpandViewContainer(getContext(), ((Integer) getTag()).intValue());
        expandViewContainer.setVisibility(INVISIBLE);
        // Index 0 puts the panel behind the icon layout in drawing order, and it starts out
        // invisible.
        addView(expandViewContainer, 0);
    }

    private void initIconLayout() {
        iconLayout = new RelativeLayout(getContext());
        iconLayout.setTag(false);
        iconLayout.addView(catgImage, LayoutConstants.ICON_SIZE, LayoutConstants.ICON_SIZE);
        // -2 is WRAP_CONTENT, but width and height are then overwritten with TICK_SIZE. The tick
        // sits bottom-centred over the category image because it is added after it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = LayoutConstants.TICK_BOTTOM_MARGIN;
        lp.width = lp.height = LayoutConstants.TICK_SIZE;
        iconLayout.addView(iv_tick_image,lp);
        addView(iconLayout, LayoutConstants.ICON_SIZE, LayoutConstants.ICON_SIZE);
    }

    public void setSecd(PrefCategory secd) {
        // Keeps the PrefCategory on the panel's tag before binding its items.
        expandViewContainer.setTag(secd);
        expandViewContainer.bindData(secd);
    }

    public void setCatgImage(int res) {
        catgImage.setImageResource(res);
    }

    private void initTickImage() {
        iv_tick_image = new ImageView(getContext());
        iv_tick_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iClickListener!=null) iClickListener.onTickClick(SinglePrefContainer.this, iv_tick_image);
            }
        });
    }

    public void setTickImage() {
        iv_tick_image.setImageResource(PrefResources.getCheckedTickRes((int)getTag()));
    }

    private void setCatgDescription() {
        int category = (int) getTag();
        // Only tags 1, 2, 4, 8 and 16 get a content description; any other tag leaves it unset.
        switch (category){
            case 1:
                catgImage.setContentDescription("categtory/男生");
                break;
            case 2:
                catgImage.setContentDescription("categtory/女生");
                break;
            case 4:
                catgImage.setContentDescription("categtory/出版");
                break;
            case 8:
                catgImage.setContentDescription("categtory/漫画");
                break;
            case 16:
                catgImage.setContentDescription("categtory/有声");
                break;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before initChildren nothing is placed. The first pass after it positions both children
        // and sets laidOut, and later passes leave them where they are. super.onLayout is never
        // called, so FrameLayout gravity and margins play no part.
        if (iconLayout != null && !laidOut){
            int[] iconPosition = PrefResources.getIconPosition((int) getTag());
            int iconL = iconPosition[0];
            int iconT = iconPosition[1];
            iconLayout.layout(iconL, iconT, iconL + iconLayout.getMeasuredWidth(),iconT + iconLayout.getMeasuredHeight());
            int[] rootPositions = PrefResources.getExpandPosition((int) getTag());
            int rootL = rootPositions[0];
            int rootT = rootPositions[1];
            ViewGroup expandView = expandViewContainer;
            expandView.layout(rootL, rootT,rootL+expandView.getMeasuredWidth(), rootT +expandViewContainer.getMeasuredHeight());
            laidOut = true;
        }
    }

    public void setIClickListener(PrefClickListener iClickListener) {
        this.iClickListener = iClickListener;
        // Also hands the listener to the panel so its item clicks reach the same place; calling
        // this before initChildren fails because expandViewContainer is still null.
        expandViewContainer.setIClickListener(iClickListener);
    }

    public void setCatgImageResource(int image) {
        catgImage.setImageResource(image);
    }

    public void setTickImageVisibility(int visibility) {
        iv_tick_image.setVisibility(visibility);
    }
}
