/*
 * Holds one download's state and drives it as the HttpListener of an HttpThread. start() opens or
 * resumes a ".tmp" file under StoreContext.booksDir, puts its length into the URL as a resume
 * offset and launches the thread. onFinish() trims each chunk and hands it to downLoad(), which
 * appends it and broadcasts progress. Once the length matches, downLoadOver() renames the file to
 * its display name, shelves it and starts the next queued item. pause(), doWait() and delete()
 * stop the thread, and delete() also discards the partial file.
 */
package com.torbedor.iReader.online.tools;

import android.content.Context;
import android.content.Intent;

import com.vellelor.iReader.d.StoreContext;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.activity.MainApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 此类中实现类对下载内容的操作. 包括添加，删除，暂停，开始下载等
 * 
 */
public class DownLoadContent implements HttpListener {

	public static final String END_FLAG = ".tmp";
	public static final String PARAM_START = "ebk2_offset=";

	public String downLoadShowName;
	public String downLoadFileName;
	public String downLoadUrl;
	public HttpThread downThread;
	public int downLoadCurLen;
	public int downLoadFileLength;
	/**
	 * The value 2 is set by delete and by onError; onError does nothing when the state is already
	 * 2 or 3.
	 */
	public int downLoadState;
	public Context context;
	public int index;
	public RandomAccessFile aRaf;
	public File file;

	/**
	 * The partial data lives in StoreContext.booksDir + downLoadFileName + ".tmp", and its length is the resume
	 * offset.
	 */
	public DownLoadContent(int id, Context context) {
		index = id;
		this.context = context;
	}

	/**
	 * Must be called before start(); len is the total size that the file length is compared with
	 * to detect completion.
	 */
	public void add(int len, String fileName, String showName, String url) {
		this.downLoadFileLength = len;
		this.downLoadFileName = fileName;
		this.downLoadShowName = showName;
		this.downLoadUrl = url;
	}

