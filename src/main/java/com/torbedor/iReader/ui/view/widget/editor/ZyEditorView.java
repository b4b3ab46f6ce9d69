package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * The bar in which a reader types a comment: one line of text input, or the text field given to
 * initControlBar, with a counter and a submit button.
 */
public class ZyEditorView extends LinearLayout {
    private final EditText mInput;
    private final TextView mSubmit;
    private ZyEditText mEditText;
    private TextView mTint;
    private int mMaxCount;
    private boolean mNeedEmot = true;
    private ZyEditorHelper.IInteractListener mListener;
    private ZyEditorHelper.IUIListener mUIListener;
    private final HashMap<String, String> mEventParams = new HashMap<>();

    public ZyEditorView(Context context) {
        this(context, null);
    }

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        EditText input = new EditText(context);
        input.setSingleLine(true);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mInput = input;
        mSubmit = new TextView(context);
        mSubmit.setText(android.R.string.ok);
        mSubmit.setOnClickListener(v -> {
            if (mListener != null && mEditText != null) {
                BEvent.event("editor_submit", mEventParams);
                mListener.submit(this, mEditText.getTextFormated());
            }
        });
        addView(mSubmit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Binds editText (up to maxCount characters, counted in tintText) to this bar's submit button. */
    public void initControlBar(int type, ZyEditText editText, int maxCount, TextView tintText,
                               ZyEditorHelper.IInteractListener listener, boolean showSubmit) {
        mEditText = editText;
        mMaxCount = maxCount;
        mTint = tintText;
        mListener = listener;
        mEventParams.put("type", String.valueOf(type));
        mInput.setVisibility(GONE);
        mSubmit.setVisibility(showSubmit ? VISIBLE : GONE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount), (src, start, end, dst, ds, de) -> {
            if (mNeedEmot) {
                return null;
            }
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = src.charAt(i);
                if (!Character.isSurrogate(c)) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTint();
            }
        });
        updateTint();
    }

    /** Binds this bar's own one-line input (up to maxCount characters) to its submit button. */
    public void initControlBar(int type, int maxCount, ZyEditorHelper.IInteractListener listener) {
        mMaxCount = maxCount;
        mListener = listener;
        mEventParams.put("type", String.valueOf(type));
        mInput.setVisibility(VISIBLE);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        mSubmit.setOnClickListener(v -> {
            String text = mInput.getText().toString().trim();
            if (mListener != null && text.length() > 0) {
                BEvent.event("editor_submit", mEventParams);
                mListener.submit(this, text);
            }
        });
    }

    /** The hint of the bar's own input; a non-empty prefix stands before it. */
    public void updateEditTextHint(String prefix, String hint) {
        mInput.setHint(TextUtils.isEmpty(prefix) ? hint : prefix + hint);
    }

    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        mUIListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mUIListener != null) {
            if (visibility == VISIBLE) {
                mUIListener.show(getHeight(), mMaxCount);
            } else {
                mUIListener.hide();
            }
        }
    }

    /** The text was sent: the bar empties and goes out of sight. */
    public void disapear() {
        hideKeyboard();
        mInput.setText("");
        if (mEditText != null) {
            mEditText.setText("");
        }
        setVisibility(INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideKeyboard();
    }

    private void updateTint() {
        if (mTint != null && mEditText != null) {
            mTint.setText(mEditText.length() + "/" + mMaxCount);
        }
        if (mEditText != null) {
            mSubmit.setEnabled(!TextUtils.isEmpty(mEditText.getText().toString().trim()));
        }
    }

    /** The book the submit events are reported with. */
    public void initBEvent(String bookId, String bookName, int type) {
        mEventParams.put("bid", bookId);
        mEventParams.put("bn", bookName);
        mEventParams.put("type", String.valueOf(type));
    }

    /** Whether emoji may be typed. */
    public void setNeedEmot(boolean needEmot) {
        mNeedEmot = needEmot;
    }

    /** An empty text keeps the button's own. */
    public void setSubmitBtnText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSubmit.setText(text);
        }
    }

    private void hideKeyboard() {
        View input = mEditText != null ? mEditText : mInput;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public void onPause() {
        hideKeyboard();
    }

    public void onResume() {
        View input = mEditText != null ? mEditText : mInput;
        if (input.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, 0);
            }
        }
    }

    /** The window changes size: the keyboard is closed until the reader taps the text again. */
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        hideKeyboard();
    }
}
