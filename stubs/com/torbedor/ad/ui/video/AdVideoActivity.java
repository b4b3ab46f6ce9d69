// Stand-in for the ad plugin's video screen: plays the "VideoUrl" extra full screen and closes with
// RESULT_OK when it has played to the end, RESULT_CANCELED when it cannot be played.
package com.torbedor.ad.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

public class AdVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("VideoUrl");
        if (url == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnCompletionListener(mp -> {
            setResult(RESULT_OK);
            finish();
        });
        video.setOnErrorListener((mp, what, extra) -> {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        });
        video.setVideoURI(Uri.parse(url));
        video.start();
    }
}
