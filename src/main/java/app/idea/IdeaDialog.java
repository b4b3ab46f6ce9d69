/*
 * Shows a full-screen, bottom-anchored dialog where the user writes a note on a book passage, with
 * an optional summary and hint, and chooses whether the note is visible only to them. The
 * constructor inflates and binds the views, and onCreate reads the args Bundle (built with
 * createArgs, createBaseArgs and putBookInfo) to set up the editor, summary, initial text and
 * permission row. show() sizes the window and attaches cancel and dismiss listeners that restore
 * the text reader's layout. A submit from the editor goes to handleSubmit, which either submits at
 * once or goes through a login check whose runnables may force the note private; submitContent
 * then dismisses and hands the trimmed text to SubmitCallback. The close button and the back key
 * both go through handleCloseClick, which asks for confirmation only when the text differs from
 * the content first loaded.
 */
package app.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import account.login.LoginHelper;
import app.util.DeviceUtil;
import util.StringUtil;

/**
 * 书评弹窗
 */
public class IdeaDialog extends Dialog {

    /**
     * Bundle keys: createBaseArgs writes summary, content, visibility and online flag, createArgs
     * adds the hint, putBookInfo adds book id and name, and onCreate reads them back.
     */
    public static final String KEY_SUMMARY = "Summary";
    public static final String KEY_CONTENT = "Content";
    public static final String KEY_HINT = "Hint";
    public static final String KEY_ONLY_FOR_SELF = "OnlyForSelf";
    public static final String KEY_ONLINE_BOOK = "onlineBook";
    public static final String KEY_BOOK_ID = "bookID";
    public static final String KEY_BOOK_NAME = "bookName";
    // Sheet显示动画
    public int animationStyle = R.style.Animation_menuAnim;
    // Sheet显示的位置
    public int gravity = Gravity.BOTTOM;
    public ImageView closeButton;
    public TextView tintText;
    public ImageView permissionIcon;
    /**
     * Its formatted text is used for submission, for the unchanged-text check on close and for the
     * analytics flags.
     */
    public ZyEditText editText;
    public ZyEditorView editorView;
    public TextView permissionText;
    public TextView summaryText;
    public ViewGroup summaryLayout;
    public ViewGroup headLayout;
    public ViewGroup permissionLayout;
    public ScrollView scrollLayout;
    /**
     * Filled from args in onCreate and passed unchanged to SubmitCallback.
     */
    public String summary;
    public String hint;
    /**
     * Content from args, assigned in onCreate; handleCloseClick compares the current trimmed text
     * with it, so close handling relies on onCreate having run.
     */
    public String initialText;
    public RelativeLayout rootLayout;
    public ViewGroup popupView;
    public ViewGroup bottomLayout;
    public SubmitCallback callback;
    /**
     * Held weakly, so getActivity may return null; every caller checks for null or uses instanceof
     * before touching the activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Resolved from resources in initViews and applied to the permission label in
     * updatePermissionView.
     */
    public int colorSelf;
    public int colorAll;
    /**
     * Starts from the config default, is replaced by the args value in onCreate, is flipped by the
     * permission row and is forced to true for offline books and on the login and phone-binding
     * paths of handleSubmit.
     */
    public boolean onlyForSelf = DEFAULT_ONLY_FOR_SELF;
    /**
     * Set to true when a submit starts and cleared by any touch dispatched to the dialog.
     */
    public boolean submitting;
    public boolean onlineBook = true;
    /**
     * Passed to editorView.initControlBar in onCreate; only the submit action does anything, and
     * it routes to handleSubmit.
     */
    public ZyEditorHelper.IInteractListener interactListener = new ZyEditorHelper.IInteractListener() {
        @Override
        public void submit(ZyEditorView v, String bookName) {
            handleSubmit();
        }

        @Override
        public void insertImg(ZyEditorView v) {
            // 不使用
        }

        @Override
        public void insertBook(ZyEditorView v, String bookName) {
            // 没有插入书功能
        }
    };
    /**
     * Attached in initViews to the close button and the permission row only.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click first hides a visible popup before the button's own action runs.
            if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
                popupView.setVisibility(View.INVISIBLE);
            }
            if (v == closeButton) {
                handleCloseClick();
            } else if (v == permissionLayout) {
                // Flip, then redraw the row; the "privState" event records tg "1" when the note is
                // now private and "0" when it is public.
                onlyForSelf = !onlyForSelf;
                updatePermissionView();
                HashMap<String, String> hash = new HashMap<>();
                hash.put("tg", onlyForSelf ? "1" : "0");
                BEvent.event("privState", hash);
            }
        }
    };
    public Bundle args;
    public static final String KEY_TRACK_SOURCE_BOOK_LIST = "track_source_book_list";
    public static final String KEY_TRACK_SOURCE = "bundle_track_source";

    /**
     * Views are inflated here, so all bound view fields are set once construction ends; args is
     * only read later, in onCreate and the getters.
     */
    public IdeaDialog(Activity activity, SubmitCallback callback, Bundle args) {
        super(activity, R.style.DialogYesDimEnabled);
        activityRef = new WeakReference<>(activity);
        animationStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.callback = callback;
        this.args = args;
        initViews(activity);
    }

