/*
 * Declares the contract for a RecyclerView adapter whose item list is replaced through setItems.
 */
package player.ui;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class ListAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract void setItems(List<T> items);
}
