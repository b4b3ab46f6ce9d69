/*
 * Callback through which a chosen share target is reported as a ShareEnum.
 */
package share;

import com.torbedor.iReader.Platform.Share.ShareEnum;

public interface ShareCallback {
    public void onShareTypeSelected(ShareEnum key);
}
