package com.torbedor.iReader.dict;

import android.view.View;

/** Told how looking a word up in a dictionary ended. */
public interface TranslateWordListener {
    void TranslateError();

    /** The dictionary drew its own result view (null: nothing to show). */
    void TranslateOk(View view);

    void TranslateOk(DictParaphrasisInfo info);
}
