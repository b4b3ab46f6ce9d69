/*
 * Binds the TTS player header row: book cover, shelf state, chapter, voice and buttons taken from
 * a TTSPlayPage.VoicePlay model. bind saves the model, fills the layout, sets this holder as click
 * listener and loads the cover through PluginRely. When the cover arrives, it is set on the views
 * and a BlurTask builds a faded, blurred background on a worker thread. That bitmap comes back on
 * the main thread to the presenter and into blurredBitmap, and recycle cancels the task and clears
 * it. Clicks lead into the TtsPlayerPresenter, which this class casts the presenter to, and into
 * the book detail and live reading pages.
 */
package player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import tracker.ActionTracker;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.HolderBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerHeaderLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import app.beldavik.TtsPlaytimeTracker;

import app.tts.playback.TtsPlayerPresenter;

import app.util.BitmapUtil;

import router.PluginRouter;

import widget.CoverImageView;

import holder.BaseHolder;

public class PlayerHeaderHolder extends BaseHolder<PlayerHeaderLayout> implements View.OnClickListener {

    /**
     * Holds the blurred background once BlurTask delivers it; a recycled or cleared value lets the
     * next cover load start a new blur.
     */
    public Bitmap blurredBitmap; //模糊的bitmap
    public TTSPlayPage.VoicePlay voicePlay;
    public BlurTask blurTask;

    /**
     * Computed once when the class loads, so PluginRely.getAppContext() must already give a usable
     * context by then. The same size is used to request the cover and passed to BlurTask.
     */
    public static final int coverWidth = PlayerHeaderHolder.dpToPx(PluginRely.getAppContext(), 136.67f);
    public static final int coverHeight = PlayerHeaderHolder.dpToPx(PluginRely.getAppContext(), 182.0f);

