package app.reader.action;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.JNI.ui.JNIMessageStrs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.reader.ReaderCallback;

/**
 * Touch, key and overlay callbacks of the read page. They sit on top of ReaderCallback.
 */
public interface ReadTouchEvents extends ReaderCallback {
    /**
     * @param motionEvent 待消费的事件
     * @return 手势是否被消费掉
     */
    public boolean onTouchGesture(@NotNull MotionEvent motionEvent);

    /**
     * @param motionEvent 待处理的事件
     * @return 事件是否被拦截
     */
    public boolean interceptTouchEvent(@NotNull MotionEvent motionEvent);

    /**
     * @return key press down event is handled?
     */
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event);

    /**
     * @return key press up event is handled?
     */
    public boolean onKeyUp(int keyCode, @NotNull KeyEvent event);


    /**
     * 监听阅读页面的touch事件
     */
    @Nullable
    public Boolean onTouchEvent(@NotNull MotionEvent motionEvent);

    /**
     * @return key press long down event is handled?
     */
    public boolean onKeyLongPress(int keyCode, @NotNull KeyEvent event);

    /**
     * @return the read page is flipping?
     */
    public boolean isPageFlipping();

    /**
     * @return the read page is speaking?
     */
    public boolean isSpeaking();

    /**
     * Handles a touch on view v. index is passed by the caller, and the return value tells whether
     * the event was handled.
     */
    public boolean onViewTouch(@NotNull View v, @NotNull MotionEvent event, final int index);

    /**
     * 弹窗
     *
     * @param anchorRect  参考位置
     * @param popupWidth  展示的宽度
     * @param popupHeight 展示的高度
     */
    public void showPopupAt(@NotNull Rect anchorRect, int popupWidth, int popupHeight, int gravity, boolean isError);


    /**
     * 处理阅读页面setting展示
     */
    public void showSettings();


    /**
     * 隐藏加载中
     */
    public void hideLoading();

    /**
     * 屏幕变暗view
     */
    public void showMask();

    /**
     * 恢复屏幕亮度
     */
    public void hideMask();

    /**
     * Shows a message carried as JNIMessageStrs rather than a plain String.
     */
    public void showLongMessage(@NotNull JNIMessageStrs message);


    /**
     * 展示进度
     *
     * @param progressPercent progressPercent
     */
    public void setProgress(int progressPercent);

    /**
     * Shows or hides the brightness bar.
     */
    public void showBrightnessBar();

    public void hideBrightnessBar();

    public void hideSettings();

    public boolean isMenuShowing();

    public void setStatusBarVisible(boolean isShow);

    public void hideMenuBar();

    public void resetView();

    public void resetLayout();

    /**
     * 弹出提醒弹窗
     *
     * @param msg        msg
     * @param anchorRect anchorRect
     */
    public void showTip(@NotNull String msg, @Nullable Rect anchorRect);

    /**
     * showBookTitle
     *
     * @param book book
     */
    public void showBookTitle(@Nullable String book);

    /**
     * @param text:      text
     * @param anchorRec: anchorRec
     * @param listener:  listener
     */
    public void showActionButton(@NotNull String text, @Nullable Rect anchorRec, @Nullable View.OnClickListener listener);

    /**
     * 显示分享弹窗
     */
    void showSharePanel(boolean isCancel, int start, int end, boolean isShare, @NotNull String msg, @NotNull String comment);


    /**
     * 选项点击popup展示
     */
    void showSelectionMenu(@NotNull JNIMessageStrs msg, @Nullable Rect rect, boolean mUnlockAnimationFlag);

    /**
     * 展示面板popup的弹窗
     *
     * @param isShow     展示或者隐藏
     * @param onComplete 动画执行完毕后的回调
     */
    void animateMenu(final boolean isShow, @Nullable Runnable onComplete);

    /**
     * Shows the error menu for msg. rect may be null.
     */
    public void showErrorMenu(@NotNull JNIMessageStrs msg, @Nullable Rect rect);

    void refreshMenu();


    /**
     * Locks the orientation. isLandscape picks the orientation, and mIsDualMode is passed along
     * with it.
     */
    void setOrientationLock(boolean isLandscape, boolean mIsDualMode);

    /**
     * Tells whether the orientation lock is active.
     */
    boolean isLocked();

    /**
     * 响应外界对阅读页的滑动锁定
     */
    public void setTouchEnabled(boolean enabled);

    /**
     * Sets the screen brightness level.
     */
    public void setBrightnessLevel(int brightness);

}
