/*
 * Reads one catalog's image list from the manager's LayoutCore as a TaskRunner task queued by
 * PictureTransferManager.loadCatalogImages, then hands the list to a CatalogImageApplier on the UI
 * thread. If the native read fails, the viewer is released and marked hidden instead.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.engine.JNIImageInfo;
import com.torbedor.iReader.app.IreaderApplication;

import java.util.ArrayList;

public class CatalogImageLoader implements Runnable
{
    final PictureTransferManager manager;
    final int catalogIndex;

    public CatalogImageLoader(PictureTransferManager manager, int catalogIndex) {
        this.manager = manager;
        this.catalogIndex = catalogIndex;
    }

    @Override
    public void run()
    {
        ArrayList<JNIImageInfo> list = new ArrayList<JNIImageInfo>();

        if (!this.manager.layoutCore.getCatalogImageInfoList(this.catalogIndex, list)) {
            this.manager.release();
            this.manager.showing = false;
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new CatalogImageApplier(this, list));
    }
}
