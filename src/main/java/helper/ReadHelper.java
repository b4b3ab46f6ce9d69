package helper;

/**
 * 阅读页的辅助对象（BookBrowserFragment.readHelper）；调用方不调用它的任何成员
 */
public class ReadHelper {
}