    /**
     * Empty string when args or the key is missing; onCreate passes it to
     * editorView.setSubmitBtnText.
     */
    private String getSubmitText() {
        if (args != null) {
            return args.getString(KEY_SUBMIT_TEXT, "");
        } else {
            return "";
        }
    }

    private String getTrackSource() {
        if (args != null) {
            return args.getString(KEY_TRACK_SOURCE, "");
        } else {
            return "";
        }
    }

    /**
     * Dismisses first, then reads the text: the formatted text when isFormatText is true (the
     * default), otherwise the plain editable text, trimmed before the callback; with no callback
     * the dialog only closes.
     */
    private void submitContent() {
        dismiss();
        if (callback != null) {
            String content;
            if (isFormatText()) {
                content = editText.getTextFormated();
            } else {
                content = editText.getEditableText().toString();
            }
            callback.onSubmit(content.trim(), summary, onlyForSelf);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // Inflated with no parent; horizontal padding comes from DeviceUtil (elements 0 and 2 as
        // left and right), with zero top and bottom.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_idea, null);
        rootLayout.setPadding(DeviceUtil.getPadding()[0], 0, DeviceUtil.getPadding()[2], 0);
        setContentView(rootLayout);
        closeButton = findViewById(R.id.iv_idea_close);
        tintText = findViewById(R.id.tv_content_tint);
        permissionIcon = findViewById(R.id.iv_for_permission);
        editText = findViewById(R.id.share_edit_note);
        editorView = findViewById(R.id.zyeditor_view);
        permissionText = findViewById(R.id.tv_for_permission);
        summaryText = findViewById(R.id.tv_edit_summary);
        summaryLayout = findViewById(R.id.ll_edit_summary);
        headLayout = findViewById(R.id.ll_head);
        permissionLayout = findViewById(R.id.ll_for_permission);
        scrollLayout = findViewById(R.id.center_layout);
        bottomLayout = findViewById(R.id.ll_bottom);

        closeButton.setOnClickListener(clickListener);
        permissionLayout.setOnClickListener(clickListener);

        this.colorSelf = context.getResources().getColor(R.color.color_A6222222);
        this.colorAll = context.getResources().getColor(R.color.color_FF60a6f8);
    }

    public static final String KEY_SHOW_PERMISSION = "bundle_show_permission";
    public static final String KEY_SHOW_EMOJI = "bundle_show_emoji";
    public static final String KEY_SUBMIT_TEXT = "bundle_submit_text";
    public static final String KEY_MAX_COUNT = "bundle_max_count";
    public static final String KEY_FORMAT_TEXT = "bundle_format_text";
    public static final boolean DEFAULT_FORMAT_TEXT = true;

    /**
     * Limit passed to initControlBar in onCreate; defaults to 500 when args or the key is missing.
     */
    private int getMaxCount() {
        if (args != null) {
            return args.getInt(KEY_MAX_COUNT, 500);
        }
        return 500;
    }

    /**
     * Emoji input is on unless args explicitly sets the key to false.
     */
    private boolean isShowEmoji() {
        return args == null || args.getBoolean(KEY_SHOW_EMOJI, true);
    }

    /**
     * Same default-to-true rule as isShowEmoji, but reads the Bundle passed in rather than the
     * field.
     */
    private boolean isShowPermission(Bundle args) {
        return args == null || args.getBoolean(KEY_SHOW_PERMISSION, true);
    }

    /**
     * Read once, when the class is initialized; later changes to the read config do not change it.
     */
    public static final boolean DEFAULT_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

    /**
     * 创建弹窗参数 bundle
     *
     * @param onlineBook  是否是联网书
     */
    public static Bundle createArgs(String summary, String hint, String content, boolean onlyForSelf, boolean onlineBook) {
        // Adds the hint to the base bundle, storing "" for an empty hint just as createBaseArgs
        // does for its strings.
        Bundle bundle = createBaseArgs(summary, content, onlyForSelf, onlineBook);
        bundle.putString(KEY_HINT,StringUtil.isEmpty(hint)?"":hint);
        return bundle;
    }

    /**
     * Any string StringUtil.isEmpty rejects is stored as "", so onCreate finds the keys present.
     */
    public static Bundle createBaseArgs(String summary, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, StringUtil.isEmpty(content)?"":content);
        bundle.putString(KEY_SUMMARY, StringUtil.isEmpty(summary)?"":summary);
        bundle.putBoolean(KEY_ONLY_FOR_SELF, onlyForSelf);
        bundle.putBoolean(KEY_ONLINE_BOOK, onlineBook);
        return bundle;
    }

