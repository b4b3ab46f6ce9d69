/*
 * Feeds a RecyclerView from a list of Annotation items, inflating one IdeaViewHolder per row and
 * binding it with the adapter's chapter and cid. On each bind it wires the row's click handlers. A
 * like tap checks the network and login, reports a click to ReadingTracker for TopicIdea items and
 * toggles the like view. The like view's listener then sends the praise request through
 * IdeaPraiseManager. Taps on the item, avatar and comment count go to optional listeners, which
 * only take effect on rows bound after they are set.
 */
package idea.ui2;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.newidea.NewLikeView;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;

import account.login.LoginHelper;
import oi.Annotation;
import ideas.TopicIdea;

public class IdeaListAdapter  extends RecyclerView.Adapter<IdeaViewHolder> {

    /**
     * Starts non-null, but setItems can replace it with null; getItemCount and getOrCreateItems
     * allow for that, while the bind code reads it directly.
     */
    public ArrayList<Annotation> items = new ArrayList<>();
    public LikeClickListener likeClickListener;
    public ReplyClickListener replyClickListener;
    public ItemClickListener itemClickListener;
    public String chapter;
    public int index;
    public int cid;


    public IdeaListAdapter(String chapter, int index, int cid) {
        this.chapter = chapter;
        this.index = index;
        this.cid = cid;
    }

    /**
     * Puts back an empty list if setItems had set null, and returns the adapter's own list
     * reference, so items added to it become rows.
     */
    public ArrayList<Annotation> getOrCreateItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller has to trigger a
     * refresh for the rows to change.
     */
    public void setItems(ArrayList<Annotation> items) {
        this.items = items;
    }

    public void setLikeListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setReplyListener(ReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(IdeaViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.bind(items.get(position), chapter, cid);
        // Hides the divider on the last row only; with 3 items, position 2 gets GONE and positions
        // 0 and 1 get VISIBLE.
        holder.setLineVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind because holders are reused for other positions;
        // each handler captures this position value.
        bindListeners(holder, position);
    }

    @Override
    public IdeaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_idea_item_layout, parent, false);
        return new IdeaViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when items is null, matching the null case that setItems allows.
        return items != null? items.size() : 0;
    }

    private void bindListeners(IdeaViewHolder holder, int position) {
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so with no network the like is refused with a
                // toast and neither tracking nor toggling happens.
                final int net = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
                // -1 表示无网络
                if (net == -1) {
                    APP.showToast(APP.getString(R.string.booklist_detail_do_like_fail));
                    return;
                }
                // Logged-in users are tracked and toggled at once; otherwise the same work is
                // handed to LoginHelper.checkLoginAndRun as runAction, together with an empty
                // cancel action.
                if (PluginRely.isLoginSuccess()) {
                    Annotation item = items.get(position);
                    if (item instanceof TopicIdea) {
                        // Reports status 是 when the label is 热门 and 否 otherwise, plus one button
                        // ContentItem whose number is this position; trackClickWindow adds 1 to
                        // it, so row 0 is reported as "1".
                        ReadingTracker.Companion.trackClickWindow(chapter, cid, ((TopicIdea) item).topic_id,
                                "热门".equals(((TopicIdea) item).label) ? "是" : "否",
                                new ArrayList<ContentItem>() { {
                                    add(new ContentItem("点赞", String.valueOf(position), ((TopicIdea) item).topic_id, "button"));
                                }});
                    }
                    holder.likeView.toggleLike();
                }else {
                    Runnable runAction = new Runnable() {
                        @Override
                        public void run() {
                            // Reads the holder's current adapter position instead of the captured
                            // one, because the list may change before this runnable runs;
                            // NO_POSITION means the row is gone, so nothing is done.
                            final int pos = holder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                return;
                            }
                            final Annotation item = items.get(pos);
                            if (item instanceof TopicIdea) {
                                ReadingTracker.Companion.trackClickWindow(chapter, cid, ((TopicIdea) item).topic_id,
                                        "热门".equals(((TopicIdea) item).label) ? "是" : "否",
                                        new ArrayList<ContentItem>() { {
                                            add(new ContentItem("点赞", String.valueOf(pos), ((TopicIdea) item).topic_id, "button"));
                                        }});}
                            holder.likeView.toggleLike();
                        }
                    };
                    Runnable cancelAction = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };
                    LoginHelper.checkLoginAndRun("idea",
                            runAction,
                            () -> {

                            },
                            "登录后才能进行点赞操作",
                            APP.getString(R.string.dialog_idea_content_phone),
                            "", cancelAction);
                }

            }
        });
        // Each time the like view reports a change, sends the praise request for the item at the
        // captured position and shows a success or failure toast, worded for a like or an unlike.
        holder.likeView.setOnLikeListener(new NewLikeView.OnLikeListener() {
            @Override
            public void onLike(final Boolean isLike, Long num) {
                IdeaPraiseManager.getInstance().praiseIdea(items.get(position), new IdeaPraiseManager.PraiseCallback() {
                    @Override
                    public void onFinish() {
                        if(isLike){
                            PluginRely.showToast(R.string.detail_vote_success);
                        }else{
                            PluginRely.showToast(R.string.detail_vote_cancel_success);
                        }
                    }

                    @Override
                    public void onError() {
                        if(isLike){
                            PluginRely.showToast(R.string.detail_vote_fail);
                        }else{
                            PluginRely.showToast(R.string.detail_vote_cancel_fail);
                        }
                    }
                });
            }
        });
        // Row and remark taps share the item listener; when none is set at bind time, these views
        // keep whatever click listener a reused holder already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            });

            holder.remarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            });
        }
        // An avatar tap goes to likeClickListener, not to the like view.
        if (likeClickListener != null) {
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeClickListener.onLikeClick(v, position, items.get(position));
                }
            });
        }
        // A tap on the comment count goes to replyClickListener with the row's position and item.
        if (replyClickListener != null) {
            holder.commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyClickListener.onReplyClick(v, position, items.get(position));
                }
            });
        }
    }



    /**
     * Callbacks receive the tapped view, the position captured at bind time and the item at that
     * position.
     */
    public interface LikeClickListener {
        void onLikeClick(View v, int position, Annotation annotation);
    }

    public interface ReplyClickListener {
        void onReplyClick(View v, int position, Annotation annotation);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position, Annotation annotation);
    }
}
