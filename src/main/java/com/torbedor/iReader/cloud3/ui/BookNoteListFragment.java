/*
 * Shows a book's highlights and bookmarks in a list, lets the user delete, edit or share a single
 * note, and exports all notes as plain text. The constructor creates a BookNotePresenter, which
 * holds the book info, the title and the ReadProgress that the fragment reads. refreshNotes pushes
 * a ReadProgress into NoteListAdapter, and row taps come back through noteActionListener. An edit
 * opens an editor with code 8455, and its result comes back through onActivityResult or
 * onFragmentResult into handleEditResult, which updates the row and saves the change.
 * scrollToNoteAndAnimate slides a row out and lifts the next one, and the note leaves the adapter
 * only when an animation ends.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import router.PluginRouter;

import com.vellelor.iReaderFree.R;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import share.NoteShareDialog;

import analytics.StatsReporter;

import app.cloud.BookStore;
import app.cloud.BookFileUtil;

import util.StringUtil;

import widget.BookNotePresenter;
import widget.NoteListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.note.IdeaInfo;
import note.Bookmark;
import note.Note2;

import org.json.JSONObject;

import store.IdeaStore;

import notebook.NoteActionListener;
import notebook.ReadProgress;

/**
 * @Description 云笔记列表页
 */
public class BookNoteListFragment extends BaseFragment<BookNotePresenter> {

    public View rootView;
    public ListView listView;
    public NoteListAdapter adapter;
    /**
     * Adapter index of the note sent to the editor. The edit action sets it and handleEditResult
     * reads it, so it must still point at the same row when the editor returns.
     */
    public int currentPosition;

    /**
     * Keys of the click-tracking map that trackClickEvent builds.
     */
    public static final String KEY_PAGE_TYPE = "page_type";
    public static final String KEY_PAGE_NAME = "page_name";
    public static final String KEY_PAGE_KEY = "page_key";
    /**
     * Page type passed to every trackClickEvent call in this fragment.
     */
    public static final String PAGE_NOTE_LIST = "note_list";
    public static final String KEY_CLI_RES_TYPE = "cli_res_type";
    public static final String KEY_CLI_RES_ID = "cli_res_id";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_BOOK = "bk";
    /**
     * Values stored under cli_res_type, telling which row action was clicked.
     */
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_SHARE = "share";

    /**
     * Duration in milliseconds shared by the slide-right removal and the slide-up animations, so
     * the two motions finish together.
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * The presenter is set here, so mPresenter already exists when onCreateView and
     * assembleToolbar read it.
     */
    public BookNoteListFragment() {
        super();
        setPresenter(new BookNotePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.cloud_note_book_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.cloudNoteBookList);
        View topLine = rootView.findViewById(R.id.top_shadow_view);
        // The shadow drawable and its height come from ThemeManager, so the top line follows the
        // active theme.
        topLine.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        topLine.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        // The adapter starts with no data; rows only appear once refreshNotes is called.
        initAdapter();
        return rootView;
    }

    @Override
    public void assembleToolbar() {
        // Falls back to the default title when the presenter's title is null or empty.
        if (TextUtils.isEmpty(mPresenter.title)) {
            mToolbar.setTitle(R.string.high_line_note);
        } else {
            mToolbar.setTitle(mPresenter.title);
        }
        mToolbar.inflateMenu(R.menu.menu_booknote);
    }

    @Override
    public void finish() {
        // The presenter is told the page is ending before the base class closes it; onDestroy
        // calls onPageFinish too, so the presenter sees it on both paths.
        mPresenter.onPageFinish();
        super.finish();
    }

    @Override
    public boolean onBackPress() {
        finish();
        return super.onBackPress();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // The item is not inspected: every toolbar menu click opens the export dialog with the
        // presenter's current progress.
        showExportDialog(mPresenter.readProgress);
        return super.onToolMenuItemClick(item);
    }

