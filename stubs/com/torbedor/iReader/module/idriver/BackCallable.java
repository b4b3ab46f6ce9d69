// Stand-in for the plugins' call-back contract (no plugin is in this build): the host answers a plugin's question.
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface BackCallable {
    Bundle onReply(Bundle bundle, Object... params);

    Object onReplyObject(Bundle bundle, Object... params);
}
