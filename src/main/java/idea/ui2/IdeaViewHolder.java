/*
 * Holds the views of one idea row and fills them from an Annotation, choosing the layout by the
 * item's runtime type. bind stores chapter and cid and resets the avatar and comment icon. A Note2
 * is then shown without the bottom bar. A TopicIdea gets its level, like data, comment count and
 * author badge, and any other annotation shows only the bottom bar. As an exposable, the holder
 * marks its item exposed and, for TopicIdea items, sends a pop-window report using the chapter and
 * cid stored by the last bind.
 */
package idea.ui2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.newidea.EllipsizeTextView;
import com.torbedor.iReader.newidea.NewLikeView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import java.text.DecimalFormat;

import oi.Annotation;
import note.Note2;
import ideas.TopicIdea;
import userinfo.UserInfoManager;
import app.util.BitmapUtil;
import app.util.RoundedImageUtils;
import util.StringUtil;

public class  IdeaViewHolder extends RecyclerView.ViewHolder implements Exposure.Exposable {

    public ConstraintLayout bottomLayout;
    public EllipsizeTextView remarkView;
    public NewLikeView likeView;
    public AnimateCircleImageView avatarView;
    public TextView commentCountView;
    public View lineView;
    public ImageView vipIcon;
    public TextView nameView;
    public TextView levelView;
    public TextView timeView;
    public ImageView lockIcon;
    public ImageView authorIcon;
    /**
     * Cache key of the pending own-avatar download; bindTopicIdea clears it, so a late response
     * from an earlier Note2 bind fails the key check and cannot replace the new avatar.
     */
    public String avatarPath;
    /**
     * Set by bind and read by the exposure callbacks, so those callbacks depend on bind having run
     * at least once.
     */
    public Annotation item;
    public String chapter;
    public int cid;

    public IdeaViewHolder(View itemView) {
        super(itemView);
        remarkView = itemView.findViewById(R.id.txt_commit_context);
        lockIcon = itemView.findViewById(R.id.img_lock);
        likeView = itemView.findViewById(R.id.like_view);
        avatarView = itemView.findViewById(R.id.new_idea_avatar);
        commentCountView = itemView.findViewById(R.id.txt_commit);
        bottomLayout = itemView.findViewById(R.id.rel_idea_bottom);
        vipIcon = itemView.findViewById(R.id.img_vip);
        lineView = itemView.findViewById(R.id.new_idea_line);
        nameView = itemView.findViewById(R.id.txt_userName);
        levelView = itemView.findViewById(R.id.txt_level);
        timeView = itemView.findViewById(R.id.txt_time);
        authorIcon = itemView.findViewById(R.id.img_author);
    }

    public void bind(Annotation annotation,String chapter,int cid) {
        this.chapter = chapter;
        this.cid = cid;
        item = annotation;
        // Resets the avatar to the default first, because the holder is reused and the image loads
        // below may arrive later or not at all.
        avatarView.setImageResource(R.drawable.idea_default_avatar);
        avatarView.setDrawFrame(false);
        Drawable commentDrawable = PluginRely.getDrawable(R.mipmap.icon_comment);
        commentDrawable.setBounds(0, 0, Util.dipToPixel2(15), Util.dipToPixel2(15));
        commentCountView.setCompoundDrawables(commentDrawable, null, null, null);

        // Each branch sets the visibilities it relies on because a reused holder keeps the
        // previous row's state; the lock icon for Note2 and the author icon for TopicIdea are set
        // inside their bind helpers.
        if (annotation instanceof Note2) {
            bindOwnIdea(annotation);
            authorIcon.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else if (annotation instanceof TopicIdea) {
            bindTopicIdea(annotation);
            levelView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.GONE);
        }else {
            levelView.setVisibility(View.GONE);
            authorIcon.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindOwnIdea(Annotation annotation) {
        Note2 note2 = (Note2) annotation;
        // Frames the avatar with the other user's URL for someone else's idea, and with the
        // current user's avatar otherwise.
        String url = note2.isOrthersIdea() ? note2.getUserAvatarUrl() : UserInfoManager.getInstance().getUser().avatar;
        avatarView.setFrame(url);
        lockIcon.setVisibility(note2.isPrivate() ? View.VISIBLE : View.GONE);
        final Account account = Account.getInstance();
        account.getUserType();
        // The downloaded picture and the shown name come from the signed-in account, and the
        // download runs only when that account has an avatar URL and hasZysid() is true.
        final String accountHeadPath =  account.getAvatar();
        avatarPath = PATH.getUsrHeadPicPath(accountHeadPath);
        if (!StringUtil.isEmpty(accountHeadPath) && account.hasZysid()) {
            VolleyLoader.getInstance().get(accountHeadPath, avatarPath, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    boolean empty = BitmapUtil.isRecycled(response.mBitmap);
                    // Applies the bitmap only when it is not recycled and its cache key still
                    // equals avatarPath, so a response for a holder that has been rebound since is
                    // dropped.
                    if (!empty && response.mCacheKey.equals(avatarPath)) {
                        avatarView.setImageBitmap(response.mBitmap);
                    }
                }
            });
        }
        nameView.setText(account.getNickname());
        vipIcon.setVisibility(annotation.isVip() ? View.VISIBLE : View.GONE);
        levelView.setText("LV" + annotation.getLevel());
        // Newlines, carriage returns and tabs are removed before HTML parsing, so the note text
        // shows on one line.
        remarkView.setText(ZyEditorHelper.fromHtml(stripLineBreaks(note2.remark)));
    }

