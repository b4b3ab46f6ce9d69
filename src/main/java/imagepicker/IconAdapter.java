package imagepicker;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.Album;

import java.util.ArrayList;

/** The avatar picker's album list: a tap loads that album's photos (level 1). */
public class IconAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Album> albums;

    public IconAdapter(Activity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int size = parent.getWidth() / ActivityUploadIcon.ALBUM_COLUMN_COUNT;
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(size, ListenInfo.dipToPixel(120))));
            item.addView(new TextView(activity));
        }
        final Album album = albums.get(position);
        Thumbnails.show((ImageView) item.getChildAt(0), album.mCoverUrl, size);
        ((TextView) item.getChildAt(1)).setText(album.mAlbumName + " (" + album.mCount + ")");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(position, album);
            }
        });
        return item;
    }

    private void open(int position, final Album album) {
        ListenInfo.albumPosition = position;
        BookRecommendData.currentLevel = 1;
        BookRecommendData.progressDialog = new ProgressDialogHelper(activity).show("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Album> photos = ListenInfo.getPhotos(activity, album.mBucketId);
                Message msg = Message.obtain(((ActivityBase) activity).getHandler(), ActivityUploadIcon.MSG_ALBUM_DATA_LOADED, photos);
                msg.sendToTarget();
            }
        }).start();
    }
}
