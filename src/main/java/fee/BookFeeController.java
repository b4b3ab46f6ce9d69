package fee;

import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import app.reader.ReaderCallback;
import bookinfo.BookInfoHolder;

/**
 * The reader view's fee part: the fee tip of a chapter and the recharge and coupon offers.
 */
public interface BookFeeController extends ReaderCallback {

    void setFeeInfo(@Nullable BookInfoHolder.FeeInfo feeInfo);

    void showCouponGifts(@Nullable JSONArray gifts, @Nullable Integer typeId, @Nullable String apiUrl, int chapterIndex, @Nullable Integer itemId);

    void showRechargeActivity(@NotNull JSONObject json, @Nullable JSONArray gifts, @Nullable JSONObject activityInfo, @Nullable Integer typeId,
                              @Nullable String apiUrl, int chapterIndex, @Nullable Integer itemId, @Nullable JSONObject body);

    void updateFeeState(boolean isToCurrent, @Nullable ReadOrder order, int chapterIndex, int totalChapters);

    void setFeeRequested(boolean requested);
}
