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
}
