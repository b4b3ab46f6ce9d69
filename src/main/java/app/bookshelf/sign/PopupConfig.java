package app.bookshelf.sign;

/**
 * 书摘里的推荐卡片（推荐信息、主播）：图、名称、描述、提示，直播状态（"living" 直播中）和统计用的类型、id、附加值
 */
public class PopupConfig {
    public String imageUrl;
    public String name;
    public String desc;
    public String tip;
    public String liveStatus;
    public String trackType;
    public String trackId;
    public String trackExt;
}
