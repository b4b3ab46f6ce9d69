package lk;

/**
 * 本地书文件类型：用户自己的开放格式（txt、umd、chm、htm、epub、mobi），不含书城格式与办公文档
 */
public class FileTypeChecker {

    public static boolean isLocalType(int type) {
        return (type >= 1 && type <= 5) || type == 25;
    }
}
