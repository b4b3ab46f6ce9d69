package model;

/**
 * 新用户偏好页推荐的一本书
 */
public class BookItem2 {
    public String id;
    public String title;
    public String author;
    public String cover;
    /** The user's recommendation of the book in a book list. */
    public String note;
    /** 是否被选中 */
    public boolean selected;
    /** 是否已曝光上报 */
    private boolean exposed;

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }
}
