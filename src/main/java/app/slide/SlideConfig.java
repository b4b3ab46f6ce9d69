/*
 * Reads a slide-menu configuration XML with a SAX parser into a list of ConfigGroup objects, one
 * for each SlideLine element. Each group holds SlideItem objects built from Slide elements, and
 * each slide holds ConfigEntry plugin records built from Plugin elements. startElement creates the
 * current group, slide or entry, and endElement attaches it to its parent, so an object is added
 * only when its closing tag arrives. The root resources element supplies the version, the banner
 * fields and a horizontal-line position that is stored on APP. parse reports whether the result is
 * usable: it must be non-empty and, unless the check is skipped, match the app update version.
 */
package app.slide;

import android.os.Build;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import util.StringUtil;

public class SlideConfig implements Serializable {
    public static final long serialVersionUID = 7835803744671770999L;
    /**
     * Android API level below which the TTS plugin gets special handling, both in choosing its
     * attribute set and in capping its version.
     */
    public static final int TTS_MIN_SDK = 23;
    public static final String DEFAULT_VERSION = "40.0";
    public static final String DEFAULT_PLUGIN_URL = "https://download.example/group8/M00/37/05/tts_plugin.apk";
    public static final String DEFAULT_SHOW_NAME = "语音朗读（百度语音支持）";

    public enum PluginType {
        DEFAULT,
        BAIDU,
        BYTEDANCE,
        BAIDULOCAL,
        BYTEDANCELOCAL
    }

    /**
     * Bit flags that mark which element kinds are currently open while parsing; a closing tag
     * clears its bit.
     */
    public static final int FLAG_SLIDE_LINE = 1;
    public static final int FLAG_SLIDE = 1 << 1;
    public static final int FLAG_PLUGIN = 1 << 2;

    /**
     * Element and attribute names expected in the configuration XML; they are matched against the
     * SAX localName.
     */
    public static final String SLIDE_LINE_TAG = "SlideLine";
    public static final String SLIDE_TAG = "Slide";
    public static final String PLUGIN_TAG = "Plugin";
    public static final String RESOURCES_TAG = "resources";
    public static final String SLIDE_NAME_ATTR = "SlideName";
    public static final String SLIDE_ICON_NAME_ATTR = "SlideIconName";
    public static final String SLIDE_ICON_URL_ATTR = "SlideIconUrl";
    public static final String SLIDE_URL_ATTR = "SlideURL";
    public static final String ID_ATTR = "id";
    public static final String SLIDEBAR_TYPE_ATTR = "SlidebarType";
    public static final String SLIDE_INTRODUCE_ATTR = "SlideIntroduce";
    public static final String APK_VERSION_ATTR = "apkVersion";
    public static final String BANNER_TAG = "banner";
    public static final String BANNER_URL_ATTR = "bannerUrl";
    public static final String HOR_LINE_POSITION_ATTR = "horLinePosition";
    /**
     * Filled from the resources element by parse; any of these stays null when its attribute is
     * missing from a resources element that has other attributes.
     */
    public String apkVersion;
    public String banner = "";
    public String bannerUrl = "";

    /**
     * One group for each SlideLine element, in document order; parse replaces it on every call.
     */
    public ArrayList<ConfigGroup> slideLines;

    public ArrayList<ConfigGroup> getSlideLines() {
        return slideLines;
    }

