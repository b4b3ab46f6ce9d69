package com.torbedor.iReader.uploadicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.torbedor.iReader.StartExample;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import imagepicker.ListenInfo;

/** The avatar picker with no photos on the device: the user takes one and it goes to the editor; the toolbar's cancel closes. The avatar upload passes the editor's cancel back. */
@RunWith(RobolectricTestRunner.class)
public class AvatarPickerTest {

	@Test
	public void takePhotoWhenThereAreNone() {
		ActivityBookShelf shelf = StartExample.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityUploadIcon picker = Robolectric.buildActivity(ActivityUploadIcon.class,
				new Intent(shelf, ActivityUploadIcon.class)).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.upload_icon_no_photo_ll).getVisibility());
		assertEquals(View.GONE, picker.gridView.getVisibility());

		picker.noPhotoClick.performClick();
		ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(186, capture.requestCode);

		shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(ActivityUploadIconEdit.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(ListenInfo.getPickedAlbum().mCoverUrl, ((Album) edit.intent.getSerializableExtra("Album")).mCoverUrl);

		shadowOf(picker).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("upload_state", "x"));
		assertTrue(picker.isFinishing());
	}

	/** A cancel inside the icon editor reaches the caller of the avatar upload as a cancel, not as a done upload. */
	@Test
	public void cancelInTheEditorIsPassedBack() {
		ActivityBookShelf shelf = StartExample.startApp();
		ActivityUploadAvtar avatar = Robolectric.buildActivity(ActivityUploadAvtar.class,
				new Intent(shelf, ActivityUploadAvtar.class)).setup().get();
		avatar.onActivityResult(188, Activity.RESULT_CANCELED, null);
		assertTrue(avatar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(avatar).getResultCode());
	}
}