    /**
     * Forwards input received by the dialog window to the host activity's onUserInteraction;
     * called from the key, touch and trackball dispatch overrides.
     */
    private void notifyUserInteraction() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onUserInteraction();
        }
    }

    /**
     * Example: an online book with onlyForSelf false shows the "for all" text, colorAll and
     * icon_for_all; an offline book always shows the private state and disables the row.
     */
    private void updatePermissionView() {
        if (isShowPermission(args)) {
            permissionLayout.setVisibility(View.VISIBLE);
            if (onlineBook) {
                if (onlyForSelf) {
                    permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                    permissionText.setTextColor(colorSelf);
                    permissionIcon.setImageResource(R.drawable.icon_for_self);
                } else {
                    permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
                    permissionText.setTextColor(colorAll);
                    permissionIcon.setImageResource(R.drawable.icon_for_all);
                }
            } else {
                // Forcing private here means handleSubmit takes the direct-submit branch for
                // offline books.
                onlyForSelf = true;
                permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                permissionIcon.setImageResource(R.drawable.icon_for_self);
            }
            // Disabled for offline books, so the row ignores clicks and visibility cannot be
            // switched to public.
            permissionLayout.setEnabled(onlineBook);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null bundle; the values are read back by getBookId and getBookName for
     * editorView.initBEvent.
     */
    public static void putBookInfo(Bundle bundle, String bookId, String bookName) {
        if (bundle != null) {
            bundle.putString(KEY_BOOK_ID, bookId);
            bundle.putString(KEY_BOOK_NAME, bookName);
        }
    }

    /**
     * Relayouts only when the host is the text reader and both its fragment and read layout exist;
     * for any other host it does nothing.
     */
    private void updateReaderLayout() {
        if (getActivity() instanceof Activity_BookBrowser_TXT
                && ((Activity_BookBrowser_TXT) getActivity()).getReadFragment() != null
                && ((Activity_BookBrowser_TXT) getActivity()).getReadFragment().getReadLayout() != null) {
            ((Activity_BookBrowser_TXT) getActivity()).getReadFragment().getReadLayout().updateLayout(true);
        }
    }

    /**
     * The "idear_close" event is skipped when the track source is the book list.
     */
    private void handleCloseClick() {
        if (!KEY_TRACK_SOURCE_BOOK_LIST.equals(getTrackSource())) {
            BEvent.event("idear_close");
        }
        if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.INVISIBLE);
        } else if (initialText.equals(editText.getTextFormated().trim())) {
            dismiss();
        } else {
            // Dismisses only when the right-hand button is confirmed; if the host is not an
            // ActivityBase no alert appears and the dialog stays open.
            showAlert(APP.getString(R.string.abandon_change), APP.getString(R.string.dialog_idea_content_close), R.array.alert_btn_d, new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    @Nullable
    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    private String getBookId(Bundle args) {
        if (args != null) {
            return args.getString(KEY_BOOK_ID, "");
        } else {
            return "";
        }
    }

    private String getBookName(Bundle args) {
        if (args != null) {
            return args.getString(KEY_BOOK_NAME, "");
        } else {
            return "";
        }
    }

    /**
     * Formatted text is the default; only an explicit false in args switches to plain text.
     */
    private boolean isFormatText() {
        return args == null || args.getBoolean(KEY_FORMAT_TEXT, DEFAULT_FORMAT_TEXT);
    }

    /**
     * 获取摘要
     */
    public String getSummary(Bundle args) {
        // Returns "" only for null args; a bundle without the key yields getString's null.
        if (args == null) {
            return "";
        }
        return args.getString(KEY_SUMMARY);
    }

    @Nullable
    public ZyEditorView getEditorView() {
        return editorView;
    }

    /**
     * Receives the trimmed text, the summary from args and the final visibility, which the login
     * paths may have forced to private.
     */
    public interface SubmitCallback {
        void onSubmit(String noteStr, String summary, boolean onlyForSelf);
    }

    /**
     * Sets submitting and logs "idear_complete" (except for the book-list source) with tg "1" when
     * the trimmed text is non-empty, then submits directly for private notes or sends public ones
     * through LoginHelper.
     */
    public void handleSubmit() {
        submitting = true;
        if (!KEY_TRACK_SOURCE_BOOK_LIST.equals(getTrackSource())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("tg", editText.getTextFormated().trim().length() > 0 ? "1" : "0");
            map.put("uname", Account.getInstance().getUserName());
            BEvent.event("idear_complete", map);
        }
        if (onlyForSelf) {
            //添加书评
            submitContent();
        } else {
            // Submits with the visibility as chosen.
            Runnable triggerSubmitRunnable = new Runnable() {
                @Override
                public void run() {
                    //提交书评
                    submitContent();
                }
            };
            // Unlike triggerSubmitRunnable, this one makes the note private before submitting.
            Runnable loginSuccessRunnable = new Runnable() {
                @Override
                public void run() {
                    //书评仅自己可见
                    onlyForSelf = true;
                    //提交书评
                    submitContent();
                }
            };
            // Asks for confirmation through showAlert; only the confirm button makes the note
            // private and submits, otherwise the dialog stays open.
            Runnable needBindPhoneRunnable = new Runnable() {
                @Override
                public void run() {
                    showAlert(APP.getString(R.string.ask_tital), APP.getString(R.string.dialog_idea_content_phone_net), R.array.alert_btn_d, new Runnable() {
                        @Override
                        public void run() {
                            //书评仅自己可见
                            onlyForSelf = true;
                            //提交书评
                            submitContent();
                        }
                    });
                }
            };
            // Which runnable runs is decided inside LoginHelper; the current trimmed text is
            // passed along with them.
            LoginHelper.checkLoginAndRun("idea", triggerSubmitRunnable, needBindPhoneRunnable, APP.getString(R.string.dialog_idea_content_login),
                    APP.getString(R.string.dialog_idea_content_phone), editText.getTextFormated().trim(), loginSuccessRunnable);
        }
    }

    /**
     * These three methods forward multi-window, pause and resume events to the editor view for the
     * host to call.
     */
    public void setMultiWindowMode(boolean isInMultiWindowMode) {
        editorView.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void pauseEditor() {
        editorView.onPause();
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any touch clears submitting before the event reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        submitting = false;
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Does nothing when the host activity is gone or is not an ActivityBase; afterConfirm runs
     * only for the APP.EVENT_BUTTON_RIGHT event.
     */
    public void showAlert(String title, String info, int btn, final Runnable afterConfirm) {
        Activity activity = getActivity();
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        ActivityBase activityBase = (ActivityBase) activity;
        IDefaultFooterListener mListener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object msg) {
                // 11: 确认按钮
                if (afterConfirm != null && event == APP.EVENT_BUTTON_RIGHT) {
                    afterConfirm.run();
                }
            }
        };
        // The listener is set on the host's alert controller before the dialog is shown, so the
        // button events reach it.
        activityBase.getAlertDialogController().setListenerResult(mListener);
        activityBase.getAlertDialogController().showDialog(activity, info, title, btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the window lay out across the full screen, including the area behind the system
            // decorations.
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            getWindow().setAttributes(lp);
        }
        // init
        int maxLine = ZyEditorHelper.isLandscape() ? 1 : 2;
        summaryText.setMaxLines(maxLine);
        editorView.initControlBar(4, editText, getMaxCount(), tintText, interactListener, true);
        editorView.initBEvent(getBookId(args), getBookName(args), 4);
        editorView.setVisibility(View.VISIBLE);
        editorView.setNeedEmot(isShowEmoji());
        editorView.setSubmitBtnText(getSubmitText());

        // The summary row is hidden when the summary is empty and shown with its text otherwise.
        summary = getSummary(args);
        if (StringUtil.isEmpty(summary)) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryText.setText(summary);
        }
        hint = getHint(args);
        if (!TextUtils.isEmpty(hint))
            editText.setHint(hint);

        // When there is content to restore, the scroll to the bottom is posted with a 400 ms delay
        // rather than run at once, so it runs after the new text has been laid out.
        initialText = getContent(args);
        if (!TextUtils.isEmpty(initialText)) {
            editText.setTextFormated(initialText);
            scrollLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollLayout.fullScroll(View.FOCUS_DOWN);
                }
            }, 400);
        }

        // onlineBook is read before updatePermissionView, because that method forces onlyForSelf
        // to true for offline books, overriding the value just read.
        onlineBook = isOnlineBook(args);
        onlyForSelf = isOnlyForSelfArg(args);
        updatePermissionView();
    }

    public String getContent(Bundle args) {
        if (args == null) {
            return "";
        }
        return args.getString(KEY_CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the close button, so the dialog is not closed straight
        // away while there are unsaved edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleCloseClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取输入框提示语
     */
    public String getHint(Bundle args) {
        if (args == null) {
            return "";
        }
        return args.getString(KEY_HINT);
    }

    /**
     * A book counts as online unless args explicitly says otherwise.
     */
    public boolean isOnlineBook(Bundle args) {
        return args == null ? true : args.getBoolean(KEY_ONLINE_BOOK, true);
    }

    /**
     * Falls back to the config default both for null args and for a missing key.
     */
    public boolean isOnlyForSelfArg(Bundle args) {
        return args == null ? DEFAULT_ONLY_FOR_SELF : args.getBoolean(KEY_ONLY_FOR_SELF, DEFAULT_ONLY_FOR_SELF);
    }

    @Override
    public void show() {
        // Window size, gravity and animation are applied only when the dialog is not already
        // showing.
        if (!isShowing()) {
            WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
            dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogParams.gravity = gravity;
            getWindow().setAttributes(dialogParams);
            if (animationStyle != 0) {
                getWindow().setWindowAnimations(animationStyle);
            }
        }

        // Dialog.cancel also dismisses, so on cancel this and the dismiss listener both run and
        // the reader is restored twice; the listeners are set again on every call to show.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Activity a = getActivity();
                if (a instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(a);
                    updateReaderLayout();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Activity a = getActivity();
                if (a instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(a);
                    updateReaderLayout();
                }
            }
        });
        // Any exception from super.show is logged and swallowed, so a failed show leaves the
        // dialog hidden without crashing the caller.
        try {
            super.show();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

}
