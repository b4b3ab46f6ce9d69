/*
 * Shows a full-screen bottom dialog that draws a reading note, idea or comment onto one or more
 * card views, lets the user page between card styles and pick a share target, and reports clicks
 * and exposures to analytics. The constructor runs initView, which reads the argument Bundle,
 * wires the listeners, builds the cards once and starts loading the book cover into them. onCreate
 * fills the row of share targets. show() may first post the idea text for a server check and only
 * really show the dialog once that check answers. When a target is tapped, buildMessageReq
 * captures the current card into a PNG and hands the request to the Share singleton.
 */
package share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.AdapterLinearLayout;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareAdapter;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareTabView;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.ShareView;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ReboundScrollViewHorizontal;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import account.login.AccountRequest;
import app.beldavik.Contents;
import app.beldavik.ReadingTracker;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.util.BitmapUtil;
import util.StringUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab listener so that a tap on a style tab moves the ViewPager; page changes move
 * the tab back through tabView.selectTab.
 */
public class NoteShareDialog extends Dialog implements ShareTabView.OnTabSelectedListener {
    private int shareStyle;

    public final static String TITLE_KEY = "Title";
    public final static String BOOK_NAME_KEY = "BookName";
    public final static String BOOK_ID_KEY = "BookId";
    public final static String DIGEST_KEY = "Digest";
    public final static String IDEA_KEY = "Idea";
    public final static String IDEA_TYPE_KEY = "IdeaType";
    public final static String AUTHOR_KEY = "Author";
    public final static String BOOK_URL_KEY = "BookUrl";
    public final static String IMAGE_URL_KEY = "ImageUrl";
    public final static String IMAGE_PATH_KEY = "ImagePath";
    public final static String VOTE_NUM_KEY = "VoteNum";
    public final static String CHAPTER_ID_KEY = "ChapterId";
    public final static String CHAPTER_NAME_KEY = "ChapterName";
    public final static String TOPIC_ID_KEY = "TopicId";//文章id
    public static final int DEFAULT_STYLE = 1;
    private ShareDialogListener callback;
    /**
     * Set by applyCover: true when a cover bitmap loads from coverPath, false when the default
     * cover drawable is used instead.
     */
    public boolean isPublic = true;
    /**
     * Analytics label of the chosen template, kept in step with templateIndex; page position 0
     * gives index 1 and "模版1".
     */
    public String bizModel = "模版1";
    public int templateIndex = 1;
    private OnShareSuccessListener shareSuccessListener;
    /**
     * QR code bitmap, built lazily by fillQrCode from bookId and reused for every card.
     */
    private Bitmap drCodeBitmap;
    private ShareCallback shareListener;
    private String bookId;
    /**
     * Local file of the cover image; when the Bundle gives none, loadCover and fillIdeaViews
     * derive a cache path from the URL or book id.
     */
    private String coverPath;
    /**
     * Image path of the last request built by buildMessageReq; applyCover saves a capture of
     * coverView there when asked to.
     */
    private String coverUrl;
    private ShareAdapter shareAdapter;
    private String digest;
    private String bookName;
    private String coverImgUrl;
    private String author;
    private Bundle shareArgs;
    private Activity activity;
    private boolean nightMode;
    /**
     * 分享类型
     */
    private ShareType shareType;
    private FrameLayout rootLayout;
    private LinearLayout btnLayout;
    private ReboundScrollViewHorizontal shareScrollView;
    private AdapterLinearLayout shareListLayout;
    private ShareAdapter2 shareTypeAdapter;//底部分享目标
    private UIShare.ShareListener uiShareListener;
    private int gravity;
    private List<View> shareViews;

