package idea.ui;

import android.widget.ImageView;

/**
 * A row whose picture is loaded later: the cache key it waits for and the view it goes in.
 */
public interface CoverHolder {
    String getImageCacheKey();

    ImageView getImageView();
}
