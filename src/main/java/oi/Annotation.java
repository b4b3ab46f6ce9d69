package oi;

/**
 * 一条想法（划线上的批注）：所在圈子和话题
 */
public class Annotation {
    public String cycleId;
    public String topicId;

    public String getCycleId() {
        return cycleId;
    }

    public String getTopicId() {
        return topicId;
    }
}
