package com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.HolderBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayerHeaderLayout;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

import app.playback.ChapterListPanel;
import app.tts.playback.TtsPlayerPresenter;
import player.ui.PlayerAdapter;

import java.util.ArrayList;

/**
 * The listening page: the book read aloud (its header row, then the books to listen to next), the
 * progress and the controls; the chapter list opens over it.
 */
public class TTSPlayerFragment extends BaseFragment<TtsPlayerPresenter> implements View.OnClickListener {
    public SeekBar progressView;
    private ViewGroup mRoot;
    private View mControls;
    private TextView mDownload, mVip, mBuy, mPlay, mTime, mHistory;
    private PlayerAdapter mAdapter;
    private final ArrayList<HolderBean> mItems = new ArrayList<>();
    private int mVoiceMode;
    private ViewGroup mChapterPanel;
    private ChapterListPanel mChapterList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPresenter(new TtsPlayerPresenter(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.tts_player, container, false);
        mControls = mRoot.findViewById(R.id.tts_player_controls);
        mDownload = mRoot.findViewById(R.id.tts_player_download);
        mVip = mRoot.findViewById(R.id.tts_player_vip);
        mBuy = mRoot.findViewById(R.id.tts_player_buy);
        mPlay = mRoot.findViewById(R.id.tts_player_play);
        mTime = mRoot.findViewById(R.id.tts_player_time);
        RecyclerView list = mRoot.findViewById(R.id.tts_player_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PlayerAdapter(getContext(), mPresenter);
        mAdapter.setItems(mItems);
        list.setAdapter(mAdapter);
        mHistory = mRoot.findViewById(R.id.tts_player_history);
        mChapterPanel = mRoot.findViewById(R.id.tts_player_chapter_panel);
        progressView = mRoot.findViewById(R.id.tts_player_progress);
        for (int id : new int[]{R.id.tts_player_download, R.id.tts_player_buy, R.id.tts_player_play, R.id.tts_player_prev,
                R.id.tts_player_next, R.id.tts_player_rewind, R.id.tts_player_forward, R.id.tts_player_catalog}) {
            mRoot.findViewById(id).setOnClickListener(this);
        }
        progressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.onSeekProgress(seekBar.getMax() == 0 ? 0f : seekBar.getProgress() / (float) seekBar.getMax());
            }
        });
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.chapterNameData.observe(this::setChapterName);
        mPresenter.voicePlayData.observe(play -> {
            if (play != null) {
                setRow(0, play);
            }
        });
        mPresenter.playStateData.observe(state -> mPlay.setText(state != null && state == 3 ? R.string.tts_player_pause : R.string.tts_player_play));
        mPresenter.catalogIndexData.observe(index -> {
            if (mChapterList != null && index != null) {
                mChapterList.setCurrentChapter(index, isChapterListShowing());
            }
        });
        mPresenter.recommendData.observe(recommend -> {
            if (recommend != null) {
                setRow(1, recommend);
            }
        });
        mPresenter.otherInfoData.observe(info -> mHistory.setText(info == null ? null : info.lastChapterName));
    }

    @Override
    public boolean handleMessage(Message msg) {
        return mPresenter.handleMessage(msg) || super.handleMessage(msg);
    }

    @Override
    public void onDestroy() {
        mPresenter.releaseObservers();
        if (mChapterList != null) {
            mChapterList.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        if (isChapterListShowing()) {
            mChapterPanel.setVisibility(View.GONE);
            return true;
        }
        mPresenter.setBookResult();
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tts_player_play && mPresenter.getController() != null && mPresenter.getController().isStatus(TTSStatus.Play)) {
            mPresenter.startPlay();
        } else if (id == R.id.tts_player_play) {
            mPresenter.togglePause();
        } else if (id == R.id.tts_player_prev) {
            mPresenter.previousChapter();
        } else if (id == R.id.tts_player_next) {
            mPresenter.nextChapter();
        } else if (id == R.id.tts_player_rewind) {
            mPresenter.rewind();
        } else if (id == R.id.tts_player_forward) {
            mPresenter.fastForward();
        } else if (id == R.id.tts_player_download) {
            mPresenter.downloadChapters();
        } else if (id == R.id.tts_player_buy) {
            mPresenter.buyChapter();
        } else if (id == R.id.tts_player_catalog && mPresenter.book != null) {
            if (mChapterList == null) {
                mChapterList = new ChapterListPanel();
            }
            Integer index = mPresenter.catalogIndexData.getValue();
            mChapterPanel.setVisibility(View.VISIBLE);
            mChapterList.show(mPresenter.book, mPresenter.catalogData.getValue(), mChapterPanel, index == null ? 0 : index, mPresenter);
        }
    }

    /** Puts the row at index (0 the header, 1 the books to listen to next). */
    private void setRow(int index, HolderBean row) {
        if (index < mItems.size()) {
            mItems.set(index, row);
            mAdapter.notifyItemChanged(index);
        } else if (index == mItems.size()) {
            mItems.add(row);
            mAdapter.notifyItemInserted(index);
        }
    }

    private void updateHeader(String payload) {
        if (!mItems.isEmpty()) {
            mAdapter.notifyItemChanged(0, payload);
        }
    }

    private boolean isChapterListShowing() {
        return mChapterPanel.getVisibility() == View.VISIBLE;
    }

    public void initViews() {
        mControls.setVisibility(View.VISIBLE);
    }

    public void showControls() {
        mControls.setVisibility(View.VISIBLE);
        mPlay.setEnabled(!mPresenter.isTtsForbidden());
    }

    public void setChapterName(String name) {
        TTSPlayPage.VoicePlay play = mPresenter.voicePlayData.getValue();
        if (play != null) {
            play.chapterName = name;
            updateHeader("updatePlayerChapter");
        }
    }

    /** The page's background: the blurred cover, dimmed at night. */
    public void setCover(Drawable cover, boolean isNight) {
        cover.setAlpha(isNight ? 128 : 255);
        mRoot.setBackground(cover);
    }

    public void setVoiceText(String text) {
        TTSPlayPage.VoicePlay play = mPresenter.voicePlayData.getValue();
        if (play != null) {
            play.voiceName = text;
            updateHeader("updatePlayerVoice");
        }
    }

    /** mode 0: the device's voices; otherwise the online ones. */
    public void updateVoiceState(int mode, String voiceL, String voiceO) {
        mVoiceMode = mode;
    }

    public void showVoiceChooser() {
        final String[] ids = getResources().getStringArray(mVoiceMode == 0 ? R.array.voice_local_id : R.array.voice_online_id);
        new AlertDialog.Builder(getActivity())
                .setItems(mVoiceMode == 0 ? R.array.voice_local_name : R.array.voice_online_name, (dialog, which) -> {
                    if (mPresenter.getController() != null) {
                        mPresenter.getController().setVoice(ids[which]);
                    }
                })
                .show();
    }

    public View getVoiceGuideAnchor() {
        RecyclerView list = mRoot.findViewById(R.id.tts_player_list);
        View header = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(0);
        return header instanceof PlayerHeaderLayout ? ((PlayerHeaderLayout) header).switchVoiceButton : null;
    }

    public void setDownloadText(String text) {
        mDownload.setText(text);
    }

    /** payload names the header part to show anew ("updatePlayerAdd2Shelf": the shelf state). */
    public void updateShelfState(String payload) {
        TTSPlayPage.VoicePlay play = mPresenter.voicePlayData.getValue();
        if (play != null && mPresenter.book != null) {
            play.isInBookShelf = mPresenter.isInBookshelf(mPresenter.book);
        }
        updateHeader(payload);
    }

    public void showBuyHint(int chapterIndex, boolean show) {
        mBuy.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setVipVisible(int visibility) {
        mVip.setVisibility(visibility == 0 ? View.GONE : View.VISIBLE);
    }

    public void showVipStatus(int vipUser, int vipBook, long expireTime) {
        mVip.setVisibility(View.VISIBLE);
        mVip.setText(getString(vipUser == 1 && vipBook == 1 ? R.string.tts_player_vip_on : R.string.tts_player_vip_off));
    }

    public void showVipDialog(int vipUser, int vipBook) {
        showVipStatus(vipUser, vipBook, 0);
        APP.showToast(mVip.getText().toString());
    }

    /** cur and count are milliseconds of the loaded window. */
    public void updateProgress(int cur, int count) {
        progressView.setMax(count);
        progressView.setProgress(cur);
        mTime.setText(String.format("%02d:%02d/%02d:%02d", cur / 60000, cur / 1000 % 60, count / 60000, count / 1000 % 60));
    }

    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(msg, null);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }
}
