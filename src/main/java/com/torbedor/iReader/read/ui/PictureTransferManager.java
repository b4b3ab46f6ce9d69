/*
 * Shows a book's images in a full-screen ViewPager gallery opened over the reader, and keeps that
 * gallery filled as the user pages through it. show() inflates the pager and starts with the
 * current catalog's images, taken from catalogImageCache or read by a background
 * CatalogImageLoader. prefetchCatalogs() then walks neighbouring catalogs on a background task,
 * gathers their images into pending lists and pushes them to the UI thread in batches through
 * appendImages(). The shared images list backs the adapter, and release() clears that state and
 * detaches the view when a picture is dismissed.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.util.BitmapUtil;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

import imagecache.ImageCacheUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.beldavik.EventTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import book.Book;

import task.TaskRunner;

public class PictureTransferManager
{
    public final Activity_BookBrowser_TXT activity;
    public final Book pageController;
    public final LayoutCore layoutCore;
    public FrameLayout container;
    public ViewPager     viewPager;
    public GalleryPagerAdaper   adapter;
    public boolean showing;
    public String       currentImagePath;
    /**
     * Pager position of the shown image; it is recomputed from currentImagePath whenever images
     * are inserted, so the same picture stays on screen.
     */
    public int                  currentIndex = 0;
    /**
     * Backs the adapter, so its positions are the pager's pages; batches from the catalog walks
     * are inserted here on the UI thread.
     */
    public final ArrayList<JNIImageInfo> images     = new ArrayList<JNIImageInfo>();

    /**
     * Minimum number of gathered images before a walk flushes its pending list to the pager;
     * catalogs holding 8 and 15 images give 23, which is at least 20, so both go in one batch.
     */
    public final static int BATCH_SIZE = 20;
    /**
     * Maps a catalog index to its image list and is written from both the UI thread and background
     * walks, hence the synchronized wrapper; an empty list records a catalog known to have no
     * images.
     */
    public final Map<Integer, ArrayList<JNIImageInfo>> catalogImageCache = Collections.synchronizedMap(new HashMap<Integer, ArrayList<JNIImageInfo>>());
    public boolean needAnimationOnShow = true;
    /**
     * True until the first page is instantiated, and set true again by release(); that first page
     * is the one that gets the open animation.
     */
    public boolean hasOpenAnim = true;
    /**
     * On-screen bounds of the image the gallery was opened from; the page showing currentImagePath
     * starts its animation from here.
     */
    public Rect startingRect;

    /**
     * Set while a walk in that direction runs; prefetchCatalogs returns without walking if either
     * is still set.
     */
    public boolean loadingPrev = false;
    public boolean loadingNext = false;
    /**
     * Catalogs whose images are already in images or in a pending list; a walk stops when it
     * reaches one, so no catalog is queued twice.
     */
    public Set<Integer> loadedCatalogs = Collections.synchronizedSet(new LinkedHashSet<Integer>());
    /**
     * Images gathered by the current forward (next) or backward (prev) walk and not yet handed to
     * appendImages.
     */
    public ArrayList<JNIImageInfo> pendingNextImages   = new ArrayList<JNIImageInfo>();
    public ArrayList<JNIImageInfo> pendingPrevImages   = new ArrayList<JNIImageInfo>();


    public PictureTransferManager(Activity_BookBrowser_TXT activity, LayoutCore core, Book pageController)
    {
        this.activity = activity;
        this.layoutCore = core;
        this.pageController = pageController;
    }
    /**
     * Moves the reader through the presenter; setupPager passes the catalog index plus one.
     */
    private void scrollReaderTo(int itemId) {
        if (activity != null && activity.getReadPresenter() != null) {
            activity.getReadPresenter().setCurrentChapter(itemId);
        }
    }
    /**
     * Returns the largest subsampling step to try, given the screen size. It starts from the ratio
     * of the shorter side to the matching required side, then raises the step until the decoded
     * pixel count fits under reqWidth*reqHeight. For a 4000x3000 image and 1080x1920,
     * round(3000/1920)=2; 12,000,000/4=3,000,000 exceeds 2,073,600, so the step becomes 3, and
     * 12,000,000/9≈1,333,333 fits. An image already within bounds, or a zero required size, gives
     * 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqHeight != 0 && reqWidth != 0) {
            if (height > reqHeight || width > reqWidth) {

                if (width > height) {
                    inSampleSize = Math.round((float) height
                            / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width
                            / (float) reqWidth);
                }

                final float totalPixels = width * height;
                final float totalReqPixelsCap = reqWidth * reqHeight;

                while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                    inSampleSize++;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Maps a chapter index to its catalog index through the native layer, falling back to 0 when
     * there is no LayoutCore.
     */
    private int getCatalogIndexByChapter(int chapterIndex) {
         return layoutCore != null ? layoutCore.getCatalogIndexByChapterIndexThreadSafety(chapterIndex) : 0;
    }
    /**
     * Position of the first image with this path; an empty path or no match gives 0, so the pager
     * falls back to the first page.
     */
    private int findImageIndex(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return 0;
        for (JNIImageInfo info : images) {
            if (info.imagePath.equals(imagePath)) {
                return images.indexOf(info);
            }
        }
        return 0;
    }
    /**
     * Decodes an image resource for display, preferring the shared Volley cache. A bounds-only
     * pass reads the dimensions, then the stream is decoded at sample sizes 1, 2, ... up to the
     * bound from calculateInSampleSize, stopping at the first valid bitmap; an OutOfMemoryError at
     * one size falls through to the next. The result is cached and returned, or null if every try
     * failed.
     */
    private Bitmap loadBitmap(String imagePath) {
        int inSampleSize = 1;
        Bitmap bitmap = null;
        String key = buildCacheKey(imagePath, inSampleSize);
        // The lookup key is the path plus sample size 1.
        bitmap = VolleyLoader.getInstance().get(key, 0, 0);
        if (!BitmapUtil.isInvalid(bitmap)) return bitmap;
        InputStream is = null;
        try {
            is = layoutCore.createResStream(imagePath);
        } catch (IOException e) {
            LOG.e(e);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        // A stream that yields no dimensions cannot be decoded, so the method gives up before the
        // decode loop.
        if (options.outWidth < 1|| options.outHeight < 1) {
            FILE.close(is);
            return null;
        }
        DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
        int maxSampleSize = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
        // inJustDecodeBounds must be cleared, or decodeStream would keep returning only dimensions
        // and no pixels.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // Retry with growing sample sizes until a usable bitmap is decoded
        while (BitmapUtil.isInvalid(bitmap) && inSampleSize <= maxSampleSize) {
            // Post-increment: the first pass decodes at 1, then 2, 3 and so on, so a maxSampleSize
            // of 3 allows at most three decodes.
            options.inSampleSize = inSampleSize++;
            try {
                // The bounds pass consumed the stream, so it is rewound before each decode.
                is.reset();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        FILE.close(is);
        if (!BitmapUtil.isInvalid(bitmap)) {
            // Stored under the key ImageCacheUtil derives from key with a 0x0 size.
            VolleyLoader.getInstance().addCache(ImageCacheUtil.getCacheKey(key, 0,0), bitmap);
        }
        return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
    }
    /**
     * The key is the path, an underscore and the sample size; an empty path gives an empty key.
     */
    private String buildCacheKey (String path, int sampleSize) {
        return !TextUtils.isEmpty(path) ? path + "_" + sampleSize : "";
    }

    /**
     * Binds a new adapter to the shared images list, so later changes to that list appear after
     * notifyDataSetChanged, and hooks page changes.
     */
    private void setupPager() {
        adapter = new GalleryPagerAdaper(images);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only the index is tracked here; loading and reader sync wait until the scroll
                // settles.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                switch (state)
                {
                    // When paging stops, prefetch around the catalog of the shown image, move the
                    // reader to that catalog (index plus one), and log a flip event carrying the
                    // same value.
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (layoutCore != null && currentIndex < images.size() && images.get(currentIndex) != null) {
                            prefetchCatalogs(getCatalogIndexByChapter(images.get(currentIndex).chapterIndex));
                            scrollReaderTo(getCatalogIndexByChapter(images.get(currentIndex).chapterIndex) + 1);
                            if (activity.getReadPresenter() != null) {
                                sendPictureStat("1068", activity.getReadPresenter().getPageKey(), "click_flip_reading_pic_content",
                                        String.valueOf(getCatalogIndexByChapter(images.get(currentIndex).chapterIndex) + 1));
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * Starts the dismiss of the visible page, which through the page listener ends in release();
     * nothing happens if the view is absent or not shown.
     */
    private void dismissCurrentView ()
    {
        PinchImageView imgView = getCurrentView();
        if (imgView != null && imgView.isShown())
        {
            imgView.dismiss();
        }
    }
    /**
     * Fills the gallery with the reader's current catalog. A cached non-empty list is applied at
     * once; otherwise a CatalogImageLoader reads it in the background and its applier does the
     * same steps on the UI thread. The local currentIndex is a catalog index, unrelated to the
     * field of the same name.
     */
    private void loadCatalogImages () {
        if (layoutCore == null || pageController == null) return;
        int currentIndex = layoutCore.getCatalogIndexCur();
        if (catalogImageCache.get(currentIndex) != null && catalogImageCache.get(currentIndex).size() > 0) {
            images.clear();
            images.addAll(Objects.requireNonNull(catalogImageCache.get(Integer.valueOf(currentIndex))));
            loadedCatalogs.add(currentIndex);
            refreshPager();
            prefetchCatalogs(currentIndex);
        } else {
            TaskRunner.execute(new CatalogImageLoader(this, currentIndex));
        }
    }
    /**
     * Walks forward from baseCatalogIndex, one catalog per recursive call, adding each catalog's
     * images to pendingNextImages and skipping catalogs with none. The pending list is flushed
     * through appendImages once it holds BATCH_SIZE or more, or when the walk passes the last
     * catalog or a native read fails. Reaching a catalog in loadedCatalogs ends the walk without a
     * flush. Next catalogs holding 8, 0 and 15 images give 8 (recurse), a skip, then 23 and one
     * append.
     */
    private void loadNextCatalogs(int baseCatalogIndex) {
        loadingNext = true;

        int nextCatalog = baseCatalogIndex + 1;
        // Past the last catalog: hand over whatever was gathered.
        if (nextCatalog > layoutCore.getCatalogCount() - 1) {
            if (pendingNextImages.size() > 0) appendImages(pendingNextImages, false);
            loadingNext = false;
            return;
        }
        if (loadedCatalogs.contains(nextCatalog)) {
            loadingNext = false;
            return;
        }
        if (catalogImageCache.get(nextCatalog) != null ) {
            if (catalogImageCache.get(Integer.valueOf(nextCatalog)).size() == 0) {
                // 请求缓存中 这一章节数据为0条 （无图章节） 那么找下一个
                loadNextCatalogs(nextCatalog);
            } else  {
                // The catalog is marked loaded before queuing so a later walk does not add it
                // again.
                loadedCatalogs.add(nextCatalog);
                pendingNextImages.addAll(catalogImageCache.get(Integer.valueOf(nextCatalog)));
                if (pendingNextImages.size() >= BATCH_SIZE) {
                    appendImages(pendingNextImages, false);
                    loadingNext = false;
                } else {
                    loadNextCatalogs(nextCatalog);
                }
            }
            return;
        }
        ArrayList<JNIImageInfo> list = new ArrayList<JNIImageInfo>();

        // Not cached: read the list through the native layer and cache the result, even when
        // empty, so later walks skip the call.
        if (layoutCore.getCatalogImageInfoList(nextCatalog, list)) {
            catalogImageCache.put(nextCatalog, list);
            if (list.size() > 0) {
                loadedCatalogs.add(nextCatalog);
                pendingNextImages.addAll(list);
                if (pendingNextImages.size() >= BATCH_SIZE) {
                    appendImages(pendingNextImages, false);
                    loadingNext = false;
                } else {
                    loadNextCatalogs(nextCatalog);
                }
            } else {
                loadNextCatalogs(nextCatalog);
            }
        } else {
            // The native read failed: flush what was gathered and stop.
            if (pendingNextImages.size() > 0) appendImages(pendingNextImages, false);
            loadingNext = false;
        }
    }
    /**
     * Mirror of loadNextCatalogs, walking backward towards catalog 0. Images are inserted at the
     * front of pendingPrevImages so catalogs stay in book order: when the walk reaches catalog 4
     * and then 3, catalog 3's images end up ahead of catalog 4's.
     */
    private void loadPrevCatalogs(int baseCatalogIndex) {
        loadingPrev = true;
        int prevCatalog = baseCatalogIndex - 1;
        // Before the first catalog: flush what was gathered.
        if (prevCatalog < 0) {
            if (pendingPrevImages.size() > 0) appendImages(pendingPrevImages, true);
            loadingPrev = false;
            return;
        }
        if (loadedCatalogs.contains(prevCatalog)) {
            loadingPrev = false;
            return;
        }
        if (catalogImageCache.get(prevCatalog) != null) {
            if (catalogImageCache.get(Integer.valueOf(prevCatalog)).size() == 0) {
                loadPrevCatalogs(prevCatalog);
            } else {
                loadedCatalogs.add(prevCatalog);
                pendingPrevImages.addAll(0, catalogImageCache.get(Integer.valueOf(prevCatalog)));
                if (pendingPrevImages.size() >= BATCH_SIZE) {
                    appendImages(pendingPrevImages, true);
                    loadingPrev = false;
                } else {
                    loadPrevCatalogs(prevCatalog);
                }
            }
            return;
        }
        ArrayList<JNIImageInfo> list = new ArrayList<JNIImageInfo>();
        if (layoutCore.getCatalogImageInfoList(prevCatalog, list)) {
            catalogImageCache.put(prevCatalog, list);
            if (list.size() > 0) {
                loadedCatalogs.add(prevCatalog);
                pendingPrevImages.addAll(0, list);
                if (pendingPrevImages.size() >= BATCH_SIZE) {
                    appendImages(pendingPrevImages, true);
                    loadingPrev = false;
                } else {
                    loadPrevCatalogs(prevCatalog);
                }
            } else {
                loadPrevCatalogs(prevCatalog);
            }
        } else {
            if (pendingPrevImages.size() > 0) appendImages(pendingPrevImages, true);
            loadingPrev = false;
        }
    }
    /**
     * Copies the pending list, since the next walk clears it, and inserts the copy into images on
     * the UI thread, at the front for previous catalogs. The path of the page on screen is read
     * before the insert and its new position is looked up after, so the same picture stays shown:
     * at position 3, prepending 20 images moves it to 23. Nothing happens if the viewer was closed
     * or emptied in between.
     */
    private void appendImages(ArrayList<JNIImageInfo> pending, boolean isPrevious) {
        if (adapter == null) return;
        final ArrayList<JNIImageInfo> batch = new ArrayList<JNIImageInfo>(pending);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!showing || viewPager == null || images.isEmpty()) return;
                String currentImagePath = images.get(viewPager.getCurrentItem()).imagePath;
                if (isPrevious) {
                    images.addAll(0, batch);
                } else {
                    images.addAll(batch);
                }
                // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so no
                // stale view is kept at a shifted position.
                adapter.notifyDataSetChanged();
                currentIndex = findImageIndex(currentImagePath);
                viewPager.setCurrentItem(currentIndex, false);
            }
        });
    }
    /**
     * Re-reads the adapter and jumps to the page of currentImagePath (page 0 if it is not found),
     * then logs a view event with the reader's chapter id.
     */
    void refreshPager () {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (viewPager == null) return;
        currentIndex = findImageIndex(currentImagePath);
        viewPager.setCurrentItem(currentIndex, false);
        if (activity.getReadPresenter() != null) {
            sendPictureStat("1067", activity.getReadPresenter().getPageKey(), "click_reading_pic_content", String.valueOf(activity.getReadPresenter().getChapterId()));
        }
    }
    /**
     * Builds the event payload; the contents entry is a JSON array serialised to a string. Any
     * failure is logged and the event is dropped.
     */
    private void sendPictureStat(String pointId, int page_key, String event_name, String cid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("pointId", pointId);
            obj.put("page", "阅读器");
            obj.put("position", "none");
            obj.put("block", "none");
            obj.put("page_type", "reading");
            obj.put("page_key", page_key);
            obj.put("cid", cid);

            JSONObject contentObj = new JSONObject();
            contentObj.put("content_type", "picture");
            JSONArray contentsArr = new JSONArray();
            contentsArr.put(contentObj);
            obj.put("contents", contentsArr.toString());
            EventTracker.track(event_name, obj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    /**
     * Runs both walks around base on a background task. The lock on this manager is shared with
     * release(), so release() cannot reset the pending lists and flags in the middle of a walk.
     * Each pending list is cleared before its walk so that only this run's images are flushed.
     */
    void prefetchCatalogs(int base) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PictureTransferManager.this) {
                    if (loadingNext || loadingPrev) return;
                    pendingNextImages.clear();
                    loadNextCatalogs(base);
                    pendingPrevImages.clear();
                    loadPrevCatalogs(base);
                }
            }
        });
    }
    /**
     * Before dismissal, re-aims the current page's closing animation at where its image is now
     * rendered in the reader. It centres on that rect and scales by the rect width over the bitmap
     * width: a 540-pixel rect over a 1080-pixel bitmap gives 0.5. It returns early for an
     * out-of-range index and does nothing if the render rect or the view is missing.
     */
    private void applyStartingPosition() {
        if (layoutCore == null
                || currentIndex >= images.size()
                || images.get(currentIndex) == null) {
            return;
        }
        RectF imageRenderRect = layoutCore.getImageRenderRect(images.get(currentIndex).imagePath);
        Rect rect = null;
        PinchImageView imgView = getViewAt(currentIndex);
        if (imageRenderRect != null) {
            rect = new Rect((int) imageRenderRect.left, (int) imageRenderRect.top, (int) imageRenderRect.right,
                    (int) imageRenderRect.bottom);

        }
        if (rect != null && imgView != null) {
            imgView.setStartingPosition(rect.centerX(), rect.centerY());
            if (imgView.getDrawable() instanceof BitmapDrawable) {
                imgView.setInitalScale((float) rect.width() / (((BitmapDrawable) imgView.getDrawable()).getBitmap().getWidth()));
            }
        }
    }
    /**
     * Resets the gallery: the walk state is cleared under the same lock as prefetchCatalogs,
     * hasOpenAnim is re-armed for the next show(), and the container is removed from its parent.
     * container and viewPager are nulled only if the container was attached.
     */
    public void release()
    {
        images.clear();
        synchronized (this) {
            pendingNextImages.clear();
            loadedCatalogs.clear();
            pendingPrevImages.clear();
            loadingPrev = false;
            loadingNext = false;
        }
        hasOpenAnim = true;
        showing = false;
        if (container != null)
        {
            ViewParent parent = container.getParent();
            if (parent != null)
            {
                ((ViewGroup) parent).removeView(container);
                container = null;
                viewPager = null;
            }
        }
    }

    /**
     * Pages over the manager's images list; each page is a PinchImageView whose id is its
     * position, which getViewAt relies on.
     */
    public class GalleryPagerAdaper extends PagerAdapter
    {
        public ArrayList<JNIImageInfo> images;

        public GalleryPagerAdaper(ArrayList<JNIImageInfo> images)
        {
            this.images = images;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View)object;
            view.clearAnimation();
            container.removeView(view);
        }

        @Override
        public int getCount()
        {
            return images == null ? 0 : images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // The bitmap is decoded synchronously here, from the Volley cache when it holds one.
            Bitmap bmp = loadBitmap(images.get(position).imagePath);
            final PinchImageView imgView = new PinchImageView(activity);
            imgView.setisHasOpenAnim(hasOpenAnim);
            // Only the first page built after construction or release() gets the open animation,
            // because the flag is cleared here.
            if (hasOpenAnim)
            {
                hasOpenAnim = false;
                // 有开启动画才适用
                imgView.setisNeedAnimationOnShow(needAnimationOnShow);
            }
            // The page for the tapped image starts from startingRect, scaled from the rect width
            // to the bitmap width.
            if (currentImagePath.equals(images.get(position).imagePath))
            {
                imgView.setImageViewRect(startingRect);
                imgView.setStartingPosition(startingRect.centerX(), startingRect.centerY());
                // 设置启动时的位置，才有这个动画效果
                if (bmp != null)
                {
                    imgView.setInitalScale((float) startingRect.width() / (float) (bmp.getWidth()));
                }
            }
            imgView.setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener()
            {
                @Override
                public void onImageViewShow()
                {
                }

                @Override
                public boolean onImageViewDismissBeforeAnimation()
                {
                    // Before the closing animation, move the reader to the image's position so
                    // applyStartingPosition reads a current render rect.
                    if (layoutCore != null && currentIndex < images.size()) {
                        layoutCore.onGotoPosition(images.get(currentIndex).imagePos);
                    }
                    applyStartingPosition();
                    return true;
                }

                @Override
                public void onImageViewDismiss()
                {
                    // Closing any page tears down the whole gallery.
                    release();
                }

                @Override
                public void onShareShow()
                {
                }

                @Override
                public void onShareHide()
                {
                }
            });
            // Using the position as id lets getViewAt find this page.
            imgView.setId(position);
            imgView.setImageBitmap(bmp);
            container.addView(imgView);
            return imgView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // Forces every page to be re-created on notifyDataSetChanged, which prepending batches
            // needs because it shifts positions.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public PinchImageView getCurrentView()
    {
        return getViewAt(currentIndex);
    }

    /**
     * Looks up a page by its position-based id; returns null if the pager is gone, the page is not
     * instantiated, or the view has another type.
     */
    public PinchImageView getViewAt(int index)
    {

        if (viewPager != null && viewPager.findViewById(index) != null)
        {
            if (viewPager.findViewById(index) instanceof PinchImageView)
            {
                return (PinchImageView) viewPager.findViewById(index);
            }
        }
        return null;
    }
    public boolean isShowing()
    {
        return showing;
    }

    /**
     * Back and menu dismiss the open gallery and are consumed; search and volume keys are
     * swallowed while showing so they do not reach the reader. Any other key, or any key while
     * hidden, returns false.
     */
    public boolean onKeyDown(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (showing)
            {
                if (viewPager != null)
                {
                    dismissCurrentView();
                    return true;
                }
            }

        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if (showing)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards touches to the pager while it exists.
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (viewPager != null)
        {
            return viewPager.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Opens the gallery; a call while it is showing is ignored. The fields the adapter reads
     * (startingRect, currentImagePath, needAnimationOnShow) are set before setupPager, and the
     * pager is attached before loadCatalogImages fills it, because refreshPager needs both the
     * adapter and the view.
     */
    public void show(Rect startingRect, boolean needAnimationOnShow, String currentImagePath)
    {
        if (showing) return;
        currentIndex = 0;
        this.needAnimationOnShow = needAnimationOnShow;
        this.startingRect = startingRect;
        showing = true;
        this.currentImagePath = currentImagePath;
        container = (FrameLayout) View.inflate(activity, R.layout.picture_transfer_viewpager, null);
        viewPager = (ViewPager) container.findViewById(R.id.gallery_viewpager);
        setupPager();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(container, params);
        loadCatalogImages();
    }
}
