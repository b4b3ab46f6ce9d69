package filetype;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名判断本地文件的类型
 */
public class FileTypeHelper {
    public final File file;
    private final String ext;

    public FileTypeHelper(File file) {
        this.file = file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The book type code of a file extension (as BookshelfCloudSync.getBookExtension names them), 0 when none. */
    public static int getType(String ext) {
        for (int type = 1; type < 32; type++) {
            if (cloudsync.BookshelfCloudSync.getBookExtension(type).equalsIgnoreCase(ext)) {
                return type;
            }
        }
        return 0;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean isHtml() {
        return "html".equals(ext) || "htm".equals(ext);
    }

    public boolean isXhtml() {
        return "xhtml".equals(ext);
    }

    public boolean isPdf() {
        return "pdf".equals(ext);
    }

    public boolean isOffice() {
        return "doc".equals(ext) || "docx".equals(ext) || "xls".equals(ext) || "xlsx".equals(ext)
                || "ppt".equals(ext) || "pptx".equals(ext) || "wps".equals(ext);
    }

    /** 笔记文件 */
    public boolean isNote() {
        return "note".equals(ext);
    }

    /** 压缩包形式的漫画 */
    public boolean isComicArchive() {
        return "zip".equals(ext) || "cbz".equals(ext) || "rar".equals(ext) || "cbr".equals(ext);
    }
}
