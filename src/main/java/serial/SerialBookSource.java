package serial;

import com.alibaba.fastjson.JSON;
import com.torbedor.ReadComponent.ReadModule.ChapSerialBook.SerialBookBean;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.http.HttpEvent;
import app.http.HttpRequest;

/**
 * 系列书数据：按书籍 id 请求并保存同系列的书（章节尾的系列书插页用），以及“更多”页面地址。
 * changed 表示书架状态变了、插页需重绘。
 */
public class SerialBookSource {
    public static final String URL_SERIAL_BOOKS = "/store/book/serial?bid=";

    private final ConcurrentHashMap<Integer, SerialBookBean.Data> mData = new ConcurrentHashMap<>();
    private volatile boolean mChanged;
    private LayoutCore mCore;
    private RenderConfig mRenderConfig;

    /** 请求书籍 bookId 的系列书；成功后 getBooks / getMoreUrl 可取到 */
    public void request(final int bookId) {
        HttpRequest request = new HttpRequest();
        request.init();
        request.setListener((event, what, result) -> {
            if (what != HttpEvent.EVENT_STRING) {
                return;
            }
            try {
                SerialBookBean bean = JSON.parseObject((String) result, SerialBookBean.class);
                if (bean != null && bean.body != null) {
                    mData.put(bookId, bean.body);
                    mChanged = true;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + URL_SERIAL_BOOKS + bookId));
    }

    /** 书籍 bookId 的系列书，未请求到时为 null */
    public List<SerialBookBean.Data.SerialBookItem> getBooks(int bookId) {
        SerialBookBean.Data data = mData.get(bookId);
        return data == null ? null : data.books;
    }

    /** 书籍 bookId 的“更多系列书”页面地址，未请求到时为 null */
    public String getMoreUrl(int bookId) {
        SerialBookBean.Data data = mData.get(bookId);
        return data == null ? null : data.moreUrl;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /** 插页的颜色、字号取自阅读页的排版设置 */
    public void setRenderConfig(RenderConfig config) {
        mRenderConfig = config;
    }

    /** 阅读页在 core 中显示书籍 bookId 时，系列书插页排进它的章节尾 */
    public void setup(BaseFragment<?> host, book.Book book, LayoutCore core, int bookId) {
        mCore = core;
    }

    /** 用现有的系列书数据重新排章节尾的插页 */
    public void refreshChapter() {
        if (mCore != null) {
            mCore.reloadChapterPatchItem(true);
        }
    }

    /** 阅读页关闭：数据和 core 都不再保留 */
    public void release() {
        mData.clear();
        mCore = null;
        mChanged = false;
    }
}