    public void refreshNotes(final ReadProgress readProgress) {
        // Replaces the adapter's whole data set and redraws; as with any ListView adapter change,
        // this must run on the UI thread.
        adapter.setData(readProgress);
        adapter.notifyDataSetChanged();
    }

    private void showExportDialog(final ReadProgress readProgress) {
        // && binds tighter than ||, so this reads as "null, or no highlights and no bookmarks".
        // With 0 highlights and 2 bookmarks the dialog still opens.
        if (readProgress == null
                || (readProgress.highlights == null || readProgress.highlights.size() == 0)
                && (readProgress.bookmarks == null || readProgress.bookmarks.size() == 0)) {
            APP.showToast(R.string.cloud_tip_note_none);
            return;
        }
        // LinkedHashMap keeps insertion order, so local export is listed first. Keys 5 and 6 are
        // what the switch below expects back as the item id.
        Map<Integer, String> itemMap = new LinkedHashMap<>();
        itemMap.put(5,
                APP.getResources().getString(R.string.cloud_my_notebook_daochu_local));
        itemMap.put(6,
                APP.getResources().getString(R.string.cloud_my_notebook_daochu_other));

        mListDialogHelper = new ListDialogHelper(getActivity(), itemMap);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                // Dispatches on the map key (the id), not on the row position.
                switch ((int) id) {
                    case 5:
                        exportNotesToLocal(readProgress);
                        break;
                    case 6:
                        shareNotes(readProgress);
                        break;
                    default:
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), listener).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment's own arguments are changed in place and handed to the plugin layer as page
        // info on every resume.
        Bundle arg = getArguments();
        arg.putString("page_type", "notecontent");
        arg.putString("page", "notecontent");
        arg.putString("page_key", "notecontent");
        PluginRely.setPageInfo(arg);
        JSONObject obj = new JSONObject();
        try {
            obj.put("block", "");
            obj.put("position", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent on each resume, so returning from the editor or the share sheet counts as another
        // page entry.
        StatsReporter.reportEvent("enter_notecontent_page", obj);
    }

    /**
     * 导出笔记到本地文件
     */
    private void exportNotesToLocal(ReadProgress readProgress) {
        // Also reachable only through the dialog, which has already rejected empty progress; the
        // checks here repeat that guard.
        if (readProgress == null) {
            return;
        }
        FileOutputStream os = null;
        try {
            if ((readProgress.highlights == null || readProgress.highlights.size() == 0)
                    && (readProgress.bookmarks == null || readProgress.bookmarks.size() == 0)) {
                return;
            }
            // The notebook directory is created on first export if it does not exist yet.
            String pathDir = PATH.getNoteBook();
            if (!FILE.isDirExist(pathDir)) {
                FILE.createDir(pathDir);
            }
            // Name is book name, "-", and the localized read_bz string. A book "Dune" gives
            // pathDir + "Dune-" + that string + ".txt".
            String fileName = readProgress.bookName + "-" + APP.getString(R.string.read_bz);
            String str = pathDir + fileName + ".txt";
            File file = new File(str);
            // createNewFile leaves an existing file alone, but FileOutputStream then truncates it,
            // so exporting the same book again overwrites the earlier file.
            file.createNewFile();
            os = new FileOutputStream(file);
            String string = buildNotesText(readProgress);
            Diagnosis.codeLog("导出云笔记到本地:" + string, 4);
            // Encoded explicitly as UTF-8 so the Chinese labels and the note text keep their form
            // on any device.
            os.write(string.getBytes("UTF-8"));

            // The success dialog, with the full path, is only reached if every step above finished
            // without throwing.
            String content = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), str);
            APP.showDialog_OK(APP.getString(R.string.cloud_my_notebook_edit_daochu), content, null, null);
        } catch (Exception e) {
            // A failure is only logged; the user sees no dialog in that case.
            LOG.e(e);
        } finally {
            // The stream is closed in finally so it is released on both the success and the
            // failure path.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    LOG.E("log", e.getMessage());
                }
            }
        }
    }

    private void shareNotes(ReadProgress readProgress) {
        // Relies on showExportDialog having already rejected a null progress; an empty text is
        // later dropped by shareText.
        String fileName = readProgress.bookName + "-" + APP.getString(R.string.read_bz);
        String string = buildNotesText(readProgress);
        shareText(fileName, string);
    }

    /**
     * Builds the export text. It returns an empty string for null or empty progress, and partial
     * text if an exception stops the loop.
     */
    private String buildNotesText(ReadProgress readProgress) {
        StringBuilder str = new StringBuilder();
        try {
            if (readProgress == null) {
                return str.toString();
            }
            if ((readProgress.highlights == null || readProgress.highlights.size() == 0)
                    && (readProgress.bookmarks == null || readProgress.bookmarks.size() == 0)) {
                return str.toString();
            }
            // Highlights and bookmarks are merged into one list so they can be ordered together.
            ArrayList<Note2> notes = new ArrayList<>();
            if (readProgress.highlights != null) {
                notes.addAll(readProgress.highlights);
            }
            if (readProgress.bookmarks != null) {
                notes.addAll(readProgress.bookmarks);
            }
            // Sorts by style in descending order. style holds a time in milliseconds:
            // handleEditResult sets it from currentTimeMillis and the loop formats it as a date.
            Collections.sort(notes, new Comparator<Note2>() {
                @Override
                public int compare(Note2 lhs, Note2 rhs) {
                    return (lhs.style > rhs.style) ? -1 : ((lhs.style < rhs.style) ? 1 : 0);
                }
            });
            // Walking the descending list backwards prints the oldest note first. Styles 300, 100,
            // 200 sort to 300, 200, 100 and print as 100, 200, 300.
            for (int i = notes.size() - 1; i >= 0; i--) {
                Note2 note = notes.get(i);
                String remark = ZyEditorHelper.fromHtmlOnlyHandleEmot(note.remark);

                // A note without a start position is left out of the export.
                if (StringUtil.isEmpty(note.positionS)) {
                    continue;
                }
                // Each entry is the date, the quoted text line, the thought line (empty if there
                // is no remark), then a blank line, all ending in CRLF.
                str.append((String) DateFormat.format("yyyy-MM-dd", note.style)).append("\r\n")
                        .append("原文：").append(note.summary).append("\r\n")
                        .append("想法：").append(StringUtil.isEmpty(remark) ? "" : remark).append("\r\n")
                        .append("\r\n");
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return str.toString();
    }

    private void initAdapter() {
        adapter = new NoteListAdapter(getContext(), null);
        listView.setAdapter(adapter);
        // The adapter hands row actions to noteActionListener below.
        adapter.setListener(noteActionListener);
    }

    private void handleEditResult(int resultCode, Intent data) {
        // Only the result code is checked, against the same 8455 passed as the request code when
        // the editor opens. Both result callbacks route here.
        if (resultCode == 8455
                && data != null && data.getExtras() != null) {
            String remark = data.getExtras().getString("remark");
            // The boolean becomes note type 1 (public) or 2 (otherwise) on the highlight's idea or
            // on the bookmark.
            boolean isPublic = data.getExtras().getBoolean("noteType");
            // An empty or missing remark leaves the note unchanged, and nothing is saved or
            // synced.
            if (!TextUtils.isEmpty(remark)) {
                Note2 newNote = (Note2) adapter.getItem(currentPosition);
                if (newNote instanceof BookHighLight) {
                    BookHighLight highNote = ((BookHighLight) newNote);
                    IdeaInfo note = highNote.mIdea;
                    if (note != null) {
                        note.notesType = isPublic ? 1 : 2;
                    }
                } else if (newNote instanceof Bookmark) {
                    Bookmark note = (Bookmark) newNote;
                    note.type = isPublic ? 1 : 2;
                }
                // The edit time becomes the note's style, so the export later dates this note by
                // its last edit.
                newNote.style = System.currentTimeMillis();
                newNote.remark = remark;
                adapter.replace(currentPosition, newNote);
                adapter.notifyDataSetChanged();
                // The list is scrolled back to the edited row after the redraw.
                listView.setSelection(currentPosition);

                // A highlight gets its noteId from the local DB by start and end position before
                // it is saved. Any other note is cast to Bookmark, so only those two kinds may
                // reach this branch.
                if (newNote instanceof BookHighLight) {
                    BookHighLight highNote = ((BookHighLight) newNote);
                    IdeaInfo note = highNote.mIdea;
                    if (note != null) {
                        note.noteId = DBAdapter.getInstance().queryNoteIdByUnique(highNote.positionS, highNote.positionE);
                    }
                    DBAdapter.getInstance().updateHighLightByPostion(((BookHighLight) newNote), false);
                } else {
                    Bookmark note = (Bookmark) newNote;
                    IdeaStore.getInstance().update(note);
                }
                // The change is also passed to BookStore, tagged with the device brand and model
                // joined without a separator.
                BookStore.getInstance().updateNote(mPresenter.bookInfo, newNote, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            }
        }
    }

    /**
     * Handles row actions from the adapter: type 1 deletes, 2 edits, 3 shares. Other type values
     * do nothing.
     */
    public NoteActionListener noteActionListener = new NoteActionListener() {
        @Override
        public void onNoteAction(Note2 note, int type) {
            SimpleArrayMap<String, String> stringStringArrayMap = new ArrayMap<>();
            stringStringArrayMap.put("bid", mPresenter.bookInfo.bookId);
            stringStringArrayMap.put("name", mPresenter.bookInfo.bookName);
            // The unique id is used as the content id in tracking. For highlights it is built from
            // the book file path and the start and end positions; other notes supply their own.
            boolean isHighLightNote = false;
            String unique;
            if (note instanceof BookHighLight) {
                isHighLightNote = true;
                unique = BookFileUtil.getHighlightUnique(mPresenter.readProgress.filePath, note.positionS, note.positionE);
            } else {
                unique = note.getUnique();
            }
            switch (type) {
                case 1:
                    // Only the presenter is asked to delete here; the row itself is not removed in
                    // this method.
                    mPresenter.deleteNote(note);
                    trackClickEvent(PAGE_NOTE_LIST, mPresenter.bookInfo.bookName,
                            mPresenter.bookInfo.bookId, ACTION_DELETE, unique);
                    break;
                case 2:
                    // The position is saved before the editor opens, because the result only
                    // carries the new text and type.
                    currentPosition = adapter.indexOfNote(note);
                    Bundle bundle = new Bundle();
                    // The editor receives a 500-character limit, the formatted current remark and
                    // the note's unique id.
                    bundle.putInt("supportEntrance", 4);
                    bundle.putInt("maxCount", 500);
                    bundle.putCharSequence("remark", note.getRemarkFormat());
                    bundle.putString("unique", note.unique);
                    // Request code 8455 matches the code handleEditResult checks when the editor
                    // returns.
                    PluginRouter.openUrl(getActivity(),
                            PluginRouter.getPluginPath("pluginwebdiff_bookdetail") + "/BookCommentFragmentNew",
                            bundle, 8455, false);
                    trackClickEvent(PAGE_NOTE_LIST, mPresenter.bookInfo.bookName,
                            mPresenter.bookInfo.bookId, ACTION_EDIT, unique);
                    break;
                case 3:
                    // A net type of -1 means no connection: a toast is shown and the method
                    // returns before any share event or tracking.
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                        APP.showToast(R.string.share_note_network_disconnect_tips);
                        return;
                    }
                    // The share icon is expected under the cover directory, named after the book.
                    String iconPath = PATH.getCoverDir() + mPresenter.bookInfo.bookName + ".jpg";

                    // A failure to record the share event is ignored so that sharing still goes
                    // ahead.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("pos", ShareUtil.getPosCloudnote());
                        BEvent.event("share", obj.toString());
                    } catch (Exception e) {

                    }
                    MessageReqNote msg = new MessageReqNote(getString(R.string.share_note_remark),
                            note.summary,
                            note.remark,
                            ShareUtil.getPosCloudnote(),
                            ShareUtil.getTypeNote(),
                            "");
                    msg.mIconPath = iconPath;
                    msg.isHideEdit = false;
                    msg.mShareType = NoteShareDialog.ShareType.SHARE_TYPE_IDEA;
                    msg.mBookName = mPresenter.bookInfo.bookName;
                    msg.mAuthor = mPresenter.bookInfo.author;
                    msg.chapterName=note.chapterName;
                    msg.mBookId = mPresenter.bookId;
                    msg.topicId = mPresenter.bookInfo.topicId;
                    // The note type is only set for a highlight that carries an idea; otherwise
                    // the message keeps its default.
                    if (isHighLightNote && ((BookHighLight) note).mIdea != null) {
                        BookHighLight bookHighLight = (BookHighLight) note;
                        msg.mNoteType = bookHighLight.mIdea.notesType;
                    }
                    // Adds a JSON extra with the book id and whether the note has a non-blank
                    // remark; errors building it are ignored.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("id", String.valueOf(mPresenter.bookInfo.bookId));
                        obj.put("remark", !StringUtil.isBlank(note.remark));
                        msg.add(obj.toString());
                    }catch (Exception e){}

                    Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, msg, new ShareStatus());
                    trackClickEvent(PAGE_NOTE_LIST, mPresenter.bookInfo.bookName,
                            mPresenter.bookInfo.bookId, ACTION_SHARE, unique);
                    break;
            }
        }
    };

    private void shareText(String subject, String str) {
        // Null or empty text returns before any intent is built, so an empty export opens no
        // chooser.
        if (StringUtil.isEmpty(str)) {
            return;
        }
        Diagnosis.codeLog("云笔记#其他方式导出:" + str, 4);

        // A plain-text ACTION_SEND, wrapped in a chooser, lets the user pick any app; the subject
        // is the file-style name used by apps such as mail.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, str);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        try {
            // Started from the app's current activity; any failure, such as no matching app, is
            // only logged.
            APP.getCurrActivity().startActivity(Intent.createChooser(intent, APP.getString(R.string.choose_title)));
        } catch (Throwable th) {
            LOG.E("log", th.getMessage());
        }
    }

    //动画效果
    private void animateRemoval(final View viewToRemove, final boolean islast, final Note2 note) {
        // Slides the row right by its own measured width. Only when the row is the last visible
        // one does this animation's end remove the note.
        if (viewToRemove == null) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0.0f, viewToRemove.getMeasuredWidth(), 0.0f, 0.0f);
        translateAnimation.setInterpolator(getContext(), R.anim.interpolator_decelerate);
        translateAnimation.setDuration(ANIMATION_DURATION);
        viewToRemove.startAnimation(translateAnimation);
        //若最后一个
        if (islast) {
            // When the row is not the last, animateSlideOut's listener removes the note instead,
            // so each delete is counted once.
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adapter.remove(note);
                    decrementCounts(note);
                    adapter.notifyDataSetChanged();
                    // Closing the page once no notes remain means an empty list is never shown.
                    if (adapter.getCount() == 0) {
                        BookNoteListFragment.this.finish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * A highlight lowers the highlight count and anything else lowers the idea count. noteCount is
     * always lowered too, but only noteCount is clamped at zero: 0 becomes -1, then 0.
     */
    private void decrementCounts(Note2 note) {
        if (note instanceof BookHighLight) {
            mPresenter.bookInfo.highlightCount--;
        } else {
            mPresenter.bookInfo.ideaCount--;
        }
        mPresenter.bookInfo.noteCount--;
        if (mPresenter.bookInfo.noteCount < 0) {
            mPresenter.bookInfo.noteCount = 0;
        }
    }

    public void scrollToNoteAndAnimate(final Note2 note) {
        //在列表调整后执行动画
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int childCount = listView.getChildCount();
                int deleteOffset = 0;
                // Searches the visible rows only, matching by equals and by both positions. If
                // nothing matches, deleteOffset stays 0 and the first visible row is animated.
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    Object object = child.getTag();
                    if (object instanceof NoteListAdapter.NoteHolder) {
                        NoteListAdapter.NoteHolder holder = (NoteListAdapter.NoteHolder) object;
                        if (holder.note.equals(note) && (holder.note.positionS.equals(note.positionS) && holder.note.positionE.equals(note.positionE))) {
                            deleteOffset = i;
                            break;
                        }
                    }
                }
                View child = listView.getChildAt(deleteOffset);
                View future = listView.getChildAt(deleteOffset + 1);
                // The row counts as last when no visible child follows it.
                boolean isLast = true;
                if (future != null) {
                    isLast = false;
                }

                animateRemoval(child, isLast, note);
                if (isLast) {
                    return;
                }
                // The removed row's height is how far the following rows slide up to close the
                // gap.
                int startingY = child.getMeasuredHeight();
                // When a section header comes next, the header and the row after it move up
                // together.
                if (future.getTag() instanceof NoteListAdapter.SectionHolder) {
                    View furtherFuture = listView.getChildAt(deleteOffset + 2);
                    animateSlideOut(furtherFuture, future, startingY, note);
                } else {
                    animateSlideOut(future, null, startingY, note);
                }
            }
        });
    }

    private void animateSlideOut(final View viewToMove, View spaceView, final int startingY, final Note2 note) {
        // With no row to move, nothing is animated here and no listener removes the note.
        if (viewToMove == null) {
            return;
        }
        //间隔视图同步上移
        if (spaceView != null) {
            // The section view moves up by the same distance and time, so it stays aligned with
            // the row below it.
            TranslateAnimation space = new TranslateAnimation(0.0f, 0.0f, 0.0f, -startingY);
            space.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            space.setDuration(ANIMATION_DURATION);
            spaceView.startAnimation(space);
        }
        TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, -startingY);
        translate.setInterpolator(getContext(), R.anim.interpolator_decelerate);
        translate.setDuration(ANIMATION_DURATION);
        viewToMove.startAnimation(translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adapter.remove(note);
                decrementCounts(note);
                // Once no notes remain, the page closes and the adapter is not redrawn.
                if (adapter.getCount() == 0) {
                    BookNoteListFragment.this.finish();
                    return;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor may return as an activity result, so this route also updates the edited note.
        handleEditResult(resultCode, data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data){
        super.onFragmentResult(requestCode, resultCode, data);
        // Same handling for when the editor returns as a fragment result.
        handleEditResult(resultCode, data);
    }

    @Override
    public void onDestroy() {
        // onPageFinish runs before onPageDestroy, matching the order used in finish.
        mPresenter.onPageFinish();
        mPresenter.onPageDestroy();
        super.onDestroy();
    }

    /**
     * 埋点
     *
     * @param page_type 页面类型
     * @param bn        书名
     * @param bid       书籍id
     * @param act       动作
     * @param crid      内容id
     */
    public static void trackClickEvent(String page_type, String bn, String bid, String act, String crid) {
        // page_type is always sent. The other four keys are only added when their value is not
        // null, so missing values are left out rather than sent as null.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(KEY_PAGE_TYPE, page_type);
        if (bn != null)
            map.put(KEY_PAGE_NAME, bn);
        if (bid != null)
            map.put(KEY_PAGE_KEY, bid);
        if (act != null)
            map.put(KEY_CLI_RES_TYPE, act);
        if (crid != null)
            map.put(KEY_CLI_RES_ID, crid);

        PluginRely.clickEvent(map, true, null);
    }
}
