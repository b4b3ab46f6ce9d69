package app.bookshelf.sign;

/**
 * 书摘里的庄园入口：状态、提示文案和提示类型（"common" 每天只提示一次），头像的性别（3 女）
 */
public class BookShelfManorInfo {
    public int state;
    public String tip;
    public String type;
    public String tipText;
    public String tipType;
    public int gender;
}
