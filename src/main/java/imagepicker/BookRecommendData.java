package imagepicker;

import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

/** Where the avatar picker is: 0 the album list, 1 one album's photos; and its loading dialog. */
public final class BookRecommendData {
    public static int currentLevel;
    public static ProgressDialogHelper progressDialog;
}