    public String getBanner() {
        return banner;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * Also true after parse gets a null stream, because parse assigns a fresh empty list before
     * that check.
     */
    public boolean isEmpty() {
        return slideLines == null || slideLines.isEmpty();
    }

    /**
     * Parses the slide configuration XML and closes the stream.
     * Returns true if any slide lines were read and, unless ignoreVersion is set, the apk version matches.
     */
    public boolean parse(InputStream inputStream, boolean ignoreVersion, String defaultUrl) {
        boolean isEqualVersion = false;
        // The reset happens before the null check, so a failed or null parse never leaves groups
        // from an earlier call.
        slideLines = new ArrayList();
        if (inputStream == null) {
            return false;
        }
        try {
            // The anonymous handler keeps the element currently being built in its fields, and
            // both callbacks read and change them as events arrive.
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new DefaultHandler() {

                private int openFlags;
                private ConfigGroup currentGroup;
                private SlideItem currentSlide;
                private ConfigEntry currentEntry;

                @Override
                public void startDocument() throws SAXException {
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    if (localName.compareTo("SlideLine") == 0) {
                        // XOR with -1 is bitwise NOT, so this clears only the SlideLine bit and
                        // keeps the others.
                        openFlags &= (FLAG_SLIDE_LINE ^ -1);
                        // The group is added only at its closing tag, so every slide and plugin
                        // inside it is already attached.
                        slideLines.add(currentGroup);
                    } else if (localName.compareTo(SLIDE_TAG) == 0) {
                        openFlags &= (FLAG_SLIDE ^ -1);
                        // currentGroup is null only before the first SlideLine, so a Slide that
                        // appears earlier is dropped.
                        if (currentGroup != null) {
                            currentGroup.addItem(currentSlide);
                        }
                    } else if (localName.compareTo(PLUGIN_TAG) == 0) {
                        openFlags &= (FLAG_PLUGIN ^ -1);
                        // An entry is attached to the slide that is open at the moment, which is
                        // the most recently started Slide.
                        if (currentSlide != null) {
                            currentSlide.addPlugin(currentEntry);
                        }
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    if (localName.compareTo(RESOURCES_TAG) == 0) {
                        // Attributes are read only when the element has some; a bare resources tag
                        // keeps the earlier banner values, which start as empty strings.
                        if (attributes.getLength() > 0) {
                            apkVersion = attributes.getValue(APK_VERSION_ATTR);
                            // The banner text comes from an attribute named by BANNER_TAG.
                            banner = attributes.getValue(BANNER_TAG);
                            bannerUrl = attributes.getValue(BANNER_URL_ATTR);
                            // Static field, so the last parsed resources element sets it for the
                            // whole app.
                            APP.mSlideHorLinePosition = attributes.getValue(HOR_LINE_POSITION_ATTR);
                        }
                    } else if (localName.compareTo("SlideLine") == 0) {
                        // All flags are reset when a new SlideLine starts, and the slide and entry
                        // from the previous group are cleared so they cannot leak into this one.
                        openFlags = 0;
                        openFlags |= FLAG_SLIDE_LINE;
                        currentGroup = new ConfigGroup();
                        currentSlide = null;
                        currentEntry = null;
                    } else if (localName.compareTo(SLIDE_TAG) == 0) {
                        openFlags |= FLAG_SLIDE;
                        currentSlide = new SlideItem(attributes.getValue(SLIDE_NAME_ATTR), attributes.getValue(SLIDE_ICON_NAME_ATTR), attributes.getValue(SLIDE_ICON_URL_ATTR), attributes.getValue(SLIDE_URL_ATTR), attributes.getValue(SLIDE_INTRODUCE_ATTR), attributes.getValue(ID_ATTR),
                                attributes.getValue(SLIDEBAR_TYPE_ATTR));
                    } else if (localName.compareTo(PLUGIN_TAG) == 0) {
                        openFlags |= FLAG_PLUGIN;
                        // A missing or empty hide attribute means 0. Any other value must be an
                        // integer, or the exception ends the whole parse through the outer catch.
                        String value = attributes.getValue("hide");
                        currentEntry = new ConfigEntry();
                        currentEntry.pluginName = attributes.getValue("pluginName");
                        currentEntry.crc = attributes.getValue("pluginCRC");
                        currentEntry.iconUrl = attributes.getValue("iconURL");
                        currentEntry.hide = (StringUtil.isEmpty(value)) ? 0 : Integer.parseInt(value);
                        currentEntry.id = attributes.getValue(ID_ATTR);
                        // The type chooses which suffixed attribute set is read: BYTEDANCE uses 2,
                        // BAIDU uses 3, BAIDULOCAL uses 4, BYTEDANCELOCAL uses 5, and DEFAULT uses
                        // the unsuffixed names.
                        PluginType pluginType = getPluginType(currentEntry.pluginName, defaultUrl);
                        if (pluginType == PluginType.BYTEDANCE) {
                            currentEntry.version = attributes.getValue("pluginVersion2");
                            currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL2"));
                            currentEntry.applyVersion = attributes.getValue("applyVersion2");
                            currentEntry.showName = attributes.getValue("pluginShowName2");
                            // If any of the four suffixed values is null or empty, all four are
                            // reread from the unsuffixed attributes, so one entry never mixes the
                            // two sets.
                            if (StringUtil.isNullOrEmpty(currentEntry.version) || StringUtil.isNullOrEmpty(currentEntry.url) || StringUtil.isNullOrEmpty(currentEntry.applyVersion) || StringUtil.isNullOrEmpty(currentEntry.showName)) {
                                currentEntry.version = attributes.getValue("pluginVersion");
                                currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL"));
                                currentEntry.applyVersion = attributes.getValue("applyVersion");
                                currentEntry.showName = attributes.getValue("pluginShowName");
                            }
                        } else if (pluginType == PluginType.BAIDU) {
                            currentEntry.version = attributes.getValue("pluginVersion3");
                            currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL3"));
                            currentEntry.applyVersion = attributes.getValue("applyVersion3");
                            currentEntry.showName = attributes.getValue("pluginShowName3");
                            if (StringUtil.isNullOrEmpty(currentEntry.version) || StringUtil.isNullOrEmpty(currentEntry.url) || StringUtil.isNullOrEmpty(currentEntry.applyVersion) || StringUtil.isNullOrEmpty(currentEntry.showName)) {
                                currentEntry.version = attributes.getValue("pluginVersion");
                                currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL"));
                                currentEntry.applyVersion = attributes.getValue("applyVersion");
                                currentEntry.showName = attributes.getValue("pluginShowName");
                            }
                            // The version cap is applied only on the BAIDU path and the DEFAULT
                            // path.
                            applyPluginFix(currentEntry);
                        } else if (pluginType == PluginType.BAIDULOCAL) {
                            currentEntry.version = attributes.getValue("pluginVersion4");
                            currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL4"));
                            currentEntry.applyVersion = attributes.getValue("applyVersion4");
                            currentEntry.showName = attributes.getValue("pluginShowName4");
                            if (StringUtil.isNullOrEmpty(currentEntry.version) || StringUtil.isNullOrEmpty(currentEntry.url) || StringUtil.isNullOrEmpty(currentEntry.applyVersion) || StringUtil.isNullOrEmpty(currentEntry.showName)) {
                                currentEntry.version = attributes.getValue("pluginVersion");
                                currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL"));
                                currentEntry.applyVersion = attributes.getValue("applyVersion");
                                currentEntry.showName = attributes.getValue("pluginShowName");
                            }
                        } else if (pluginType == PluginType.BYTEDANCELOCAL) {
                            currentEntry.version = attributes.getValue("pluginVersion5");
                            currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL5"));
                            currentEntry.applyVersion = attributes.getValue("applyVersion5");
                            currentEntry.showName = attributes.getValue("pluginShowName5");
                            if (StringUtil.isNullOrEmpty(currentEntry.version) || StringUtil.isNullOrEmpty(currentEntry.url) || StringUtil.isNullOrEmpty(currentEntry.applyVersion) || StringUtil.isNullOrEmpty(currentEntry.showName)) {
                                currentEntry.version = attributes.getValue("pluginVersion");
                                currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL"));
                                currentEntry.applyVersion = attributes.getValue("applyVersion");
                                currentEntry.showName = attributes.getValue("pluginShowName");
                            }
                        } else {
                            currentEntry.version = attributes.getValue("pluginVersion");
                            currentEntry.url = URL.appendURLParam(attributes.getValue("pluginURL"));
                            currentEntry.applyVersion = attributes.getValue("applyVersion");
                            currentEntry.showName = attributes.getValue("pluginShowName");
                            applyPluginFix(currentEntry);
                        }
                        // Marks the enclosing slide as holding a plugin, which isPluginFlagged
                        // reports. This line assumes a Slide element is open.
                        currentSlide.pluginFlag = 1;
                    }
                }

                // Picks which set of TTS plugin attributes to read.
                private PluginType getPluginType(String pluginName, String defaultUrl) {
                    // Only the TTS plugin can get a non-default type. Any other plugin name, or an
                    // unrecognised defaultUrl, falls through to DEFAULT.
                    if ("plugin_tts".equals(pluginName)) {
                        // This check comes first, so on an old SDK with a 64-bit CPU it overrides
                        // defaultUrl. For example, SDK 22 with defaultUrl "byte" still gives
                        // BAIDU.
                        if (Build.VERSION.SDK_INT < TTS_MIN_SDK
                                && PluginUtil.is64Cpu())
                            return PluginType.BAIDU;
                        if ("byte".equals(defaultUrl))
                            return PluginType.BYTEDANCE;
                        if ("baidu".equals(defaultUrl))
                            return PluginType.BAIDU;
                        if ("baidu_local".equals(defaultUrl))
                            return PluginType.BAIDULOCAL;
                        if ("byte_local".equals(defaultUrl))
                            return PluginType.BYTEDANCELOCAL;
                    }
                    return PluginType.DEFAULT;
                }

                // Below the minimum SDK, TTS plugin versions 41 and up are replaced by the default version 40.0.
                private void applyPluginFix(ConfigEntry entry) {
                    if (Build.VERSION.SDK_INT < TTS_MIN_SDK
                            && entry.pluginName.equals("plugin_tts")
                            && Float.parseFloat(entry.version) >= 41) {
                        entry.url = URL.appendURLParam(DEFAULT_PLUGIN_URL);
                        entry.showName = DEFAULT_SHOW_NAME;
                        entry.version = DEFAULT_VERSION;
                    }
                }
            });
            // With ignoreVersion, the result depends only on whether any SlideLine was read.
            if (ignoreVersion) {
                isEqualVersion = !slideLines.isEmpty();
            } else if ((apkVersion == null || apkVersion.contains(Device.APP_UPDATE_VERSION)) && !slideLines.isEmpty()) {
                isEqualVersion = true;
            }
        } catch (Exception e) {
            // Any parser or attribute failure lands here, so parse returns false. Groups added
            // before the failure stay in slideLines.
            LOG.e(e);
        } finally {
            // The stream is closed in every case, so callers must not reuse it after parse
            // returns.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    LOG.e(e2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        return isEqualVersion;
    }
}
