package app.bookshelf.sign;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReaderFree.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到数据的解析、默认值和按用户、按天的键
 */
public class SignHelper {

    /** 当天，yyyyMMdd */
    public static String getDateKey() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(DATE.getFixedTimeStamp()));
    }

    public static String getSignUserKey() {
        String user = Account.getInstance().getUserName();
        return user == null ? "" : user;
    }

    public static void logSignEvent(String msg) {
        LOG.D("sign_debug", msg);
    }

    public static SignData createDefaultSign() {
        SignData data = new SignData();
        data.isDefault = true;
        data.buttonText = APP.getString(R.string.sign_unsigned);
        return data;
    }

    public static DigestData createDefaultDigest() {
        DigestData digest = new DigestData();
        digest.isDefault = true;
        return digest;
    }

    /** {"code":0,"body":{"signed":..,"tip":{..},"button":{..}}}；出错时为 null */
    public static SignData parseSignData(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            JSONObject body = root.getIntValue("code") == 0 ? root.getJSONObject("body") : null;
            if (body == null) {
                return null;
            }
            SignData data = new SignData();
            data.signed = body.getBooleanValue("signed");
            fillSignData(data, body.getString("tip"), body.getString("button"));
            return data;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 由提示、按钮的 JSON 填签到数据；空的一项不动 */
    public static void fillSignData(SignData data, String tip, String button) {
        data.tipJson = tip;
        data.buttonJson = button;
        if (!TextUtils.isEmpty(tip)) {
            data.tips = JSON.parseObject(tip, SignData.Tips.class);
            data.signTask = data.tips.sign;
            data.rewardTask = data.tips.reward;
        }
        if (!TextUtils.isEmpty(button)) {
            JSONObject object = JSON.parseObject(button);
            data.buttonText = object.getString("text");
            data.buttonUrl = object.getString("url");
            data.buttonIconUrl = object.getString("icon");
        }
    }
}
