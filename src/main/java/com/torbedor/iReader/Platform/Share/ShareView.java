package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * A share card: the card itself (getContentView, what is drawn into the shared picture) in a
 * frame that spans the share sheet's width. A note card shows the passage, the reader's idea, the
 * book's cover, name, author and chapter and a QR code of the book; its style picks the colour.
 */
public class ShareView extends FrameLayout {
    /** The card colours of the templates, one per style. */
    public static final int[] STYLE_COLORS = {0xFFFFFFFF, 0xFFF5EFE0, 0xFFE6F0E6, 0xFFE3ECF5, 0xFF2F3238};

    public final int mStyle;
    protected final LinearLayout mContent;
    private final TextView mDigest;
    private final TextView mIdea;
    private final ImageView mCover;
    private final TextView mBookName;
    private final TextView mAuthor;
    private final TextView mChapter;
    private final ImageView mQrCode;

    public ShareView(Context context) {
        this(context, 0);
    }

    public ShareView(Context context, int style) {
        super(context);
        mStyle = style;
        int textColor = style == STYLE_COLORS.length - 1 ? 0xFFDDDDDD : 0xFF222222;
        int pad = Util.dipToPixel2(context, 20);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(STYLE_COLORS[Math.max(0, style) % STYLE_COLORS.length]);
        mContent.setPadding(pad, pad, pad, pad);
        mDigest = text(context, 16, textColor);
        mIdea = text(context, 14, textColor);
        mIdea.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout book = new LinearLayout(context);
        book.setGravity(Gravity.CENTER_VERTICAL);
        int cover = Util.dipToPixel2(context, 48);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        book.addView(mCover, new LinearLayout.LayoutParams(cover, cover * 4 / 3));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(pad / 2, 0, pad / 2, 0);
        mBookName = text(context, 14, textColor);
        mAuthor = text(context, 12, textColor);
        mChapter = text(context, 12, textColor);
        names.addView(mBookName);
        names.addView(mAuthor);
        names.addView(mChapter);
        book.addView(names, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mQrCode = new ImageView(context);
        int qr = Util.dipToPixel2(context, 58);
        book.addView(mQrCode, new LinearLayout.LayoutParams(qr, qr));
        mContent.addView(mDigest);
        mContent.addView(mIdea);
        mContent.addView(book);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, int sp, int color) {
        TextView t = new TextView(context);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        return t;
    }

    public View getContentView() {
        return mContent;
    }

    /** The reader's idea over the passage it is about; an empty idea is left out. */
    public void setContent(CharSequence idea, String digest) {
        mDigest.setText(digest);
        mIdea.setText(idea);
        mIdea.setVisibility(idea == null || idea.length() == 0 ? GONE : VISIBLE);
    }

    public void setCover(Bitmap cover) {
        mCover.setImageBitmap(cover);
    }

    public void setQrCode(Bitmap qrCode) {
        mQrCode.setImageBitmap(qrCode);
    }

    public void setBookName(String name) {
        mBookName.setText(name == null || name.length() == 0 ? "" : "《" + name + "》");
    }

    public void setAuthor(String author) {
        mAuthor.setText(author);
    }

    public void setChapterName(String chapterName) {
        mChapter.setText(chapterName);
    }
}
