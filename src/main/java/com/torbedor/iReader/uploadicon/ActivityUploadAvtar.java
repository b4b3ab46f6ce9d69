/*
 * Lets the user pick an image, saves it as a full-quality JPEG in the cache directory, and hands
 * that file to ActivityUploadIconEdit. onCreate starts the picker with request 200. That result
 * writes the file and starts the editor with request 188, whose result code and data are passed
 * back before finishing.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;

public class ActivityUploadAvtar extends ActivityBase {

	public String cacheIconPath = PATH.getCacheDir() + "icon_cache.jpg";
	public String tempIconPath = PATH.getCacheDir() + "icon_temp.jpg";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// 取消选择时没有返回数据
			if (data == null) {
				finish();
				break;
			}
			Uri uri = data.getData();
			Bitmap photo = null;
			try {
				// Decoding failures are only printed; photo stays null and the activity finishes
				// below.
				photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (photo != null) {
				File cacheFile = new File(tempIconPath);
				boolean writeSuccess = false;
				try {
					FileOutputStream out = new FileOutputStream(cacheFile);
					// The inner finally closes the stream even when compress throws.
					try {
						writeSuccess = photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
					if (writeSuccess) {
						LOG.D("hchy", "成功将位图保存到文件");
					} else {
						LOG.D("hchy", "无法将位图保存到文件");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this, ActivityUploadIconEdit.class);
				Album album = new Album();
				// The editor receives the temp file path as the album's cover, whether or not the
				// write succeeded.
				album.mCoverUrl = tempIconPath;
				intent.putExtra("Album", album);
				startActivityForResult(intent, 188);
			} else {
				finish();
			}
			break;
		case 188:
			// The editor's resultCode and data are passed through unchanged.
			setResult(resultCode, data);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty layout, since this activity only hosts the picker and the editor.
		FrameLayout frameLayout = new FrameLayout(this);
		setContentView(frameLayout);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 200);
	}
}
