/*
 * Declares the ad side of the reader view: it exposes the audio layout and page ad view, shows,
 * hides and clears ads, follows theme changes, draws one ad item on a page and builds ad views.
 */
package app.reader.browser;

import app.promo.VoicePlayInfo;

import android.view.ViewGroup;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderCallback;

public interface BookBrowserAdView extends ReaderCallback {

    @Nullable
    BookBrowserAudioLayout getAudioLayout();

    @Nullable
    IAdView getPageAdView();

    void setAdCallback(@Nullable VoicePlayInfo callback);

    void setPageAdTag(@Nullable String tag);

    boolean isPageAdVisible();

    void showAd();

    void onThemeChange();

    void hideAdView();

    void clearAd();

    void onDrawPageAdItem(@NotNull PageView pageView, @Nullable JNIAdItem item);

    /**
     * Needs a non-null proxy and tag, accepts a missing parent, and may return null.
     */
    @Nullable
    IAdView createAdView(@NotNull AdProxy proxy, @NotNull String tag, @Nullable ViewGroup parent);
}