	public void delete() {
		try {
			// Setting state 2 first means a later onError from the stopped thread skips its
			// broadcast.
			downLoadState = 2;
			pause();

			if (aRaf != null) {
				aRaf.close();
				aRaf = null;
			}
			file = new File(StoreContext.booksDir + downLoadFileName
					+ END_FLAG);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doWait() {
		try {
			if (aRaf != null) {
				aRaf.close();
				aRaf = null;
			}
			if (downThread != null) {
				downThread.isStop = true;
				downThread.closeSocket();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downLoad(byte[] data, boolean chunked, int size) {
		// Writes, completion and error handling all lock the shared Explainer.download, so these
		// sections run one at a time across threads.
		synchronized (Explainer.download) {
			try {
				if (downThread.isStop == true) {
					return;
				}

				String path = StoreContext.booksDir;
				if (aRaf != null) {
					aRaf.write(data, 0, data.length);
					// Progress uses the file length after the write: 512000 of 1024000 bytes gives
					// downpercent 0.5.
					downLoadCurLen = (int) aRaf.length();
					Intent intent = new Intent();
					intent.putExtra("downid", size);
					intent.putExtra("downpercent", downLoadCurLen
							/ (float) downLoadFileLength);
					intent.setAction("com.vellelor.iReader.downloadchange");
					context.sendBroadcast(intent);
				}

				if (downThread != null && downThread.isClosed()) {
					aRaf.close();
					aRaf = null;
				}

				// Completion requires the file length to equal the expected length exactly.
				if (downLoadCurLen == downLoadFileLength) {
					downLoadOver(path, size);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onError(102, e.toString());
			}
		}
	}

	public void downLoadOver(String path, int size) {
		try {

			if (aRaf != null) {
				aRaf.close();
			}

			// resolveInDir rejects display names that resolve outside the directory, such as
			// "../x", before the rename.
			String str = resolveInDir(path, downLoadShowName);
			if (!file.renameTo(new File(str))) {
				throw new IOException("Rename failed: " + str);
			}

			// After the rename no .tmp file remains, so delete() here only stops the thread and
			// sets state 2.
			delete();
			Explainer.download.delete(size, true);
			StoreContext.getInstance().shelf.addBook(str);

			Intent intent = new Intent();
			intent.putExtra("downid", size);
			intent.putExtra("downloadname", downLoadShowName);
			intent.setAction("com.vellelor.iReader.downloadcomplete");
			context.sendBroadcast(intent);

			Explainer.download.startNext();
		} catch (Exception e) {
			e.printStackTrace();
			onError(102, e.toString());
		}
	}

	private static String resolveInDir(String dir, String name)
			throws IOException {
		// Both paths are canonicalised so ".." segments are resolved before the prefix check; the
		// returned path is the uncanonicalised dir plus name.
		String base = new File(dir).getCanonicalPath();
		String target = new File(dir + name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return dir + name;
	}

	public void pause() {
		try {
			if (downThread != null) {
				downThread.isStop = true;
				downThread.closeSocket();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDownLoadCurLen(int len) {
		downLoadCurLen = len;
	}

	public void start() {
		if (downThread != null) {
			if (downThread.isClosed() == false) {
				downThread.closeSocket();
				downThread = null;
			}
		}

		try {
			if (aRaf != null) {
				aRaf.close();
				aRaf = null;
			}

			file = new File(StoreContext.booksDir
					+ downLoadFileName + END_FLAG);
			// An existing file's length becomes the resume offset, and the file pointer moves to
			// its end so new data is appended.
			if (file.exists() == false) {
				file.createNewFile();
				aRaf = new RandomAccessFile(file, "rwd");
			} else {
				long len = file.length();
				downLoadCurLen = (int) len;
				aRaf = new RandomAccessFile(file, "rwd");
				aRaf.seek(downLoadCurLen);
			}

			// An already complete partial file finishes without a request, with MainApp.PATH
			// passed as the target directory.
			if (downLoadCurLen == downLoadFileLength) {
				downLoadOver(MainApp.PATH, index);
			} else {
				String url = Explainer.editUrl(downLoadUrl);
				int pos = url.indexOf("?");
				// The offset is inserted only when a '?' appears after the first character:
				// "f?id=7" at 300 bytes becomes "f?ebk2_offset=300&id=7".
				if (pos > 0) {
					url = url.substring(0, pos + 1) + PARAM_START
							+ downLoadCurLen + "&" + url.substring(pos + 1);
				}

				downThread = new HttpThread(context, url, downLoadCurLen,
						2, this, index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError(102, e.toString());
		}
	}

	@Override
	public void onCurDataPos(int size) {
	}

	@Override
	public void onError(int errorId, String errorInfo) {
		switch (errorId) {
		case 102: // 不能连接
			synchronized (Explainer.download) {
				if (downLoadState != 2
						&& downLoadState != 3) {
					downLoadState = 2;
					pause();

					Intent intent = new Intent();
					intent.putExtra("downid", index);
					intent.putExtra("message", errorInfo);
					intent.setAction("com.vellelor.iReader.onerror");
					context.sendBroadcast(intent);
				}
			}

			break;
		}
	}

	@Override
	public void onFinish(byte[] abyte0, int len, boolean isLast, int id) {
		if (len > 0) {
			if (abyte0 != null && abyte0.length > 0) {
				// When the buffer is larger than len, only the first len bytes are copied, so
				// downLoad writes exactly what was received.
				if (len != abyte0.length) {
					byte[] byteTmp = new byte[len];
					System.arraycopy(abyte0, 0, byteTmp, 0, len);
					abyte0 = byteTmp;
				}
				downLoad(abyte0, isLast, id);
			}
		}
	}

	@Override
	public void onGetContentType(String type) {
	}

	@Override
	public void onGetUrl(String type, int size) {
	}

	@Override
	public void onSetSize(int size) {
	}
}
