package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * A reply from another module (e.g. the fee flow): a bundle and any further values.
 */
public interface Callback {
    void onReply(Bundle bundle, Object... pReplyParam);
}
