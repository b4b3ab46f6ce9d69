package app.reader.chapend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's helpers on book formats, ids and the stored screen settings. */
@RunWith(RobolectricTestRunner.class)
public class ReadUtilsTest {

	@Test
	public void formatNamesAndEmptyIds() {
		assertEquals("txt", ReadUtils.getFormatName(1));
		assertEquals("ebk3", ReadUtils.getFormatName(10));
		assertEquals("word", ReadUtils.getFormatName(15));
		assertEquals("zyepub", ReadUtils.getFormatName(24));
		assertEquals("other", ReadUtils.getFormatName(4));
		assertTrue(ReadUtils.isEmptyOrZero("0"));
		assertTrue(ReadUtils.isEmptyOrZero(null));
		assertFalse(ReadUtils.isEmptyOrZero("10"));
	}

	@Test
	public void screenSettingsComeFromTheReadingPreferences() {
		RuntimeEnvironment.getApplication().getSharedPreferences("ReadSetting", Context.MODE_PRIVATE).edit()
				.putInt("ScreenDirection", 1).putBoolean("KEY_HVLAYOUT", true).commit();
		assertTrue(ReadUtils.isVerticalScreen());
		assertTrue(ReadUtils.isVLayoutEnabled());
		assertEquals(1, ConfigMgr.getInstance().getReadConfig().mScreenDirection);
	}
}
