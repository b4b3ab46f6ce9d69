package reader;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 书籍的阅读状态：-1 未知，0 首次阅读，1 读完后重读，2 已读完
 */
public class ReadStatusManager {
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_FIRST_READ = 0;
    public static final int STATE_REREAD = 1;
    public static final int STATE_FINISHED = 2;

    private static volatile ReadStatusManager sInstance;

    public static ReadStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadStatusManager();
                }
            }
        }
        return sInstance;
    }

    private static String key(int bookId, String bookKey) {
        return "read_state_" + (bookId > 0 ? String.valueOf(bookId) : String.valueOf(bookKey));
    }

    /**
     * 在线书按书籍id、本地书按路径取阅读状态
     */
    public int getReadState(int bookId, String bookPath) {
        return SPHelper.getInstance().getInt(key(bookId, bookPath), STATE_UNKNOWN);
    }

    /**
     * 是否读完后又在重读（本地书按书名）
     */
    public boolean isRereading(int bookId, String bookName) {
        return SPHelper.getInstance().getInt(key(bookId, bookName), STATE_UNKNOWN) == STATE_REREAD;
    }
}
