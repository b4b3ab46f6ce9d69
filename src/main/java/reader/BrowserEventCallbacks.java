package reader;

import android.content.Intent;

/**
 * 阅读页各部分跟随页面生命周期的回调：页面回到前台、页面收到其它页面返回的结果。
 */
public interface BrowserEventCallbacks {

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
