/*
 * Builds and drives the reader's catalogue window, which holds a bookmark page, a note page and a
 * chapter page, or only the chapter page in simple mode. setup stores the window's arguments and
 * show passes them to showChapterWindow. On its first call that method creates the
 * WindowUIChapList, the NoteManager and the pagers; on later calls it reuses them and only
 * refreshes their lists and scroll position. Long-press menus on bookmarks and notes lead to
 * removeItem, confirmClearAll or editIdea, which change the local database, queue cloud deletions
 * through the sync helpers and send app messages. The window's share, export, sort and download
 * buttons call back through bottomClickListener, downloadListener and cacheProgressListener. Most
 * handlers read bookSource, chapAdapter and noteManager without checks, so a window must have been
 * shown first.
 */
package app.reader.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.iReader.ui.window.WindowUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import book.Book;
import book.BookReadModelExt;
import book.CircleBook;
import bookfile.BookFileManager;
import app.reader.chapend.BookReadLogger;
import app.reader.chapend.ThemeColors;
import app.cloud.BookFileUtil;
import app.cloud.BookStore;
import config.ConfigCenter;
import app.download.fee.ChapterDownloadDispatcher;
import download.DownloadManager;
import download.DownloadProgressHost;
import app.idea.IdeaDialog;
import app.idea.IdeaManager;
import note.Bookmark;
import note.Note2;
import model.ReaderItem;
import permission.PermissionChecker;
import record.ReadTimeRecorder;
import store.IdeaStore;
import task.ChargeResult;
import task.TaskObserver;
import tree.TreeNode;
import util.StringUtil;
import util.TemplateUtils;

/**
 * 阅读器目录面板：协调书签、笔记、目录三个页签及其弹窗。
 */
public final class ChapterListPanel {
    /**
     * HTML block for one note. buildYoudaoNoteHtml fills it once per note through TemplateUtils,
     * replacing the $$chaptername$$, $$time$$, $$source$$ and $$note$$ placeholders and appending
     * the copies in sequence. The field is public and not final, so callers may swap the template;
     * any placeholder keys it holds are collected again with parseKeys on every build.
     */
    public String noteHtmlTemplate = "<div style=\"font-size:10pt;padding:0 1em;\">"
            + "<div style=\"border-bottom:1px dotted #ebebeb; padding:0.6em 0\">"
            + "<div style=\"color:#999; font-size:9pt; margin-left:-11px; margin-bottom:5px; position:relative\">"
            + "<em style=\"color:#e8554d; font-style:normal; margin-right:3px; font-size:9pt\">●</em>"
            + "$$chaptername$$<span class=\"time\" style=\"position:absolute; right:0; top:2px;font-size:9pt\">$$time$$</span>"
            + "</div>"
            + "<div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">原文：</span>$$source$$</div></div>"
            + "<div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">想法：</span>$$note$$</div></div>"
            + "</div>" + "</div>";

    // ---- 核心依赖 ----
	public Activity activity;
	/**
	 * The book of the window shown last, set by showChapterWindow and showChapterWindowAt. Export,
	 * delete, sync and download code dereference it directly, so none of them may run before a
	 * window has been shown.
	 */
	public Book bookSource;
	/**
	 * Assigned only by showChapterWindow. setupMarkList and setupChapterRecycler read its font
	 * colour for every book type except 3, 4 and 12, so those calls need it set first.
	 */
	public RenderConfig renderConfig;

	// ---- 弹窗与适配器 ----
	public WindowUIChapList chapListWindow;
	/**
	 * Created once in setupChapterRecycler and afterwards reused, with setChapters giving it new
	 * data. It stays null for type 3 books, which use a tree adapter in a ListView instead, so the
	 * public setters below check it first.
	 */
	public ChapterListAdapter chapAdapter;
	public ChapterTreeAdapter sectionAdapter;
	/**
	 * Replaced by a new BookMarkTag on every setupMarkList call; removeItem and confirmClearAll
	 * change its rows in place and then refresh the empty state and header from it.
	 */
	public BookMarkTag markAdapter;

	// ---- 委托组件 ----
	public NoteManager noteManager;
	/**
	 * Supplied from outside through setNoteController and allowed to be null; when it is null,
	 * clearing ideas and all idea syncing after an edit are skipped.
	 */
	public IdeaManager noteController;

	// ---- 对话框 ----
	public ListDialogHelper dialogHelper;
	/**
	 * The last long-press menu built by showMarkMenu or showNoteMenu. removeItem, confirmClearAll
	 * and editIdea dismiss it before acting, so the menu never stays open over their dialogs.
	 */
	public Dialog dialog;

	// ---- 视图引用 ----
	public ViewGroup chapPager;
	public ViewGroup markPager;
	public ViewGroup ideaPager;
	public ListenerWindowStatus windowStatusListener;
	/**
	 * Receives taps as onItemDrop and long presses as onItemDrag from the chapter, section and
	 * bookmark lists, each with the tapped item, its adapter and the position.
	 */
	public ReadCallback itemListener;
	/**
	 * The most recent scroll state reported by whichever list scrolled last; 0 is the idle value
	 * in both RecyclerView and AbsListView. syncNotesIfNeeded refreshes the notes only while it is
	 * 0.
	 */
	public int scrollState = 0;
	/**
	 * Stays false until the posted restore in setupMarkList has run, so the scroll callbacks fired
	 * while the list first lays out cannot overwrite the saved bookmark position with row 0.
	 */
	public boolean scrollRestored = false;

	// ---- 下载相关 ----
	public DownloadProgressHost.Listener downloadProgressListener;
	public TaskObserver packDownloadCallback;

	/**
	 * Only keeps the activity; no views, adapters or managers exist until showChapterWindow or
	 * showChapterWindowAt runs.
	 */
	public ChapterListPanel(Activity activity) {
		this.activity = activity;
	}

	// ========== setup 方法 ==========

	private void setupHeaderViews(FastScrollRecyclerView recyclerView) {
		// The sticky header, its title and its arrow are views owned by FastScrollRecyclerView,
		// and this method themes all three each time the chapter page is built or shown again.
		RelativeLayout flHeader = recyclerView.stickyHeader;
		TextView tvHeader = recyclerView.stickyTitle;
		ImageView ivMask = recyclerView.stickyArrow;
		applyThemeToGroup(flHeader);
		ThemeColors.applyTextColor(tvHeader);
		ThemeColors.applyMaskColor(ivMask);

        // The header is hidden in reverse order because shouldHideSticky also reports hide
        // whenever that flag is on, so it stays hidden there until order goes back to normal.
        if (BookBrowserPresenter.Companion.isReverseOrder()) {
            flHeader.setVisibility(View.GONE);
        }

    }
    /**
     * 主题色
     */
	private void applyThemeToGroup(ViewGroup root) {
		if (root == null)return;
        ThemeColors.applyBackground(root);
    }

	private void showExportDialog() {
		// Returns before the analytics event when the activity is gone, so no dialog is built on a
		// finishing activity.
		if (activity == null || activity.isFinishing()) return;
		HashMap<String, String> eventMap = new HashMap<>();
		// Reads the book id and name from bookSource, which has to be set by an earlier
		// showChapterWindow call.
		eventMap.put("bid", String.valueOf(bookSource.getBookItem().mBookID));
		eventMap.put("name", bookSource.getBookItem().mName);
		BEvent.event("bkmu090101", eventMap);

		// Stops with a toast only when the note list exists and is empty; if noteManager or its
		// list is null the dialog still opens and the later export code handles the missing data.
		if (noteManager != null && noteManager.getNotes() != null && noteManager.getNotes().size() <= 0) {
			APP.showToast(R.string.export_note_null);
			return;
		}

        // Keys 5 and 6 come back as the id argument of onItemClick, and the switch below picks the
        // action by id, not by row position.
        Map<Integer, String> info = new ArrayMap<>();
        info.put(5, APP.getString(R.string.cloud_my_notebook_daochu_local));
        info.put(6, APP.getString(R.string.cloud_my_notebook_daochu_other));

        dialogHelper = new ListDialogHelper(activity, info);

		OnZYItemClickListener listener = new OnZYItemClickListener() {
			@Override
			public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {
				// Marks the chosen row in the dialog before running the action.
				dialogHelper.updateView(position);
				switch ((int) id) {
					case 5:
						// Local export asks for storage permission first; the text is built at
						// click time from the full note list, so it reflects notes edited after
						// the dialog opened.
						exportNoteWithPermission(buildExportText());
						break;
					case 6:
						// Sharing uses the book name plus a suffix string as the subject and goes
						// through the system chooser in shareNoteText.
						shareNoteText(bookSource.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildExportText());
						break;
				}
			}
		};

        // Built on the current activity, not on the panel's activity, and not stored in the dialog
        // field, so removeItem's dismiss does not close it; dialogHelper does point at it, so
        // dismissDialogOnConfigChange can close it.
        dialogHelper.buildDialogSys(APP.getCurrActivity(), listener).show();
    }

    /**
     * Deletes one bookmark or note, decided by the runtime type of whichNote. index is used only
     * for notes, where it names the row to remove; bookmarks are removed from their adapter by
     * object.
     */
    private void removeItem(Object whichNote, int index) {
        if (dialog != null) dialog.dismiss();

        if (whichNote instanceof BookMark) {
            BookMark mark = (BookMark) whichNote;
            // The cloud deletion is queued first, from the mark's own position;
            // syncDeletedBookmark skips types 3 and 4 and books whose unique key is empty, and
            // only then is the database row removed.
            syncDeletedBookmark(mark);
            DBAdapter.getInstance().deleteBookMark(mark.mID);
            markAdapter.remove(whichNote);
            markAdapter.refresh();
            // The empty state comes from the adapter's row count, while the header count comes
            // from the book's bookmark list, so both must be updated by the steps above before
            // these two calls.
            updateListEmptyState(markAdapter, markPager);
            refreshMarkHeader(markPager, bookSource.getBookMarks());
            // Message 309 is sent only when a bookmark changes; message 300 below goes out for
            // both kinds.
            APP.sendEmptyMessage(309);
        } else if (whichNote instanceof Note2) {
            Note2 note = (Note2) whichNote;
            // The cloud deletion key is worked out before the book drops the highlight, then
            // noteManager removes the row at index.
            syncDeletedHighlight(note);
            bookSource.deleteHighlight(note);
            if (noteManager != null) {
                noteManager.removeNote(whichNote, index);
            }
        }
        // Sent even when whichNote is neither type, in which case nothing else changed.
        APP.sendEmptyMessage(300);
    }

