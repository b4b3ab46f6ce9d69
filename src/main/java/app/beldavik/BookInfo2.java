/*
 * Holds one book's metadata as strings, with a book id that the constructor, setBookId and copy
 * all require to be non-null while the other eight fields may be null. Every field is public and
 * readable through two getter families, the get...Value ones and the plain get... ones, which
 * return the same fields. Equality, hashing and toString cover all nine fields in constructor
 * order. copy$default builds a new instance where each set bit of a mask takes the existing field
 * instead of the supplied argument.
 */
package app.beldavik;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class BookInfo2 {

    @Nullable
    public String author;

    /**
     * hashCode calls this field's hashCode without a null check, so it must stay non-null; the
     * constructor, setBookId and copy enforce that when used.
     */
    @NotNull
    public String bookId;

    @Nullable
    public String bookName;

    @Nullable
    public String chapterCnt;

    /**
     * Size and the counts below are kept as text; nothing here parses or validates them as
     * numbers.
     */
    @Nullable
    public String fileSize;

    @Nullable
    public String fileType;

    @Nullable
    public String importSource;

    @Nullable
    public String isbn;

    @Nullable
    public String wordCnt;

    /**
     * The JSON conversion reads these get...Value getters; the plain getters further down return
     * the very same fields.
     */
    @Nullable
    public final String getAuthorValue() {
        return this.author;
    }

    @Nullable
    public final String getBookNameValue() {
        return this.bookName;
    }

    @NotNull
    public final String getBookIdValue() {
        return this.bookId;
    }

    @Nullable
    public final String getChapterCntValue() {
        return this.chapterCnt;
    }

    @Nullable
    public final String getFileSizeValue() {
        return this.fileSize;
    }

    @Nullable
    public final String getFileTypeValue() {
        return this.fileType;
    }

    @Nullable
    public final String getImportSourceValue() {
        return this.importSource;
    }

    @Nullable
    public final String getIsbnValue() {
        return this.isbn;
    }

    @Nullable
    public final String getWordCntValue() {
        return this.wordCnt;
    }

    public final void setAuthor(@Nullable String author) {
        this.author = author;
    }

    public final void setBookName(@Nullable String bookName) {
        this.bookName = bookName;
    }

    public final void setBookId(@NotNull String bookId) {
        // A null id throws here, before the assignment, so the previous id stays in place.
        Intrinsics.checkNotNullParameter(bookId, "<set-?>");
        this.bookId = bookId;
    }

    public final void setChapterCnt(@Nullable String chapterCnt) {
        this.chapterCnt = chapterCnt;
    }

    public final void setFileSize(@Nullable String fileSize) {
        this.fileSize = fileSize;
    }

    public final void setFileType(@Nullable String fileType) {
        this.fileType = fileType;
    }

    public final void setImportSource(@Nullable String importSource) {
        this.importSource = importSource;
    }

    public final void setIsbn(@Nullable String isbn) {
        this.isbn = isbn;
    }

    public final void setWordCnt(@Nullable String wordCnt) {
        this.wordCnt = wordCnt;
    }

    /**
     * Parameter order is id, name, author, isbn, file size, file type, word count, chapter count,
     * import source, which differs from the field declaration order; copy, copy$default, toString,
     * hashCode and equals all follow this order.
     */
    public BookInfo2(@NotNull String bookid, @Nullable String bookName, @Nullable String author, @Nullable String isbn, @Nullable String fileSize, @Nullable String fileType, @Nullable String wordCnt, @Nullable String chapterCnt, @Nullable String importSource) {
        Intrinsics.checkNotNullParameter(bookid, "bookid");
        this.bookId = bookid;
        this.bookName = bookName;
        this.author = author;
        this.isbn = isbn;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.wordCnt = wordCnt;
        this.chapterCnt = chapterCnt;
        this.importSource = importSource;
    }

    @NotNull
    public final String getBookId() {
        return this.bookId;
    }

    @Nullable
    public final String getBookName() {
        return this.bookName;
    }

    @Nullable
    public final String getAuthor() {
        return this.author;
    }

    @Nullable
    public final String getIsbn() {
        return this.isbn;
    }

    @Nullable
    public final String getFileSize() {
        return this.fileSize;
    }

    @Nullable
    public final String getFileType() {
        return this.fileType;
    }

    @Nullable
    public final String getWordCnt() {
        return this.wordCnt;
    }

    @Nullable
    public final String getChapterCnt() {
        return this.chapterCnt;
    }

    @Nullable
    public final String getImportSource() {
        return this.importSource;
    }

    /**
     * Builds the new instance only from the arguments and reads nothing from this object, so every
     * value must be supplied; copy$default is the path that keeps existing fields.
     */
    @NotNull
    public final BookInfo2 copy(@NotNull String bookid, @Nullable String bookName, @Nullable String author, @Nullable String isbn, @Nullable String fileSize, @Nullable String fileType, @Nullable String wordCnt, @Nullable String chapterCnt, @Nullable String importSource) {
        Intrinsics.checkNotNullParameter(bookid, "bookid");
        return new BookInfo2(bookid, bookName, author, isbn, fileSize, fileType, wordCnt, chapterCnt, importSource);
    }

    /**
     * Bit 1 stands for bookId and each following bit for the next constructor parameter, up to 256
     * for importSource; a set bit replaces that argument with bookInfo's field. For example, i =
     * 510 sets every bit except 1, so the result keeps all of bookInfo's fields but takes bookId
     * from the argument.
     */
    public static BookInfo2 copy$default(BookInfo2 bookInfo, String bookId, String bookName, String author, String isbn, String fileSize, String fileType, String wordCnt, String chapterCnt, String importSource, int i, Object obj) {
        if ((i & 1) != 0) {
            bookId = bookInfo.bookId;
        }
        if ((i & 2) != 0) {
            bookName = bookInfo.bookName;
        }
        if ((i & 4) != 0) {
            author = bookInfo.author;
        }
        if ((i & 8) != 0) {
            isbn = bookInfo.isbn;
        }
        if ((i & 16) != 0) {
            fileSize = bookInfo.fileSize;
        }
        if ((i & 32) != 0) {
            fileType = bookInfo.fileType;
        }
        if ((i & 64) != 0) {
            wordCnt = bookInfo.wordCnt;
        }
        if ((i & 128) != 0) {
            chapterCnt = bookInfo.chapterCnt;
        }
        if ((i & 256) != 0) {
            importSource = bookInfo.importSource;
        }
        return bookInfo.copy(bookId, bookName, author, isbn, fileSize, fileType, wordCnt, chapterCnt, importSource);
    }

    @Override
    @NotNull
    public String toString() {
        // Output starts with "BookInfo(bookid=" and lists the fields in constructor order; null
        // fields print as "null".
        return "BookInfo(bookid=" + this.bookId + ", bookName=" + this.bookName + ", author=" + this.author + ", isbn=" + this.isbn + ", fileSize=" + this.fileSize + ", fileType=" + this.fileType + ", wordCnt=" + this.wordCnt + ", chapterCnt=" + this.chapterCnt + ", importSource=" + this.importSource + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order with multiplier 31 and 0 for null fields; for
        // example, with bookId "a" (hash 97) and all else null, the result is 97 × 31^8 wrapped to
        // 32 bits.
        int result = this.bookId.hashCode() * 31;
        result = (result + (this.bookName != null ? this.bookName.hashCode() : 0)) * 31;
        result = (result + (this.author != null ? this.author.hashCode() : 0)) * 31;
        result = (result + (this.isbn != null ? this.isbn.hashCode() : 0)) * 31;
        result = (result + (this.fileSize != null ? this.fileSize.hashCode() : 0)) * 31;
        result = (result + (this.fileType != null ? this.fileType.hashCode() : 0)) * 31;
        result = (result + (this.wordCnt != null ? this.wordCnt.hashCode() : 0)) * 31;
        result = (result + (this.chapterCnt != null ? this.chapterCnt.hashCode() : 0)) * 31;
        return result + (this.importSource != null ? this.importSource.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BookInfo2)) {
            return false;
        }
        BookInfo2 other = (BookInfo2) obj;
        // Fields are compared with null-safe equality, so two null fields count as equal; the
        // class is final, so the instanceof check keeps equals symmetric.
        if (!Intrinsics.areEqual(this.bookId, other.bookId) || !Intrinsics.areEqual(this.bookName, other.bookName) || !Intrinsics.areEqual(this.author, other.author) || !Intrinsics.areEqual(this.isbn, other.isbn) || !Intrinsics.areEqual(this.fileSize, other.fileSize) || !Intrinsics.areEqual(this.fileType, other.fileType) || !Intrinsics.areEqual(this.wordCnt, other.wordCnt) || !Intrinsics.areEqual(this.chapterCnt, other.chapterCnt) || !Intrinsics.areEqual(this.importSource, other.importSource)) {
            return false;
        }
        return true;
    }
}
