package cartoonbase;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.vellelor.iReaderFree.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import comic.CartoonChapter;
import comic.CartoonReader;
import comic.ChapterList;
import comic.ComicNavigator;
import comic.PageList;

/**
 * The adapter of the up-down cartoon list: one page view a row.
 */
public class CartoonListAdapter extends BaseAdapter implements ChapterList {
    private final Context mContext;
    private final CartoonPageView.PageListener mListener;
    private final PageList mPages = new PageList();
    private CartoonReader mReader;

    public CartoonListAdapter(Context context, CartoonReader reader, CartoonPageView.PageListener listener) {
        mContext = context;
        mReader = reader;
        mListener = listener;
    }

    /** How long the book took from the tap to its first page picture, with where it was opened from. */
    public static void reportOpenDuration(String bookId, String bookType, long millis, String source, boolean firstPage) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("bid", bookId);
        map.put("type", bookType);
        map.put("ms", String.valueOf(millis));
        map.put("source", source == null ? "" : source);
        map.put("first", firstPage ? "1" : "0");
        BEvent.event("cartoon_open_duration", map);
    }

    public void setReader(CartoonReader reader) {
        mReader = reader;
    }

    /** Back in front, the rows show the pictures that came while the screen was paused. */
    public void setObservable(Observable observable) {
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object resumed) {
                if (Boolean.TRUE.equals(resumed)) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setData(List<CartoonChapter.Page> data) {
        mPages.setData(data);
    }

    @Override
    public int getCount() {
        return mPages.getSize();
    }

    @Override
    public Object getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartoonPageView view = convertView instanceof CartoonPageView ? (CartoonPageView) convertView : new CartoonPageView(mContext, null);
        CartoonChapter.Page page = mPages.get(position);
        view.page = page;
        view.listener = mListener;
        view.setTag(R.id.tag_key, page);
        if (ComicNavigator.needReload(page) && mReader != null) {
            view.setImageDrawable(null);
            mReader.loadPage(page, 0);
        } else {
            view.reload();
        }
        return view;
    }

    @Override
    public PageList getPages() {
        return mPages;
    }

    @Override
    public void clear() {
        mPages.clear();
        notifyDataSetChanged();
    }
}