    /**
     * Asks for confirmation, then clears every bookmark or every note of the book. target serves
     * only to choose the kind by its type and to supply the book id.
     */
    private void confirmClearAll(String title, final Object target, String message) {
        if (dialog != null) dialog.dismiss();
        APP.showDialog_custom(title, message,
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        // Any button other than the right one leaves all data untouched.
                        if (which != APP.EVENT_BUTTON_RIGHT) return;
                        if (target instanceof BookMark) {
                            BookMark mark = (BookMark) target;
                            // syncBookmarks reads the book's bookmarks from the database to build
                            // their cloud keys, so it has to run before deleteBookMarkByBookId,
                            // which would leave it nothing to read.
                            syncBookmarks();
                            DBAdapter.getInstance().deleteBookMarkByBookId(mark.mBookID);

                            // The adapter is emptied directly instead of reloaded, since every
                            // bookmark of the book was just deleted.
                            markAdapter.clear();
                            markAdapter.notifyDataSetChanged();
                            updateListEmptyState(markAdapter, markPager);
                            refreshMarkHeader(markPager, bookSource.getBookMarks());

                            // Analytics event with set=3; note delete and rename use 2 and 1 for
                            // the same event id.
                            HashMap<String, String> eventMap = new HashMap<>();
                            eventMap.put("set", "3");
                            BEvent.event("uc0102", eventMap);

                            APP.sendEmptyMessage(309);
                        } else if (target instanceof Note2) {
                            Note2 note = (Note2) target;
                            // The book id comes from the note, while the cloud sync below looks
                            // rows up by bookSource's item id.
                            long bookId = note.bookId;

                            // 通过 IdeaManager 委托清空
                            if (noteController != null) {
                                // Ideas are cleared through the controller by the book's idea key;
                                // without a controller this step is skipped and the stores are
                                // still emptied.
                                noteController.clearIdeas(bookSource.getIdeaKey());
                            }

                            // syncHighlights queries both the highlight table and IdeaStore to
                            // collect cloud keys, so it has to run before the two deletions that
                            // follow.
                            syncHighlights();
                            IdeaStore.getInstance().deleteByBookId(bookId);
                            DBAdapter.getInstance().deleteHighLightByBookId(bookId);

                            // 重新加载数据
                            bookSource.reloadNotes();
                            // The book reloads its notes before noteManager is told they were
                            // cleared, so the note page rebuilds from the emptied data.
                            if (noteManager != null) {
                                noteManager.onNotesCleared();
                            }
                        }
                        APP.sendEmptyMessage(300);
                    }
                }, false, null);
    }

    /**
     * 构建导出想法文本
     */
    private String buildExportText() {
        // Produces plain text for local export from all notes, walking the list from its last
        // element to its first, so the output order is the reverse of the list. Each kept note
        // gives a date line, a source line, an idea line with its HTML stripped by ZyEditorHelper,
        // and a blank line, all ending in CRLF. Notes with an empty start position are skipped
        // unless they are percent-based. Any exception, such as a list entry that is not a Note2,
        // ends the loop silently and returns what was appended so far. Example: list [A, B] where
        // B has no position and is not percent-based gives only A's four lines.
        StringBuilder sb = new StringBuilder();
        try {
            List<ReaderItem> notes = noteManager.getNotes();
            int noteSize = noteManager.getNotes().size();
            for (int i = noteSize - 1; i >= 0; i--) {
                Note2 note = (Note2) notes.get(i);
                if (StringUtil.isEmpty(note.positionS) && !note.isPercent()) continue;
                // The note's style field supplies the time that DateFormat formats as a
                // year-month-day date.
                sb.append((String) DateFormat.format("yyyy-MM-dd", note.style));
                sb.append("\r\n");
                sb.append("原文：");
                sb.append(note.summary);
                sb.append("\r\n");
                sb.append("想法：");
                sb.append(StringUtil.isEmpty(note.remark) ? "" : ZyEditorHelper.fromHtml(note.remark));
                sb.append("\r\n");
                sb.append("\r\n");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    private String buildYoudaoNoteHtml() {
        if (activity == null || activity.isFinishing()) return null;
        Set<String> keys = TemplateUtils.parseKeys(noteHtmlTemplate, "$$");
        List<ReaderItem> notesTemp = noteManager.getNotes();
        int size = noteManager.getNotes().size();
        HashMap<String, String> values = new HashMap<>();
        StringBuilder builder = new StringBuilder();

        BookHighLight note;
        for (int i = size - 1; i >= 0; i--) {
            values.clear();
            note = (BookHighLight) notesTemp.get(i);
            if (StringUtil.isEmpty(note.positionS)) continue;
            values.put("chaptername", bookSource.getChapterName(note.positionS));
            values.put("time", (String) DateFormat.format("yyyy-MM-dd", note.style));
            values.put("source", note.summary);
            values.put("note", note.remark);
            builder.append(TemplateUtils.fillTemplate(noteHtmlTemplate, values, keys));
        }
        String contentNotes = builder.toString();

        InputStream in = activity.getResources().openRawResource(R.raw.youdaonote_templete);
        if (in == null) return null;
        try {
            String inits = Util.readString(in);
            if (!TextUtils.isEmpty(inits)) {
                values.clear();
                values.put("bookname", Util.getClearBookName(bookSource.getBookItem().mName));
                values.put("author", bookSource.getBookItem().mAuthor);
                values.put("content", contentNotes);
            }

            return TemplateUtils.render(inits, values);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the row to select in the section ListView, or 0 for null input or no match. For
     * TreeNode targets every row is cast to TreeNode, matched by key, and the result is the index
     * of the nearest row at or before the match that has children. Example: rows [S0 with
     * children, c1, c2, S3 with children, c4] and target c4 give 3; target c1 gives 0. Other
     * ChapterItem targets are matched by id and return their own index.
     */
    private int findChapterIndex(ChapterItem findNode, ArrayList<ChapterItem> childList) {
        if (findNode == null || childList == null) return 0;
        int listCount = childList.size();
        int linkNode = 0;
        for (int i = 0; i < listCount; i++) {
            if (findNode instanceof TreeNode) {
                TreeNode child = (TreeNode) findNode;
                TreeNode parentNode = (TreeNode) childList.get(i);
                if (parentNode.hasChildren()) {
                    linkNode = i;
                }
                if (parentNode.getKey() != null && parentNode.getKey().equals(child.getKey())) {
                    return linkNode;
                }
            } else if (childList.get(i).getId() == findNode.getId()) {
                return i;
            }
        }
        return 0;
    }

    private int findChapterIndexByLevel(ChapterItem findNode, ArrayList childList) {
        // Returns 0 for a null or empty list or when nothing matches. chapAdapter must exist
        // because its order decides the scan direction.
        if (findNode == null || childList == null || childList.isEmpty()) return 0;
        int listCount = childList.size();
        int linkNode = 0;
        // Forward order returns the first matching row and reverse order scans from the end, so
        // when ids repeat the last matching row wins.
        if (!chapAdapter.isReversed()) {
            for (int i = 0; i < listCount; i++) {
                if (findNode instanceof TreeNode) {
                    TreeNode child = (TreeNode) findNode;
                    TreeNode parentNode = (TreeNode) childList.get(i);
                    if (parentNode.hasChildren()) {
                        linkNode = i;
                    }
                    if (parentNode.getKey() != null && parentNode.getKey().equals(child.getKey())) {
                        return linkNode;
                    }
                } else if (childList.get(0) instanceof ChapterItem) {
                    ChapterItem item = (ChapterItem) childList.get(i);
                    if (findNode.getId() == item.getId()) {
                        // A level 1 target matches any row with its id; any other target also
                        // needs the same level. Example: target id 7 at level 2, with rows for a
                        // level 1 volume id 7 and a level 2 chapter id 7, returns the chapter row.
                        if (findNode.mLevel == 1) {
                            return i;
                        } else if (findNode.mLevel == item.mLevel) {
                            return i;
                        }
                    }
                } else {
                    CatalogChapterBean item = (CatalogChapterBean) childList.get(i);
                    if (findNode.getId() == item.id) {
                        if (findNode.mLevel == 1) {
                            return i;
                        } else if (findNode.mLevel == item.level) {
                            return i;
                        }
                    }
                }
            }
        } else {
            for (int i = listCount - 1; i >= 0; i--) {
                if (findNode instanceof TreeNode) {
                    TreeNode child = (TreeNode) findNode;
                    TreeNode parentNode = (TreeNode) childList.get(i);
                    if (parentNode.hasChildren()) {
                        linkNode = i;
                    }
                    if (parentNode.getKey() != null && parentNode.getKey().equals(child.getKey())) {
                        return linkNode;
                    }
                } else if (childList.get(0) instanceof ChapterItem) {
                    ChapterItem item = (ChapterItem) childList.get(i);
                    if (findNode.getId() == item.getId()) {
                        if (findNode.mLevel == 1) {
                            return i;
                        } else if (findNode.mLevel == item.mLevel) {
                            return i;
                        }
                    }
                } else {
                    CatalogChapterBean item = (CatalogChapterBean) childList.get(i);
                    if (findNode.getId() == item.id) {
                        if (findNode.mLevel == 1) {
                            return i;
                        } else if (findNode.mLevel == item.level) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Same text format and skipping rule as buildExportText, but built from the notes selected in
     * the note page. A null selection gives an empty string, which shareNoteText then ignores and
     * exportNoteToFile does not write.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        try {
            List<ReaderItem> notes = noteManager.getSelectedNotes();
            if (notes == null) return "";
            int size = notes.size();
            for (int i = size - 1; i >= 0; i--) {
                Note2 note = (Note2) notes.get(i);
                if (StringUtil.isEmpty(note.positionS) && !note.isPercent()) continue;
                sb.append((String) DateFormat.format("yyyy-MM-dd", note.style));
                sb.append("\r\n");
                sb.append("原文：");
                sb.append(note.summary);
                sb.append("\r\n");
                sb.append("想法：");
                sb.append(StringUtil.isEmpty(note.remark)
                        ? "" : ZyEditorHelper.fromHtml(note.remark));
                sb.append("\r\n");
                sb.append("\r\n");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Keeps only chapters whose mLevel is 0 and drops null entries, in their original order. A
     * null list throws NullPointerException from the for-each loop.
     */
    private ArrayList<ChapterItem> filterTopLevelChapters(ArrayList<ChapterItem> allChapters) {
        ArrayList<ChapterItem> result = new ArrayList<>();
        for (ChapterItem item : allChapters) {
            if (item != null && item.mLevel == 0) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns true to hide the sticky header. It hides in reverse order, whether the reader flag
     * or the adapter says so. Otherwise it shows the header only when the first two visible rows
     * both have tagged holders with entries and the first entry has a volume. Even then a level 1
     * first entry with stickyEnabled off is hidden. A missing view or tag always hides. The layout
     * manager cast relies on setupChapterRecycler having installed a LinearLayoutManager.
     */
    private boolean shouldHideSticky(RecyclerView recyclerView) {
        if (BookBrowserPresenter.Companion.isReverseOrder()) {
            return true;
        }

        if (chapAdapter != null && chapAdapter.isReversed()) return true;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstView = layoutManager.getChildAt(0);
        View secondView = layoutManager.getChildAt(1);
        if (firstView != null && secondView != null && firstView.getTag() != null && secondView.getTag() != null) {
            ChapterListAdapter.ChapterViewHolder holder1 = (ChapterListAdapter.ChapterViewHolder) firstView.getTag();
            ChapterListAdapter.ChapterViewHolder holder2 = (ChapterListAdapter.ChapterViewHolder) secondView.getTag();
            if (holder1.entry != null && holder2.entry != null) {
                if (holder1.entry.hasVolume && !(holder1.entry.level == 1 && !holder1.entry.stickyEnabled)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setupChapterPage(final Book book, final ChapterItem chapterItem, ArrayList chapList, ViewGroup container, boolean isFinish) {
        // Type 10 books get a fresh ArrayList copy, so the adapter never holds the book's own
        // list, and a null list becomes an empty one.
        if (book.getBookItem().mType == 10) {
            ArrayList<ChapterItem> chapList2 = new ArrayList<>();
            if (chapList != null)
                chapList2.addAll(chapList);
            chapList = chapList2;
        }
        // Type 3 books use a tree adapter in a ListView and hide the header. Every other type uses
        // the RecyclerView path, which creates chapAdapter before its empty state is checked.
        if (book.getBookItem().mType == 3) {
            final ChapterTreeAdapter sectionAdapter = new ChapterTreeAdapter(chapList, chapterItem);
            container.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.GONE);
            setupSectionList(container, sectionAdapter, book, chapterItem, chapList);
            updateListEmptyState(sectionAdapter, container);
        } else {
            setupChapterList(container, book, chapterItem, chapList, isFinish);
            updateRecyclerEmptyState(chapAdapter, container);
        }
    }

    private void setupChapterList(final ViewGroup container, final Book book, final ChapterItem chapterItem, final ArrayList chapters, final boolean isFinish) {
        // Wires the RecyclerView chapter page: adapter and header first, then the sort button,
        // sticky header clicks, row clicks, scroll handling and the initial scroll to the current
        // chapter.
        final TextView tvSort = container.findViewById(R.id.tv_chap_sort);
        container.findViewById(R.id.tv_chap_time).setVisibility(View.INVISIBLE);
        // Has to run before the listeners below, since on the first call it is what creates
        // chapAdapter, which they register on and read.
        setupChapterRecycler(container, book, chapterItem, chapters);
        updateChapterStatus(container, chapters, isFinish);
        updateSortButton(container);



        // 初始化目录 RecyclerView
        final FastScrollRecyclerView recycler = container.findViewById(R.id.recycler_view_id);

        // A sort tap toggles the adapter order through onScrollToTop, which ignores taps within
        // 500 ms of the previous one. It then scrolls to the top and copies the adapter's order
        // into the reader's global flag, so the adapter is the source of truth even for ignored
        // taps.
        tvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发正序/倒序切换
                bottomClickListener.onScrollToTop();
                recycler.stopScroll();
                // Posted so the jump to row 0 runs after stopScroll and after the pending layout
                // of the reordered list.
                recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager lm = (LinearLayoutManager) recycler.getLayoutManager();
                        lm.scrollToPositionWithOffset(0, 0);
                    }
                });

                // 同步阅读器的排序状态
                BookBrowserPresenter.Companion.setReverseOrder(chapAdapter.isReversed());
                // updateSortButton reads the global flag, so it has to come after setReverseOrder
                // or the label would show the old order.
                updateSortButton(container);
                // Hidden at once; the next onScrolled decides again whether it shows.
                recycler.stickyHeader.setVisibility(View.GONE);
                trackOrderClick();
            }
        });

        // 阻止 header 点击穿透
        recycler.stickyArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // sticky header 点击 → 关闭窗口并跳转到对应章节
        recycler.stickyHeader.setOnClickListener(new View.OnClickListener() {
            // A header tap closes the window, then reads the first two visible rows. If the first
            // is a level 1 entry it jumps to that entry's id; otherwise it jumps to the parent id
            // of the second row, unless the adapter returns -2. The child views are read
            // unchecked, which relies on the header being clickable only while shouldHideSticky
            // has found both rows.
            @Override
            public void onClick(View v) {
                chapListWindow.close();
                RecyclerView recyclerView = (FastScrollRecyclerView) container.findViewById(R.id.recycler_view_id);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View firstItemView = layoutManager.getChildAt(0);
                View secondItemView = layoutManager.getChildAt(1);

                ChapterListAdapter.ChapterViewHolder firstHolder = (ChapterListAdapter.ChapterViewHolder) firstItemView.getTag();
                ChapterListAdapter.ChapterViewHolder secondHolder = (ChapterListAdapter.ChapterViewHolder) secondItemView.getTag();
                if (firstHolder != null && firstHolder.entry != null && firstHolder.entry.level == 1) {
                    if (book.getGotoChapListener() != null)
                        book.getGotoChapListener().onGotoChap(firstHolder.entry.id);
                    return;
                }
                if (chapAdapter != null) {
                    // Any value other than -2 is passed on as a chapter id to the book's goto
                    // listener, when one is set.
                    int parentId = chapAdapter.getParentId(secondHolder.entry.id);
                    if(parentId!=-2 && book.getGotoChapListener() != null){
                        book.getGotoChapListener().onGotoChap(parentId);
                    }

                }
            }
        });

        chapAdapter.setItemClickListener(new ChapterListAdapter.itemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The window closes before the listener runs, and the position is checked against
                // the item count so a stale position is dropped without a callback.
                chapListWindow.close();
                if (itemListener != null) {
                    if (chapAdapter != null && position < chapAdapter.getItemCount())
                        itemListener.onItemDrop(chapAdapter.getItem(position), chapAdapter, position);
                }
            }
        });

        chapAdapter.setItemLongClickListener(new ChapterListAdapter.itemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // The long press is consumed only when a listener exists; without one, false lets
                // the event go on.
                if (itemListener != null) {
                    itemListener.onItemDrag(chapAdapter.getItem(position), chapAdapter, position);
                    return true;
                }
                return false;
            }
        });

        // 监听滚动来切换 sticky header
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored for syncNotesIfNeeded, which holds back note refreshes while a list is
                // moving.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Colours are applied again on each scroll so the header follows theme changes
                // made while the window is open.
                super.onScrolled(recyclerView, dx, dy);
                FastScrollRecyclerView rv = (FastScrollRecyclerView) recyclerView;
                RelativeLayout flHeader = rv.stickyHeader;
                TextView tvHeader = rv.stickyTitle;
                ImageView ivMask = rv.stickyArrow;

                ThemeColors.applyTextColor(tvHeader);
                ThemeColors.applyMaskColor(ivMask);

                // 判断是否需要隐藏显示
                if (shouldHideSticky(rv)) {
                    // Past this point shouldHideSticky has returned false, which already proves
                    // the first two child views, their holders and entries exist, as the lines
                    // below need.
                    flHeader.setVisibility(View.GONE);
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                View firstItemView = layoutManager.getChildAt(0);
                View secondItemView = layoutManager.getChildAt(1);
                ChapterListAdapter.ChapterViewHolder firstHolder = (ChapterListAdapter.ChapterViewHolder) firstItemView.getTag();
                ChapterListAdapter.ChapterViewHolder secondHolder = (ChapterListAdapter.ChapterViewHolder) secondItemView.getTag();

                flHeader.setVisibility(View.VISIBLE);
                // The arrow is turned 180 degrees on every visible frame.
                ivMask.setRotation(180);

                // 第一条是父级 → 完全显示 header
                if (firstHolder.entry.level == 1) {
                    // With a volume heading at the top and an ordinary chapter next, the header
                    // snaps back to offset 0 and shows the heading's name; two headings in a row
                    // leave it unchanged.
                    if (secondHolder.entry.level != 1) {
                        flHeader.offsetTopAndBottom(-flHeader.getTop());
                        tvHeader.setText(firstHolder.entry.name);
                    }
                }
                // 有分卷
                else if (secondHolder.entry.level == 1) {
                    // Scrolling up while the first row's bottom is within the scroll distance
                    // moves the header up by its full height, and its title turns to the parent of
                    // the row below, or the header hides when there is none.
                    if (dy < 0) {
                        if(firstItemView.getBottom() <= Math.abs(dy)) {
                            flHeader.offsetTopAndBottom(-flHeader.getHeight());
                        }
                        if (chapAdapter != null) {
                            String parent = chapAdapter.getParentName(secondHolder.entry.id);
                            if (!TextUtils.isEmpty(parent)) {
                                flHeader.setVisibility(View.VISIBLE);
                                tvHeader.setText(parent);
                            } else {
                                flHeader.setVisibility(View.GONE);
                            }
                        }
                    }
                    // selfTop is how far the incoming heading row still has to travel. The header
                    // moves by dy, but never by more than selfTop. Example: a row 60 high whose
                    // top is at 40 gives selfTop 20; dy 30 moves the header by -20 and dy 10 moves
                    // it by -10.
                    int selfHeight = secondItemView.getMeasuredHeight();
                    int selfTop = selfHeight - secondItemView.getTop();
                    flHeader.offsetTopAndBottom(-((Math.abs(dy) > Math.abs(selfTop)) ? selfTop : dy));
                } else {
                    // 无父级
                    if (chapAdapter != null) {
                        // Between headings the title shows the second row's parent name and the
                        // header snaps back to offset 0.
                        String parent = chapAdapter.getParentName(secondHolder.entry.id);
                        if (!TextUtils.isEmpty(parent)) {
                            flHeader.setVisibility(View.VISIBLE);
                            tvHeader.setText(parent);
                        } else {
                            flHeader.setVisibility(View.GONE);
                        }
                    }
                    flHeader.offsetTopAndBottom(-flHeader.getTop());
                }
            }
        });

        // 滚动到当前章节
        recycler.post(new Runnable() {
            // Runs after the first layout, when the layout manager can scroll. It moves to the
            // current chapter, then sets the header title from that chapter's parent, or hides it
            // when there is none or no current chapter.
            @Override
            public void run() {
                // 初始化 sticky header
                FastScrollRecyclerView recyclerView = recycler;
                RelativeLayout flHeader = recyclerView.stickyHeader;
                TextView tvHeader = recyclerView.stickyTitle;
                int gCurChapIndex = findChapterIndexByLevel(chapterItem, chapters);
                if (chapterItem != null) {
                    // Non-level-1 chapters scroll one row higher, so the row above them stays
                    // visible. Example: a level 2 chapter found at 12 puts row 11 at the top and
                    // the chapter second.
                    if (chapterItem.mLevel != 1) {
                        gCurChapIndex--;
                    }
                }
                LinearLayoutManager lm = (LinearLayoutManager) recycler.getLayoutManager();
                lm.scrollToPositionWithOffset(gCurChapIndex, 0);
                // 判断是否需要隐藏显示
                if (shouldHideSticky(recycler)) {
                    flHeader.setVisibility(View.GONE);
                    return;
                }
                String parent = null;
                if (chapterItem != null) {
                    parent = chapAdapter.getParentName(chapterItem.getId());
                }
                if (!TextUtils.isEmpty(parent)) {
                    flHeader.setVisibility(View.VISIBLE);
                    tvHeader.setText(parent);
                } else {
                    flHeader.setVisibility(View.GONE);
                }
            }
        });

        // 空白区域点击拦截
        recycler.headerCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setupSectionList(ViewGroup container, final BaseTreeAdapter adapter, final Book book, final ChapterItem chapterItem, final ArrayList chapters) {
        // The ListView path serves tree adapters. The adapter is set on the list and stored as the
        // container's tag, like the other pages.
        ListView list = (ListView) container.findViewById(R.id.list_id);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        container.setTag(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // On a tree adapter, tapping a node with children leaves the window open; every
                // other tap closes it before the listener is called.
                if (adapter instanceof ChapterTreeAdapter) {
                    boolean expanded = ((TreeNode) adapter.getItem(position)).hasChildren();
                    if (!expanded) chapListWindow.close();
                } else chapListWindow.close();
                if (itemListener != null) {
                    itemListener.onItemDrop(adapter.getItem(position), adapter, position);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemDrag(adapter.getItem(position), adapter, position);
                }
                // Always consumes the long press, with or without a listener.
                return true;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Qualified with the outer class because the callback's own parameter has the same
                // name.
                ChapterListPanel.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        list.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection is applied after the list has laid out its rows;
                // findChapterIndex returns 0 when nothing matches.
                int cur = findChapterIndex(chapterItem, chapters);
                list.setSelection(cur);
            }
        });

    }

    /**
     * Switches between the chapter list and the empty placeholder by the adapter's item count.
     * Empty-state icon, text and header handling apply only to ChapterListAdapter. The list and
     * placeholder views are looked up with null checks, so either may be missing in a layout. The
     * window is notified in every case.
     */
    private void updateRecyclerEmptyState(RecyclerView.Adapter adapter, ViewGroup container) {
        TextView content = (TextView) container.findViewById(R.id.list_null_show_content_id);
        ImageView img = (ImageView) container.findViewById(R.id.list_null_show_img_id);
        if (adapter.getItemCount() == 0) {
            if (container.findViewById(R.id.list_id) != null)
                container.findViewById(R.id.list_id).setVisibility(View.GONE);
            if (container.findViewById(R.id.list_scrooll) != null)
                container.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            if (adapter instanceof ChapterListAdapter) {
                img.setImageResource(R.drawable.book_directory_empty_icon);
                // In night mode the placeholder icon is tinted with the night shadow colour.
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                    img.setColorFilter(Util.getNightShadowColor());
                content.setText(R.string.tip_book_no_chap);
                container.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.GONE);
            }
        } else {
            if (container.findViewById(R.id.list_id) != null)
                container.findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            if (adapter instanceof ChapterListAdapter) {
                container.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.VISIBLE);

            }
            if (container.findViewById(R.id.list_scrooll) != null)
                container.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
        }
        chapListWindow.notifyDataSetChanged();
    }

	/**
	 * ListView counterpart of updateRecyclerEmptyState. It picks the bookmark or chapter
	 * placeholder by adapter type, and any other adapter type only changes visibility. The window
	 * is always notified.
	 */
	private void updateListEmptyState(BaseTreeAdapter adapter, ViewGroup container) {
        TextView content = (TextView) container.findViewById(R.id.list_null_show_content_id);
        ImageView img = (ImageView) container.findViewById(R.id.list_null_show_img_id);
        if (adapter.getCount() == 0) {
            if (container.findViewById(R.id.list_id) != null)
                container.findViewById(R.id.list_id).setVisibility(View.GONE);
            if (container.findViewById(R.id.list_scrooll) != null)
                container.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            if (adapter instanceof BookMarkTag) {
                img.setImageResource(R.drawable.bookmarks_empty_icon);
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                    img.setColorFilter(Util.getNightShadowColor());
                content.setText(R.string.tip_book_no_mark);
            } else if (adapter instanceof ChapterTreeAdapter) {
                img.setImageResource(R.drawable.book_directory_empty_icon);
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
                    img.setColorFilter(Util.getNightShadowColor());
                content.setText(R.string.tip_book_no_chap);
            }
        } else {
            if (container.findViewById(R.id.list_id) != null)
                container.findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            if (container.findViewById(R.id.list_scrooll) != null)
                container.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
        }
        chapListWindow.notifyDataSetChanged();
    }

    private void setupMarkList(final Book book, final ArrayList list, final ViewGroup container, LayoutCore core) {
        // Types 3, 4 and 12 take the secondary text colour from resources. Every other type takes
        // the render config's font colour, so renderConfig must already be set for those books.
        final int fontColor = book.getBookItem().mType == 3 || book.getBookItem().mType == 4 || book.getBookItem().mType == 12 ? APP.getResources().getColor(R.color.color_common_text_secondary) : renderConfig.getFontColor();
        markAdapter = new BookMarkTag(list, book, fontColor, core);
        final ListView markList = (ListView) container.findViewById(R.id.list_id);
        markList.setAdapter(markAdapter);
        // A new adapter is built on each call, so the bookmark list always reflects the book's
        // current bookmarks when the window opens.
        markAdapter.refresh();
        container.setTag(markAdapter);

        // Saving positions is switched off until the posted restore below has run.
        scrollRestored = false;
        refreshMarkHeader(container, list);
        markList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                chapListWindow.close();
                if (itemListener != null) {
                    itemListener.onItemDrop(
                            markAdapter.getItem(position), markAdapter, position);
                }
            }
        });

        markList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemDrag(markAdapter.getItem(position), markAdapter, position);
                }
                return true;
            }
        });

        markList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saves the first visible row and its top offset into static fields of
                // WindowUIChapList, so the position outlives this panel and its window. This
                // happens only after the restore has run.
                if (view != null && view.getChildCount() != 0 && scrollRestored) {
                    WindowUIChapList.gMarkLastIndex = firstVisibleItem;
                    WindowUIChapList.gMarkLastOffset = view.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               ChapterListPanel.this.scrollState = scrollState;
            }
        });

        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

            public void run() {
                // Posted to the main handler so it runs after the ListView has laid out;
                // scrollRestored becomes true only after the restore, so the layout's own scroll
                // report cannot save row 0.
                markList.setSelectionFromTop(WindowUIChapList.gMarkLastIndex, WindowUIChapList.gMarkLastOffset);
                scrollRestored = true;
            }
        });
        updateListEmptyState(markAdapter, container);
    }

    public void showMarkMenu(final Activity activity, final Object target) {
        // Key 1 deletes the pressed bookmark and key 2 asks to clear them all; the keys come back
        // as the click id.
        Map<Integer, String> menus = new ArrayMap<>();
        menus.put(1, APP.getString(R.string.mark_delete));
        menus.put(2, APP.getString(R.string.mark_clear));


        dialogHelper = new ListDialogHelper(activity,menus);

        OnZYItemClickListener listener =  new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {

                dialogHelper.updateView(position);
                switch ((int) id) {
                    case 1:
                        // Index 0 is passed because the bookmark branch of removeItem ignores the
                        // index.
                        removeItem(target, 0);
                        break;
                    case 2:
                        confirmClearAll(APP.getString(R.string.mark_clear), target, APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                    default:
                }
            }
        };

        // Kept in the dialog field so the chosen action can dismiss it before running.
        dialog = dialogHelper.buildDialogSys(activity, listener);
        dialog.show();
    }

    public void showNoteMenu(final Activity activity, final Object target, final int index) {
        final Note2 note = (Note2) target;
        if (note == null)
            return;
        // Renaming is allowed for private notes and for notes with an empty remark.
        final boolean editable = (note.isPrivate() || TextUtils.isEmpty(note.remark)) ? true : false;
        // LinkedHashMap keeps insertion order, so rename is row 0, delete row 1 and clear row 2;
        // setUnEnbalePosition(0) below relies on that to disable rename.
        Map<Integer, String> menus = new LinkedHashMap<>();
        menus.put(3, APP.getString(R.string.notes_rename));
        menus.put(1, APP.getString(R.string.notes_delete));
        menus.put(2, APP.getString(R.string.notes_clear));
        dialogHelper = new ListDialogHelper(activity,menus);
        OnZYItemClickListener listener =  new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {

                dialogHelper.updateView(position);

                // The click id is the map key. After the action, one click analytics record is
                // built from the action's type and name, the book's id and name, or empty strings
                // without a book, and a block holding the row position.
                int clickId = (int) id;
                EventMapData noteClick = new EventMapData();
                noteClick.cli_res_type = "";
                noteClick.cli_res_name = "";

                switch (clickId) {
                    case 1:
                        removeItem(target, index);
                        HashMap<String, String> deleteMap = new HashMap<>();
                        deleteMap.put("set", "2");
                        BEvent.event("uc0102", deleteMap);
                        noteClick.cli_res_type = "del_idea";
                        noteClick.cli_res_name = "删除想法";
                        break;
                    case 2:
                        confirmClearAll(APP.getString(R.string.notes_clear), target, APP.getString(R.string.tanks_tip_all_delete_note));
                        noteClick.cli_res_type = "empty_idea";
                        noteClick.cli_res_name = "清空想法";
                        break;
                    case 3:
                        // When the note is not editable nothing is edited, yet the update_idea
                        // type is still recorded.
                        if (editable) {
                            editIdea(activity, target);
                            HashMap<String, String> editMap = new HashMap<>();
                            editMap.put("set", "1");
                            BEvent.event("uc0102", editMap);
                        }
                        noteClick.cli_res_type = "update_idea";
                        noteClick.cli_res_name = "修改想法";
                        break;
                    default:
                }

                noteClick.page_type = "reading";
                if (bookSource == null || bookSource.getBookItem() == null) {
                    noteClick.page_key = "";
                    noteClick.page_name = "";
                } else {
                    noteClick.page_key = String.valueOf(bookSource.getBookItem().mBookID);
                    noteClick.page_name = bookSource.getBookItem().mName;
                }
                noteClick.block_type = "booknote";
                noteClick.block_name = "笔记页";
                List<ExposeBlock> noteClickBlock = new ArrayList<>();
                ExposeBlock block = new ExposeBlock();
                block.id = String.valueOf(position);
                block.name = "长按操作弹窗";
                block.type = "window";
                block.pos = String.valueOf(position);
                block.res = new ArrayList<>();
                noteClickBlock.add(block);
                noteClick.blocks = noteClickBlock;
                // Conversion and reporting errors are logged and do not reach the dialog.
                try {
                    JSONObject jsonObject = (JSONObject) JSON.toJSON(noteClick);
                    if (jsonObject != null) {
                        PluginRely.clickEventNoRealtime(jsonObject.toString());
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        };

        // 不可编辑时禁用修改项
        if (!editable) {
            dialogHelper.setUnEnbalePosition(0);
        }
        dialog = dialogHelper.buildDialogSys(activity, listener);
        dialog.show();

        // Sent right after the dialog shows, with empty block id and position, as the exposure
        // record of the menu.
        EventMapData noteExpose = new EventMapData();
        noteExpose.page_type = "reading";
        if (bookSource == null || bookSource.getBookItem() == null) {
            noteExpose.page_key = "";
            noteExpose.page_name = "";
        } else {
            noteExpose.page_key = String.valueOf(bookSource.getBookItem().mBookID);
            noteExpose.page_name = bookSource.getBookItem().mName;
        }
        noteExpose.cli_res_type = "expose";
        noteExpose.block_type = "booknote";
        noteExpose.block_name = "笔记页";
        List<ExposeBlock> exposeBlocks = new ArrayList<>();
        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = "长按操作弹窗";
        block.type = "window";
        block.pos = "";
        block.res = new ArrayList<>();
        exposeBlocks.add(block);
        noteExpose.blocks = exposeBlocks;
        try {
            JSONObject jsonObject = (JSONObject) JSON.toJSON(noteExpose);
            if (jsonObject != null) {
                PluginRely.showEventNoRealtime(jsonObject.toString());
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    // ========== 公共方法 ==========

	/**
	 * 设置排序和筛选监听器
	 */
	public void setSortListener(ChapterListAdapter.ChapterFilter sortListener) {
		// Does nothing until setupChapterRecycler has created the adapter, and for type 3 books it
		// never does.
		if (chapAdapter != null) {
			chapAdapter.setFilter(sortListener);
		}
	}

	/**
	 * 设置选中章节
	 */
	public void setSelectedChapters(List<Integer> indexs) {
		// Same rule as setSortListener: ignored while chapAdapter is null.
		if (chapAdapter != null) {
			chapAdapter.setFilterPositions(indexs);
		}
	}

	/**
	 * 设置笔记管理器
	 */
	public void setNoteController(IdeaManager ctrl) {
		this.noteController = ctrl;
	}

	/**
	 * 设置回调监听
	 */
	public void setItemListener(ReadCallback readCallback) {
		this.itemListener = readCallback;
	}

	/**
	 * 设置UI显示状态监听器
	 */
	public void setWindowStatusListener(ListenerWindowStatus status) {
		windowStatusListener = status;
	}

	/**
	 * Arguments kept by setup for a later show call; they are overwritten on each setup.
	 */
	private IWindowControl setupControl;
	private Book setupBook;
	private LayoutCore setupCore;
	private RenderConfig setupConfig;
	private int setupWidth, setupHeight;
	private boolean setupFinish;

	/** Keeps what the catalogue window opens with; show() opens it. */
	public void setup(IWindowControl control, Book book, LayoutCore core, RenderConfig renderConfig, int w, int h, boolean isFinish) {
		setupControl = control;
		setupBook = book;
		setupCore = core;
		setupConfig = renderConfig;
		setupWidth = w;
		setupHeight = h;
		setupFinish = isFinish;
	}

	/** Opens the catalogue window with what setup kept (nothing before setup). */
	public void show() {
		// Does nothing before setup has stored a control and a book. The stored core must not be
		// null, since showChapterWindow reads the current catalog item from it.
		if (setupControl != null && setupBook != null) {
			showChapterWindow(setupControl, setupBook, setupCore, setupConfig, setupWidth, setupHeight, setupFinish);
		}
	}

	/**
	 * 显示目录弹窗
	 */
	@SuppressLint({"InflateParams"})
	public void showChapterWindow(IWindowControl control, final Book book, LayoutCore bookDrm, final RenderConfig renderConfig, int w, int h, boolean isFinish) {
		// Opens the catalogue window. On the first call it builds the window, the NoteManager and
		// the pagers in tab order (bookmark, note, chapter), and simple mode gets the chapter page
		// only. On later calls it keeps those objects, refreshes colours, bookmarks, notes and
		// header, and scrolls to the current chapter again. Book and render config are stored
		// first, since everything below reads them.
		if (activity == null || activity.isFinishing()) return;
		this.bookSource = book;
		this.renderConfig = renderConfig;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The chapter list is fetched on every call; the current item comes from the core, or the
		// first chapter when the core reports none.
		ArrayList<ChapterItem> chapList = book.getChapterList(true);
		ChapterItem curItem = bookDrm.getCatalogItemCur();
		if (curItem == null && chapList != null && chapList.size() > 0) {
			curItem = chapList.get(0);
		}
		if (chapListWindow == null) {
			int bookType = book.getBookItem().mType;
			chapListWindow = new WindowUIChapList(activity, book, w, h);

			// NoteManager is created in simple mode too, though its view is added as a page only
			// outside simple mode.
			noteManager = new NoteManager(activity, book, bookDrm, this);

			List<View> pagers = new ArrayList<View>();

			if (!ConfigCenter.getInstance().isSimpleMode()) {
				markPager = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager, null);

                ideaPager = noteManager.getContentView();
                noteManager.setBottomClickListener(bottomClickListener);

                pagers.add(markPager);
                pagers.add(ideaPager);
                setupMarkList(book, book.getBookMarks(), markPager, bookDrm);
            }

            chapPager = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager_ext, null);
            pagers.add(chapPager);
            setupChapterPage(book, curItem, chapList, chapPager, isFinish);
            chapListWindow.setPagers(pagers);
            // The background image path is passed only when the render config uses one; otherwise
            // it is an empty string.
            chapListWindow.initShowInfor(ThemeColors.getBgColor(), ThemeColors.getFontColor(),
                    renderConfig.isUseBgImgPath ? renderConfig
                            .bgImgPath : "");

            if (ConfigCenter.getInstance().isSimpleMode()) {
                chapListWindow.intTab(new int[]{R.string.read_chap});
            } else {
                chapListWindow.intTab(new int[]{
                        R.string.read_mark,
                        R.string.read_idea,
                        R.string.read_chap});
            }
            chapListWindow.setBookName(book.getBookItem().mName);
            chapListWindow.noPaddingTop = true;
            chapListWindow.noPaddingBottom = true;
        } else {
            chapListWindow.initShowInfor(ThemeColors.getBgColor(), ThemeColors.getFontColor(),
                    renderConfig.isUseBgImgPath ? renderConfig
                            .bgImgPath : "");
            if (!ConfigCenter.getInstance().isSimpleMode()) {
                // Rebuilds the bookmark adapter and reloads the notes, so deletions made elsewhere
                // show when the window reopens.
                setupMarkList(book, book.getBookMarks(), markPager, bookDrm);
                noteManager.loadNotes(false);
                noteManager.refreshList();
            }
            // The freshly fetched chapter list only feeds the header's counts; the current row is
            // searched among the adapter's existing items.
            updateChapterHeader(chapPager, chapList, isFinish);
            if (chapAdapter != null) {
            FastScrollRecyclerView recyclerView = chapPager.findViewById(R.id.recycler_view_id);
            setupHeaderViews(recyclerView);
            int findIndex = findChapterIndexByLevel(curItem, chapAdapter.getItems());
            chapAdapter.setCurrentChapter(curItem);
            chapAdapter.notifyDataSetChanged();
            int offset = findIndex;
            if (curItem != null) {
                if (curItem.mLevel != 1) {
                    // Same one-row-higher offset as on the first build, so reopened and new
                    // windows land on the same row.
                    offset--;
                }
            }
            final int finalOffset = offset;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(finalOffset, 0);
                }
            });
            updateRecyclerEmptyState(chapAdapter, chapPager);
            }

        }
        // The status listener is passed to the window on every call, so a listener set between
        // shows takes effect.
        chapListWindow.setListenerWindowStatus(windowStatusListener);
        // When the window is already showing it is not shown again, and the button listeners below
        // are not attached again.
        if (control.isShowing(WindowUtil.ID_WINDOW_SECOND_EXT))
            return;
        control.show(WindowUtil.ID_WINDOW_SECOND_EXT, chapListWindow);
        chapListWindow.setOnSortClickListener(bottomClickListener);
        // Button listeners are attached after show, and only on calls where the window was not
        // already showing.
        chapListWindow.setOnBottomClickListener(downloadListener, cacheProgressListener);
    }

    /**
     * 显示目录并定位到指定节点
     */
    @SuppressLint({"InflateParams"})
    public void showChapterWindowAt(IWindowControl control, Book book,
                                    TreeNode curNode, int w, int h,
                                    boolean isFinish) {

        // Variant for books whose position is a TreeNode. There is no note page, the render config
        // is left as it was, and the chapter page is built from top-level chapters only. A window
        // built earlier by showChapterWindow is reused as it stands.
        if (activity == null || activity.isFinishing()) {
			return;
		}
		bookSource = book;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (chapListWindow == null) {

			List<View> pagers = new ArrayList<View>();
			chapListWindow = new WindowUIChapList(activity, book, w, h);

			if (!ConfigCenter.getInstance().isSimpleMode()) {
                markPager = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager, null);
                pagers.add(markPager);
                // A null core is passed to the bookmark adapter here.
                setupMarkList(book, book.getBookMarks(), markPager, null);
            }
            // Unlike showChapterWindow, the chapter page here uses the plain pager layout, so the
            // view lookups on that page depend on what this layout holds.
            chapPager = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager, null);
            pagers.add(chapPager);
              // Only level 0 chapters are listed, with curNode as the current item.
              setupChapterPage(book, curNode, filterTopLevelChapters(book.getChapterList(true)), chapPager, isFinish);
			chapListWindow.setPagers(pagers);
			// Colours come from resources passed through Util.getNightColor instead of from the
			// reading theme, and no background image is used.
			int bg_color = Util
					.getNightColor(APP.getResources().getColor(
							R.color.menu_color_list_bg));
			int font_color = Util
					.getNightColor(APP.getResources().getColor(
							R.color.color_common_text_secondary));
			chapListWindow.initShowInfor(bg_color, font_color, "");
			if (ConfigCenter.getInstance().isSimpleMode()) {
				chapListWindow.intTab(new int[] { R.string.read_chap });
			} else {
				chapListWindow.intTab(new int[] { R.string.read_mark,
						R.string.read_chap });
			}

			chapListWindow.setBookName(book.getBookItem().mName);

		}
		chapListWindow.setListenerWindowStatus(windowStatusListener);
		chapListWindow.noPaddingTop = true;
		chapListWindow.noPaddingBottom = true;
		if (control.isShowing(WindowUtil.ID_WINDOW_SECOND_EXT))return;
		control.show(WindowUtil.ID_WINDOW_SECOND_EXT, chapListWindow);
	}

    /**
     * When checkStoragePermission returns true the file is written at once; otherwise the callback
     * writes it if the user grants the request, and a refusal writes nothing.
     */
    private void exportNoteWithPermission(final String noteStr) {
        if (PermissionChecker.checkStoragePermission(APP.getCurrActivity(), new PermissionChecker.RequestCallback() {
            @Override
            public void onRequested(boolean isGranted) {
                if (isGranted) exportNoteToFile(noteStr);
            }
        })) {
            exportNoteToFile(noteStr);
        }
    }

    private void exportNoteToFile(final String noteStr) {
        FileOutputStream fos = null;
        String path;
        try {
            // Writes nothing when the book has no notes or the text is empty, even when the text
            // was built from a selection. The file is created in the note-book folder and any
            // existing file of the same name is overwritten.
            if (noteManager.getNotes().size() != 0 && !StringUtil.isEmpty(noteStr)) {
                path = PATH.getNoteBook();
                if (!FILE.isDirExist(path)) {
                    FILE.createDir(path);
                }
                // The name is the book file's name without its extension, a dash and a suffix
                // string. Example: book file "a/b/Story.epub" becomes "Story-" plus the suffix,
                // with ".txt" added below.
                String fileName = FILE.getNameNoPostfix(bookSource.getBookItem().mFile) + "-" + APP.getString(R.string.read_bz);
                String fileStr = path + fileName + ".txt";
                File file = new File(fileStr);
                file.createNewFile();
                fos = new FileOutputStream(file);
                Diagnosis.codeLog("目录#导出笔记到本地：" + noteStr, 4);
                // The text is written as UTF-8 bytes, so CRLF lines and Chinese labels stay
                // intact.
                fos.write(noteStr.getBytes("UTF-8"));
                // The path shown to the user is a fixed display path built from the file name, not
                // the absolute path written to.
                path = "iReader/NoteBook/" + fileName;
                String msg = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), path);
                APP.showDialog_OK(
                        APP.getString(R.string.cloud_my_notebook_edit_daochu),
                        msg,
                        null,
                        null);
            }
        } catch (Exception e) {
            // Any failure is logged without a message to the user, and the stream is closed in
            // finally whether or not the write worked.
            LOG.e(e);
        } finally {
            FILE.close(fos);
        }
    }

    // 通过其他应用分享
    private void shareNoteText(String shareTitle, String noteStr) {
        // Empty text opens nothing. Otherwise a plain-text ACTION_SEND intent goes through the
        // system chooser, with the subject added only when a title is given; any Throwable from
        // starting it is logged.
        if (StringUtil.isEmpty(noteStr)) {
            return;
        }
        Diagnosis.codeLog("目录#其他方式导出笔记:" + noteStr, 4);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, noteStr);
        if (shareTitle != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }

        try {
            APP.getCurrActivity().startActivity(Intent.createChooser(intent, APP.getString(R.string.choose_title)));
        } catch (Throwable e) {
            LOG.e(e);
        }

    }

    private void refreshMarkHeader(ViewGroup container, ArrayList list) {
        // The list must not be null. A non-empty list shows the header with the count, for example
        // 3 bookmarks give "共3个书签", and hides the time and sort controls, which serve only the
        // chapter page.
        if (!list.isEmpty()) {
            container.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.VISIBLE);
            final TextView tvUpdate = container.findViewById(R.id.tv_chap_update);
            ThemeColors.applyTextColorAlpha(tvUpdate, 0.65f);
            tvUpdate.setText("共" + list.size() + "个书签");
            container.findViewById(R.id.tv_chap_time).setVisibility(View.GONE);
            container.findViewById(R.id.tv_chap_sort).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.pop_read_chap_list2_header).setVisibility(View.GONE);
        }
    }

    private void editIdea(final Activity activity, Object target) {
        // Closes the long-press menu before opening the idea dialog.
        if (dialog != null) dialog.dismiss();

        final Note2 note = (Note2) target;

        if (note == null) return;

        String origin = note.summary;
        // When the read config's mLanguage flag is on, the source text shown is first converted by
        // core.convertStrFanJian with mode 1.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(origin)) {
            origin = core.convertStrFanJian(origin, 1);
        }
        // The old public state and whether the old remark was empty are captured before the
        // dialog, so onSubmit can compare them with the submitted values.
        final boolean isPublic = !note.isPrivate();
        final boolean isWriteEmpty = TextUtils.isEmpty(note.getRemark());

        Bundle args = IdeaDialog.createBaseArgs(
                origin, note.getRemark(), !isPublic, bookSource != null && bookSource.getBookItem() != null && bookSource.getBookItem().mBookID > 0);
        if (bookSource != null && bookSource.getBookItem() != null) {
            IdeaDialog.putBookInfo(args, String.valueOf(bookSource.getBookItem().mBookID), bookSource.getBookItem().mName);
        }

        new IdeaDialog(activity, new IdeaDialog.SubmitCallback() {
            @Override
            public void onSubmit(String remark, String summary, boolean isPrivate) {
                // The privacy type becomes 1 for private and 2 for public, and only for notes with
                // a chapter id above 0: on the bookmark itself, or on a highlight's attached idea.
                if (note.getChapterId() > 0) {
                    int auth = isPrivate ? 1 : 2;
                    if (note instanceof Bookmark) {
                        ((Bookmark) note).privacyType = auth;
                    } else if (note instanceof BookHighLight && ((BookHighLight) note).mIdea != null) {
                        ((BookHighLight) note).mIdea.privacyType = auth;
                    }
                }

                bookSource.updateRemark(note, remark);
                noteManager.notifyNotesChanged();

                boolean isRemarkEmpty = TextUtils.isEmpty(remark);
                // Without a controller the method returns here, after the local update, and
                // message 300 is not sent.
                if (noteController == null) return;
                if (note instanceof BookHighLight){
                    noteController.refreshHighlightIdea((BookHighLight) note);
                }
                // 非公开转公开时不再同步
                if (isPublic || !isPrivate) {
                    // 公开想法
                    if (!isPrivate) {
                        // Going public saves with a submit when the remark was empty and now has
                        // text, or when the note was private before. Example: a public note whose
                        // text is edited gives doSubmit false, so it calls saveIdea(note, true); a
                        // private note made public gives saveIdea(note, false), and a bookmark
                        // also gets state 1.
                        boolean doSubmit = (isWriteEmpty && !isRemarkEmpty) || !isPublic;
                        noteController.saveIdea(note, !doSubmit, null);
                        // 公开书签状态转换
                        if (note instanceof Bookmark && !isPublic) {
                            noteController.updateBookmarkIdea((Bookmark) note, 1);
                        }
                    }
                    // 由公开转私有
                    else {
                        // Going from public to private saves with true, clears the like only when
                        // both the old and the new remark have text, and gives a bookmark state 2.
                        // A note that was private and stays private skips all of this.
                        noteController.saveIdea(note, true, null);
                        if (!isWriteEmpty && !isRemarkEmpty) {
                            noteController.syncLike(note, false);
                        }
                        // 书签状态转换
                        if (note instanceof Bookmark) {
                            noteController.updateBookmarkIdea((Bookmark) note, 2);
                        }
                    }
                }
				APP.sendEmptyMessage(300);
			}
		}, args).show();
	}

    private void setupChapterRecycler(final ViewGroup container, final Book book, final ChapterItem chapterItem, final ArrayList chapters) {
        // Installs a new vertical LinearLayoutManager on each call, which the code here relies on
        // when it casts the layout manager.
        FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) container.findViewById(R.id.recycler_view_id);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(APP.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        int fontColor = 0;
        // Types 3, 4 and 12 pass 0 as the font colour; other types pass the render config's
        // colour.
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4
                || book.getBookItem().mType == 12) {
            fontColor = 0;
        } else {
            fontColor = renderConfig.getFontColor();
        }
        setupHeaderViews(recyclerView);
        // The adapter is created once and later given new chapters, so listeners registered on it
        // by setupChapterList stay attached.
        if (chapAdapter == null) {
            chapAdapter = new ChapterListAdapter(recyclerView, chapters, fontColor, bookSource,true);
        } else chapAdapter.setChapters(chapters, fontColor, bookSource);

        // When the reader's global flag is set the order is toggled once after creation or refill,
        // so the list opens in the reader's current order.
        if (BookBrowserPresenter.Companion.isReverseOrder()) {
            chapAdapter.toggleOrder();
        }

        recyclerView.setAdapter(chapAdapter);
        chapAdapter.setCurrentChapter(chapterItem);
        chapAdapter.notifyDataSetChanged();
        // The container's tag holds the page's adapter, as on the bookmark and section pages.
        container.setTag(chapAdapter);
    }

    // 统一的header样式更新
    public void updateChapterHeader(ViewGroup container, ArrayList chapterList, boolean isFinish) {
        // Sets the status text first and then the sort button, both on the same header.
        updateChapterStatus(container, chapterList, isFinish);
        updateSortButton(container);
    }

    public void updateSortButton(ViewGroup container) {
        TextView tvSort = container.findViewById(R.id.tv_chap_sort);
        // Does nothing until chapAdapter exists. The label and icon follow the reader's global
        // flag, not the adapter.
        if (chapAdapter != null) {
			// 按钮为正向排列时显示倒序,为逆向排列时显示正序
			String text;
			Drawable drawable_sort;
			if (BookBrowserPresenter.Companion.isReverseOrder()) {
				drawable_sort = activity.getDrawable(R.mipmap.icon_chap_sort_reverse);
				text = "正序";
			} else {
				drawable_sort = activity.getDrawable(R.mipmap.ic_chap_sort);
				text = "倒序";
			}
			if (drawable_sort != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so the 14 dp square
				// bounds have to be set first or the icon would not show.
				drawable_sort.setBounds(0, 0, Util.dipToPixel2(14), Util.dipToPixel2(14));
				ThemeColors.applyDrawableAlpha(drawable_sort, 0.65f);
			}
			ThemeColors.applyTextColorAlpha(tvSort, 0.65f);
			tvSort.setCompoundDrawables(drawable_sort, null, null, null);
			tvSort.setText(text);
		}
	}

	private void updateChapterStatus(ViewGroup container, ArrayList chapterList, boolean isFinish) {
        final TextView tvUpdate = container.findViewById(R.id.tv_chap_update);
        // Returns quietly when the header has no status view; a null list hides the status text.
        if (tvUpdate == null) return;

        if (chapterList == null) {
            tvUpdate.setVisibility(View.GONE);
            return;
        }

        ThemeColors.applyTextColorAlpha(tvUpdate, 0.65f);
        tvUpdate.setVisibility(View.VISIBLE);

        // A finished book shows its chapter count, so 120 items give "已完结 共120章". An ongoing book
        // shows the last item's id plus one, so a last id of 249 gives "连载中 最近更新250章"; a last item
        // of another type shows only "连载中". An empty ongoing list leaves the previous text in
        // place.
        if (isFinish) {
            tvUpdate.setText("已完结 共" + chapterList.size() + "章");
        } else if (!chapterList.isEmpty()) {
            Object lastItem = chapterList.get(chapterList.size() - 1);
            if (lastItem instanceof ChapterItem) {
                int updateCount = ((ChapterItem) lastItem).getId() + 1;
                tvUpdate.setText("连载中 最近更新" + updateCount + "章");
            } else {
                tvUpdate.setText("连载中");
            }
        }
    }

    public void trackOrderClick() {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        if (bookSource == null || bookSource.getBookItem() == null) {
            eventMapData.page_key = "";
            eventMapData.page_name = "";
        } else {
            eventMapData.page_key = String.valueOf(bookSource.getBookItem().mBookID);
            eventMapData.page_name = bookSource.getBookItem().mName;
        }
        // Called after the toggle, so order_by reports the new order: desc when the adapter is
        // reversed, asc otherwise, empty without an adapter.
        eventMapData.cli_res_type = "order_but";
        eventMapData.cli_res_name = "排序";
        eventMapData.block_type = "bookindex";
        eventMapData.block_name = "目录页";
        Map<String, String> ext = new HashMap<>();
        if (chapAdapter != null) {
            ext.put("odrer_by", chapAdapter.isReversed() ? "desc" : "asc");
        } else {
            ext.put("odrer_by", "");
        }
        eventMapData.ext = ext;
        try {
            JSONObject jsonObject = (JSONObject) JSON.toJSON(eventMapData);
            if (jsonObject != null) {
                PluginRely.clickEventNoRealtime(jsonObject.toString());
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    // 提供刷新笔记数据的方法
    public void reloadNoteList() {
        // Does nothing before the first showChapterWindow has created the note manager.
        if (noteManager != null) {
            noteManager.reload();
        }
    }

    /**
     * 底部按钮事件（分享、导出、排序等）
     */

    public final ChapterActions bottomClickListener = new ChapterActions() {

        // Button handlers handed to the note manager and to the window's sort control. onOpen
        // shares the selected notes through the chooser and onClose writes them to a file; both
        // toast and stop when nothing is selected, and both need noteManager to exist.
        @Override
        public void onOpen() {
            if (noteManager.getSelectedNotes() == null) {
                APP.showToast("请选择内容");
                return;
            }
            if (noteManager.getSelectedNotes().isEmpty()) {
                APP.showToast("请选择内容");
                return;
            }
            shareNoteText(bookSource.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildShareText());

        }

        @Override
        public void onClose() {
            if (noteManager.getSelectedNotes()==null) {
                APP.showToast("请选择内容");
                return;
            }
            if (noteManager.getSelectedNotes().isEmpty()) {
                APP.showToast("请选择内容");
                return;
            }
            exportNoteWithPermission(buildShareText());
        }

        @Override
        public void onRefresh() {
            if (noteManager != null) {
                noteManager.refresh();
            }
        }

        // 设置笔记列表是否可滚动
        @Override
        public void setScrollEnabled(boolean isEnabled) {
            if (noteManager != null) {
                noteManager.setScrollEnabled(isEnabled);
            }
        }

        @Override
        public void onScrollToTop() {
            // Taps within 500 ms of the previous one are dropped, so a double tap cannot toggle
            // the order twice.
            if (Util.inQuickClick(500L)) {
                return;
            }
            if (chapAdapter != null) {
                chapAdapter.toggleOrder();
            }
        }

        @Override
        public void setVisible(boolean isVisible) {
            // 对分享，导出按钮的隐藏显示进行控制
            if (noteManager != null) {
				// Shows or hides the note page's share and export buttons.
				noteManager.setButtonsVisible(isVisible);
            }
        }
    };

    /**
     * 章节下载
     */

    public final PageSelector downloadListener = new PageSelector() {
        @Override
        public void setMode(int pageSelector) {
            // Only mode 1 starts a download; every other mode is ignored.
            if (pageSelector == 1) {
                // 下载
                triggerChapterDownload();
            }
        }
    };

    /**
     * 章节缓存进度刷新
     */
    public final WindowUIChapList.InvalidateChapCacheProgress cacheProgressListener = new WindowUIChapList.InvalidateChapCacheProgress() {
        @Override
        public void onProgress(int chapIndex) {
            // Updates the download state of visible chapter rows. Whether only one row is updated
            // is decided from the first visible row with an entry. In that case only the row whose
            // id plus one equals chapIndex changes, so chapIndex 5 updates the row with id 4.
            // Otherwise every visible row is updated. chapPager has to exist.
            ViewGroup recyclerView = (FastScrollRecyclerView) chapPager.findViewById(R.id.recycler_view_id);
            int childCount = recyclerView.getChildCount();
            int partial = -1;
            for (int i = 0; i < childCount; i++) {
                ChapterListAdapter.ChapterViewHolder holder = (ChapterListAdapter.ChapterViewHolder) recyclerView.getChildAt(i).getTag();
                CatalogChapterBean entry = holder.entry;
                if (entry != null) {
                    if (partial == -1) {
                        partial = entry.partialRefresh ? 1 : 0;
                    }
                    // 只刷新进度对应的章节，否则刷新全部可见章节
                    if (partial == 1) {
                        if (holder.entry.id + 1 == chapIndex) {
                            holder.updateDownloadState(holder.entry);
                        }
                    } else {
                        holder.updateDownloadState(holder.entry);
                    }
                }
            }
        }
    };


    public DownloadProgressHost.Listener getDownloadProgressListener() {
        if (downloadProgressListener == null) {
            downloadProgressListener = new DownloadProgressHost.Listener() {
                @Override
                public void onEventProgress(DownloadProgressHost.Progress progress, boolean isPause) {
                    // The chapter index is passed one lower, so progress for chapter 8 reaches the
                    // window as 7; with no window yet the event is dropped.
                    if (chapListWindow != null) chapListWindow.updateChapDownloadProgress(isPause, progress.total, progress.current, progress.chapterIndex - 1);
                }
            };
        }
        return downloadProgressListener;
    }

    public TaskObserver getPackCallback() {
        if (packDownloadCallback == null) {
            packDownloadCallback = new TaskObserver() {
                @Override
                public void onTaskFinished(ChargeResult chargeResult, boolean isSuccess, Object msg) {
                    // Only failure is handled here, by hiding the progress dialog and showing a
                    // toast; success does nothing in this callback.
                    if (!isSuccess) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return packDownloadCallback;
    }

    /**
     * 对外暴露方法
     */
	public ReadCallback getListener() {
		return itemListener;
	}

	public RenderConfig getRenderConfig() {
		return renderConfig;
	}

	public WindowUIChapList getChapListWindow() {
		return chapListWindow;
	}

	public void dismissDialogOnConfigChange(Configuration configuration) {
		// Closes the alert of the last dialogHelper built, which may belong to the export dialog
		// or to a long-press menu.
		if (dialogHelper != null)
			dialogHelper.tryDimissAlertDialog();
	}

	public void syncNotesIfNeeded() {
		// Refreshes only when notes exist and the last reported scroll state is idle, so the note
		// list is not rebuilt during a fling.
		if (noteManager == null || noteManager.getNotes() == null
				|| noteManager.getNotes().size() <= 0) {
			return;
		}
		if (scrollState == 0) {
			noteManager.notifyNotesChanged();
		}
	}

    /** The catalogue's chapter download for the book shown last (the more menu's download item). */
    public void download() {
        // Does nothing until a window has set bookSource.
        if (bookSource != null) {
            triggerChapterDownload();
        }
    }

    /**
     * The click is logged before anything is checked. Type 24 books count as downloading when
     * either the chapter-pack key or the download key is active; other types ask BookFileManager
     * about their file.
     */
    private void triggerChapterDownload() {
        BookItem bookItem = bookSource.getBookItem();
        int bookId = bookItem.mBookID;
        BookReadLogger.onDownloadClick(String.valueOf(bookId));
        boolean isDownLoading;
        if (bookItem.mType== 24) {
            isDownLoading = DownloadManager.getInstance().isDownloading(ReadTimeRecorder.getChapPackKey("" + bookId));
            if (!isDownLoading) {
				isDownLoading = DownloadManager.getInstance().isDownloading(ReadTimeRecorder.getDownloadKey("" + bookId));
            }
        } else {
            isDownLoading = BookFileManager.getInstance().isDownloading(bookItem.mFile);
        }
        if (isDownLoading) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        int nStart;
        // Books that are neither CircleBook nor BookReadModelExt return here silently, after the
        // click was already logged.
        if (!(bookSource instanceof CircleBook)
                && !(bookSource instanceof BookReadModelExt)) {
            return;
        }
        // Scan forward from the current chapter and stop at the first index for which
        // isChapterLoaded returns false. The cast in each branch relies on the check above: a type
        // 24 book must be a BookReadModelExt and any other type must be a CircleBook, or the cast
        // throws ClassCastException.
        for (nStart = bookSource.getCurChapterIndex(); nStart < bookSource.getChapterCount(); ++nStart) {

            if (bookItem.mType== 24
                    && !((BookReadModelExt) bookSource).isChapterLoaded(nStart)) {
                break;
            }

            if(bookItem.mType!= 24
                    &&!((CircleBook) bookSource).isChapterLoaded(nStart)){
                break;
            }

        }

        // The start index sent to the download is one past the index where the scan stopped. For
        // example, with the current chapter at 4 and chapter 6 the first one not loaded, the scan
        // stops at 6 and the download starts at 7. If every chapter is loaded, the scan ends at
        // getChapterCount(), and the start becomes that count plus one.
        ++nStart;
        if (bookItem.mType== 24) {
            // The adapter is refreshed before the chapter-pack request is sent asynchronously with
            // the pack callback and the shared progress listener.
            chapAdapter.notifyDataSetChanged();
            ChapPackFeeInfo info = new ChapPackFeeInfo();
            info.bookId = bookId;
            info.bookName = bookItem.mName;
            info.startIndex = nStart;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD
                    + bookId);
            ChapterDownloadDispatcher.getInstance().requestChapPackAsync(
                    1, url, info, getPackCallback(), getDownloadProgressListener());
        } else {
            // Other types download from the computed start up to the book's chapter count.
            BookFileManager.getInstance().startDownload(bookId, nStart, bookItem.mFile, bookSource.getChapterCount());
        }


    }

    private void syncBookmarks() {
        // Cloud syncing is skipped for types 3 and 4 and for books whose unique key is empty.
        if (bookSource.getBookItem().mType == 3
                || bookSource.getBookItem().mType == 4) return;

        String bookMd5 = BookFileUtil.getFileUnique(bookSource.getBookItem());
        if (StringUtil.isEmpty(bookMd5)) return;

        ArrayList<String> css = new ArrayList<>();
        // Builds one cloud key per stored bookmark from its position and sends them all in one
        // clearNodes call with kind 1, the same kind deleteNodes uses for a single bookmark.
        // clearNodes takes the book key before the kind, while deleteNodes takes the kind first.
        ArrayList<BookMark> list2del = DBAdapter.getInstance().queryBookMarksA(bookSource.getBookItem().mID);
        int size = list2del == null ? 0 : list2del.size();
        BookMark tmp;
        String uni;
        for (int i = 0; i < size; i++) {
            tmp = list2del.get(i);
            uni = BookFileUtil.getMarkUnique(bookMd5, tmp.mPositon);
            css.add(uni);
        }

        BookStore.getInstance().clearNodes(bookMd5, 1, css);
    }

    private void syncHighlights() {
        if (bookSource.getBookItem().mType == 3
                || bookSource.getBookItem().mType == 4) return;

        String bookMd5 = BookFileUtil.getFileUnique(bookSource.getBookItem());
        if (StringUtil.isEmpty(bookMd5)) return;

        ArrayList<String> css = new ArrayList<>();
        // Collects keys for every stored highlight from its start and end positions, then adds the
        // stored unique of each idea in IdeaStore, and sends them all with kind 2.
        ArrayList<BookHighLight> list2del = DBAdapter.getInstance().queryHighLightsList(bookSource.getBookItem().mID);
        int size = list2del == null ? 0 : list2del.size();
        BookHighLight tmp;
        String uni;
        for (int i = 0; i < size; i++) {
            tmp = list2del.get(i);
            uni = BookFileUtil.getHighlightUnique(bookMd5, tmp.positionS, tmp.positionE);
            css.add(uni);
        }

        ArrayList<Bookmark> list2del2 = IdeaStore.getInstance().queryByBookId(bookSource.getBookItem().mID);
        size = list2del2 == null ? 0 : list2del2.size();
        Bookmark tmp2;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            tmp2 = list2del2.get(i);
            css.add(tmp2.unique);
            // The idea keys are also joined with commas, so the diagnosis log lists exactly what
            // is cleared.
            builder.append(tmp2.unique).append(",");
        }
        Diagnosis.codeLog("清空笔记:" + bookMd5 + ",删除的具体内容: " + builder.toString(), 4);
        BookStore.getInstance().clearNodes(bookMd5, 2, css);
    }

    private void syncDeletedBookmark(BookMark bm) {
        if (bookSource.getBookItem().mType == 3
                || bookSource.getBookItem().mType == 4) return;

        String bookMd5 = BookFileUtil.getFileUnique(bookSource.getBookItem());
        if (StringUtil.isEmpty(bookMd5)) return;

        // Builds the one bookmark's cloud key from its position and sends it with kind 1.
        String uni = BookFileUtil.getMarkUnique(bookMd5, bm.mPositon);
        ArrayList<String> css = new ArrayList<>();
        css.add(uni);
        BookStore.getInstance().deleteNodes(1, bookMd5, css);
    }

    private void syncDeletedHighlight(Note2 note2) {
        if (bookSource.getBookItem().mType == 3
                || bookSource.getBookItem().mType == 4) return;

        String bookMd5 = BookFileUtil.getFileUnique(bookSource.getBookItem());
        if (StringUtil.isEmpty(bookMd5)) return;

        String uni;
        // Percent-based notes use their own stored unique; others build the key from their start
        // and end positions, then it is sent with kind 2.
        if (note2.isPercent()) {
            uni = note2.unique;
        } else {
            uni = BookFileUtil.getHighlightUnique(bookMd5, note2.positionS,
                    note2.positionE);
        }
        ArrayList<String> css = new ArrayList<>();
        css.add(uni);
        Diagnosis.codeLog("云端笔记#删除：" + "111" + ", " + uni, 4);
        BookStore.getInstance().deleteNodes(2, bookMd5, css);
    }
}