    public PlayerHeaderHolder(Context context, FragmentPresenter presenter) {
        super(new PlayerHeaderLayout(context), presenter);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 136.67dp gives
     * 273.34 + 0.5 = 273.84, which becomes 273.
     */
    public static int dpToPx(final Context context, final float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private void loadCover(String coverUrl) {

        ZyImageLoaderListener zyImageLoaderListener = new ZyImageLoaderListener() {

            @Override
            public void onResponse(Bitmap bitmap, String url, boolean syn) {
                // The image can arrive after the screen is gone or the view is detached, so the
                // update is dropped then.
                if (presenter == null || !presenter.isViewAttached() || null == view) {
                    return;
                }

                // The cover is only set while BitmapUtil reports the cover view's current bitmap
                // as recycled, so a cover that is already shown is not replaced by a later
                // response.
                if (bitmap != null && !bitmap.isRecycled() && BitmapUtil.isRecycled(view.bookCover.getCoverBitmap())) {
                    view.bookCover.setCoverBitmap(bitmap, true);// 设置封面
                    view.coverImage.setImageBitmap(bitmap);
                    // 尚无模糊背景时才生成
                    if (BitmapUtil.isRecycled(blurredBitmap)) {
                        // The task holds only weak references to the presenter, the holder and the
                        // view, so a long blur does not keep them alive.
                        blurTask = new BlurTask((TtsPlayerPresenter) presenter, PlayerHeaderHolder.this, coverWidth, coverHeight, view.headerCover);
                        blurTask.execute(bitmap);
                    }
                }
            }

            @Override
            public void onError(Exception e, String s, Drawable drawable) {
            }
        };

        PluginRely.loadImage(coverUrl, zyImageLoaderListener, coverWidth, coverHeight, Bitmap.Config.RGB_565);
    }

    /**
     * If the book is already on the shelf, this button opens the book detail page instead.
     * Otherwise addToShelf decides success: true sets the flag and the button state, and false
     * shows a toast. The click is tracked in both cases.
     */
    private void addToBookshelf() {
        if (presenter == null || voicePlay == null) return;
        if (voicePlay.isInBookShelf) {
            openBookDetail();
        } else {
            if (((TtsPlayerPresenter) presenter).addToShelf()) {
                voicePlay.isInBookShelf = true;
                view.updateShelfState(true);
            } else {
                PluginRely.showToast("参数错误，请返回重试");
            }
            ActionTracker.trackClick(voicePlay.bookId, "加入书架", "button");
        }
    }

    /**
     * Works only with a TtsPlayerPresenter whose view exists, because the activity for routing
     * comes from that view. The book id is passed as a string under "bookid", with request code
     * -1.
     */
    private void openBookDetail() {
        if (presenter == null || voicePlay == null) return;
        if (presenter instanceof TtsPlayerPresenter) {
            if (((TtsPlayerPresenter) presenter).getView() == null) return;
            Bundle mBundle = new Bundle();
            mBundle.putString("bookid", String.valueOf(voicePlay.bookId));
            PluginRouter.openUrl(((TtsPlayerPresenter) presenter).getView().getActivity(), "plugin://pluginwebdiff_bookdetail/BookDetailFragment", mBundle, -1, false);
            ActionTracker.trackClick(voicePlay.bookId, "书籍详情", "button");
        }
    }

    /**
     * Only a VoicePlay model configures the header; other bean types get just the base binding.
     * The listener is set again on every bind, and the cover load starts for the new URL.
     */
    @Override
    public void bind(HolderBean model, int position) {
        super.bind(model, position);

        if (model instanceof TTSPlayPage.VoicePlay) {
            voicePlay = (TTSPlayPage.VoicePlay) model;
            view.bindData((TTSPlayPage.VoicePlay) model);
            view.setClickListener(this);
            // 加载图片
            loadCover(voicePlay.bookCoverUrl);
        }
    }

    /**
     * Only payloads.get(0) is read, and each of its four keys updates one part of the layout
     * without reloading the cover. The local voicePlay hides the field, so the field keeps the
     * model from the last full bind.
     */
    @Override
    public void bindPartial(HolderBean model, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) return;
        TTSPlayPage.VoicePlay voicePlay = (TTSPlayPage.VoicePlay) model;
        if (voicePlay == null) return;
        if ("updatePlayerChapter".equals(payloads.get(0))) {
            view.setChapterName(voicePlay.chapterName);
        } else if ("updatePlayerAdd2Shelf".equals(payloads.get(0))) {
            view.updateShelfState(voicePlay.isInBookShelf);
        } else if ("updatePlayerVoice".equals(payloads.get(0))) {
            view.setVoice(voicePlay.voiceName, voicePlay.isForbidTTS);
        } else if ("updatePlayerManRead".equals(payloads.get(0))) {
            view.showManRead(voicePlay.isShowManRead);
        }
    }

    @Override
    public void recycle() {
        // cancel(true) also interrupts the background thread. Clearing blurredBitmap means the
        // next cover response for this holder will blur again.
        super.recycle();
        if (blurTask != null) blurTask.cancel(true);
        blurredBitmap = null;
    }

    @Override
    public void onClick(View v) {
        // Drops clicks while the presenter's view is detached or while Util.inQuickClick reports a
        // quick repeat.
        if (null == presenter || !presenter.isViewAttached() || Util.inQuickClick()) {
            return;
        }
        if (v == view.addShelfButton) {
            addToBookshelf();
        } else if (v == view.bookDetailView || v == view.bookDetailCover) {
            // 书籍详情
            openBookDetail();
        } else if (v == view.switchVoiceButton) {
            ((TtsPlayerPresenter) presenter).switchVoice();
        } else if (v == view.manReadButton) {
            // 真人版阅读器
            openManReadPlayer();
            // After the live reading player opens, the playtime tracker is told TTS paused.
            TtsPlaytimeTracker.Companion.onTtsPause("是", false);
        } else if (v == view.originalTextButton) {
            ((TtsPlayerPresenter) presenter).readOriginalText();
        }
    }

    /**
     * The click is tracked before any check, but the page only opens when the model has a positive
     * manReadId. Afterwards TTS playback is stopped and the presenter's view is finished, so this
     * player closes behind the new page.
     */
    public void openManReadPlayer() {
        ActionTracker.trackClick(voicePlay.bookId, "真人讲书", "button");
        if (null == presenter || !presenter.isViewAttached() || voicePlay == null || voicePlay.manReadId <= 0) {
            return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putInt("albumId", voicePlay.manReadId);
        mBundle.putInt("reqType", 26);
        mBundle.putInt("plugin_version", 0);
        mBundle.putBoolean("isPlay", true);
        PluginRouter.startPage(false, APP.getCurrActivity(), PluginRouter.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment", mBundle, -1);

        if (presenter instanceof TtsPlayerPresenter) {

            ((TtsPlayerPresenter) presenter).stopPlay();
            if (((TtsPlayerPresenter) presenter).getView() != null) {
                ((TtsPlayerPresenter) presenter).getView().finish();
            }
        }
    }

    /**
     * Shrinks, blurs and tints a cover into a background bitmap. It delivers that bitmap itself
     * through a Runnable on the main looper, since onPostExecute is not overridden.
     */
    public static class BlurTask extends AsyncTask<Bitmap, Object, Bitmap> {

        public final int width;
        public final int height;
        public final WeakReference<CoverImageView> coverViewRef;
        public final WeakReference<TtsPlayerPresenter> presenterRef;
        public final WeakReference<PlayerHeaderHolder> holderRef;
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public BlurTask(TtsPlayerPresenter presenter, PlayerHeaderHolder holder, int width, int height, CoverImageView coverView) {
            this.presenterRef = new WeakReference<>(presenter);
            this.holderRef = new WeakReference<>(holder);
            this.width = width;
            this.height = height;
            this.coverViewRef = new WeakReference<>(coverView);
        }

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            // Only params[0] is used; a recycled or missing source gives a null result and nothing
            // is posted.
            if (params == null || BitmapUtil.isRecycled(params[0])) return null;

            Bitmap bitmap = null;
            Bitmap originalBitmap = params[0];
            final int packImageSize = 16;
            final int radius = 64;
            final int packRadius = 8;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect. The bytes are encoded
            // again only so they can be decoded with a sample size.
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 16 divides each side by 16, so a 400x544 cover decodes to about 25x34
            // pixels. This keeps the blur cheap, and the result is scaled when shown.
            options.inSampleSize = packImageSize;
            byte[] fileByteGet = out.toByteArray();
            Bitmap originalImage = BitmapFactory.decodeStream(new ByteArrayInputStream(fileByteGet), null, options);
            if (originalImage == null) return null;

            Bitmap blurImage = Util.blur(originalImage, radius, packRadius, true);
            if (blurImage == null) return null;

            final int width = blurImage.getWidth();
            final int height = blurImage.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(blurImage, 0, 0, paint);

            // Two layers go over the blur: black at alpha 0x33 (51 of 255, 20%), then white at
            // alpha 0xE6 (230 of 255, about 90%). Together they give a pale wash.
            canvas.drawColor(0x33000000); // 不透明度20%
            canvas.drawColor(0xE6FFFFFF);
            // The two middle bitmaps are freed here; only the composed bitmap survives.
            originalImage.recycle();
            blurImage.recycle();

            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. The bitmap is dropped if the presenter has been
                    // collected or detached, or the bitmap was recycled. The holder gets it only
                    // after the presenter has shown it.
                    if (presenterRef != null && presenterRef.get() != null) {
                        if (!presenterRef.get().isViewAttached()) return;
                        if (!BitmapUtil.isRecycled(result)) {
                            presenterRef.get().showCover(result, true);
                            if (holderRef != null && holderRef.get() != null) {
                                holderRef.get().blurredBitmap = result;
                            }
                        }
                    }
                }
            });

            return bitmap;
        }

    }
}
