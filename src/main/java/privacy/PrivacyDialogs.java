/*
 * Builds and shows the startup privacy dialogs, turns the agreement text into tappable links,
 * persists the user's choices and reports tracking events. A dialog's text is built by
 * setupPrivacyText or setupPrivacyTextSimple. Each of these calls addClickableLink per document
 * title, and a tapped link is resolved through resolveAgreementUrl, which picks URLs by package
 * name. showAgreementOnLaunch shows the dialog variant with the ad opt-in row; agreeing leads to
 * acceptNetWarn and app initialisation. Choices are stored as flags in SPHelper and SPHelperTemp
 * plus a marker file, and the is… methods read them back.
 */
package privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tracker.ActionTracker;

import com.apm.applog.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import app.init.AppInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import storage.AppDirectory;

import task.TaskRunner;

import router.PluginRouter;

import dialog.DialogUtil;

/**
 * 隐私相关弹窗管理器
 *
 * 包含：用户协议弹窗、流量提示弹窗、协议链接解析与埋点上报
 */
public class PrivacyDialogs {

    /**
     * Variant codes that resolveAgreementUrl derives from the package name. Any other package
     * leaves its local variant at -1 and falls to the default branch, so these values must stay
     * distinct and differ from -1.
     */
    public static final int VARIANT_LIKAN = 0;
    public static final int VARIANT_FREE15 = 1;

    /**
     * Each clickable link calls this with its title still wrapped in 《》 brackets, and that
     * bracketed form is exactly what resolveAgreementUrl compares against.
     */
    public static String getAgreementUrl(String title) {
        return resolveAgreementUrl(title);
    }

    public static int shownCount = 0;

    // =================== SP 读写 ===================

    public static void setPrivacyAgreed() {
        // Written under the same key that isPrivacyAgreed reads. Within this class the flag is
        // only ever set to true, never cleared.
        SPHelper.getInstance().setBoolean("privacydialog_full_agree_key", true);
    }

    /**
     * In-memory flag that isNetWarnAcceptedAny ORs with the persisted sources. It is static and
     * not saved, so it lasts only for the process lifetime.
     */
    public static boolean netWarnAccepted = false;

    public static boolean isPrivacyAgreed() {
        return SPHelper.getInstance().getBoolean("privacydialog_full_agree_key", false);
    }

    /**
     * Reads only the SP flag. The marker file that acceptNetWarn also writes is not consulted
     * here, unlike in isNetWarnAcceptedAny.
     */
    public static boolean isNetWarnAccepted() {
        return SPHelper.getInstance().getBoolean("net_warn_key", false);
    }

    /**
     * 网络提示是否已同意：
     * - SPHelper(net_warn_key) 或隐私标记文件存在；
     * - 或内存标记 netWarnAccepted 为 true。
     */
    public static boolean isNetWarnAcceptedAny() {
        // Because || short-circuits, the marker file on disk is checked only when the SP flag is
        // false. The file is the copy that acceptNetWarn saves on a background task.
        boolean spAccepted = SPHelper.getInstance().getBoolean("net_warn_key", false)
                || FILE.hasPrivacyMarkFile(AppDirectory.getMarkFileDir(), "privacyMarkFile");
        return spAccepted || netWarnAccepted;
    }

    public static boolean isDisagreeExpired() {
        // The default 0 doubles as the "never recorded" marker handled just below.
        // recordDisagreeTime is the writer of this key.
        long disagreeTime = SPHelper.getInstance().getLong("privacydialog_disagree_key", 0L);
        if (disagreeTime <= 0) {
            return true; // 未记录过不同意时间
        }
        // Example: 48 * 60 * 60 = 172,800 fits in an int before * 1000L widens it to 172,800,000
        // ms. A refusal stored 50 hours ago gives 180,000,000 ms elapsed and returns true; one
        // stored 47 hours ago returns false. If the clock moved back past the stored time, elapsed
        // is negative and the result stays false.
        long elapsed = System.currentTimeMillis() - disagreeTime;
        return elapsed >= 48 * 60 * 60 * 1000L; // 距上次不同意已满 48h
    }

