package oi;

/**
 * 一条想法（划线上的批注）：所在圈子和话题，写它的人，它的内容和点赞
 */
public class Annotation {
    public String cycleId;
    public String topicId;
    private String id;
    public String unique;
    /** 想法所在段落（划线的组） */
    public double groupId;
    private String userId;
    private String nickName;
    private String userIcon;
    private String userAvatarUrl;
    private String userVipStatus;
    private int level;
    private boolean author;
    private boolean liked;
    private int likeNum;
    private boolean privacy;
    private boolean othersIdea;
    public String remark;
    public String summary;
    private CharSequence remarkFormat;

    public String getCycleId() {
        return cycleId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getId() {
        return id;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** 头像框 */
    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getUserVipStatus() {
        return userVipStatus;
    }

    public int getLevel() {
        return level;
    }

    /** 作者本人写的想法 */
    public boolean isAuthor() {
        return author;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /** 仅自己可见 */
    public boolean isPrivate() {
        return privacy;
    }

    /** 别人写的想法 */
    public boolean isOrthersIdea() {
        return othersIdea;
    }

    /** 写的人是会员（与想法列表的会员图标同一判断） */
    public boolean isVip() {
        return userVipStatus != null && !userVipStatus.isEmpty() && !"1".equals(userVipStatus);
    }

    /** 在列表里已曝光（上报过一次）为 1 */
    public int exposeState;

    public boolean needExpose() {
        return exposeState == 0;
    }

    /** 按页内百分比记下的（书签式想法） */
    public boolean isPercent() {
        return false;
    }

    public String getRemark() {
        return remark;
    }

    public String getSummary() {
        return summary;
    }

    public CharSequence getRemarkFormat() {
        return remarkFormat;
    }
}
