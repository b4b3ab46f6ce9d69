package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import note.Note2;
import notebook.NoteActionListener;
import notebook.ReadProgress;

/**
 * A book's notes by chapter: a section row where the chapter changes, then its notes in reading
 * order, each with delete (1), edit (2) and share (3).
 */
public class NoteListAdapter extends BaseAdapter {

	public static class SectionHolder {
		public TextView title;
	}

	public static class NoteHolder {
		public Note2 note;
		public TextView summary;
		public TextView remark;
	}

	private final Context context;
	/** Chapter numbers (Integer) and notes (Note2), in list order. */
	private final ArrayList<Object> rows = new ArrayList<Object>();
	private NoteActionListener listener;

	public NoteListAdapter(Context context, ReadProgress data) {
		this.context = context;
		setData(data);
	}

	public void setListener(NoteActionListener listener) {
		this.listener = listener;
	}

	public void setData(ReadProgress data) {
		ArrayList<Note2> notes = new ArrayList<Note2>();
		if (data != null && data.highlights != null) {
			notes.addAll(data.highlights);
		}
		if (data != null && data.bookmarks != null) {
			notes.addAll(data.bookmarks);
		}
		Collections.sort(notes, new Comparator<Note2>() {
			@Override
			public int compare(Note2 a, Note2 b) {
				int c = Integer.compare(a.getChapterId(), b.getChapterId());
				return c != 0 ? c : String.valueOf(a.positionS).compareTo(String.valueOf(b.positionS));
			}
		});
		rows.clear();
		for (Note2 n : notes) {
			add(n);
		}
	}

	private void add(Note2 n) {
		Object last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		int chapter = n.getChapterId();
		if (last == null || (last instanceof Note2 ? ((Note2) last).getChapterId() : (Integer) last) != chapter) {
			rows.add(chapter);
		}
		rows.add(n);
	}

	public int indexOfNote(Note2 note) {
		return rows.indexOf(note);
	}

	public void replace(int position, Note2 note) {
		rows.set(position, note);
	}

	/** Removes the note, and its section when no note of that chapter is left. */
	public void remove(Note2 note) {
		int i = rows.indexOf(note);
		if (i < 0) {
			return;
		}
		rows.remove(i);
		boolean alone = i > 0 && rows.get(i - 1) instanceof Integer && (i == rows.size() || rows.get(i) instanceof Integer);
		if (alone) {
			rows.remove(i - 1);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Note2 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (!(row instanceof Note2)) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cloud_note_section, parent, false);
				SectionHolder h = new SectionHolder();
				h.title = (TextView) convertView.findViewById(R.id.note_section_title);
				convertView.setTag(h);
			}
			((SectionHolder) convertView.getTag()).title.setText(context.getString(R.string.cloud_note_chapter, (Integer) row));
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cloud_note_item, parent, false);
			final NoteHolder h = new NoteHolder();
			h.summary = (TextView) convertView.findViewById(R.id.note_summary);
			h.remark = (TextView) convertView.findViewById(R.id.note_remark);
			bind(convertView, R.id.note_delete, h, 1);
			bind(convertView, R.id.note_edit, h, 2);
			bind(convertView, R.id.note_share, h, 3);
			convertView.setTag(h);
		}
		NoteHolder h = (NoteHolder) convertView.getTag();
		h.note = (Note2) row;
		h.summary.setText(h.note.summary);
		h.remark.setText(h.note.remark);
		h.remark.setVisibility(h.note.remark == null || h.note.remark.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private void bind(View row, int id, final NoteHolder h, final int action) {
		row.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNoteAction(h.note, action);
				}
			}
		});
	}
}
