package ideas;

import oi.Annotation;

/**
 * 话题下别人的想法：所属分组（如“热门”）、话题 id、正文和作者头像
 */
public class TopicIdea extends Annotation {
    public String label;
    public String topic_id;
    public String content;
    public String avatar;
    /** 评论数、作者本人写的（1）、发表时间，和赞与会员状态 */
    public long commentCount;
    public int authorFlag;
    public String time;
    public Info info = new Info();

    public static class Info {
        public boolean liked;
        public long likeCount;
        public boolean vip;
    }
}
