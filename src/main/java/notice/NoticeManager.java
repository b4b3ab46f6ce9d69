package notice;

import app.message.MessageCountManager;

/**
 * System notices for the user (the "notice" message type).
 */
public class NoticeManager {
    public static final String TYPE = "notice";
    private static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUnread() {
        return MessageCountManager.getInstance().getUnreadCount(TYPE) > 0;
    }
}
