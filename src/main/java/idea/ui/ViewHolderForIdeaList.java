package idea.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;

/**
 * The views of one row of the idea list; the avatar loads into it from headPicPath.
 */
public class ViewHolderForIdeaList implements CoverHolder {
    public ViewGroup layoutRoot;
    public TextView nickname;
    public AnimateCircleImageView avatar;
    public ImageView permissionIcon;
    public TextView upCount;
    public ImageView upIcon;
    public ImageView vipIcon;
    public TextView level;
    public ImageView authorIcon;
    public TextView content;
    public View divideLine;
    public TextView countAnim;
    public String headPicPath;

    @Override
    public String getImageCacheKey() {
        return headPicPath;
    }

    @Override
    public ImageView getImageView() {
        return avatar;
    }
}
