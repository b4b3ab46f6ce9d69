/*
 * Card for a recommended streamer entry from DigestData's mBookShelfRecStreamer: avatar, name,
 * description and a live-status player. The data type decides two things: type 6 gets border type
 * 2 and a visible player, while any other type gets border type 1 and a hidden, stopped player.
 * For type 6 the player runs only when liveStatus is "living"; otherwise it stays visible but
 * stopped with the ended label. bindData ends by reporting the display with the config's track
 * fields through ActionTracker.
 */
package com.torbedor.iReader.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.ui.view.widget.LivingStreamerView;

import util.StringUtil;

import app.bookshelf.sign.PopupConfig;

public class ShelfRecStreamerView extends FrameLayout {
    public AvatarWithBorderView avatarView;
    public TextView nameView;
    public TextView descView;
    public LivingStreamerView livingView;

    /**
     * Set only when the inflating context is an Activity; otherwise it stays null.
     */
    public Activity activity;

    public ShelfRecStreamerView(@NonNull Context context) {
        this(context, null);
    }

    public ShelfRecStreamerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfRecStreamerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.shelf_digest_rec_streamer, this);
        avatarView = findViewById(R.id.id_shelf_rec_streamer_avatar);
        nameView = findViewById(R.id.id_shelf_rec_streamer_name);
        descView = findViewById(R.id.id_shelf_rec_streamer_desc);
        livingView = findViewById(R.id.living_view);
        final Context ctx = getContext();
        if (ctx instanceof  Activity) {
            activity = (Activity) ctx;
        }
    }

    // data type 6 marks a live streamer entry
    private boolean isLiveType(int dataType) {
        return dataType == 6;
    }

    /**
     * Each of the three player helpers sets visibility and starts or stops playback together, so
     * the last one called decides the player's state.
     */
    private void showLiveEnded() {
        livingView.setVisibility(VISIBLE);
        livingView.stopPlay();
        livingView.setLivingStr("直播结束");
    }

    private void hidePlayer(){
        // INVISIBLE keeps the player's space in the layout, so the card keeps the same size for
        // live and non-live items.
        livingView.setVisibility(INVISIBLE);
        livingView.stopPlay();
    }

    private void showLiving() {
        livingView.setVisibility(VISIBLE);
        livingView.startPlay();
        livingView.setLivingStr("直播中");
    }

    public void bindData(DigestData data) {
        if (data == null) {
            return;
        }

        int mDataType = data.mDataType;
        avatarView.setBorderType(isLiveType(mDataType) ? 2 : 1);

        final PopupConfig config = data.mBookShelfRecStreamer;
        // The default avatar is shown first and again on load error; a null or recycled bitmap is
        // ignored, and only an image not served from cache is passed with the second argument
        // true.
        avatarView.setAvatarBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.subscribe_photo_cover), false);
        if (!StringUtil.isEmpty(config.imageUrl)) {
            ZyImageLoader.getInstance().get(config.imageUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String imgUrl, Drawable errDrawable) {
                    avatarView.setAvatarBitmap(VolleyLoader.getInstance().get(getContext(), R.drawable.subscribe_photo_cover), false);
                }

                @Override
                public void onResponse(Bitmap response, String imgUrl, boolean isCacheImage) {
                    if (response != null && !response.isRecycled()) {
                        avatarView.setAvatarBitmap(response, !isCacheImage);
                    }
                }
            }, 0,0, Bitmap.Config.ARGB_8888);
        }
        nameView.setText(config.name);
        descView.setText(config.desc);

        if (isLiveType(mDataType)) {
            // Example: type 6 with liveStatus "living" starts playback; type 6 with any other
            // status, null included, shows the ended state; type 3 hides the player.
            if ("living".equals(config.liveStatus)) {
                showLiving();
            } else {
                showLiveEnded();
            }
        } else {
            hidePlayer();
        }

        ActionTracker.trackRecStreamerShow(config.trackType, config.trackId, config.trackExt);
    }
}
