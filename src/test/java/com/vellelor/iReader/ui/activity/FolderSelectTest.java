package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The font folder picker (FolderSelectA): lists folders and font files, walks into folders, keeps the last one. */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectTest {

	@Test
	public void listsFoldersAndFontsAndKeepsTheFolderLeftIn() throws Exception {
		File fonts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fonts");
		new File(fonts, "serif").mkdirs();
		new File(fonts, ".hidden").mkdirs();
		new File(fonts, "Song.TTF").createNewFile();
		new File(fonts, "notes.txt").createNewFile();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FontPath", fonts.getPath()).commit();
		ActivityController<FolderSelectA> c = Robolectric.buildActivity(FolderSelectA.class,
				new Intent().putExtra("FullScreen", true)).setup();
		FolderSelectA picker = c.get();
		assertEquals("[.., serif/, Song.TTF]", picker.entries.toString());
		((android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		assertEquals(new File(fonts, "serif").getPath(), picker.currentPath);
		c.pause();
		assertEquals(new File(fonts, "serif").getPath(), PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FontPath", null));
	}

	@Test
	public void aMissingFolderFallsBackToItsParentAndMenuMakesANewFolder() throws Exception {
		File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "base");
		base.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FontPath", new File(base, "gone/deeper").getPath()).commit();
		FolderSelectA picker = Robolectric.buildActivity(FolderSelectA.class).setup().get();
		assertEquals(base.getPath(), picker.currentPath);
		assertTrue(picker.onOptionMenuSelected(65));
		assertTrue(picker.entries.contains("New folder/"));
		assertTrue(picker.onOptionMenuSelected(79));
		assertTrue(picker.isFinishing());
	}
}