    private void bindRemark(TopicIdea topicIdea) {

        if (topicIdea == null)
            return;

        // Only items labelled 热门 get a prefix. The prefix is a styled span when the remark and its
        // formatted form are both non-empty and equal as text; otherwise the editor renders
        // content in its zytag-hot HTML form.
        if ("热门".equals(topicIdea.label)) {
            if (!TextUtils.isEmpty(topicIdea.getRemark())
                    && !TextUtils.isEmpty(topicIdea.getRemarkFormat())
                    && topicIdea.getRemark().equals(topicIdea.getRemarkFormat().toString())) {
                String s = "热门" + topicIdea.getRemarkFormat();
                SpannableString spannableString = new SpannableString(s);
                int solidColor = Color.parseColor("#FFFA4A3E");
                int textColor = Color.parseColor("#FFFA4A3E");
                RoundedBackgroundSpan backgroundSpan = new RoundedBackgroundSpan(solidColor, textColor, Util.dipToPixel2(3));
                // The span covers only the prefix, characters 0 to 2 of the combined string,
                // because the prefix is two characters long.
                spannableString.setSpan(backgroundSpan, 0, "热门".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                remarkView.setText(spannableString);
            }else {
                remarkView.setText(ZyEditorHelper.fromHtml("zytag-hot" + topicIdea.content));
            }
        }else {
            // Items with any other label show the formatted remark with no prefix.
            remarkView.setText(topicIdea.getRemarkFormat());
        }
    }

    private void bindTopicIdea(Annotation annotation) {
        TopicIdea topicIdea = (TopicIdea) annotation;
        avatarPath = null;
        final String url = topicIdea.isOrthersIdea() ? topicIdea.getUserAvatarUrl() : UserInfoManager.getInstance().getUser().avatar;
        avatarView.setFrame(url);

        bindRemark(topicIdea);
        RoundedImageUtils.loadImageView(avatarView, topicIdea.avatar, R.drawable.idea_default_avatar, null, null);
        nameView.setText(topicIdea.getNickName());
        vipIcon.setVisibility(topicIdea.info.vip ? View.VISIBLE : View.GONE);
        levelView.setText("LV" + annotation.getLevel());

        likeView.setData(topicIdea, topicIdea.info.liked, topicIdea.info.likeCount);

        setCommentCount(topicIdea.commentCount);
        authorIcon.setVisibility(topicIdea.authorFlag == 1 ? View.VISIBLE : View.GONE);
        timeView.setText(topicIdea.time);
    }

    private String stripLineBreaks(String text) {
        return !TextUtils.isEmpty(text) ? text.trim()
                // 1. 换行
                .replaceAll("\n", "")
                // 2. 回车
                .replaceAll("\r", "")
                // 3. tab
                .replaceAll("\t", "")
                : "";
    }

    /**
     * 格式化评论数
     *
     * @param count 评论数
     */
    private void setCommentCount(long count) {
        // Counts from 10000 are shown in units of ten thousand with a w suffix: 12345 becomes
        // 1.2345, which #.0 formats as 1.2w. Anything above 99999 is fixed at 9.9w, and 0 shows
        // the word 评论 instead of a number.
        if (count >= 10000) {
            if (count > 99999) {
                commentCountView.setText("9.9w");
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                double rate = count / 10000.0;
                commentCountView.setText(df.format(rate) + "w");
            }
        } else {
            commentCountView.setText(count == 0 ? "评论" : String.valueOf(count));
        }
    }

    @Override
    public boolean needsExposure() {
        // Relies on the item, so exposure is reported only while its needExpose() returns true.
        return item.needExpose();
    }

    @Override
    public void onExposed(View view) {
        // Sets exposeState to 1 before reporting, and the report goes out only for TopicIdea
        // items.
        item.exposeState = 1;
        if (item instanceof TopicIdea) {
            trackClick((TopicIdea) item);
        }
    }


    /**
     * Passes cid as a string and sets the status to 是 or 否 depending on whether the label is 热门.
     */
    public void trackClick(TopicIdea topicIdea) {
        ReadingTracker.Companion.trackPopWindow(chapter, String.valueOf(cid), topicIdea.topic_id,
                "热门".equals(topicIdea.label) ? "是" : "否");
    }

    public void setLineVisibility(int visibility) {
        lineView.setVisibility(visibility);
    }


}
