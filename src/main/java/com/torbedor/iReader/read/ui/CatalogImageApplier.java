/*
 * Applies, on the UI thread, the image list a CatalogImageLoader read for one catalog to that
 * loader's PictureTransferManager. The list is cached by catalog index; an empty list closes the
 * viewer, and a non-empty one is appended, shown and used to prefetch neighbouring catalogs.
 */
package com.torbedor.iReader.read.ui;

import java.util.ArrayList;

import com.torbedor.iReader.JNI.engine.JNIImageInfo;

public class CatalogImageApplier implements Runnable
{
    private final CatalogImageLoader loader;
    private final ArrayList<JNIImageInfo> list;
    public CatalogImageApplier(CatalogImageLoader loader, ArrayList<JNIImageInfo> list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void run()
    {
        // An empty list is cached too, so later catalog walks skip this catalog without another
        // native read.
        this.loader.manager.catalogImageCache.put(this.loader.catalogIndex, this.list);
        if (this.list.size() == 0) {
            this.loader.manager.release();
            this.loader.manager.showing = false;
        } else {
            this.loader.manager.loadedCatalogs.add(this.loader.catalogIndex);
            this.loader.manager.images.addAll(this.list);
            this.loader.manager.refreshPager();
            this.loader.manager.prefetchCatalogs(this.loader.catalogIndex);
        }
    }
}
