/*
 * Note editing dialog with an edit field and a save button. The note text given to the constructor
 * is put into the field during onCreate with the cursor at its end. setOnclickListener needs the
 * button, which exists only after the first show, while getInputNoteStr returns the current text
 * and hideSoftInputFromWindow closes the keyboard tied to the field.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.vellelor.iReaderFree15.R;

public class DialogNote extends Dialog {
    private Button   mSaveButton;
    private EditText mEditText;
    private String   mTextString;

    public DialogNote(Context context, String NoteStr) {
        this(context, R.style.read_note_dialog, NoteStr);
    }

    public DialogNote(Context context, int theme, String NoteStr) {
        super(context, theme);
        this.mTextString = NoteStr;
    }

    public DialogNote(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the animation applies from the first show.
        getWindow().setWindowAnimations(R.style.Animation_Dialog_Default);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_note);
        mSaveButton = (Button) findViewById(R.id.save_but);
        mEditText = (EditText) findViewById(R.id.read_note_text);
        if (mTextString != null) {
            mEditText.setText(mTextString);
            // Cursor goes after the last character, so typing continues the note.
            mEditText.setSelection(mTextString.length());
        }
    }

    /**
     * mSaveButton is assigned in onCreate, so this must follow show.
     */
    public void setOnclickListener(View.OnClickListener clickListener) {
        mSaveButton.setOnClickListener(clickListener);
    }

    public String getInputNoteStr() {
        return mEditText.getText().toString();
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token; flag 0 means no extra conditions for hiding.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

}
