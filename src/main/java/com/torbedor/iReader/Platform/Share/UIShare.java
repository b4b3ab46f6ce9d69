/*
 * Builds and shows a bottom-anchored share dialog: a horizontal row of share targets, an optional
 * preview view above it in a vertical scroll area, and a cancel button. Callers attach a request
 * and an optional preview with setShareData (and setShareImage) before calling show. Dialog.show
 * runs onCreate the first time, which filters the targets from Share.getInstance() by request type
 * and the shareImage flag. Tapping a target calls mListener and then uiListener, whose handler may
 * render the preview to a PNG before passing the request to Share.onShare. Opening the dialog,
 * changing the tip and tapping a target are each reported through ReadingTracker.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ReboundScrollViewHorizontal;

import kotlin.Unit;

import share.ShareBase;
import share.ShareType;
import share.ShareAdapter2;
import share.ShareCallback;

import app.beldavik.Contents;
import app.beldavik.ReadingTracker;

import app.util.BitmapUtil;
import util.StringUtil;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UIShare extends Dialog {
    public Activity activity;
    public LinearLayout bottomLayout;
    /**
     * Window gravity applied in show; the constructor sets it to BOTTOM and init can change it.
     */
    public int gravity;
    public boolean shareImage = false;
    /**
     * Window size in pixels for show; 0 means use the default (wrap or match parent).
     */
    public int width, height;
    /**
     * Window animation applied in show; 0 skips setting any animation.
     */
    public int animStyle = com.vellelor.iReaderFree.R.style.Animation_menuAnim;
    public BaseAdapter adapter;
    public ShareListener mListener;
    public ShareCallback uiListener;
    public AdapterLinearLayout adapterLayout;
    public MessageReq messageReq;
    public ShareBookImageView bookImageView;
    public ShareRecommendView recommendView;
    /**
     * Counter into shareTips, used modulo the array length; it starts at 0 and only the tip-change
     * button increments it.
     */
    public int clickCount;
    public int bookId;
    public String topicId;
    /**
     * Top margin above a book image card, also added to the card's height when show works out how
     * far to scroll.
     */
    public final int topMargin = Util.dipToPixel2(36);
    /**
     * The preview view currently held in contentLayout; the next setShareData with a different
     * view removes it.
     */
    public View attachedView;
    public ShareView shareView;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public final String[] shareTips = new String[]{"发现一本好书", "最是书香能致远，腹有诗书气自华", "今天正是读书天，这本好书才发现"};
    public OnShareSuccessListener shareSuccessListener;

    /**
     * Builds the view tree at once, so contentLayout, recommendView and adapterLayout exist before
     * setShareData uses them.
     */
    public UIShare(Activity context) {
        super(context, com.vellelor.iReaderFree.R.style.DialogYesDimEnabled);
        activity = context;
        this.gravity = Gravity.BOTTOM;
        create();
    }

    /**
     * Overrides Dialog.create without calling super, so it only builds the views; Dialog still
     * calls onCreate on the first show.
     */
    @Override
    public void create() {
        RelativeLayout rootLayout = new NightShadowRelativeLayout(activity);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        // A touch reaching the backdrop dismisses the dialog only when no book image card is
        // attached; returning false leaves the event unconsumed by this listener.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bookImageView == null) {
                    dismiss();
                }
                return false;
            }
        });
        setContentView(rootLayout);

        // Vertical scroller for the preview; it stays GONE until setShareData attaches a view, and
        // show later sets its height.
        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(contentLayout, contentLayoutParams);
        rootLayout.addView(scrollView, scrollLayoutParams);
        scrollView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        // Share panel pinned to the bottom of the root; the id set on the next line lets the slide
        // bar be placed above it.
        bottomLayout = new LinearLayout(activity);
        bottomLayout.setId(com.vellelor.iReaderFree.R.id.id_layout_share);
        bottomLayout.setBackgroundResource(com.vellelor.iReaderFree.R.drawable.bg_shape_top_left_right_white);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setClipToPadding(false);
        bottomLayout.setClipChildren(false);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.addView(bottomLayout, bottomLayoutParams);


        // Recommendation tip row; it stays hidden until a ShareBookImageView is attached.
        recommendView = new ShareRecommendView(activity);
        recommendView.setOnChangeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch to the next recommendation text
                int nextIndex = ++clickCount % shareTips.length;
                String tip = shareTips[nextIndex];
                recommendView.setRecommendText(tip);
                // Copies the tip onto the image card too, so the rendered picture matches the text
                // shown in the panel.
                if (bookImageView != null) {
                    bookImageView.setRecommendText(tip);
                }
                ArrayList<Contents> moduleList = new ArrayList<Contents>();
                moduleList.add(new Contents("换一句", "", "", "button"));
                // Reports a single button module; the callback adds fields to the payload JSON,
                // and any exception from put is printed and ignored.
                ReadingTracker.Companion.reportPopWindowClick("推荐语", bookId, moduleList, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject P) {
                        try {
                            P.put("window_name", "分享弹窗");
                            P.put("biz_recommend", tip);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        });
        recommendView.setVisibility(View.GONE);
        bottomLayout.addView(recommendView);

        // This local shadows the field; the scrollView field still refers to the vertical preview
        // scroller used in show.
        HorizontalScrollView scrollView = new ReboundScrollViewHorizontal(activity);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        int padding = Util.dipToPixel2(activity, 20);
        int vPadding = Util.dipToPixel2(activity, 24);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);

        adapterLayout = new AdapterLinearLayout(activity);
        // The right padding is 15dp less than the left, so with 20dp on the left only 5dp is left
        // on the right.
        adapterLayout.setPadding(padding, vPadding, padding - Util.dipToPixel2(activity, 15), vPadding);
        adapterLayout.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        adapterLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams rParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(adapterLayout, rParams);
        bottomLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // One-pixel divider between the target row and the cancel button.
        View view = new View(activity);
        view.setBackgroundColor(activity.getResources().getColor(com.vellelor.iReaderFree.R.color.item_h4_text_color));
        bottomLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Dims the cancel text to half alpha while pressed as touch feedback.
        AppCompatTextView cancelTv = new AppCompatTextView(activity) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                if (pressed) {
                    setAlpha(0.5f);
                } else {
                    setAlpha(1f);
                }
            }
        };
        cancelTv.setTextColor(activity.getResources().getColor(com.vellelor.iReaderFree.R.color.item_h1_text_color));
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelTv.setGravity(Gravity.CENTER);
        int vPadding1 = Util.dipToPixel(activity, 18.0f);
        cancelTv.setPadding(0, vPadding1, 0, vPadding1);
        cancelTv.setText(activity.getString(com.vellelor.iReaderFree.R.string.cancel));
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Notifies the listener before dismissing; the isShowing check avoids dismissing a
                // dialog that is not shown.
                if (mListener != null) {
                    mListener.onCancel();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        bottomLayout.addView(cancelTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View bottomSlideBar = new View(activity);

        bottomSlideBar.setBackgroundDrawable(activity.getResources().getDrawable(com.vellelor.iReaderFree.R.drawable.bottom_slide_bar));
        // 6dp bar placed directly above the panel by the ABOVE rule, which depends on the id given
        // to bottomLayout.
        rootLayout.addView(bottomSlideBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(activity, 6)));
        ((RelativeLayout.LayoutParams) bottomSlideBar.getLayoutParams()).addRule(RelativeLayout.ABOVE, bottomLayout.getId());


        setCanceledOnTouchOutside(true);
        // On each show, reports which page is visible: with shareImage and a visible tip row it is
        // the tip page, with shareImage alone the image page, otherwise the plain popup; every
        // target name in the adapter is listed as a button.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ArrayList<Contents> moduleList = new ArrayList<Contents>();
                String pageName;
                if (shareImage) {
                    if (Util.isViewVisible(recommendView)) {
                        pageName = "推荐语";
                    } else {
                        pageName = "图片分享";
                    }
                } else {
                    pageName = "弹窗";
                }
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ShareType item = (ShareType) adapter.getItem(i);
                        moduleList.add(new Contents(item.name, "", "", "button"));
                    }
                }
                ReadingTracker.Companion.reportPopWindowInfo(pageName, bookId, moduleList, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject P) {
                        try {
                            P.put("window_name", "分享弹窗");
                            if (StringUtil.isNotEmpty(topicId)) {
                                P.put("post_id", topicId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Forwards the event to activity.onUserInteraction, because the dialog has its own window and
     * the host activity would not otherwise see the interaction.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Stores the size and gravity that the next show applies to the window; pass 0 for width or
     * height to keep the defaults.
     */
    public void init(int gravity, int width, int height) {
        this.gravity = gravity;
        this.width = width;
        this.height = height;
    }

    /**
     * Runs on first show, so messageReq and shareImage must be set before that; the targets are
     * copied into a new list, so removing keys here leaves Share's own list untouched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ShareType> shareTypes = new ArrayList<ShareType>();
        shareTypes.addAll(Share.getInstance().getShareTypes());

        // Filtering rules: "save" survives only for book or note requests while shareImage is set;
        // "image" is removed when shareImage is set, when there is no book id, or for any other
        // request type.
        if (messageReq instanceof MessageReqBook) {
            if (shareImage) {
                ShareUtil.removeKey(shareTypes, "image");
            } else {
                if (((MessageReqBook) messageReq).mBookId == 0) {
                    ShareUtil.removeKey(shareTypes, "image");
                }
                ShareUtil.removeKey(shareTypes, "save");
            }
        } else if (messageReq instanceof MessageReqNote) {
            if (shareImage) {
                ShareUtil.removeKey(shareTypes, "image");
            } else {
                if (StringUtil.isEmpty(((MessageReqNote) messageReq).mBookId)) {
                    ShareUtil.removeKey(shareTypes, "image");
                }
                ShareUtil.removeKey(shareTypes, "save");
            }
        } else {
            ShareUtil.removeKey(shareTypes, "image");
            ShareUtil.removeKey(shareTypes, "save");
        }
        adapter = new ShareAdapter2(shareTypes,
                activity.getApplicationContext());

        adapterLayout.setAdapter(adapter);
        // A tap calls mListener.onShare with the adapter position, then uiListener, then reports
        // the click, and finally dismisses the dialog.
        adapterLayout.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mListener != null) {
                    mListener.onShare(position);
                }
                ShareType item = (ShareType) adapter.getItem(position);
                if (uiListener != null) {
                    uiListener.onShareTypeSelected(item.getShareEnum());
                }
                ArrayList<Contents> moduleList = new ArrayList<Contents>();
                moduleList.add(new Contents(item.name, "", "", "button"));
                String pageName;
                if (shareImage) {
                    if (Util.isViewVisible(recommendView)) {
                        pageName = "推荐语";
                    } else {
                        pageName = "图片分享";
                    }
                } else {
                    pageName = "弹窗";
                }
                ReadingTracker.Companion.reportPopWindowClick(pageName, bookId, moduleList, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject P) {
                        try {
                            P.put("window_name", "分享弹窗");
                            if (StringUtil.isNotEmpty(topicId)) {
                                P.put("post_id", topicId);
                            }
                            if (Util.isViewVisible(recommendView)) {
                                P.put("biz_recommend", recommendView.getRecommendText());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                dismiss();
            }
        });
    }

    /**
     * Window attributes are set only if the dialog is not already showing; the cancel and dismiss
     * listeners are replaced on every call.
     */
    @Override
    public void show() {
        if (!this.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (this.width != 0) {
                lp.width = this.width;
            } else {
                // With no width given, a centred dialog wraps its content and any other gravity
                // spans the full width.
                lp.width = this.gravity == Gravity.CENTER ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (this.height != 0) {
                lp.height = this.height;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.gravity = this.gravity;
            if (bookImageView != null) {
                // A book image card gets a heavier 0.7 dim behind the dialog.
                lp.dimAmount = 0.7f;
            }
            getWindow().setAttributes(lp);
            if (this.animStyle != 0)
                getWindow().setWindowAnimations(this.animStyle);
        }
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        // super.show is skipped while the activity is finishing, but the delayed runnable is still
        // posted; its visibility checks decide whether it does anything.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // shrink the preview area above the share panel and scroll the image into view
                if (isViewShown(scrollView) && isViewShown(bottomLayout) && shareImage) {
                    // Subtracting the panel height from the root's height leaves only the space
                    // above the panel.
                    int layoutHeight = ((View) scrollView.getParent()).getHeight() - bottomLayout.getHeight();
                    // Worked example: a 1800px root with a 600px panel gives the preview 1200px; a
                    // 1300px card with a 108px top margin measures 1408px, so the view scrolls by
                    // 208px.
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    params.height = layoutHeight;
                    scrollView.setLayoutParams(params);
                    if (isViewShown(bookImageView)) {
                        int measuredHeight = bookImageView.getContentHeight() + topMargin;
                        if (measuredHeight > layoutHeight) {
                            int scrollHeight = measuredHeight - layoutHeight;
                            // The scroll is posted a further 50ms so it runs after the new height
                            // has had a chance to be laid out.
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollBy(0, scrollHeight);
                                }
                            }, 50);
                        }
                    }
                }
            }
        }, 50);
    }

    /**
     * Checks only the view's own visibility flag, not its ancestors'; a null view counts as not
     * shown.
     */
    private boolean isViewShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void setOnShareListener(ShareListener listener) {
        this.mListener = listener;
    }

    public void setOnShareSuccessListener(OnShareSuccessListener listener) {
        this.shareSuccessListener = listener;
    }

    /**
     * onShare receives the adapter position of the tapped target, and onCancel is called only from
     * the cancel button.
     */
    public static interface ShareListener {
        void onCancel();

        void onShare(int index);
    }

    public void setMessageReq(MessageReq messageReq) {
        this.messageReq = messageReq;
    }

    /**
     * Shares without a preview view, which hides the preview area.
     */
    public void setShareData(MessageReq req) {
        setShareData(null, req, null);
    }

    public void setShareData(View view, MessageReq req) {
        setShareData(view, req, null);
    }

    /**
     * The shareSuccessListener argument is handed only to an ActivityBase host; the forwarding
     * installed below reads the field set by setOnShareSuccessListener.
     */
    public void setShareData(View view, MessageReq req, OnShareSuccessListener shareSuccessListener) {
        messageReq = req;
        if (req instanceof MessageReqBook) {
            // The book id is taken from the request only while bookId is still 0, so an id set
            // earlier with setmBookId wins.
            if (bookId == 0) {
                bookId = ((MessageReqBook) req).mBookId;
            }
            topicId = ((MessageReqBook) req).topicId;
        } else if (req instanceof MessageReqNote) {
            if (bookId == 0) {
                try {
                    // A note's id is a string; a non-numeric value prints the exception and leaves
                    // bookId at 0.
                    bookId = Integer.parseInt(((MessageReqNote) req).mBookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            topicId = ((MessageReqNote) req).topicId;
        }
        if (view != null) {
            // Detaches the view from any earlier parent, since a view can have only one parent and
            // addView would throw otherwise.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Replaces an earlier preview; if the same view is passed again, the removal above has
            // already taken it out of contentLayout before it is added back.
            if (attachedView != null && attachedView != view) {
                contentLayout.removeView(attachedView);
            }
            attachedView = view;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            // A ShareView spans the full width, while other previews get 20dp side margins.
            if (!(view instanceof ShareView)) {
                layoutParams.leftMargin = Util.dipToPixel2(20);
                layoutParams.rightMargin = Util.dipToPixel2(20);
            }
            if (view instanceof ShareBookImageView) {
                bookImageView = (ShareBookImageView) view;
                recommendView.setVisibility(View.VISIBLE);
                layoutParams.topMargin = topMargin;
                // Uses the current clickCount without incrementing it, so reopening the dialog
                // shows the tip last chosen.
                String tip = shareTips[clickCount % shareTips.length];
                recommendView.setRecommendText(tip);
                bookImageView.setRecommendText(tip);
            }
            contentLayout.addView(view, layoutParams);
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
        // Replaces any uiListener set earlier; the handler captures this call's view and request.
        setUIListenerShare(new ShareCallback() {
            @Override
            public void onShareTypeSelected(ShareEnum shareType) {
                // render the attached view to an image file when the request has no image yet
                if (view != null && req instanceof MessageReqImage && (TextUtils.isEmpty(((MessageReqImage) req).mImageURL) || shareImage)) {
                    // The file name comes from the request's hash code, so the same request object
                    // always writes the same path.
                    final String imagePath = PATH.getCacheDir() + "screen_" + req.hashCode() + ".png";
                    Bitmap bitmap;
                    // For a ShareView, only its content view is captured, not the whole wrapper.
                    if (view instanceof ShareView) {
                        bitmap = BitmapUtil.captureView(((ShareView) view).getContentView());
                    } else {
                        bitmap = BitmapUtil.captureView(view);
                    }
                    BitmapUtil.saveBitmap(bitmap, imagePath);
                    ((MessageReqImage) req).mImageURL = imagePath;
                    // SAVE stores the bitmap in the album and returns without calling
                    // Share.onShare.
                    if (shareType == ShareEnum.SAVE) {
                        ShareUtil.saveBitmapToAlbum(bitmap);
                        return;
                    }
                }
                Share instance = Share.getInstance();
                if (shareImage) {
                    // Marks the request as an image share before it is handed to Share; the flag
                    // is set only to true here, never cleared.
                    req.isShareImage = true;
                }
                ShareStatus shareStatus = new ShareStatus();
                shareStatus.setmBookId(bookId);
                // The share status carries bookId; getmBase is read only after onShare, so it
                // returns whatever base that call left in place.
                instance.onShare(activity, shareType, req, shareStatus, false);
                ShareBase base = instance.getmBase();
                if (base != null) {
                    base.bookId = bookId;
                    base.setOnShareSuccessListener(new OnShareSuccessListener() {
                        @Override
                        public void onShareSuccesss() {
                            // Reads the field when the share succeeds, so a listener set after
                            // setShareData still receives the callback.
                            if (UIShare.this.shareSuccessListener != null) {
                                UIShare.this.shareSuccessListener.onShareSuccesss();
                            }
                        }
                    });
                }
            }
        });
        if (activity instanceof ActivityBase && shareSuccessListener != null) {
            ((ActivityBase) activity).setOnShareListener(shareSuccessListener);
        }
    }

    /**
     * Callback that adapterLayout uses to report a tapped target together with its position.
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    public void setUIListenerShare(ShareCallback listener) {
        this.uiListener = listener;
    }

    /**
     * Must be set before the first show, because onCreate filters targets on it; it also selects
     * the tracking page name and forces the preview to be re-rendered.
     */
    public void setShareImage(boolean shareImage) {
        this.shareImage = shareImage;
    }

    public int getmBookId() {
        return bookId;
    }

    /**
     * Setting this before setShareData keeps the request's own book id from overriding it.
     */
    public void setmBookId(int mBookId) {
        this.bookId = mBookId;
    }

    /**
     * Relies on activity being non-null, which the constructor guarantees.
     */
    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }
}
