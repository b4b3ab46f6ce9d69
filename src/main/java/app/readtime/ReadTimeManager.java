package app.readtime;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.ReadTimeBean;

/**
 * The user's reading time of today, in minutes.
 */
public class ReadTimeManager {
    private static final ReadTimeManager INSTANCE = new ReadTimeManager();

    public static ReadTimeManager getInstance() {
        return INSTANCE;
    }

    public int getTodayReadTime() {
        ReadTimeBean bean = PluginRely.getReadTimeData();
        return bean == null ? 0 : bean.getTodayReadTime();
    }
}
