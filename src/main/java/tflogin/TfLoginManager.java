package tflogin;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The phone number token of a one-tap (carrier) sign-in started from an ad landing; the main screen
 * compares it with the signed-in account.
 */
public class TfLoginManager {
    public static final String SP_KEY = "tf_phone_token_id";
    private static final TfLoginManager INSTANCE = new TfLoginManager();

    public static TfLoginManager getInstance() {
        return INSTANCE;
    }

    public String getPhoneTokenId() {
        return SPHelper.getInstance().getString(SP_KEY, "");
    }

    public void setPhoneTokenId(String tokenId) {
        SPHelper.getInstance().setString(SP_KEY, tokenId == null ? "" : tokenId);
    }
}