    public static void recordDisagreeTime() {
        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }

    // =================== 链接点击与样式 ===================

    public static void addClickableLink(final Activity activity, SpannableStringBuilder ssb,
                                         String text, final String targetTitle,
                                         final String displayText) {
        // For each occurrence of targetTitle, makes displayText clickable and tints the whole
        // bracketed title. text must be the same string ssb was built from, because indices found
        // in text are applied to ssb.
        int displayTextLen = displayText.length();
        int targetTitleLen = targetTitle.length();
        int linkColor = Color.parseColor("#FFE8554D");
        int i = 0;
        // Trace: for text "请阅读《用户协议》" the title "《用户协议》" is found at i = 3 (length 6). The display
        // text "用户协议" lies at 4..8, the color span covers 3..9, and i moves to 9. The next indexOf
        // then returns -1 and the loop ends.
        while (text.indexOf(targetTitle, i) != -1) {
            i = text.indexOf(targetTitle, i);
            // displayText is searched from i rather than from 0, so it lands on the copy inside
            // the current title and not on an earlier plain mention of the same words.
            int displayStart = text.indexOf(displayText, i);
            int displayEnd = displayStart + displayTextLen;

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // When Util.inQuickClick() is true the tap is ignored and nothing opens.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    // An empty URL means the title has no entry for the current package variant,
                    // and the tap then does nothing. For example, 《基本功能隐私政策》 resolves only in the
                    // VARIANT_FREE15 branch.
                    String url = getAgreementUrl(targetTitle);
                    if (!TextUtils.isEmpty(url)) {
                        PluginRouter.openUrl(activity, url, null, -1, true);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // linkColor is set before super.updateDrawState, because ClickableSpan's
                    // implementation copies ds.linkColor into the paint color and turns on the
                    // underline.
                    ds.linkColor = linkColor;
                    super.updateDrawState(ds);
                }
            }, displayStart, displayEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Colors the full title including the 《》 brackets, a wider range than the clickable
            // span. The brackets therefore share the link color but are not tappable.
            ssb.setSpan(new ForegroundColorSpan(linkColor), i, i + targetTitleLen,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Moving past the matched title stops the same occurrence from being matched again and
            // guarantees the loop ends.
            i += targetTitleLen;
        }
    }
    public static void setupPrivacyText(Activity activity, TextView bottom1TxtView, TextView bottom2TxtView) {
        if (bottom1TxtView == null) {
            return;
        }
        // The app name comes from the PluginRely context's resources, with a literal fallback when
        // that context is null. It forms the summary title both bracketed, used for URL matching,
        // and bare, used as the clickable part.
        String appName;
        if (PluginRely.getAppContext() != null) {
            appName = PluginRely.getAppContext().getResources().getString(R.string.app_name);
        } else {
            appName = "掌阅";
        }
        String privacyFullName = "《" + appName + "隐私政策摘要》";
        String privacyDisplayName = appName + "隐私政策摘要";

        String bottom1Str = bottom1TxtView.getContext().getResources().getString(com.vellelor.iReaderFree.R.string.user_agreement_bottom1);
        SpannableStringBuilder mBuilderBottom1 = new SpannableStringBuilder(bottom1Str);
        // Only the first text gets paragraph-spacing spans; the second text is given links only.
        addParagraphSpacing(activity, mBuilderBottom1, bottom1Str, 9, 20);
        // The same seven titles are linked in both texts. A title absent from a string simply
        // yields no span, because its while loop never finds a match.
        addClickableLink(activity, mBuilderBottom1, bottom1Str, privacyFullName, privacyDisplayName);
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《第三方信息共享清单》", "第三方信息共享清单");
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《个人信息收集清单》", "个人信息收集清单");
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《隐私政策》", "隐私政策");
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《基本功能隐私政策》", "基本功能隐私政策");
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《用户协议》", "用户协议");
        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《儿童隐私政策》", "儿童隐私政策");

        bottom1TxtView.setText(mBuilderBottom1);
        // Highlight color 0 is fully transparent, so tapping a link paints no pressed background.
        // LinkMovementMethod is what routes touches to ClickableSpan.onClick; without it the links
        // would not respond.
        bottom1TxtView.setHighlightColor(0);
        bottom1TxtView.setMovementMethod(LinkMovementMethod.getInstance());

        String bottom2Str = bottom1TxtView.getContext().getResources().getString(com.vellelor.iReaderFree.R.string.user_agreement_bottom2);
        SpannableStringBuilder mBuilderBottom2 = new SpannableStringBuilder(bottom2Str);
        addClickableLink(activity, mBuilderBottom2, bottom2Str, privacyFullName, privacyDisplayName);
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《第三方信息共享清单》", "第三方信息共享清单");
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《个人信息收集清单》", "个人信息收集清单");
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《隐私政策》", "隐私政策");
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《基本功能隐私政策》", "基本功能隐私政策");
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《用户协议》", "用户协议");
        addClickableLink(activity, mBuilderBottom2, bottom2Str, "《儿童隐私政策》", "儿童隐私政策");
        bottom2TxtView.setText(mBuilderBottom2);
        bottom2TxtView.setHighlightColor(0);
        bottom2TxtView.setMovementMethod(LinkMovementMethod.getInstance());

        // For the package that maps to VARIANT_FREE15, the second text is still built but then
        // hidden.
        if (PluginRely.getPackageName().equals("com.vellelor.iReaderFree15")) {
            bottom2TxtView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置简版隐私说明文本，仅包含《隐私政策》链接
     *
     */
    public static void setupPrivacyTextSimple(Activity activity, TextView bottom1TxtView, TextView bottom2TxtView) {
        // Only the first view is null-checked; the second view is touched only by the package
        // check at the end.
        if (bottom1TxtView == null) {
            return;
        }
        if (PluginRely.getAppContext() != null) {
            PluginRely.getAppContext().getResources().getString(R.string.app_name);
        }

        // This version uses the user_agreement_bottom string and links a single title, 《隐私政策》.
        String bottom1Str = bottom1TxtView.getContext().getResources().getString(com.vellelor.iReaderFree.R.string.user_agreement_bottom);
        SpannableStringBuilder mBuilderBottom1 = new SpannableStringBuilder(bottom1Str);
        addParagraphSpacing(activity, mBuilderBottom1, bottom1Str, 9, 20);

        addClickableLink(activity, mBuilderBottom1, bottom1Str, "《隐私政策》", "隐私政策");
        bottom1TxtView.setText(mBuilderBottom1);
        bottom1TxtView.setHighlightColor(0);
        bottom1TxtView.setMovementMethod(LinkMovementMethod.getInstance());

        if (PluginRely.getPackageName().equals("com.vellelor.iReaderFree15")) {
            bottom2TxtView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when text has no newline. Otherwise it collects the start of every "\n\n" pair
     * and overlays the second newline of each pair with a 1-pixel-wide ImageSpan whose height
     * comes from pxIcon - pxLine.
     */
    public static void addParagraphSpacing(Context context, SpannableStringBuilder stringBuilder, String text, int pxIcon, int pxLine) {
        if (!text.contains("\n")) {
            return;
        }
        int pos1 = text.indexOf("\n\n");
        List<Integer> imageLine = new ArrayList<>();
        if (pos1 != -1) {
            imageLine.add(pos1);
        }
        while (pos1 != -1) {
            // The search resumes two characters past each match, so matches never overlap.
            // "\n\n\n" yields one position, and "\n\n\n\n" yields two (0 and 2).
            pos1 = text.indexOf("\n\n", pos1 + "\n\n".length());
            if (pos1 != -1) {
                imageLine.add(pos1);
            }
        }
        Drawable imageDrawable = ContextCompat.getDrawable(context, com.vellelor.iReaderFree.R.drawable.paragraph_space);
        // One drawable is shared by every span. With the 9 and 20 that both callers pass, the
        // height argument is 9 - 20 = -11 dp before Util.dipToPixel2 converts it.
        imageDrawable.setBounds(0, 0, 1, Util.dipToPixel2(pxIcon - pxLine));
        for (int linePos : imageLine) {
            // Each span covers only the second newline of a pair. For "A\n\nB" the match is at 1,
            // so the span is [2, 3) and the first newline still breaks the line.
            stringBuilder.setSpan(new ImageSpan(imageDrawable), linePos + "\n".length(), linePos + "\n\n".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // =================== 弹窗显示 ===================

    public static Dialog showUserAgreementDialog(final Activity activity, final IDefaultFooterListener listener) {
        // Inflated without a parent; the ZYDialog builder attaches this view through setRootView.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(com.vellelor.iReaderFree.R.layout.alert_user_agreement, null);

        final TextView userBottom1 = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_bottom);
        final TextView userBottom2 = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_bottom2);
        final ScrollView privacyPolicyScroll = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_scroll_view);
        final View topShadow = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_shadow_top);
        final View bottomShadow = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_shadow_bottom);

        // Hides the ll_agree_ad row. The ad variant of this dialog works with a different row,
        // ll_iv_agree_ad.
        LinearLayout adAgreeLayout = rootView.findViewById(com.vellelor.iReaderFree.R.id.ll_agree_ad);
        // 去掉"接受个性化广告"选项
        adAgreeLayout.setVisibility(View.GONE);

        // 控制上下阴影初始状态
        topShadow.setVisibility(View.GONE);
        // Here the bottom shadow starts visible. In showUserAgreementDialogWithAd both shadows
        // start hidden and appear only after the first scroll callback.
        bottomShadow.setVisibility(View.VISIBLE);
        ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The bottom shadow hides only when scrollY exactly equals userBottom1's bottom
                // minus 288 dp as converted by Util.dipToPixel2; every other position shows it.
                int scrollY = privacyPolicyScroll.getScrollY();
                // 滚动到顶部不显示上阴影
                topShadow.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
                // 滚动到底部不显示下阴影
                bottomShadow.setVisibility(scrollY == (userBottom1.getBottom() - Util.dipToPixel2(288)) ? View.GONE : View.VISIBLE);
            }
        };
        // Registered on the ScrollView's ViewTreeObserver and removed in onDismiss below, so the
        // listener does not outlive the dialog.
        privacyPolicyScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

        // Links are added after the views are looked up. This dialog uses the simple text with
        // only the 《隐私政策》 link.
        setupPrivacyTextSimple(activity, userBottom1, userBottom2);

        final Dialog dialog = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setDialogViewFullScreen(true)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(rootView)
                .create();
        // With both flags false, neither the back key nor an outside touch closes the dialog. Only
        // the two buttons dismiss it, which also runs the onDismiss cleanup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (privacyPolicyScroll.getViewTreeObserver() != null) {
                    privacyPolicyScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                }
            }
        });
        TextView btnAgree = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_agreement_agree);
        TextView btnDisagree = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_agreement_cancel);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The agree path then reports
                // EVENT_BUTTON_RIGHT with null data.
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(APP.EVENT_BUTTON_RIGHT, null);
                }
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(APP.EVENT_BUTTON_LEFT, null);
                }
                // Written after the listener returns and only on the disagree path; the agree
                // button leaves PERSONAL_CLIPBOARD untouched.
                SPHelperTemp.getInstance().setBoolean("PERSONAL_CLIPBOARD", false);
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialogController showNetWarnDialog(final Context context, String title,
                                                           String checkBoxText, String msg, String btnTitle,
                                                           final IDefaultFooterListener listener) {
        final AlertDialogController dialog = new AlertDialogController();
        // Inflated from APP.getAppContext() rather than the context argument, while showDialog
        // below displays it with the passed context.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(
                com.vellelor.iReaderFree.R.layout.alert_net_warn, null);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(com.vellelor.iReaderFree.R.id.delete_source_checkbox);
        IDefaultFooterListener wrapper = new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                if (listener != null) {
                    // The listener receives a Boolean: the checkbox state while the box is
                    // visible, and true whenever it is hidden or gone. For example, a gone,
                    // unchecked box still reports true.
                    listener.onEvent(eventType, checkBox.getVisibility() == View.VISIBLE ? checkBox.isChecked() : true);
                }
            }
        };
        // A null or empty checkBoxText keeps the label defined in the layout.
        if (!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setText(checkBoxText);
        }
        dialog.setListenerResult(wrapper);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so it cannot close the dialog; every other
                // key returns false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.showDialog(context, rootView, title, msg, btnTitle, false);
        return dialog;
    }

    public static Dialog showUserAgreementDialogWithAd(final Activity activity, final IDefaultFooterListener listener) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(com.vellelor.iReaderFree.R.layout.alert_user_agreement, null);

        final TextView userBottom1 = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_bottom);
        final TextView userBottom2 = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_bottom2);
        final ScrollView privacyPolicyScroll = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_scroll_view);
        final View topShadow = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_shadow_top);
        final View bottomShadow = rootView.findViewById(com.vellelor.iReaderFree.R.id.privacy_shadow_bottom);

        final LinearLayout adAgreeLayout = rootView.findViewById(com.vellelor.iReaderFree.R.id.ll_iv_agree_ad);
        // The selected state of this image is the only record of the ad opt-in. It is toggled by
        // taps on the row and read once, when Agree is clicked.
        final ImageView adAgreeImageView = rootView.findViewById(com.vellelor.iReaderFree.R.id.iv_agree_ad);

        // 初始状态都隐藏，由滚动监听器统一控制
        topShadow.setVisibility(View.GONE);
        // Both shadows stay hidden until the first onScrollChanged call sets them.
        bottomShadow.setVisibility(View.GONE);

        // 滚动监听器：控制上下阴影显示
        ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = privacyPolicyScroll.getScrollY();
                // 滚动到顶部不显示上阴影
                topShadow.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
                // 滚动到底部不显示下阴影：用 userBottom1 作为滚动内容的参考点
                int maxScroll = userBottom1.getBottom() - Util.dipToPixel2(288);
                bottomShadow.setVisibility(scrollY == maxScroll ? View.GONE : View.VISIBLE);
            }
        };
        privacyPolicyScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

        // Uses the full text, with seven titles linked in each of the two views.
        setupPrivacyText(activity, userBottom1, userBottom2);

        final Dialog dialog = ZYDialog.newDialog(activity)
                .setGravity(Gravity.CENTER)
                .setDialogViewFullScreen(true)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(rootView)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (privacyPolicyScroll.getViewTreeObserver() != null) {
                    privacyPolicyScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                }
            }
        });

        adAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selection; the starting state comes from the layout.
                adAgreeImageView.setSelected(!adAgreeImageView.isSelected());
            }
        });
        TextView btnAgree = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_agreement_agree);
        TextView btnDisagree = rootView.findViewById(com.vellelor.iReaderFree.R.id.tv_agreement_cancel);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: dismiss, then the listener, then the ad-preference writes. Anything the
                // listener does synchronously, such as the initialisation in
                // showAgreementOnLaunch, therefore runs before these flags are written.
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(APP.EVENT_BUTTON_RIGHT, null);
                }
                // If the box is selected, PERSONAL_AD and PERSONAL_REC are set to true. Otherwise
                // neither is written; instead a fixed channel value goes both to SPHelperTemp and
                // to the static ChannelManager.KEY_BOOKSTORE_PUBLISH, so the persisted and
                // in-memory copies agree for this session.
                if (adAgreeImageView.isSelected()) {
                    SPHelperTemp.getInstance().setBoolean("PERSONAL_AD", true);
                    SPHelperTemp.getInstance().setBoolean("PERSONAL_REC", true);
                } else {
                    SPHelperTemp.getInstance().setString("key_show_bookstore_recommend", "adzy202404");
                    ChannelManager.KEY_BOOKSTORE_PUBLISH = "adzy202404";
                }
            }
        });

        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onEvent(APP.EVENT_BUTTON_LEFT, null);
                }
                SPHelperTemp.getInstance().setBoolean("PERSONAL_CLIPBOARD", false);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 启动时弹出隐私协议弹窗
     *
     */
    public static void showAgreementOnLaunch() {
        // With no current activity this is a no-op: no dialog is shown and
        // DialogUtil.onPrivacyResult is never called.
        if (APP.getCurrActivity() == null) {
            return;
        }
        showUserAgreementDialogWithAd(APP.getCurrActivity(), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object bundle) {
                // EVENT_BUTTON_RIGHT is the agree button. acceptNetWarn runs first, then APM init,
                // AppInitializer, the ad schedule update and the true result. Any other event, in
                // practice EVENT_BUTTON_LEFT, takes the refusal path.
                if (which == APP.EVENT_BUTTON_RIGHT) {
                    acceptNetWarn();
                    APP.initAPM(IreaderApplication.getInstance());
                    AppInitializer.init(IreaderApplication.getInstance());
                    AdUtil.updateAdSchedule();
                    DialogUtil.onPrivacyResult(true);
                } else {
                    // The refusal flag goes to SPHelperTemp, a different store from the SPHelper
                    // keys read by the is… methods above.
                    SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
                    DialogUtil.onPrivacyResult(false);
                }
            }
        });
    }

    /**
     * 用户同意网络流量提示：写入 SP 标记，并在后台保存隐私标记文件
     */
    public static void acceptNetWarn() {
        // The SP write is synchronous, so isNetWarnAccepted returns true as soon as this method
        // returns. The marker file is queued on TaskRunner and may not exist yet at that point.
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                FILE.savePrivacyMarkFile(AppDirectory.getMarkFileDir(), "privacyMarkFile");
            }
        });
    }
    // =================== 协议 URL 解析 ===================
    public static String resolveAgreementUrl(String title) {
        // A null or empty title returns "" without the package-name lookup.
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String url = "";
        // 按包名区分渠道
        String packageName = PluginRely.getPackageName();
        int variant = -1;
        if (packageName.equals("com.vellelor.xincao.likan")) {
            variant = VARIANT_LIKAN;
        } else if (packageName.equals("com.vellelor.iReaderFree15")) {
            variant = VARIANT_FREE15;
        }
        // In each branch the first equal title wins, and an unmatched title leaves url as "".
        // Every URL ends with ?fromSource=privacyDialog appended to a URL constant or path.
        switch (variant) {
            case VARIANT_LIKAN:
                // The likan summary title is a fixed literal, while setupPrivacyText builds its
                // summary title from app_name. That link resolves only when the two strings are
                // identical.
                if ("《立看隐私政策摘要》".equals(title)) {
                    url = URL.URL_PRIVACY_LIKAN + "?fromSource=privacyDialog";
                } else if ("《个人信息收集清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/activity/personalMessage.html?fromSource=privacyDialog";
                } else if ("《用户协议》".equals(title)) {
                    url = URL.URL_AGREEMENT_LIKAN + "?fromSource=privacyDialog";
                } else if ("《儿童隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_children_likan.html?fromSource=privacyDialog";
                } else if ("《隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_detail.html?fromSource=privacyDialog";
                } else if ("《第三方信息共享清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/invontory/thirdPartyMessage_likan.html?fromSource=privacyDialog";
                }
                break;
            case VARIANT_FREE15:
                // The FREE15 and default branches match the same summary literal, so their summary
                // links depend on app_name producing that exact text.
                if ("《掌阅隐私政策摘要》".equals(title)) {
                    url = URL.URL_PRIVACY_FREE15 + "?fromSource=privacyDialog";
                } else if ("《个人信息收集清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/activity/personalMessage.html?fromSource=privacyDialog";
                } else if ("《用户协议》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/agreement-service/formal/loveireader/fe00cf28-14ad-4ba2-bc86-3eb717dac7e5.html?fromSource=privacyDialog";

                } else if ("《儿童隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/agreement-service/formal/loveireader/66854f4b-9704-416b-ba5d-65b9abe3bf49.html?fromSource=privacyDialog";
                } else if ("《隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/agreement-service/formal/loveireader/cf1968fd-161f-4bab-b417-a291c566d887.html?fromSource=privacyDialog";
                } else if ("《基本功能隐私政策》".equals(title)) {
                    // 《基本功能隐私政策》 has an entry only in this branch. In the other variants that link
                    // yields "" and its click does nothing.
                    url = URL.URL_BASE_PHP + "/agreement-service/formal/loveireader/1932e781-8539-4965-b8cd-914911bc5b2b.html?fromSource=privacyDialog";
                } else if ("《第三方信息共享清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/agreement-service/formal/loveireader/b5c634d0-4f28-4aff-b7f6-8a86ac29d71d.html?fromSource=privacyDialog";
                }
                break;
            default:
                if ("《掌阅隐私政策摘要》".equals(title)) {
                    url = URL.URL_PRIVACY + "?fromSource=privacyDialog";
                } else if ("《个人信息收集清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/activity/personalMessage.html?fromSource=privacyDialog";

                } else if ("《用户协议》".equals(title)) {
                    url = URL.URL_AGREEMENT + "?fromSource=privacyDialog";

                } else if ("《儿童隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_children.html?fromSource=privacyDialog";

                } else if ("《隐私政策》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_detail.html?fromSource=privacyDialog";

                } else if ("《第三方信息共享清单》".equals(title)) {
                    url = URL.URL_BASE_PHP + "/fe3/zybook/other/invontory/thirdPartyMessage.html?fromSource=privacyDialog";
                }
                break;
        }
        return url;
    }

    // =================== Action Tracker ===================

    public static void trackAuthorityExposure() {
        // Exposure event for the permission dialog, sent through Util.showEvent with only the
        // common ext fields.
        EventMapData data = new EventMapData();
        data.page_type = "authority_application";
        data.cli_res_type = "expose";
        data.page_name = "授权限申请弹窗";
        data.block_type = "window";
        data.source = "start_time";
        data.ext = ActionTracker.getCommonExt();
        Util.showEvent(data);
    }

    public static void trackAgreementExposure() {
        EventMapData data = new EventMapData();
        data.station_uid = "19-204-302-400-500-s";
        data.page_type = "agreement";
        data.cli_res_type = "show";
        data.page_name = "隐私保护说明页";
        data.block_type = "window";
        data.source = "start_time";
        // The fields are copied into a new HashMap, so adding wel_to_agree never writes into the
        // map that getCommonExt returned.
        java.util.HashMap<String, Object> ext = new java.util.HashMap<>();
        ext.putAll(ActionTracker.getCommonExt());
        // A welcomeTime of 0 means it was never set, and the key is omitted. Otherwise, for
        // example, a welcome recorded 3,000 ms earlier gives wel_to_agree = 3000.
        if (ActionTracker.welcomeTime != 0) {
            ext.put("wel_to_agree", System.currentTimeMillis() - ActionTracker.welcomeTime);
        }
        data.ext = ext;
        Util.showEvent(data, false);
    }

    public static void trackAgreementClick(boolean isAgree) {
        EventMapData data = new EventMapData();
        data.station_uid = "19-204-302-401-500-c";
        data.page_type = "agreement";
        // The click result is encoded as "agree" or "disagree"; every other field matches
        // trackAgreementExposure except the station_uid.
        if (isAgree) {
            data.cli_res_type = "agree";
        } else {
            data.cli_res_type = "disagree";
        }
        data.page_name = "隐私保护说明页";
        data.block_type = "window";
        data.source = "start_time";
        data.ext = ActionTracker.getCommonExt();
        Util.clickEvent(data);
    }

    public static void trackAuthorityResult(boolean storage, boolean phone) {
        EventMapData data = new EventMapData();

        data.station_uid = "19-204-302-402-500-c";
        data.page_type = "authority_application";
        data.cli_res_type = "result";
        data.page_name = "授权限申请弹窗";
        data.block_type = "window";
        data.source = "start_time";
        java.util.HashMap<String, Object> ext = new java.util.HashMap<>();
        // The permission results are encoded as "1" or "0". putAll runs after these puts, so a
        // common ext key named storage or phone would overwrite them.
        ext.put("storage", storage ? "1" : "0");
        ext.put("phone", phone ? "1" : "0");
        ext.putAll(ActionTracker.getCommonExt());
        data.ext = ext;
        Util.clickEvent(data);
    }
}
