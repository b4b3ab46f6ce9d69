package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line made of coloured segments: a main segment followed by tail segments. When the line is
 * too wide, the main segment is shortened with an ellipsis so the tail segments stay whole.
 */
public class AutoFitTextView extends TextView {

    public static class Segment {
        public final String text;
        public final int color;

        public Segment(String text, int color) {
            this.text = text == null ? "" : text;
            this.color = color;
        }
    }

    private Segment mMainSegment;
    private final List<Segment> mTailSegments = new ArrayList<>();

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setMainSegment(Segment segment) {
        mMainSegment = segment;
    }

    public void setTailSegments(List<Segment> segments) {
        mTailSegments.clear();
        if (segments != null) {
            mTailSegments.addAll(segments);
        }
    }

    /**
     * Shows the segments; before the view has a width, again once it is laid out.
     */
    public void refresh() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        SpannableStringBuilder tail = new SpannableStringBuilder();
        for (Segment segment : mTailSegments) {
            append(tail, segment.text, segment.color);
        }
        SpannableStringBuilder line = new SpannableStringBuilder();
        if (mMainSegment != null) {
            CharSequence main = mMainSegment.text;
            if (available > 0) {
                float room = available - getPaint().measureText(tail.toString());
                main = TextUtils.ellipsize(main, getPaint(), Math.max(0f, room), TextUtils.TruncateAt.END);
            }
            append(line, main, mMainSegment.color);
        }
        line.append(tail);
        setText(line);
    }

    private static void append(SpannableStringBuilder builder, CharSequence text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && (mMainSegment != null || !mTailSegments.isEmpty())) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
}
