package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.vellelor.iReaderFree.R;

import widget.CoverImageView;

/** The listening page's header: the book's cover and name, the chapter, the voice and the book's buttons. */
public class PlayerHeaderLayout extends FrameLayout {
    public final CoverImageView headerCover;
    public final CoverImageView bookCover;
    public final ImageView coverImage;
    public final View bookDetailView;
    public final View bookDetailCover;
    public final TextView addShelfButton;
    public final TextView switchVoiceButton;
    public final View manReadButton;
    public final View originalTextButton;
    private final TextView mBookName;
    private final TextView mChapterName;

    public PlayerHeaderLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerCover = new CoverImageView(context);
        addView(headerCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View content = LayoutInflater.from(context).inflate(R.layout.tts_player_header, this, false);
        addView(content);
        bookCover = new CoverImageView(context);
        bookDetailCover = content.findViewById(R.id.tts_header_cover);
        ((FrameLayout) bookDetailCover).addView(bookCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverImage = content.findViewById(R.id.tts_header_cover_small);
        bookDetailView = content.findViewById(R.id.tts_header_book);
        mBookName = content.findViewById(R.id.tts_header_book_name);
        mChapterName = content.findViewById(R.id.tts_header_chapter);
        addShelfButton = content.findViewById(R.id.tts_header_shelf);
        switchVoiceButton = content.findViewById(R.id.tts_header_voice);
        manReadButton = content.findViewById(R.id.tts_header_man_read);
        originalTextButton = content.findViewById(R.id.tts_header_original);
    }

    public void bindData(TTSPlayPage.VoicePlay play) {
        mBookName.setText(play.bookName);
        setChapterName(play.chapterName);
        updateShelfState(play.isInBookShelf);
        setVoice(play.voiceName, play.isForbidTTS);
        showManRead(play.isShowManRead);
    }

    public void setClickListener(OnClickListener listener) {
        for (View v : new View[]{bookDetailView, bookDetailCover, addShelfButton, switchVoiceButton, manReadButton, originalTextButton}) {
            v.setOnClickListener(listener);
        }
    }

    public void setChapterName(String name) {
        mChapterName.setText(name);
    }

    public void updateShelfState(boolean inShelf) {
        addShelfButton.setText(inShelf ? R.string.tts_player_in_shelf : R.string.tts_player_add_shelf);
    }

    /** A book that may not be read aloud offers no voice to choose. */
    public void setVoice(String voiceName, boolean forbidden) {
        switchVoiceButton.setText(voiceName);
        switchVoiceButton.setEnabled(!forbidden);
    }

    public void showManRead(boolean show) {
        manReadButton.setVisibility(show ? VISIBLE : GONE);
    }
}
