/*
 * Builds one recommendation card for the bookshelf's stacked cards. createView inflates the layout
 * and wires a tap that opens the recommended book. It then posts a pass that sizes the card, loads
 * the cover over the network, wires the close button and sets close and shader visibility. Opening
 * is blocked while adapter.recommendLoaded is true. Dismissing through the close menu turns
 * recommendations off in RecommendPrefs, triggers a shelf reload and refreshes the adapter.
 * resetLayout and setCloseVisible change views already bound by createView and skip any that are
 * still null.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.StackCardsView;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import app.bookshelf.sync.BookshelfSyncManager;
import app.bookshelf.sync.RecommendPrefs;
import app.bookshelf.sync.ShelfRecommend;
import app.bookshelf.sync.ShelfSchemeHandler;
import app.crash.SentryReporter;
import app.util.NetworkTypeUtil;

public class ShelfRecommendItem extends BookItemViewFactory {
    public static final String TAG = "ImageCardItem";
    public BookshelfAdapter adapter;
    public ShelfRecommend.RecommendBook recommendBean;
    public ImageView coverImage;
    public ImageView closeButton, borderImage, shaderImage;
    public int position = 0;
    public RelativeLayout baseLayout;
    public int itemWidth;
    public int itemHeight;
    /**
     * true shows the close button and hides the shader; false does the reverse.
     */
    public boolean closeVisible;

    public GuideUI guideUi = new GuideUI();
    /**
     * Starts true; only resetLayout clears it.
     */
    public boolean needLayout = true;
    public StackCardsView shelfCards;

    public ShelfRecommendItem(Context context, ShelfRecommend.RecommendBook shelfRecommendBean, StackCardsView shelfCards, BookshelfAdapter adapter, int position,
        int width, int height, boolean closeVisible) {
        super(context);
        this.recommendBean = shelfRecommendBean;
        this.shelfCards = shelfCards;
        this.adapter = adapter;
        this.position = position;
        this.itemWidth = width;
        this.itemHeight = height;
        this.closeVisible = closeVisible;
    }

    @Override
    public View createView(View bookView, ViewGroup parent) {
        // A new view is inflated on every call; the bookView and parent arguments are not used.
        View convertView = View.inflate(context, R.layout.shelf_recommend_item, null);
        LOG.D("ShelfRecommendCall", "getView" + convertView + " shelfRecommendBean:" + recommendBean.toString());
        coverImage = convertView.findViewById(R.id.img_shelf_book_cover);
        borderImage = convertView.findViewById(R.id.img_border);
        closeButton = (ImageView) convertView.findViewById(R.id.img_close);
        shaderImage = convertView.findViewById(R.id.img_shader);
        // The cover view carries its bean as a tag, so code holding the view can get the bean
        // back.
        coverImage.setTag(recommendBean);
        baseLayout = (RelativeLayout) convertView.findViewById(R.id.rel_base_recommend);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adapter.recommendLoaded) {
                    try {
                        // Taps that PluginRely.inQuickClick(500L) rejects do nothing.
                        if (!PluginRely.inQuickClick(500L)) {
                            // A book id that is not numeric makes parseInt throw. The catch only
                            // logs the message, so nothing opens and no click is reported.
                            int bookId = Integer.parseInt(recommendBean.getBookId());
                            String enc = recommendBean.getEncStr();
                            ShelfSchemeHandler.runRecommendCommand(bookId, enc, false);
                            BookshelfTracker.reportRecommendBookClick(recommendBean);
                            LOG.D("ShelfRecommend", "进入阅读器事件" + recommendBean.toString());
                        }
                    } catch (Exception e) {
                        LOG.D("onlineReadParseEnc", e.getMessage());
                    }
                }
            }
        });
        // post defers the work until after createView has returned the view. The cast requires
        // that baseLayout's layout params are FrameLayout params.
        baseLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                baseLayout.setLayoutParams(layoutParams);
                baseLayout.requestLayout();

                // The cover and border are inset by 6dp in width and 8dp in height, but only when
                // the card adapter holds more than one item; a single card keeps the layout file's
                // sizes.
                int width = itemWidth - Util.dipToPixel2(6);
                int height = itemHeight - Util.dipToPixel2(8);
                if (adapter.cardAdapter.getItems().size() > 1) {
                    if (coverImage != null) {
                        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        coverImage.requestLayout();
                        baseLayout.requestLayout();
                    }
                    if (borderImage != null) {
                        borderImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        borderImage.requestLayout();
                    }
                }

                // Without any network connection no load is attempted. The cover gets the same
                // light grey background used for a failed load, and a message is reported.
                if (NetworkTypeUtil.isAnyNetworkConnected()) {
                    PluginRely.loadImage(recommendBean.getPicUrl(), new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap bitmap, String url, boolean isCache) {
                            // A loaded bitmap is shown with 2dp rounded corners.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(coverImage.getResources(), bitmap);
                            drawable.setCornerRadius(Util.dipToPixel2(2));
                            coverImage.setImageDrawable(drawable);
                        }

                        @Override
                        public void onError(Exception e, String url, Drawable defaultDrawable) {
                            coverImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            SentryReporter.captureMessage("shelfRecommend load url" + e.getMessage());
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888);
                } else {
                    coverImage.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    SentryReporter.captureMessage("shelfRecommend load url Network is not Available");
                }
                // 关闭推荐按钮
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close tap is reported every time, even when recommendLoaded blocks
                        // the menu.
                        BookshelfTracker.reportCloseRecommendBar("关闭书架推书");
                        if (!adapter.recommendLoaded) {
                            // Acts only while adapter.recommendLoaded is false. The first two menu choices
                            // both disable recommendations; the third does nothing.
                            guideUi.showCloseShelfRecommend(PluginRely.getCurrActivity(), closeButton, view -> {
                                // 推书7天内在书架卡片消失
                                hideRecommend(ShelfRecommendItem.this);
                                BookshelfTracker.reportCloseRecommendBar("7日内关闭推荐位");
                                LOG.D("ShelfRecommend", "7日内关闭推荐位 ");
                            }, view -> {
                                hideRecommend(ShelfRecommendItem.this);
                                BookshelfTracker.reportCloseRecommendBar("此类书籍不感兴趣");
                                LOG.D("ShelfRecommend", "此类书籍不感兴趣 ");
                            }, view -> {
                            });
                        }
                    }
                });
                // The close button and the shader are always in opposite visibility states.
                if (closeVisible) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
                if (!closeVisible) {
                    shaderImage.setVisibility(View.VISIBLE);
                } else {
                    shaderImage.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }

    /**
     * Static entry point that the close-menu lambdas call to dismiss this item.
     */
    public static void hideRecommend(ShelfRecommendItem item) {
        item.dislikeRecommend();
    }

    /**
     * The preference is turned off before the reload is requested, then the adapter is refreshed
     * and a thank-you toast shown.
     */
    private void dislikeRecommend() {
        RecommendPrefs.Companion.turnOffForToday();
        BookshelfSyncManager.getInstance().markNeedReload();
        BookshelfSyncManager.getInstance().reloadIfNeeded();
        adapter.notifyDataSetChanged();
        PluginRely.showToast("感谢反馈，7日内将不再推荐");
    }

    /**
     * Unlike the posted pass, this uses the full item size with no inset and sets the close
     * button's right margin to zero.
     */
    public void resetLayout() {
        int width = itemWidth;
        int height = itemHeight;

        if (coverImage != null) {
            coverImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            coverImage.requestLayout();
        }
        if (borderImage != null) {
            borderImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            borderImage.requestLayout();
        }
        if (closeButton != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            layoutParams.rightMargin = 0;
            closeButton.setLayoutParams(layoutParams);
        }
        needLayout = false;
    }

    public ShelfRecommend.RecommendBook getRecommendBean() {
        return recommendBean;
    }

    /**
     * Stores the flag and applies it at once. It uses the same close/shader rule as the posted
     * pass, which reads the stored flag if it has not run yet.
     */
    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
        if (closeButton != null) {
            if (visible) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        if (shaderImage != null) {
            if (!visible) {
                shaderImage.setVisibility(View.VISIBLE);
            } else {
                shaderImage.setVisibility(View.GONE);
            }
        }
    }
}
