package com.torbedor.ReadComponent.ReadModule.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Headset and media keys, and unplugged headphones, become the mediabutton broadcasts the
 * read-aloud controller listens to.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            action = "com.torbedor.iReader.mediabutton.unpluged";
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = "com.torbedor.iReader.mediabutton.playmedia";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "com.torbedor.iReader.mediabutton.nextmedia";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "com.torbedor.iReader.mediabutton.prevmedia";
                    break;
                default:
                    return;
            }
        }
        if (action != null) {
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        }
    }
}
