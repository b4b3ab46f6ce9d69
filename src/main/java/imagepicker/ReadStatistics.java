package imagepicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.Album;

import java.util.ArrayList;

/** One album's photos in the avatar picker: a tap picks the photo (message 8102). */
public class ReadStatistics extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Album> photos;
    private final GridView grid;

    public ReadStatistics(Activity activity, ArrayList<Album> photos, GridView grid) {
        this.activity = activity;
        this.photos = photos;
        this.grid = grid;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Album getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = grid.getWidth() / ActivityUploadIcon.PHOTO_COLUMN_COUNT;
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(size, ListenInfo.dipToPixel(80))));
        }
        final Album photo = photos.get(position);
        Thumbnails.show(view, photo.mCoverUrl, size);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityBase) activity).getHandler().obtainMessage(8102, photo).sendToTarget();
            }
        });
        return view;
    }
}
