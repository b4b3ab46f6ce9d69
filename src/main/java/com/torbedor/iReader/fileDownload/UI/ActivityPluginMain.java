package com.torbedor.iReader.fileDownload.UI;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The plugin screen, where plugin downloads show their own progress: the message hub does not
 * mirror a listening plugin's download into the listening download dialog there.
 */
public class ActivityPluginMain extends ActivityBase {
}