    private ShareView coverView;
    private int ideaType;
    private String chapterName;
    private ShareTabView tabView;
    private TextView cancelView;
    private ViewPager viewPager;
    private LinearLayout styleLayout;//选择背景样式的整个布局
    private String idea;
    private Bitmap screenBitmap;//当前分享页的截图
    private CharSequence ideaSpanned;//用于显示的htmlStr
    private int animStyle;//窗口动画
    /**
     * Set only by readArguments, for the idea share type with ideaType 2; it makes show() post the
     * check before the dialog appears.
     */
    private boolean needsCheck;//想法内容需要服务端审核
    /**
     * Set to true as soon as a check request starts and reset to false by showCheckFailed, so
     * show() posts a new check only when none has been started or the last one failed.
     */
    private boolean checkDone;
    private boolean checking;//审核请求进行中
    private String ideaText;//待审核的想法html字符串
    private String topicId;//文章id

    /**
     * The fields must be assigned before initView runs, because initView reads shareType and
     * shareArgs and the cards are built from them.
     */
    public NoteShareDialog(Activity context, int shareStyle, ShareDialogListener listener, Bundle args, ShareType type) {
        super(context, R.style.DialogYesDimEnabled);
        this.activity = context;
        this.animStyle = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.shareStyle = shareStyle;
        this.callback = listener;
        this.shareArgs = args;
        this.shareType = type;
        initView(context);
    }

    /**
     * 构造分享数据
     */
    public static Bundle buildShareBundle(String title, String bookName, String bookId, String chapterId, String chapterName, String idea, String digest,
                                          String author, String bookUrl, String imageUrlLink, String imageUrlPath, int voteNum, int ideaType) {
        // Same as buildShareBundleWithType with an empty topic id.
        return buildShareBundleWithType(title, bookName, bookId, chapterId, chapterName, idea, digest, author, bookUrl, imageUrlLink, imageUrlPath, "", voteNum, ideaType);
    }

