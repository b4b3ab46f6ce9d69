/*
 * Fixes the fastjson target type for per-chapter danmu counts and binds the required outer
 * DanmuFetcher.
 */
package danmu;

import java.util.HashMap;

public class ChapterCountType extends DanmuFetcher.TypeRef<HashMap<Integer, HashMap<Integer, Integer>>> {
    public final DanmuFetcher fetcher;

    public ChapterCountType(DanmuFetcher fetcher) {
        fetcher.super();
        this.fetcher = fetcher;
    }
}
