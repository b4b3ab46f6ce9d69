/*
 * Runs on its own thread and walks the album list inside one database transaction, reporting
 * statistics for each selected album that is not already on the shelf. The callback hears state 0
 * at start, 1 when cancel() is seen before the next item, and 2 only after the transaction ends
 * normally.
 */
package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;

import app.stats.Stats;

import java.util.HashMap;
import java.util.List;

public class AlbumSaveThread extends Thread {

	public List<CloudAlbum> albums;
	public CloudFragment.ImportCallback callback;
	/**
	 * volatile so that a cancel() from another thread is seen by the loop without locking; it is
	 * checked once per item, so the item in progress still finishes.
	 */
	public volatile boolean cancelled = false;

	public AlbumSaveThread(CloudFragment.ImportCallback callback, List<CloudAlbum> albums) {
		super();
		this.callback = callback;
		this.albums = albums;
		cancelled = false;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();

		if (callback != null) {
			callback.onStateChanged(0);
		}

		try {
			DBAdapter.getInstance().beginTransaction();

			int length = albums == null ? 0 : albums.size();

			for (int i = 0; i < length; i++) {

				// 停止
				if (cancelled) {
					if (callback != null) {
						callback.onStateChanged(1);
					}
					// Returning here still runs the finally block, so endTransaction is called
					// without setTransactionSuccessful having been reached, and state 2 is not
					// sent.
					return;
				}

				CloudAlbum item = albums.get(i);

				// 排除已存在书籍
				if (!item.mSelect || item.mIsInBookShelf) {
					continue;
				}

				HashMap<String, String> stats = new HashMap<String, String>();
				stats.put("albumId", String.valueOf(item.id));
				stats.put("albumName", item.name);
				stats.put("player", item.author);

				Stats.addAlbum(item.type, stats);

			}

			DBAdapter.getInstance().setTransactionSuccessful();

		} finally {
			DBAdapter.getInstance().endTransaction();
		}

		if (callback != null) {
			callback.onStateChanged(2);
		}
	}

}
