// Stand-in for the ad plugin's page ad item: with no plugin it is a plain core ad item.
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class LifecycleAdItem extends JNIAdItem {
}
