package app.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slide menu's configuration: groups of slides, each with its plugins. */
@RunWith(RobolectricTestRunner.class)
public class SlideConfigTest {

	/** Android's SAX parser reports local names by default (namespaces on); the JVM's needs asking. */
	public static class DeviceLikeSaxFactory extends SAXParserFactory {
		final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

		public DeviceLikeSaxFactory() {
			f.setNamespaceAware(true);
		}

		public SAXParser newSAXParser() throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
			return f.newSAXParser();
		}

		public void setFeature(String name, boolean value) throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
			f.setFeature(name, value);
		}

		public boolean getFeature(String name) throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
			return f.getFeature(name);
		}
	}

	@Before
	public void deviceParser() {
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceLikeSaxFactory.class.getName());
	}

	@After
	public void jvmParser() {
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	static InputStream xml(String apkVersion) throws Exception {
		String s = "<resources apkVersion=\"" + apkVersion + "\" bannerUrl=\"cfg7\" horLinePosition=\"2\">"
				+ "<SlideLine><Slide SlideName=\"Listen\" SlideIconName=\"tts\" SlideURL=\"u1\" id=\"s1\">"
				+ "<Plugin pluginName=\"plugin_dict\" pluginVersion=\"3.5\" pluginURL=\"http://h/d.apk\" applyVersion=\"1\" pluginShowName=\"Dict\" hide=\"1\" id=\"p1\"/>"
				+ "</Slide><Slide SlideName=\"Plain\"/></SlideLine>"
				+ "<SlideLine><Slide SlideName=\"Other\"/></SlideLine></resources>";
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void parsesGroupsSlidesAndPlugins() throws Exception {
		SlideConfig config = new SlideConfig();
		assertTrue(config.parse(xml("100," + Device.APP_UPDATE_VERSION), false, null));
		assertEquals("cfg7", config.getBannerUrl());
		assertEquals("2", APP.mSlideHorLinePosition);
		assertEquals(2, config.getSlideLines().size());
		ConfigGroup group = config.getSlideLines().get(0);
		assertEquals(2, group.size());
		assertNull(group.getItem(2));
		SlideItem listen = group.getItem(0);
		assertEquals("Listen", listen.name);
		assertTrue(listen.isPluginFlagged());
		assertFalse(group.getItem(1).isPluginFlagged());
		ConfigEntry dict = listen.getPlugin(0);
		assertEquals("plugin_dict", dict.pluginName);
		assertEquals("3.5", dict.version);
		assertEquals(1, dict.hide);
		assertTrue(dict.url.startsWith("http://h/d.apk"));
		assertNull(listen.getPlugin(1));
	}

	@Test
	public void anotherAppVersionCountsOnlyWhenForced() throws Exception {
		assertFalse(new SlideConfig().parse(xml("1"), false, null));
		assertTrue(new SlideConfig().parse(xml("1"), true, null));
		assertFalse(new SlideConfig().parse(null, true, null));
		assertFalse(new SlideConfig().parse(new ByteArrayInputStream("<resources/>".getBytes()), true, null));
	}
}
