package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.net.HttpURLConnection;

/**
 * Network diagnosis: asks the app's server for its root and shows whether and how fast it answers.
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    TextView mResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultView = new TextView(this);
        mResultView.setText(R.string.diagnose_network_running);
        setContentView(mResultView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = diagnose(URL.URL_BASE_PHP);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultView.setText(result);
                    }
                });
            }
        }).start();
    }

    static String diagnose(String server) {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new java.net.URL(server).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            return server + "\nHTTP " + code + ", " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return server + "\n" + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