    /**
     * @param idea         想法
     * @param digest       原文
     * @param imageUrlLink 封面链接
     */
    public static Bundle buildShareBundleWithType(String title, String bookName, String bookId, String chapterId, String chapterName, String idea, String digest,
                                                  String author, String bookUrl, String imageUrlLink, String imageUrlPath, String topicId, int voteNum, int ideaType) {

        // Null or empty strings are stored as "", except the chapter id and chapter name, which
        // are stored as given and may be null.
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, StringUtil.isEmpty(title) ? "" : title);
        bundle.putString(BOOK_NAME_KEY, StringUtil.isEmpty(bookName) ? "" : bookName);
        bundle.putString(BOOK_ID_KEY, StringUtil.isEmpty(bookId) ? "" : bookId);
        bundle.putString(CHAPTER_ID_KEY, chapterId);
        bundle.putString(CHAPTER_NAME_KEY, chapterName);
        bundle.putString(IDEA_KEY, StringUtil.isEmpty(idea) ? "" : idea);
        bundle.putString(DIGEST_KEY, StringUtil.isEmpty(digest) ? "" : digest);
        bundle.putString(AUTHOR_KEY, StringUtil.isEmpty(author) ? "" : author);
        bundle.putString(BOOK_URL_KEY, StringUtil.isEmpty(bookUrl) ? "" : bookUrl);
        bundle.putString(IMAGE_URL_KEY, StringUtil.isEmpty(imageUrlLink) ? "" : imageUrlLink);
        bundle.putString(IMAGE_PATH_KEY, StringUtil.isEmpty(imageUrlPath) ? "" : imageUrlPath);
        bundle.putString(IMAGE_PATH_KEY, StringUtil.isEmpty(imageUrlPath) ? "" : imageUrlPath);
        bundle.putString(TOPIC_ID_KEY, StringUtil.isEmpty(topicId) ? "" : topicId);
        bundle.putInt(VOTE_NUM_KEY, voteNum);
        bundle.putInt(IDEA_TYPE_KEY, ideaType);
        return bundle;
    }

    /**
     * Joins every pair whose key and value are both non-empty as key=encodedValue, separated by
     * '&', in the map's iteration order. Null entries are skipped. For example {"content": "a b"}
     * gives "content=a+b", because URLEncoder turns a space into '+'.
     */
    public static String buildQueryString(Map<String, String> para) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        Entry<String, String> item = null;
        for (Iterator<Map.Entry<String, String>> i = para
                .entrySet().iterator(); i.hasNext(); ) {
            item = i.next();
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            String val = item.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {

                sb.append(item.getKey() + "=" + URLEncoder.encode(item.getValue()) + "&");
            }
        }
        String str = sb.toString();
        // When no pair was written the builder is empty; returning early keeps substring from
        // being called with an end index of -1.
        if (str.length() < 1) {
            return "";
        }
        // Drops the '&' left after the last pair.
        return str.substring(0, str.length() - 1);
    }

    private void initView(Context context) {

        // setContentView must come before the dialog-level findViewById calls below, which search
        // the content view set here.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(layout);
        rootLayout = layout;

        btnLayout = (LinearLayout) layout.findViewById(R.id.share_btn_layout);
        btnLayout.setBackgroundResource(R.drawable.bg_shape_top_left_right_white);
        tabView = (ShareTabView) layout.findViewById(R.id.share_book_tabhost);
        cancelView = (TextView) layout.findViewById(R.id.tv_cancel);
        viewPager = (ViewPager) layout.findViewById(R.id.share_book_viewpager);
        styleLayout = (LinearLayout) layout.findViewById(R.id.ll_select_style);//选择模版的样式图标列表的layout
        shareScrollView = (ReboundScrollViewHorizontal) findViewById(R.id.rsv_share);
        shareScrollView.setFillViewport(true);
        shareScrollView.setVerticalScrollBarEnabled(false);
        shareScrollView.setSmoothScrollingEnabled(true);
        shareScrollView.setClipChildren(false);
        shareScrollView.setClipToPadding(false);
        shareListLayout = (AdapterLinearLayout) findViewById(R.id.all_share);
        shareListLayout.setHorizontalScrollBarEnabled(false);
        shareScrollView.setHorizontalScrollBarEnabled(false);
        shareListLayout.setOrientation(LinearLayout.HORIZONTAL);
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        View viewShadow = layout.findViewById(R.id.view_shadow);
        // The shadow view is only shown in day mode.
        viewShadow.setVisibility(nightMode ? View.GONE : View.VISIBLE);
        styleLayout.setVisibility(View.VISIBLE);
        // A null type falls back to the idea share. A comment share has only one card, so the
        // style picker is hidden.
        if (shareType == null) {
            shareType = ShareType.SHARE_TYPE_IDEA;
        } else if (shareType == ShareType.SHARE_TYPE_COMMENT) {
            styleLayout.setVisibility(View.GONE);
        }
        // readArguments must run before createShareViews, since bindShareView fills each card from
        // bookName, author, chapterName and the idea fields.
        readArguments();
        bindListeners();
        shareAdapter = new ShareAdapter(createShareViews());
        viewPager.setAdapter(shareAdapter);
        // Keeping count - 1 pages off screen keeps every card attached, so the QR code, cover and
        // text updates reach all of them and any card can be captured. ViewPager raises a limit
        // below 1 to 1.
        viewPager.setOffscreenPageLimit(shareAdapter.getCount() - 1);
        loadCover();
    }

    /**
     * Builds the list only on the first call and returns the same list afterwards. A comment share
     * gets one card; every other type gets one card per tab, each created with its tab index.
     */
    public List<View> createShareViews() {
        if (shareViews == null) {
            shareViews = new ArrayList<>();
            if (shareType == ShareType.SHARE_TYPE_COMMENT) {//评论的分享
                ShareView view = new ShareView(activity);
                bindShareView(view);//画布数据填充
                shareViews.add(view);
            } else {
                int size = tabView.getTabCount();
                for (int i = 0; i < size; i++) {
                    ShareView view = new ShareView(activity, i);
                    bindShareView(view);//画布数据填充
                    shareViews.add(view);
                }

            }
        }
        return shareViews;
    }

    private void bindListeners() {
        tabView.setOnTabSelectedListener(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button notifies the share UI listener, then dismisses the dialog,
                // recycles the Share singleton and logs the cancel, but only while the dialog is
                // showing.
                if (uiShareListener != null) {
                    uiShareListener.onCancel();
                }
                if (NoteShareDialog.this.isShowing()) {
                    NoteShareDialog.this.dismiss();
                    Share.getInstance().recycle();
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = bookName;
                    data.page_key = bookId;
                    data.cli_res_type = "cancel_share";
                    data.block_type = "window";
                    data.block_name = "划线主题弹窗";
                    Util.clickEvent(data);
                }
            }
        });

        // Handles a chosen target. buildMessageReq runs first, so screenBitmap holds the current
        // card capture when SAVE is picked and the bitmap is written to the album. Any other
        // target goes through Share.onShare, after which the book id and a success forwarder are
        // attached to the singleton's current share base.
        shareListener = new ShareCallback() {//分享

            @Override
            public void onShareTypeSelected(ShareEnum shareTypeId) {
                MessageReqNote messageReq = buildMessageReq();
                if (shareTypeId == ShareEnum.SAVE && screenBitmap != null) {
                    ShareUtil.saveBitmapToAlbum(screenBitmap);
                } else {
                    Share instance = Share.getInstance();
                    instance.onShare(activity, shareTypeId, messageReq, new ShareStatus(), false);
                    int bookId = 0;
                    // A book id that is null or not numeric makes parseInt throw; the exception is
                    // caught and the id stays 0.
                    try {
                        bookId = Integer.parseInt(NoteShareDialog.this.bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShareBase mBase = instance.getmBase();
                    if (mBase != null) {
                        mBase.bookId = bookId;
                        mBase.setOnShareSuccessListener(new OnShareSuccessListener() {
                            @Override
                            public void onShareSuccesss() {
                                if (shareSuccessListener != null)
                                    shareSuccessListener.onShareSuccesss();
                            }
                        });
                    }
                }
            }
        };

        // Analytics for the share window; onShare also dismisses the dialog.
        uiShareListener = new UIShare.ShareListener() {
            @Override
            public void onCancel() {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "分享弹窗";
                Util.clickEvent(data);
            }

            @Override
            public void onShare(int position) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "share";
                data.block_type = "window";
                data.block_name = "分享弹窗";
                ArrayMap<String, Object> extStat = new ArrayMap<>();
                extStat.put("share_type", ShareUtil.getShareType(position));
                data.ext = extStat;
                Util.clickEvent(data);
                dismiss();
            }
        };

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(position);
                data.cli_res_name = "style-" + position;
                Util.clickEvent(data);
                templateIndex = (position + 1);
                bizModel = "模版" + templateIndex;
                ArrayList<Contents> list = new ArrayList<>();
                list.add(new Contents(bizModel, templateIndex + "", "", "button"));
                ReadingTracker.Companion.reportPopWindowClick("更换模版", bookId, list, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject o) {
                        try {
                            o.put("window_name", "分享弹窗");
                            o.put("biz_model", bizModel);
                            if (StringUtil.isNotEmpty(topicId)) {
                                o.put("post_id", topicId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                tabView.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The QR code is filled here, once the cards exist and the dialog is on screen.
                fillQrCode();
                ArrayList<Contents> list = new ArrayList<>();
                String action;

                // The exposure report lists five template buttons for every type except a comment
                // share, followed by the name of each share target.
                if (shareType == ShareType.SHARE_TYPE_COMMENT) {
                    action = "图片分享";
                } else {
                    for (int x = 1; x <= 5; x++) {
                        list.add(new Contents("模版" + x, x + "", "", "button"));
                    }
                    action = "更换模版";
                }


                // shareTypeAdapter exists here because Dialog runs onCreate before it first shows.
                for (int i = 0; i < shareTypeAdapter.getCount(); i++) {
                    ShareTypeItem st = (ShareTypeItem) shareTypeAdapter.getItem(i);
                    list.add(new Contents(st.name, "", "", "button"));
                }

                ReadingTracker.Companion.reportPopWindowInfo(action, bookId, list, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject o) {
                        try {
                            o.put("window_name", "分享弹窗");
                            if (StringUtil.isNotEmpty(topicId)) {
                                o.put("post_id", topicId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Creates the QR bitmap once and sets the same bitmap on every card.
     */
    private void fillQrCode() {
        if (drCodeBitmap == null)
            drCodeBitmap = ShareUtil.getDrCodeBitmap(getContext(), bookId, 58);
        for (int i = 0, size = shareViews.size(); i < size; i++) {
            ((ShareView) shareViews.get(i)).setQrCode(drCodeBitmap);
        }
    }

    /**
     * Posts the stashed idea HTML, signed, as a form body and waits for the answer. Failure (event
     * 0), a non-string body, unparsable JSON or a non-zero "code" all go to showCheckFailed. Code
     * 0 passes the integer "body" to handleCheckResult. Any other event id only clears checking.
     */
    private void requestNoteCheck() {
        checking = true;
        // checkDone is set before the post, so the show() that handleCheckResult calls later falls
        // through to the real show instead of posting again.
        checkDone = true;
        String requestUrl = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("content", ideaText);
        AccountRequest.signParams(params);
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int eventId, Object data, Object... vars) {
                checking = false;
                switch (eventId) {
                    case 0:// 请求失败
                        showCheckFailed();
                        break;
                    case 5:// 收到返回数据
                        if (data != null && data instanceof String) {
                            String response = (String) data;
                            com.alibaba.fastjson.JSONObject json = null;
                            try {
                                json = JSON.parseObject(response);
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            if (null != json) {
                                int code = json.getIntValue("code");
                                if (code != 0) {
                                    showCheckFailed();
                                } else {
                                    int item = json.getIntValue("body");
                                    handleCheckResult(item);
                                }
                            } else {
                                showCheckFailed();
                            }
                        } else {
                            showCheckFailed();
                        }

                        break;
                }
            }
        };
        try {
            PluginRely.postUrlString(false, requestUrl, httpListener, null, buildQueryString(params));
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            showCheckFailed();
        }

    }

    /**
     * Lets the host activity's onUserInteraction run for key, touch and trackball input that the
     * dialog consumes.
     */
    private void onUserAction() {
        activity.onUserInteraction();
    }

    /**
     * Clearing checkDone lets the next show() post the check again. This also removes the progress
     * dialog that show() put up, tells the user the check failed and closes the dialog if it is
     * open.
     */
    private void showCheckFailed() {

        checkDone = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 根据审核结果决定是否展示想法内容，然后显示弹窗
     */
    private void handleCheckResult(final int result) {
        // Runs on the main thread because it changes the card views and shows the dialog.
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean authToShare;
                // Only a result of 1 allows the idea text; any other value blanks the idea and
                // shows a not-passed toast, but the dialog is still shown with the digest alone.
                if (result == 1) {
                    authToShare = true;
                } else {
                    authToShare = false;
                }
                idea = authToShare ? ideaText : "";
                if (!StringUtil.isEmpty(idea)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(idea);
                }
                fillIdeaViews();
                // Tells the pager its cards changed after their text was refilled.
                shareAdapter.notifyDataSetChanged();
                if (!authToShare) {

                    APP.showToast(R.string.share_note_check_not_pass);
                }
                show();

            }
        });

    }

    /**
     * Copies the Bundle values into fields. For an idea share the idea is blanked. When ideaType
     * is 2 the text is first kept in ideaText for the server check, and it only comes back through
     * handleCheckResult. A comment share turns its idea HTML into spans now. The underline type
     * keeps the idea as plain text.
     */
    private void readArguments() {
        bookId = shareArgs.getString(BOOK_ID_KEY);
        idea = shareArgs.getString(IDEA_KEY);
        coverPath = shareArgs.getString(IMAGE_PATH_KEY);
        digest = shareArgs.getString(DIGEST_KEY);
        bookName = shareArgs.getString(BOOK_NAME_KEY);
        coverImgUrl = shareArgs.getString(IMAGE_URL_KEY);
        author = shareArgs.getString(AUTHOR_KEY);
        ideaType = shareArgs.getInt(IDEA_TYPE_KEY);
        chapterName = shareArgs.getString(CHAPTER_NAME_KEY);
        topicId = shareArgs.getString(TOPIC_ID_KEY);

        if (ShareType.SHARE_TYPE_IDEA == shareType) {
            if (2 == ideaType) {
                ideaText = idea;
                needsCheck = true;
            }
            idea = "";
        } else if (ShareType.SHARE_TYPE_COMMENT == shareType) {
            if (!StringUtil.isEmpty(idea)) {
                ideaSpanned = ZyEditorHelper.fromHtml(idea);
            }
        }
        LOG.D("xxx", "mBookId:" + bookId + " mIdea:" + idea + " mCoverPath:" + coverPath + " mDigest:" + digest + " mBookName:" + bookName + " mCoverImgUrl" +
                ":" + coverImgUrl + " mAutor:" + author + " mIdeaType:" + ideaType + " mType" + shareType);
    }

    /**
     * Nothing to draw on when no cards were built.
     */
    private void loadCover() {
        if (shareViews == null || shareViews.size() < 1 || shareViews == null || shareViews.size() < 1) {
            return;
        }
        // With no local path, the cover is cached under the cache dir, named by the hash of its
        // URL, or of the book id when there is no URL. fillIdeaViews derives the same path.
        if (TextUtils.isEmpty(coverPath)) {
            coverPath = PATH.getCacheDir() + (TextUtils.isEmpty(coverImgUrl) ? "book_" + bookId : coverImgUrl).hashCode();
        }
        // A missing file is downloaded to coverPath. When there is no image URL but there is a
        // book id, a cover download URL is built from the id.
        if (!FILE.isExist(coverPath)) {
            String preDownloadUrl = coverImgUrl;
            if (StringUtil.isNullOrEmpty(coverImgUrl) && !StringUtil.isNullOrEmpty(bookId)) { // 图片链接为空 和书籍id不为空时才开始拼接下载路径
                preDownloadUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            }
            HttpRequest request = new HttpRequest();
            request.setOnHttpEventListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(HttpEvent httpEvent, int event, Object result) {
                    // 两种下载事件都刷新封面，加载不到时使用默认封面
                    switch (event) {
                        case 0:
                            // isSave is true after a download, so applyCover may also save a
                            // capture of coverView.
                            applyCover(true, false);
                            break;
                        case 7:
                            applyCover(true, false);
                            break;
                    }

                }
            });
            request.downloadFile(preDownloadUrl, coverPath);
        } else {
            // The cover is already on disk, so no capture is saved.
            applyCover(false, false);
        }

    }

    /**
     * Loads the bitmap at coverPath on the main thread, or the default cover drawable when that
     * load returns null. With coverOnly false it is set on every card. coverView also gets it and,
     * when isSave is set and buildMessageReq has recorded a path, a capture of coverView is saved
     * to that path.
     */
    private void applyCover(final boolean isSave, final boolean coverOnly) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                isPublic = true;
                Bitmap cover = VolleyLoader.getInstance().get(coverPath, 0, 0);
                if (cover == null) {
                    isPublic = false;
                    cover = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }
                if (!coverOnly) {
                    for (int i = 0, n = shareViews.size(); i < n; i++) {
                        ((ShareView) shareViews.get(i)).setCover(cover);
                    }
                }
                if (coverView != null) {
                    coverView.setCover(cover);

                    if (isSave && !TextUtils.isEmpty(coverUrl)) {
                        BitmapUtil.saveBitmap(BitmapUtil.captureView(coverView), coverUrl);
                    }
                }

            }
        });
    }

    /**
     * Formatted spans take priority over the raw idea string; the digest is passed with the text
     * so each card shows both.
     */
    private void applyIdeaText(ShareView view) {
        if (view != null) {

            CharSequence text = ideaSpanned == null ? SpannableStringBuilder.valueOf(idea) : SpannableStringBuilder.valueOf(ideaSpanned);
            view.setContent(text, digest);
        }
    }

    /**
     * Derives coverPath with the same formula as loadCover, then refreshes the idea text on every
     * card; handleCheckResult calls it once the check result is known.
     */
    private void fillIdeaViews() {
        if (TextUtils.isEmpty(coverPath)) {
            coverPath = PATH.getCacheDir() + (TextUtils.isEmpty(coverImgUrl) ? "book_" + bookId : coverImgUrl).hashCode();
        }
        for (int i = 0; i < shareViews.size(); i++) {
            applyIdeaText((ShareView) shareViews.get(i));
        }
    }

    /**
     * Fills a new card with book name, author, chapter name and the current idea text. The cover
     * and QR code come later, from applyCover and fillQrCode.
     */
    private void bindShareView(ShareView view) {

        view.setBookName(bookName);
        view.setAuthor(author);
        view.setChapterName(chapterName);
        applyIdeaText(view);

    }

    /**
     * Starts from the request built out of the argument Bundle. When the current page is a card,
     * its content view is captured, saved as a PNG in the cache dir named by the request's hash
     * code, and set as the request image. The bitmap is kept for SAVE. If the current page is not
     * a card, the image from the Bundle stays.
     */
    public MessageReqNote buildMessageReq() {
        View v = shareViews.get(viewPager.getCurrentItem());
        MessageReqNote mReq = ShareUtil.getReqFromBundle(shareArgs);
        if (v instanceof ShareView) {
            v = ((ShareView) v).getContentView();
            String cacheName = PATH.getCacheDir() + "screen_" + mReq.hashCode() + ".png";
            Bitmap bitmap = BitmapUtil.captureView(v);
            screenBitmap = bitmap;
            BitmapUtil.saveBitmap(bitmap, cacheName);
            mReq.mImageURL = cacheName;
        }
        // Records the image path used by this request; applyCover may later save a cover capture
        // there.
        coverUrl = mReq.mImageURL;
        return mReq;
    }

    @Override
    public void onTabSelected(int pos) {
        // Positions past the last card are ignored; a comment share has only one card while the
        // tab view may offer more tabs.
        if (pos < shareViews.size())
            viewPager.setCurrentItem(pos);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each dispatch override reports the input to the activity before normal handling.
        onUserAction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onUserAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        onUserAction();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists the targets from the Share singleton minus the "image" entry; copying into a new
        // list keeps the removal off the singleton's own list.
        List<ShareTypeItem> list = new ArrayList<>();
        list.addAll(Share.getInstance().getShareTypes());
        ShareUtil.removeKey(list, "image");
        shareTypeAdapter = new ShareAdapter2(list, activity.getApplicationContext());
        shareListLayout.setAdapter(shareTypeAdapter);

        shareListLayout.setListener(new UIShare.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The UI listener logs the choice and dismisses the dialog before the share itself
                // runs and the click is reported with the current bizModel.
                if (uiShareListener != null) {
                    uiShareListener.onShare(position);
                }

                ShareTypeItem st = (ShareTypeItem) shareTypeAdapter.getItem(position);
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(st.getShareEnum());
                }
                ArrayList<Contents> list = new ArrayList<>();
                list.add(new Contents(st.name, "", "", "button"));
                String action;

                if (shareType == ShareType.SHARE_TYPE_COMMENT) {
                    action = "图片分享";
                } else {
                    action = "更换模版";
                }
                ReadingTracker.Companion.reportPopWindowClick(action, bookId, list, new Function1<JSONObject, Unit>() {
                    @Override
                    public Unit invoke(JSONObject o) {
                        try {
                            o.put("window_name", "分享弹窗");
                            o.put("biz_model", bizModel);
                            if (StringUtil.isNotEmpty(topicId)) {
                                o.put("post_id", topicId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Window size, gravity, dim and animation are set only when the dialog is not already
        // showing.
        if (!isShowing()) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.gravity = gravity;
            wl.dimAmount = 0.7f;
            getWindow().setAttributes(wl);
            if (animStyle != 0) {
                getWindow().setWindowAnimations(animStyle);
            }
            // Waits 50 ms so the views have been measured. For an idea share it then resizes the
            // pager to the root height minus the button bar, then shows one-time hints.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareType == ShareType.SHARE_TYPE_IDEA) {
                        if (rootLayout != null && btnLayout != null) {
                            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                            params.height = rootLayout.getHeight() - btnLayout.getHeight();
                            viewPager.setLayoutParams(params);
                        }

                        // One-time guide overlay, recorded under "guideNew13". The first touch
                        // removes it, and returning false lets that touch reach the views below.
                        if (isShowing() && !SPHelperTemp.getInstance().getBoolean("guideNew13", false)) {
                            final FrameLayout container = new FrameLayout(activity);
                            ImageView iv = new NightShadowImageView(activity);
                            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            iv.setImageResource(R.drawable.guide_idea_share_center);
                            container.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (container.getParent() != null) {
                                        BookSHUtil.removeFromParent(container);
                                    }
                                    return false;
                                }
                            });

                            FrameLayout.LayoutParams lpsTips = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Util.dipToPixel2(APP.getAppContext(), 64)
                            );
                            View share = shareViews.get(viewPager.getCurrentItem());

                            // If less than 10 dp is left between the card bottom and the button
                            // bar, the hint is centred on screen. Otherwise it is centred on the
                            // card: with pager top 0, card top 100 px, card height 400 px and a
                            // 192 px hint, topMargin is 0 + 100 + 200 - 96 = 204.
                            if (btnLayout.getTop() - viewPager.getTop() - share.getBottom() < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                lpsTips.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                            } else {
                                lpsTips.topMargin = viewPager.getTop() + share.getTop() + share.getHeight() / 2 - lpsTips.height / 2;
                                lpsTips.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                            container.addView(iv, lpsTips);
                            rootLayout.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams
                                    .FILL_PARENT));
                            SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                        }
                        // One-time privacy toast, recorded under "privateNoe", shown only when no
                        // server check is needed.
                        if (isShowing() && !needsCheck && !SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                            APP.showToast(R.string.share_note_private);
                            SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                        }

                    }
                }
            }, 50);

        }

        // Both listeners are set again on every show() call and replace the earlier ones.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the host is the TXT reader, dismissal turns its text selection back on and
                // closes the navigation bar.
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    if ((((Activity_BookBrowser_TXT) activity).getReaderController() != null)) {
                        if ((((Activity_BookBrowser_TXT) activity).getReaderController().getSelectController() != null)) {
                            ((Activity_BookBrowser_TXT) activity).getReaderController().getSelectController().setEnabled(true);
                        }
                    }

                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });
        // 需要审核且尚未发起审核时，先请求审核，结果返回后再显示
        if (needsCheck && !TextUtils.isEmpty(ideaText)) {
            // The first call starts the check, puts up a progress dialog and returns without
            // showing. handleCheckResult later calls show() again; checkDone is true by then, so
            // this call reaches super.show(). Window setup and the delayed hints have already been
            // scheduled on the first call.
            if (!checkDone) {
                requestNoteCheck();
                APP.showProgressDialog("");
                return;
            } else {
                APP.hideProgressDialog();
            }
        }

        APP.hideProgressDialog();
        super.show();
    }

    /**
     * 分享类型
     */
    public enum ShareType {
        /**
         * Only SHARE_TYPE_IDEA is checked by the server, resizes the pager and shows the hints;
         * SHARE_TYPE_COMMENT uses one card with no style picker; SHARE_TYPE_UNDERLINE uses one
         * card per tab and keeps its idea as plain text.
         */
        SHARE_TYPE_IDEA, SHARE_TYPE_UNDERLINE, SHARE_TYPE_COMMENT
    }
}
