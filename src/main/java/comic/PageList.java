package comic;

import java.util.ArrayList;
import java.util.List;

/**
 * The page list behind both cartoon adapters.
 */
public class PageList implements ChapterList {
    @Override
    public PageList getPages() {
        return this;
    }

    private List<CartoonChapter.Page> mData = new ArrayList<CartoonChapter.Page>();

    public void setData(List<CartoonChapter.Page> data) {
        mData = data == null ? new ArrayList<CartoonChapter.Page>() : data;
    }

    private static boolean isPlaceholder(CartoonChapter.Page page) {
        return page.pageIndex == Integer.MIN_VALUE || page.pageIndex == Integer.MAX_VALUE;
    }

    private static CartoonChapter.Page placeholder(int pageIndex) {
        CartoonChapter.Page page = new CartoonChapter.Page();
        page.pageIndex = pageIndex;
        return page;
    }

    @Override
    public int getSize() {
        return mData.size();
    }

    @Override
    public CartoonChapter.Page get(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int indexOf(int chapterId, int pageIndex) {
        for (int i = 0; i < mData.size(); i++) {
            CartoonChapter.Page page = mData.get(i);
            if (!isPlaceholder(page) && page.chapterId == chapterId && page.pageIndex == pageIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public List<CartoonChapter.Page> getData() {
        return mData;
    }

    @Override
    public int getFirstChapterId() {
        for (CartoonChapter.Page page : mData) {
            if (!isPlaceholder(page)) {
                return page.chapterId;
            }
        }
        return -1;
    }

    @Override
    public int getLastChapterId() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (!isPlaceholder(mData.get(i))) {
                return mData.get(i).chapterId;
            }
        }
        return -1;
    }

    @Override
    public void prependPages(List<CartoonChapter.Page> pages) {
        boolean start = !mData.isEmpty() && mData.get(0).pageIndex == Integer.MIN_VALUE;
        mData.addAll(start ? 1 : 0, pages);
    }

    @Override
    public void appendPages(List<CartoonChapter.Page> pages) {
        int n = mData.size();
        boolean end = n > 0 && mData.get(n - 1).pageIndex == Integer.MAX_VALUE;
        mData.addAll(end ? n - 1 : n, pages);
    }

    @Override
    public void addStartPage() {
        if (mData.isEmpty() || mData.get(0).pageIndex != Integer.MIN_VALUE) {
            mData.add(0, placeholder(Integer.MIN_VALUE));
        }
    }

    @Override
    public void appendEndPage() {
        int n = mData.size();
        if (n == 0 || mData.get(n - 1).pageIndex != Integer.MAX_VALUE) {
            mData.add(placeholder(Integer.MAX_VALUE));
        }
    }

    @Override
    public void reset() {
        if (!mData.isEmpty() && mData.get(0).pageIndex == Integer.MIN_VALUE) {
            mData.remove(0);
        }
    }

    @Override
    public void clearPages() {
        mData.clear();
    }

    @Override
    public void clear() {
        for (CartoonChapter.Page page : mData) {
            page.recycle();
        }
        mData.clear();
    }
}
