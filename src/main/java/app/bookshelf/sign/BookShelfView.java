package app.bookshelf.sign;

/**
 * 书架头部的推荐弹层：签到控制类通过它显示、隐藏，并告知数据状态（2 书摘、4 签到、6 跨天）
 */
public interface BookShelfView {
    boolean isPopupShown();

    void showPopup();

    void hidePopup();

    void setState(int state);
}
