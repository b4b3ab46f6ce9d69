/*
 * Adapts a list of HolderBean items to a RecyclerView showing a player header and recommendation
 * rows. Each bean's holder-type string is mapped through viewTypeMap to an integer view type.
 * onCreateViewHolder turns that type into a PlayerHeaderHolder or a RecommendHolder, and any other
 * type gets an empty BaseHolder. Binding, partial binding with payloads, and recycling are passed
 * on to BaseHolder subclasses. The Context and FragmentPresenter given to the constructor are
 * handed to every holder it creates.
 */
package player.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import holder.BaseHolder;

import holder.RecommendHolder;

public class PlayerAdapter extends ListAdapter2<HolderBean> {
    public static final String PLAYER_HEADER_TYPE = "type_player_header";
    public static final String PLAYER_RECOMMEND_TYPE = "type_player_recommend";
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_RECOMMEND = 3;

    public Context context;
    public Map<String, Integer> viewTypeMap;
    public List<HolderBean> items;
    public FragmentPresenter presenter;

    public PlayerAdapter(Context context, FragmentPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        initViewTypes();
    }

    /**
     * Links the two holder-type strings to their view-type ints, so the map must be filled before
     * getItemViewType runs; the constructor does that.
     */
    private void initViewTypes() {
        viewTypeMap = new HashMap<>();
        viewTypeMap.put(PLAYER_HEADER_TYPE, VIEW_TYPE_HEADER);
        viewTypeMap.put(PLAYER_RECOMMEND_TYPE, VIEW_TYPE_RECOMMEND);
    }

    /**
     * Stores the caller's list itself, not a copy. Neither this nor addItems notifies RecyclerView
     * of the change.
     */
    @Override
    public void setItems(List<HolderBean> newItems) {
        items = newItems;
    }

    /**
     * Creates a list on first use so items can be appended before setItems is called; the new
     * beans go after any existing ones.
     */
    public void addItems(List<HolderBean> newItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null bean or an empty holder type falls back to RecyclerView's default type 0, which
     * matches no case in onCreateViewHolder and so gets a blank BaseHolder.
     */
    @Override
    public int getItemViewType(int position) {
        HolderBean holderBean = items.get(position);
        if (holderBean == null || TextUtils.isEmpty(holderBean.getHolderType())) {
            return super.getItemViewType(position);
        } else {
            return viewTypeMap.get(holderBean.getHolderType());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_HEADER (1) and VIEW_TYPE_RECOMMEND (3) build real rows; every other value
        // falls through to the bare View below.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // 头部
                return new PlayerHeaderHolder(context, presenter);
            case VIEW_TYPE_RECOMMEND:
                // 推荐
                return new RecommendHolder(context, presenter);
        }
        return new BaseHolder<>(new View(parent.getContext()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // Lets a BaseHolder release its own resources, such as PlayerHeaderHolder cancelling its
        // blur task.
        super.onViewRecycled(holder);
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).recycle();
        }
    }

    /**
     * With no payloads this does a full bind. Otherwise the holder patches only the parts the
     * payloads name, as PlayerHeaderHolder.bindPartial does.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof BaseHolder) {
                ((BaseHolder) holder).bindPartial(items.get(position), position, payloads);
            }
        }
    }

    public List<HolderBean> getItems() {
        return items;
    }


}
