package com.vellelor.iReader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.vellelor.iReader.book.BookData;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.ui.provider.HtmlContentProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old shell's settings (UserData) and the local-file provider the old reader's pages load through. */
@RunWith(RobolectricTestRunner.class)
public class OldShellDataTest {

	@Test
	public void settingsReadDefaultsAndStoredColorsComeBackOpaque() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putInt("TextDayFontColor", 0x00123456).putString("TextXScale", "1").putString("ImageBGColor", "cyan").commit();
		UserData ud = UserData.getInstance();
		ud.initSettings(RuntimeEnvironment.getApplication(), true);
		assertEquals(0xFF123456, ud.readerSettings.dayNight.fontColor);
		assertEquals(3, ud.readerSettings.tapArea.xScale);
		assertEquals(0xFF00FFFF, ud.imageSettings.bgColor);
		assertEquals("default", ud.systemSettings.bookShelfTheme);
	}

	@Test
	public void savedSettingsAreASharedPreferencesMapOfTheReadTypes() throws Exception {
		UserData ud = UserData.getInstance();
		ud.initSettings(RuntimeEnvironment.getApplication(), true);
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "settings.xml");
		assertTrue(ud.saveSettings(out.getPath()));
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.startsWith("<?xml") && xml.trim().endsWith("</map>"));
		assertTrue(xml, xml.contains("<string name=\"TextPageTurningEffect\">5</string>"));
		assertTrue(xml, xml.contains("<int name=\"TextFontSize\" value=\"" + Defaults.fontSize + "\" />"));
		assertTrue(xml, xml.contains("<string name=\"ImageBGColor\">white</string>"));
	}

	@Test
	public void providerLoadsTheBooksFileAndRefusesPathsLeavingIt() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "htmlbook");
		new File(dir, "img").mkdirs();
		Files.write(new File(dir, "index.htm").toPath(), "<p>book</p>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "img/a.txt").toPath(), "picture".getBytes(StandardCharsets.UTF_8));
		BookData book = new BookData();
		book.bookInfo = new BookInfo();
		book.bookInfo.setFilePath(new File(dir, "index.htm").getPath());
		UserData ud = UserData.getInstance();
		ud.currentBook = book;
		HtmlContentProvider provider = Robolectric.setupContentProvider(HtmlContentProvider.class);
		File stream = new File(ud.getStreamPath());
		provider.openFile(Uri.parse(HtmlContentProvider.toLocalFileUri("img/a.txt")), "r");
		assertEquals("picture", new String(Files.readAllBytes(stream.toPath()), StandardCharsets.UTF_8));
		stream.delete();
		provider.openFile(Uri.parse(HtmlContentProvider.toLocalFileUri("img/../../../secret")), "r");
		assertFalse(stream.exists());
		assertEquals("content://com.vellelor.iReader.localfile/%E4%B9%A6.htm", HtmlContentProvider.toLocalFileUri("书.htm"));
	}
}
