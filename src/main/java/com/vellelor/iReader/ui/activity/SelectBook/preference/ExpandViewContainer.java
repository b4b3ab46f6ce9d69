/*
 * Lays out one category's preference labels over a dashed CirqueView and binds PrefCategory items
 * to them. The first bindData call builds the child views once. A category with at most eight
 * items gets eight TextViews, filled all at once. A longer one gets seven TextViews plus a "more"
 * image slot at index 1, filled a page at a time using the offset stored on the PrefCategory. Taps
 * on any child go to the shared PrefClickListener along with the tapped view.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import selectbook.LayoutConstants;
import selectbook.PrefCategory;
import selectbook.PrefClickListener;
import selectbook.PrefResources;

public class ExpandViewContainer extends ViewGroup {
    /**
     * Text slots per page in paged mode: the eight children minus the image slot.
     */
    public static final int mMaxVisible = 7;
    public static final int mImageIndex = 1;
    public static final int mChildCount = 8;
    public int category;
    public CirqueView cirqueView;
    /**
     * Item views in creation order, not including cirqueView. Bind, measure and layout all walk
     * this list, and once it is non-empty the views are not built again.
     */
    public ArrayList<View> childViews = new ArrayList<View>();
    public PrefClickListener iClickListener;

    public ExpandViewContainer(Context context, int category) {
        super(context);
        this.category = category;
        initViews();
    }

    public ExpandViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExpandViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ArrayList<View> getChildViews() {
        return childViews;
    }

    public CirqueView getCirqueView() {
        return cirqueView;
    }

    public void initViews(){
        addCirqueView();
    }

    private void fillDefaultViews() {
        if(childViews.size() == 0) {
            for (int i = 0; i < mChildCount; i++) {
                addTextItem();
            }
        }
    }

    private void addCirqueView() {
        cirqueView = new CirqueView(getContext(), category);
        addView(cirqueView);
    }

    /**
     * The choice of builder only takes effect on the first call, because both builders skip when
     * childViews is already filled; later calls just rebind the existing views. endPos is the
     * index of the last item.
     */
    public void bindData(final PrefCategory prefCategory){
        List<PrefCategory.PrefItem> items = prefCategory.getItems();
        int count = items.size();
        if (count <= mChildCount){
            fillDefaultViews();
        }else {
            addImageItems();
        }
        final int endPos = count - 1;
        if (count <= mChildCount){
            bindAllItems(prefCategory, items);
        }else {
            bindPagedItems(prefCategory, items, endPos);
        }
    }

    private void bindAllItems(final PrefCategory prefCategory, List<PrefCategory.PrefItem> items) {
        int i = 0;
        // Binds up to the smaller of the slot count and the item count; with fewer items than
        // slots, the extra TextViews keep whatever text they had before.
        for (; i < childViews.size() && i < items.size(); i++) {
            View view = childViews.get(i);
            bindTextItem(prefCategory, (TextView) view, items.get(i));
        }
    }

    // Shows the next page of items starting after the stored offset, wrapping to the list start when the end is reached.
    private void bindPagedItems(final PrefCategory prefCategory, List<PrefCategory.PrefItem> items, int endPos) {
        // Example with 20 items, so endPos is 19. Offset 0 gives end 20, the seven text slots show
        // items 0 to 6, and the offset becomes 6. Offset 6 gives end 13, the slots show 7 to 13,
        // and the offset becomes 13. Offset 13 gives end 6, which is below mMaxVisible, so the
        // slots show 14 to 19, the last slot wraps to item 0 through currentStep, and the offset
        // is stored as 0.
        int start = prefCategory.getOffset();
        int end = endPos - start;
        if (start == 0){
            end+=1;
        }
        // When the previous page ended exactly on the last item, paging restarts from the
        // beginning; for example, 14 items with offset 13 give end 13 and start 0, showing items 0
        // to 6 and storing 6.
        if (start == endPos){
            end = 0 + endPos;
            start = 0;
        }
        int currentStep = 0;
        int currentIndex = 0;
        for (int i = 0; i < childViews.size(); i++) {
            // The image slot takes no item and only gets the category background and the "more"
            // icon, so each page spreads across the seven text slots.
            if (i == mImageIndex) {
                FrameLayout layout = (FrameLayout) childViews.get(i);
                layout.setBackgroundResource(PrefResources.getItemBackground(prefCategory.getType()));
                ImageView view = (ImageView) layout.getChildAt(0);
                view.setScaleType(ImageView.ScaleType.CENTER);
                Drawable drawable = getResources().getDrawable(PrefResources.getMoreIcon(prefCategory.getType()));
                drawable.setBounds(0,0,Util.dipToPixel2(28),Util.dipToPixel2(28));
                view.setImageDrawable(drawable);
            }else {
                View view = childViews.get(i);
                PrefCategory.PrefItem item;
                // A start of 0 means paging begins at item 0, so the index is post-incremented
                // from 0; otherwise the offset is the last index shown, and pre-incrementing moves
                // past it.
                if (end >= mMaxVisible){
                    item = items.get(start==0? currentIndex++ +start: start +(currentIndex+=1));
                }else if (currentIndex < end){
                    item = items.get(start==0 ? currentIndex++ +start: start +(currentIndex+=1));
                }else {
                    item = items.get(currentStep);
                    currentStep++;
                }
                bindTextItem(prefCategory, (TextView) view, item);
            }
        }
        // The stored offset is the index of the last item shown, or, after a wrap, the number of
        // wrapped items minus one.
        if (end >= mMaxVisible){
            prefCategory.setOffset(start==0? start + currentIndex -1: start + currentIndex);
        }else {
            prefCategory.setOffset(currentStep - 1);
        }
    }

    private void addImageItems(){
        if(childViews.size() == 0) {
            for (int i = 0; i < mChildCount; i++) {
                if (i == mImageIndex){
                    final FrameLayout frame = new FrameLayout(getContext());
                    ImageView imageView = new ImageView(getContext());
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iClickListener != null)
                                iClickListener.onItemClick(ExpandViewContainer.this, frame);
                        }
                    });
                    frame.addView(imageView);
                    addView(frame);
                    childViews.add(frame);
                }else {
                    addTextItem();
                }
            }
        }
    }

    private void addTextItem(){
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // The listener field is read at tap time, so a listener set after the views were built
        // still receives clicks.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iClickListener != null)
                    iClickListener.onItemClick(ExpandViewContainer.this, textView);
            }
        });
        addView(textView);
        childViews.add(textView);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed first, then the circle view, which fills the whole container;
        // cirqueView was added before any item, so it is drawn beneath them.
        layoutChildren();
        layoutCirque();
    }

    private void layoutCirque() {
        cirqueView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private void layoutChildren() {
        for (int i = 0; i < childViews.size(); i++) {
            View view = childViews.get(i);
            // Each item is centred in the container, so all of them are placed stacked on the same
            // spot.
            int l =getMeasuredWidth() / 2 - view.getMeasuredWidth() / 2;
            int t = getMeasuredHeight() / 2 - view.getMeasuredHeight() / 2;
            view.layout(l, t, l + view.getMeasuredWidth(),  t + view.getMeasuredHeight());
        }
    }

    private void bindTextItem(PrefCategory prefCategory, TextView textView, PrefCategory.PrefItem prefItem) {
        String text = prefItem.getName();
        // For type 2, one particular label is shown without its slash.
        if (prefCategory.getType() == 2 && "惊悚/恐怖".equals(text))
            text = "惊悚恐怖";
        textView.setText(formatLabel(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        // The tag carries the PrefItem, so whoever handles the click can find the item behind a
        // tapped label.
        textView.setTag(prefItem);
        // Selected items get white text on the category's selected background; unselected ones get
        // the category's text colour and normal background.
        if (!prefItem.isSelected()){
            textView.setTextColor(getResources().getColor(PrefResources.getItemTextColor(prefCategory.getType())));
            textView.setBackgroundResource(PrefResources.getItemBackground(prefCategory.getType()));
        }else {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(PrefResources.getSelectedItemBackground(prefCategory.getType()));
        }
    }

    // Cuts labels to five characters and breaks longer ones after the second character.
    private String formatLabel(String text) {
        // Example: a seven-character label is cut to five characters and becomes two characters, a
        // line break, then three. A four-character label becomes two plus two. Labels of three or
        // fewer characters stay as they are, and null or empty gives an empty string.
        if (!TextUtils.isEmpty(text)){
            if (text.length() > 3){
                if (text.length() > 5){
                    text = text.substring(0,5);
                }
                text = text.substring(0, 2)+"\n"+text.substring(2,text.length());
            }
        }else {
            text = "";
        }
        return text;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < childViews.size(); i++) {
            View child = childViews.get(i);
            // OR-ing EXACTLY with a size builds an exact spec while the size fits in the spec's
            // size bits. Each item is forced to an ITEM_SIZE square and the circle to EXPAND_SIZE,
            // whatever the parent asks for.
            child.measure(MeasureSpec.EXACTLY | LayoutConstants.ITEM_SIZE, MeasureSpec.EXACTLY | LayoutConstants.ITEM_SIZE);
        }
        cirqueView.measure(MeasureSpec.EXACTLY | LayoutConstants.EXPAND_SIZE, MeasureSpec.EXACTLY | LayoutConstants.EXPAND_SIZE);
        setMeasuredDimension(LayoutConstants.EXPAND_SIZE, LayoutConstants.EXPAND_SIZE);
    }

    public void setData(PrefCategory category){
        bindData(category);
    }

    public void setIClickListener(PrefClickListener IClickListener) {
        this.iClickListener = IClickListener;
    }
}
