package office;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 用 office 插件打开文档
 */
public class OfficeOpener {
    public static final String OFFICE_ACTIVITY = "com.torbedor.iReader.office.ui.ActivityOffice";

    public static void open(String path, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("FilePath", path);
        bundle.putInt("fromType", fromType);
        try {
            Intent intent = new Intent();
            intent.setClassName(APP.getPackageName(), OFFICE_ACTIVITY);
            intent.putExtras(bundle);
            APP.startActivity(intent);
        } catch (Exception e) {
            PluginRely.showToast("无法打开文档");
        }
    }
}
