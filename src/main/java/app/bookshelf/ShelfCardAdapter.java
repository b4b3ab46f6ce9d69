/*
 * Supplies a StackCardsView with cards, each described by the BookItemViewFactory at its position.
 * Width, height, type, enabled state and the view itself are all read from that factory. setItems
 * replaces the whole list, while addItem and removeItem change one entry and send the matching
 * notification.
 */
package app.bookshelf;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.ui.StackCardsView;

import java.util.ArrayList;
import java.util.List;

public class ShelfCardAdapter extends StackCardsView.Adapter {

    /**
     * Null until setItems gets a non-empty list or addItem is called; getCount and addItem handle null.
     */
    public List<BookItemViewFactory> items;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemWidth(int position) {
        // The reported width is the factory's paddingHorizontal value, and the height below is its
        // paddingVertical value.
        return items.get(position).paddingHorizontal;
    }

    @Override
    public int getItemHeight(int position) {
        return items.get(position).paddingVertical;
    }

    @Override
    public View getView(int position, View layout, ViewGroup controller) {
        return items.get(position).createView(layout, controller);
    }

    @Override
    public int getItemType(int position) {
        // The reported type is the factory's spacing value.
        return items.get(position).spacing;
    }

    @Override
    public boolean isItemEnabled(int position) {
        return items.get(position).enabled;
    }

    public void addItem(BookItemViewFactory itemViewFactory) {
        // Creates the list if setItems has not yet received a non-empty list.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(itemViewFactory);
        // Notifies with the new last index, for example 3 after adding to a list of three.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * 更新Item数据
     */
    public void setItems(List<BookItemViewFactory> list) {
        int size = list == null ? 0 : list.size();

        // Null or empty input returns early, so the previous list is kept and no change is
        // notified.
        if (size == 0) {
            return;
        }

        // The input is copied into a new list, so later changes to the caller's list do not reach
        // the adapter.
        items = new ArrayList<>(size);
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List<BookItemViewFactory> getItems() {
        return items;
    }

    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }
}
