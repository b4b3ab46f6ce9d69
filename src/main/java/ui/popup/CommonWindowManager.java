/*
 * Process-wide registry of popup windows keyed by an int type, plus single slots for the listeners
 * through which popups send bookshelf commands, book actions, navigations and link clicks back to
 * whoever registered them. getInstance lazily creates the one instance. addWindow and removeWindow
 * maintain the map and call the window's onAdded or onRemoved, and close also forgets the current
 * window when it is the same object.
 */
package ui.popup;

import android.text.TextUtils;

import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;

import java.util.LinkedHashMap;

public class CommonWindowManager {

    public static CommonWindowManager instance;
    /**
     * Insertion-ordered; holds at most one window per type.
     */
    public LinkedHashMap<Integer, CommonWindow> windows = new LinkedHashMap<>(); //所有弹窗的管理容器
    public OnBookshelfActionListener commandListener;
    public OnCommandListener actionListener;
    public OnNavigateListener navigateListener;
    public OnLinkClickListener linkListener;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;


    public static CommonWindowManager getInstance() {
        if (instance == null) {
            synchronized (CommonWindowManager.class) {
                if (instance == null) {
                    instance = new CommonWindowManager();
                }
            }
        }
        return instance;
    }

    public boolean isEmpty() {
        return windows.size() == 0;
    }

    public void addWindow(int type, CommonWindow window) {
        // A second window for a type that is already present is ignored and gets no onAdded call.
        if (windows.containsKey(type)) {
            return;
        }
        windows.put(type, window);
        // A null window may be stored under a type but receives no callback.
        if (window != null) {
            window.onAdded();
        }
    }

    public void removeWindow(int type, CommonWindow window) {
        // Removes whatever window is stored under the type, then calls onRemoved on the window
        // passed in, which must be non-null when the type is present.
        if (!windows.containsKey(type)) {
            return;
        }
        windows.remove(type);
        window.onRemoved();
    }

    public void sendCommand(int type, String command) {
        if (commandListener == null || TextUtils.isEmpty(command)) {
            return;
        }
        // Type 1 becomes a single action and TYPE_TWO a batch action; any other type is ignored.
        if (type == 1) {
            commandListener.onBookshelfAction(command, OnBookshelfActionListener.ACTION_SINGLE);
        } else if (type == CommonWindowManager.TYPE_TWO) {
            commandListener.onBookshelfAction(command, OnBookshelfActionListener.ACTION_BATCH);
        }
    }

    public void notifyBookCommand(String action) {
        if (actionListener != null && !TextUtils.isEmpty(action)) {
            actionListener.onCommand(action);
        }
    }

    public void notifyNavigate(String url) {
        if (navigateListener != null && !TextUtils.isEmpty(url)) {
            navigateListener.onNavigate(url);
        }
    }

    public void notifyLinkClick(String url) {
        if (linkListener != null && !TextUtils.isEmpty(url)) {
            linkListener.onLinkClick(url);
        }
    }

    public void setCommandListener(OnBookshelfActionListener listener) {
        this.commandListener = listener;
    }

    public void setActionListener(OnCommandListener listener) {
        this.actionListener = listener;
    }

    /**
     * 设置跳转的监听
     */
    public void setNavigateListener(OnNavigateListener listener) {
        this.navigateListener = listener;
    }

    public void setLinkListener(OnLinkClickListener listener) {
        this.linkListener = listener;
    }

    /** The window shown now, or null. */
    public CommonWindow window;

    public void setWindow(CommonWindow window) {
        this.window = window;
    }

    /** Takes the window of type out and forgets it when it is the one shown. */
    public void close(int type, CommonWindow window) {
        removeWindow(type, window);
        // Compared by reference, so a different window of the same type leaves the current one in
        // place.
        if (this.window == window) {
            this.window = null;
        }
    }
}
