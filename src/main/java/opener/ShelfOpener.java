package opener;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

/**
 * 打开书架（主页面的书架页）
 */
public class ShelfOpener {

    public static void openShelf(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        intent.putExtra("navPosition", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
