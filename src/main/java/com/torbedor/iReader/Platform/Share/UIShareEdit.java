/*
 * A full-screen dialog anchored to the bottom of the screen, where the user adds a note to content
 * being shared. initBundle packs the share fields into a Bundle, with empty-string defaults. The
 * constructor inflates the layout and keeps that bundle. onCreate reads the bundle to fill the
 * title, summary, content text, a bitmap rendering of the content, the cover image, the other text
 * and a prefilled note. Choosing item 0 in the group button dismisses the dialog, can capture the
 * scroll container to a cached image, and passes the note and image path to the IShareEdit
 * listener. Input in the dialog is reported to the owning activity, and closing the dialog hides
 * the navigation bar again for the TXT browser.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.ZYTitleBar;

import app.util.BitmapUtil;
import util.StringUtil;

import zl.ShareItemListener;

public class UIShareEdit extends Dialog
{
    public Activity activity;
    public int animationRes;
    public Bundle bundle;
    public IShareEdit editListener;
    public GroupButtonUnSelected groupButton;
    public int gravity;
    public ImageView contentImage;
    public TextView contentText;
    public TextView summaryText;
    public LinearLayout summaryLayout;
    public TextView speakText;
    public TextView noteText;
    public EditText noteEdit;
    public ZYTitleBar titleBar;
    public TextView bookNameText;
    public ImageView bookImage;
    public FrameLayout scrollContainer;

    /**
     * Index handed to groupButton.setShowItem in onCreate to choose which item is shown.
     */
    public int selectedIndex;

    /**
     * Every selection dismisses the dialog, but only index 0 calls editListener; any other index
     * just closes it.
     */
    public ShareItemListener shareItemListener = new ShareItemListener()
    {

        @Override
        public void onItemSelected(View view, CharSequence label, int index,
                Object value)
        {
            dismiss();
            if (index == 0)
            {
                // The path stays "" when the bundle did not ask for a screenshot or the capture
                // failed, so the listener gets an empty string in place of an image file.
                String path = "";
                if (getScreenImage(bundle))
                {
                    // The file name uses this dialog's hashCode, so it is tied to the instance and
                    // sits under the cache directory.
                    path = PATH.getCacheDir() + "screen_" + hashCode();
                    // If the container has zero width or height, createBitmap throws, captureView
                    // returns null, and the path goes back to "".
                    android.graphics.Bitmap bitmap = captureView(scrollContainer, scrollContainer.getWidth(),
                            scrollContainer.getHeight());
                    if (bitmap != null)
                        BitmapUtil.saveBitmap(bitmap, path);
                    else
                        path = "";
                }
                editListener.onEdit(noteEdit.getText().toString(), path);
            }
        }
    };

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size, at 4 bytes per pixel, so
     * 1080x1600 needs about 6.9 MB. If allocation fails the result is null. If drawing throws
     * after allocation, the bitmap that was already created is still returned.
     */
    private Bitmap captureView(View view, int width, int height)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Lays the view out again at its current bounds just before it is drawn onto the
            // canvas.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }
        catch (OutOfMemoryError e)
        {
            LOG.e(e);
            // After an OutOfMemoryError a collection is requested and null is returned, since the
            // bitmap was never assigned.
            System.gc();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
        return bitmap;
    }

    /**
     * Views are inflated here rather than in onCreate, so every view field is set as soon as the
     * object exists. The bundle must not be null, because onCreate and the selection listener both
     * read it.
     */
    public UIShareEdit(Activity activity, int selectedIndex, IShareEdit editListener, Bundle bundle)
    {
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        animationRes = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;

        this.selectedIndex = selectedIndex;
        this.editListener = editListener;
        this.bundle = bundle;

        initViews(activity);
    }

    private void initViews(Context context)
    {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.share_edit, null);
        setContentView(viewGroup);
        groupButton = (GroupButtonUnSelected) viewGroup.findViewById(R.id.buttom_unselected);
        noteEdit = (EditText) viewGroup.findViewById(R.id.share_edit_note);
        contentText = (TextView) viewGroup.findViewById(R.id.share_edit_content);
        summaryText = (TextView) viewGroup.findViewById(R.id.share_edit_summary);
        titleBar = (ZYTitleBar) viewGroup.findViewById(R.id.share_titleBar);
        bookNameText = (TextView) viewGroup.findViewById(R.id.share_out_bookName);
        bookImage = (ImageView) viewGroup.findViewById(R.id.share_out_image);
        contentImage = (ImageView) viewGroup.findViewById(R.id.share_out_Content_Image);
        scrollContainer = (FrameLayout) viewGroup.findViewById(R.id.share_out_scroll);
        summaryLayout = (LinearLayout) viewGroup.findViewById(R.id.edit_layout_summary);
        speakText = (TextView) viewGroup.findViewById(R.id.share_speak_tv);
        noteText = (TextView) viewGroup.findViewById(R.id.share_note_tv);
        // Mirrors a non-empty note into speakText and shows its parent row. Clearing the note
        // leaves the last mirrored text and the row as they were.
        noteEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                String str = noteEdit.getText().toString();
                if (!StringUtil.isEmpty(str))
                {
                    ((View) speakText.getParent()).setVisibility(View.VISIBLE);
                    speakText.setText(str);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {
            }
        });
    }

    private void notifyUserInteraction()
    {
        activity.onUserInteraction();
    }

    /**
     * Each string that is null or empty is stored as "", so the getters return "" rather than null
     * for bundles built here. For example, initBundle(null, "abc", ...) stores Title "" and
     * Content "abc". needImage is stored as ScreenImage, which the selection listener reads to
     * decide whether to capture.
     */
    public static Bundle initBundle(String title, String content, String summary, String imagePath, String other,
            String editText, boolean needImage)
    {
        Bundle bundle = new Bundle();
        if (StringUtil.isEmpty(title))
            title = "";
        bundle.putString("Title", title);
        if (StringUtil.isEmpty(content))
            content = "";
        bundle.putString("Content", content);
        if (StringUtil.isEmpty(summary))
            summary = "";
        bundle.putString("Summary", summary);
        if (StringUtil.isEmpty(imagePath))
            imagePath = "";
        bundle.putString("ImagePath", imagePath);
        if (StringUtil.isEmpty(other))
            other = "";
        bundle.putString("Other", other);

        bundle.putBoolean("ScreenImage", needImage);

        bundle.putString("EditText", TextUtils.isEmpty(editText) ? "" : editText);
        return bundle;
    }

    /**
     * Each dispatch method first calls the activity's onUserInteraction, so input inside the
     * dialog reaches the activity as its own input would, then handles the event normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Bundle.getString returns null for a missing key, so callers passing a bundle not built by
     * initBundle may get null here and in the other string getters.
     */
    public String getContent(Bundle bundle)
    {
        return bundle.getString("Content");
    }

    public String getEditText(Bundle bundle)
    {
        return bundle.getString("EditText");
    }

    public String getImagePath(Bundle bundle)
    {
        return bundle.getString("ImagePath");
    }

    public String getOther(Bundle bundle)
    {
        return bundle.getString("Other");
    }

    /**
     * Returns false when the key is absent, and then no screenshot is taken.
     */
    public boolean getScreenImage(Bundle bundle)
    {
        return bundle.getBoolean("ScreenImage", false);
    }

    public String getSummary(Bundle bundle)
    {
        return bundle.getString("Summary");
    }

    public String getTitle(Bundle bundle)
    {
        return bundle.getString("Title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        groupButton.setColorRight(activity.getResources().getColor(R.color.color_common_text_secondary));
        groupButton.setColorLeft(activity.getResources().getColor(com.apm.applog.R.color.white));
        groupButton.setBackgroundID(R.drawable.select_btn_selector, R.drawable.share_left_selector,
                R.drawable.share_left_selector);
        // The buttons are made before the listener is attached.
        groupButton.setShowItem(selectedIndex, true);
        groupButton.setCompoundChangeListener(shareItemListener);
        titleBar.setTitleText(R.string.share_note_remark);
        titleBar.setIcon(R.drawable.online_selector_return_button);
        // All setup below runs in one try block, so an exception in any step silently skips every
        // later step.
        try
        {
            String title = getTitle(bundle);
            String summary = getSummary(bundle);
            String content = getContent(bundle);
            if (!StringUtil.isEmpty(title))
                titleBar.setTitleText(title);
            // With no summary, both the summary block and the note-label row are hidden. Otherwise
            // the summary goes into the summary layout's second child, since setIconSummaryText
            // owns its first child.
            if (StringUtil.isEmpty(summary))
            {
                summaryLayout.setVisibility(View.GONE);
                ((View) noteText.getParent()).setVisibility(View.GONE);
            }
            else
            {
                ((TextView) summaryLayout.getChildAt(1)).setText(summary);
                noteText.setText(summary);
            }
            if (!StringUtil.isEmpty(content))
            {
                contentText.setText(content);
            }
            else
            {
                contentText.setVisibility(View.GONE);
            }

            String imagePath = getImagePath(bundle);
            if (StringUtil.isEmpty(imagePath))
            {
            }
            else
            {
                // The cover is set only when the loader returns a bitmap that is not recycled.
                // Otherwise the image view keeps its layout default.
                Bitmap bitmap = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (!BitmapUtil.isRecycled(bitmap))
                    this.bookImage.setImageDrawable(new BitmapDrawable(bitmap));
            }

            if (!StringUtil.isEmpty(content))
            {
                // render the content text as an image as wide as the screen minus margins
                int width = DeviceInfor.DisplayWidth(getContext()) - (Util.dipToPixel(getContext(), 10) << 1);
                Bitmap bitmap = BitmapUtil.createTextBitmap(content, -1, activity.getResources().getColor(android.R.color.black),
                        activity.getResources().getDimensionPixelSize(R.dimen.font_size_large__), -1, width);
                contentImage.setImageBitmap(bitmap);
            }
            String other = getOther(bundle);
            if (!StringUtil.isEmpty(other))
            {
                bookNameText.setText(other);
            }
            String editText = getEditText(bundle);
            if (!TextUtils.isEmpty(editText))
            {
                noteEdit.setText(editText);
                // Puts the cursor after the prefilled note so typing continues it.
                noteEdit.setSelection(editText.length());
            }
            // The back icon dismisses the dialog and calls Share.recycle. The listener is attached
            // only if every step above succeeded.
            titleBar.setIconOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dismiss();
                    Share.getInstance().recycle();
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the first child of the summary layout. This is safe to call any time after construction
     * because the views already exist.
     */
    public void setIconSummaryText(String text)
    {
        ((TextView) summaryLayout.getChildAt(0)).setText(text);
    }

    /**
     * Window size, gravity and animation are applied only when the dialog is not already showing.
     * The cancel and dismiss listeners are set again on every call, replacing the earlier ones.
     */
    public void show()
    {
        if (!isShowing())
        {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = gravity;
            getWindow().setAttributes(attributes);
            if (animationRes != 0)
                getWindow().setWindowAnimations(animationRes);
        }
        // Cancel and dismiss both close the navigation bar again, but only when the owner is the
        // TXT book browser.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (activity != null)
                {
                    if (activity instanceof Activity_BookBrowser_TXT)
                    {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (activity != null)
                {
                    if (activity instanceof Activity_BookBrowser_TXT)
                    {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            }
        });
        super.show();
    }

}
