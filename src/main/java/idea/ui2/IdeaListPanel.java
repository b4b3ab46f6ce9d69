package idea.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

import app.idea.IdeaManager;
import oi.Annotation;

/**
 * The ideas written on one paragraph, in a sheet at the bottom of the page, with a row to write one.
 * A tap on an idea or on its replies goes to the idea click listener ("想法" / "评论").
 */
public class IdeaListPanel {
    public interface OnWriteIdeaListener {
        void onWriteIdea(ArrayList<Annotation> ideas);
    }

    public interface OnIdeaClickListener {
        void onIdeaClick(android.view.View view, int index, Annotation item, String type);
    }

    private Activity activity;
    private IdeaManager manager;
    private int key;
    private int keyType;
    private int chapter;
    private String bookName;
    private int position;
    private Dialog dialog;
    private IdeaListAdapter adapter;
    private TextView writeRow;

    /** keyType as the idea editor reads it: 1, key is a highlight's id; -3, key is the paragraph itself. */
    public void setup(Activity activity, IdeaManager manager, int key, int keyType, int chapter, String bookName, int position) {
        this.activity = activity;
        this.manager = manager;
        this.key = key;
        this.keyType = keyType;
        this.chapter = chapter;
        this.bookName = bookName;
        this.position = position;
    }

    /** Builds the sheet with the paragraph's ideas as they are now. */
    public void prepare() {
        adapter = new IdeaListAdapter(bookName, chapter, position);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        writeRow = new TextView(activity);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        writeRow.setPadding(pad, pad, pad, pad);
        writeRow.setText(R.string.idea_list_bottom_tip);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        sheet.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        sheet.addView(writeRow);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 2));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        loadIdeas();
    }

    private void loadIdeas() {
        BookHighLight light = keyType == 1 ? DBAdapter.getInstance().queryHighLightByKeyID(key) : null;
        double group = light != null ? light.groupId : keyType == -3 ? key : -1;
        adapter.setItems(manager == null ? new ArrayList<Annotation>() : manager.getHighlightIdeas(0, group, light));
        adapter.notifyDataSetChanged();
    }

    public void setOnWriteIdeaListener(final OnWriteIdeaListener listener) {
        writeRow.setOnClickListener(v -> listener.onWriteIdea(adapter.getOrCreateItems()));
    }

    public void setOnIdeaClickListener(final OnIdeaClickListener listener) {
        adapter.setItemClickListener((v, index, item) -> listener.onIdeaClick(v, index, item, "想法"));
        adapter.setReplyListener((v, index, item) -> listener.onIdeaClick(v, index, item, "评论"));
    }

    /** An idea was written or changed from the sheet: the list is read again once the editor has stored it. */
    public void onIdeaUpdated(String content, BookHighLight highlight, boolean isPrivate) {
        if (adapter != null) {
            writeRow.post(this::loadIdeas);
        }
    }

    public void show() {
        dialog.show();
    }
}
