/*
 * Posts a text and an optional image to Weibo through the Weibo SDK and reports the result to the
 * Share singleton. onCreate registers the app with its app key, reads the "status" and "pic"
 * extras and starts the share. The SDK's result arrives through onActivityResult or onNewIntent,
 * and doResultIntent routes it to onComplete, onCancel or onError. These report 1, -1 and 0
 * respectively, and each one finishes the activity. onResume finishes the activity when the user
 * comes back without a new intent arriving.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.torbedor.iReader.tools.LOG;

import platform.AppIdUtil;

import java.io.ByteArrayOutputStream;

public class WeiboShareActivity extends Activity implements WbShareCallback
{
    public IWBAPI weiboApi = null;

    public String picPath;
    public String statusText;
    public boolean firstLaunch = true;
    public boolean newIntentReceived = false;
    public boolean resumed = false;

    public long shareTime;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extra = this.getIntent().getExtras();
        if (extra == null)
        {
            finish();
        }
        try
        {
            weiboApi = WBAPIFactory.createWBAPI(this);
            String appId = AppIdUtil.getAppKey(this,"weibo");
            AuthInfo authInfo = new AuthInfo(this, appId, "https://www.reader.example",
                    "follow_app_official_microblog");
            weiboApi.registerApp(this, authInfo);
            statusText = extra.getString("status", "");
            picPath = extra.getString("pic", "");
            shareToWeibo(statusText, picPath);
            firstLaunch = false;
        }
        catch (Exception e)
        {
            LOG.e(e);
            finish();
        }
    }

    private void shareToWeibo(String text, String pic)
    {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // The text object is attached only when the text is non-empty, and the image object only
        // when the path is non-empty.
        if (!TextUtils.isEmpty(text))
        {
            message.textObject = buildTextObject(text);
        }
        if (!TextUtils.isEmpty(pic))
        {
            message.imageObject = buildImageObject(pic);
        }
        weiboApi.shareMessage(WeiboShareActivity.this, message, false);
    }

    /**
     * Encodes the file as JPEG at quality 80. If decodeFile returns null, compress throws, the
     * Throwable is caught, and an ImageObject with no image data is returned.
     */
    private ImageObject buildImageObject(String path) {
        ImageObject imageObject = new ImageObject();
        
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            
            imageObject.imageData = baos.toByteArray();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return imageObject;
    }

    private TextObject buildTextObject(String text)
    {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        weiboApi.doResultIntent(data, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume follows onCreate and only sets the flag. A later resume with no new
        // intent means the user returned without a result, so the activity finishes.
        if (resumed)
        {
            if (!newIntentReceived)
            {
                finish();
            }
        }
        else
        {
            resumed = true;
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        weiboApi.doResultIntent(intent, this);
        // Marks that a result intent arrived, so the next onResume keeps the activity open while
        // the callback finishes it.
        newIntentReceived = true;
    }
    
    public void onCancel()
    {
        Share.getInstance().onShareWeiboCallback(-1);
        finish();
    }

    @Override
    public void onComplete()
    {
        Share.getInstance().onShareWeiboCallback(1);
        finish();
    }

    @Override
    public void onError(UiError error)
    {
        Share.getInstance().onShareWeiboCallback(0);
        finish();
    }
    

}
