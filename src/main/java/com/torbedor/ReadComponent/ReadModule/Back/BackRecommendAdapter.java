package com.torbedor.ReadComponent.ReadModule.Back;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.StatsReporter;
import com.torbedor.iReader.ui.fetcher.Model.BackRecommendBean;

import idea.ui2.Exposure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Rows of the hot-reads list (name, author); a row on screen reports its showing once. */
public class BackRecommendAdapter extends RecyclerView.Adapter<BackRecommendAdapter.Holder> {

  public interface OnItemClickListener {
    void onItemClick(BackRecommendBean data, int position);
  }

  private final Context context;
  private List<BackRecommendBean> data = new ArrayList<>();
  private OnItemClickListener listener;

  public BackRecommendAdapter(Context context) {
    this.context = context;
  }

  public void setData(List<BackRecommendBean> beans) {
    data = beans;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    BackRecommendBean bean = data.get(position);
    holder.bean = bean;
    holder.name.setText(bean.name);
    holder.author.setText(bean.author);
    holder.itemView.setOnClickListener(v -> {
      if (listener != null) {
        listener.onItemClick(bean, holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  static class Holder extends RecyclerView.ViewHolder implements Exposure.Exposable {
    final TextView name;
    final TextView author;
    BackRecommendBean bean;

    Holder(View itemView) {
      super(itemView);
      name = itemView.findViewById(android.R.id.text1);
      author = itemView.findViewById(android.R.id.text2);
    }

    @Override
    public boolean needsExposure() {
      return !bean.exposed;
    }

    @Override
    public void onExposed(View view) {
      bean.exposed = true;
      JSONObject params = new JSONObject();
      try {
        params.put("position", getAdapterPosition());
        params.put("content", bean.name);
      } catch (Exception e) {
      }
      StatsReporter.reportEvent("show_hotreads_content", params);
    }
  }
}
