package autobuylist;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books with auto-buy on, one row each: the book's name (its id when it is not on the shelf).
 */
public class AutoBuyBookAdapter extends BaseAdapter {
    private final Context mContext;
    private final JSONArray mBooks;

    public AutoBuyBookAdapter(Context context, JSONArray books) {
        mContext = context;
        mBooks = books == null ? new JSONArray() : books;
    }

    @Override
    public int getCount() {
        return mBooks.length();
    }

    @Override
    public Object getItem(int position) {
        return mBooks.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        if (convertView == null) {
            int pad = Util.dipToPixel2(mContext, 16);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        JSONObject book = mBooks.optJSONObject(position);
        String name = book == null ? "" : book.optString("BookName");
        row.setText(name.isEmpty() && book != null ? book.optString("BookId") : "《" + name + "》");
        return row;
    }
}
