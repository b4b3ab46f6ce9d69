package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.Album;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.http.EventCallback;
import app.http.HttpEvent;
import app.http.MultipartUploader;

import org.json.JSONObject;

/**
 * The avatar picker's settings (set by the screen that opens it) and its work: the device's
 * albums and photos, the photo taken when there are none, and the upload.
 */
public final class ListenInfo {
    /** A picked photo goes to the editor first. */
    public static boolean needEdit;
    /** Where a picked photo is uploaded; empty: not uploaded. */
    public static String uploadUrl;
    /** The picked photo's path is the result. */
    public static boolean returnFilePath;
    /** The album list's position to return to. */
    public static int albumPosition;
    /** The grid is being scrolled: thumbnails wait. */
    public static boolean isScrolling;

    private static final int MAX_UPLOAD_SIDE = 640;

    public static int dipToPixel(int dip) {
        return Util.dipToPixel(APP.getAppContext(), dip);
    }

    private static String capturePath() {
        return PATH.getCacheDir() + "icon_capture.jpg";
    }

    /** Takes a photo into the picker's capture file. */
    public static Intent getPickPhotoIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath())));
    }

    /** The photo getPickPhotoIntent took. */
    public static Album getPickedAlbum() {
        Album album = new Album();
        album.mCoverUrl = capturePath();
        return album;
    }

    /** One entry per album (photo folder): its newest photo as cover, with its name and count. */
    public static ArrayList<Album> getAlbums(Activity activity) {
        Map<Long, Album> albums = new LinkedHashMap<>();
        for (Album photo : query(activity, null)) {
            Album album = albums.get(photo.mBucketId);
            if (album == null) {
                album = photo;
                albums.put(photo.mBucketId, album);
            }
            album.mCount++;
        }
        return new ArrayList<>(albums.values());
    }

    /** The photos of one album, newest first. */
    public static ArrayList<Album> getPhotos(Activity activity, long bucketId) {
        return query(activity, bucketId);
    }

    private static ArrayList<Album> query(Activity activity, Long bucketId) {
        ArrayList<Album> out = new ArrayList<>();
        String[] cols = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                bucketId == null ? null : new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return out;
        }
        try {
            while (c.moveToNext()) {
                Album a = new Album();
                a.mCoverUrl = c.getString(0);
                a.mBucketId = c.getLong(1);
                a.mAlbumName = c.getString(2);
                out.add(a);
            }
        } finally {
            c.close();
        }
        return out;
    }

    /** The file to upload for a photo: a copy at most MAX_UPLOAD_SIDE wide and high, or the photo when it is small or cannot be decoded. */
    public static String getUploadFilePath(String photo) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, o);
        int side = Math.max(o.outWidth, o.outHeight);
        if (side <= MAX_UPLOAD_SIDE) {
            return photo;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (side > MAX_UPLOAD_SIDE * o.inSampleSize) {
            o.inSampleSize *= 2;
        }
        Bitmap b = BitmapFactory.decodeFile(photo, o);
        String out = PATH.getCacheDir() + "icon_upload.jpg";
        try (FileOutputStream f = new FileOutputStream(out)) {
            if (b != null && b.compress(Bitmap.CompressFormat.JPEG, 90, f)) {
                return out;
            }
        } catch (Exception ignored) {
            // the photo itself is sent
        }
        return photo;
    }

    /**
     * Sends the file to uploadUrl; the activity's handler then gets 8100 with the picture's
     * address, or 8101 when the upload failed.
     */
    public static void upload(final ActivityBase activity, String path, boolean deleteAfterUpload) {
        MultipartUploader uploader = new MultipartUploader();
        uploader.start(uploadUrl, path, "file", deleteAfterUpload);
        uploader.setCallback(new EventCallback() {
            @Override
            public void onEvent(int event, Object data) {
                if (event != HttpEvent.EVENT_STRING && event != HttpEvent.EVENT_ERROR) {
                    return;
                }
                String url = null;
                if (event == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject jo = new JSONObject(String.valueOf(data));
                        if (jo.optInt("code", -1) == 0) {
                            url = jo.getJSONObject("body").getString("url");
                        }
                    } catch (Exception ignored) {
                        // an answer without the address is a failure
                    }
                }
                if (url != null) {
                    activity.getHandler().obtainMessage(8100, url).sendToTarget();
                } else {
                    activity.getHandler().sendEmptyMessage(8101);
                }
            }
        });
        APP.showProgressDialog("", null);
        uploader.send();
    }
}
