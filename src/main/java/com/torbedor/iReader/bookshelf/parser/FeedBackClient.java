/*
 * Sends feedback text to a server and reports the outcome with a toast. uploadServer appends the
 * app's standard URL parameters and posts the text as UTF-8 bytes through HttpChannel. The
 * listener then interprets the asynchronous reply.
 */
package com.torbedor.iReader.bookshelf.parser;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;

import java.io.UnsupportedEncodingException;

public final class FeedBackClient
{
    public void uploadServer(String url, String feedBackInfor)
    {
        // A null message sends nothing and shows no toast.
        if (feedBackInfor == null)
            return;
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(HttpChannel httpClient, int msgID, Object param)
            {
                switch (msgID)
                {
                    case 5:
                    {
                        // For event 5 the reply counts as success when it contains "ok" in any
                        // letter case, so "OK" and "token" both pass; a null reply fails.
                        if (param == null)
                        {
                            APP.showToast(R.string.feedback_false);
                            return;
                        }
                        String str = (String) param;
                        if (str.toLowerCase().indexOf("ok") >= 0)
                        {
                            APP.showToast(R.string.feedback_ok);
                        }
                        else
                        {
                            APP.showToast(R.string.feedback_false);
                        }
                    }
                        break;
                    // Event 0 shows the failure toast, and every other event ID is ignored.
                    case 0:
                    {
                        APP.showToast(R.string.feedback_false);
                    }
                        break;
                    default:
                        break;
                }
            }
        });
        // UTF-8 is a charset every Java platform must support, so the exception branch is not
        // expected to run.
        try
        {
        	url = URL.appendURLParam(url);
            httpChannel.getUrlString(url, feedBackInfor.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
        } // "UTF-8"编码器
    }
}
