package vellelor.book.ebk3;

import com.torbedor.iReader.tools.LOG;

/**
 * The head of an EBK3 book as the EBK3 parser reads it; the book type says whether it is a
 * whole book, a book sold by chapters or an online serial (Ebk3_Property.BOOKTYPE_*).
 */
public class Ebk3 {
    public int mBookType;

    public void printEbk3() {
        LOG.I("Ebk3", "bookType:" + mBookType);
    }
}
