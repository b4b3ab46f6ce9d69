/*
 * Holds one pending book download order as a process-wide singleton. parse reads the order from a
 * server JSON object and accepts it only when the target path resolves inside the book directory;
 * it may also post an app message. submitOrder passes the file id, path, URL and extras to
 * DownloadManager and resets the type, so the order is no longer pending. Both type and catalogId
 * use -1 as their empty value.
 */
package app.misc;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import download.DownloadManager;

public class DownloadOrder {
	public int type;
	public int fileId, version;
	public String filePath;
	public String downloadUrl;
	public long catalogId = -1;

	public boolean drmAuth;

	public String resourceName;
	public int resourceId;
	public int resourceType;
	public int resourceVersion;

	public static volatile DownloadOrder instance;

	/**
	 * Double-checked locking: the volatile read lets most calls skip the lock, and the second null
	 * check inside the lock stops two threads from both creating an instance.
	 */
	public static DownloadOrder getInstance() {
		DownloadOrder current = instance;
		if (current == null) {
			synchronized (DownloadOrder.class) {
				if (instance == null) {
					instance = new DownloadOrder();
				}
				return instance;
			}
		}

		return current;
	}

	public void resetType() {
		type = -1;
	}

	public void resetCatalogId() {
		catalogId = -1;
	}

	/** An order was parsed and not cleared yet. */
	public boolean hasPendingOrder() {
		return type != -1 && filePath != null;
	}

	/** The pending order names its file and where to download it. */
	public boolean isOrderValid() {
		return filePath != null && filePath.length() > 0 && downloadUrl != null && downloadUrl.length() > 0;
	}

	public void clearOrder() {
		resetType();
		filePath = null;
		downloadUrl = null;
	}

	public synchronized void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			// Both DownloadInfo and Charging must be present objects. If either is missing,
			// getJSONObject throws, the exception is swallowed below, and no field changes.
			JSONObject orderJSON = json.getJSONObject("DownloadInfo");
			json.getJSONObject("Charging");
			JSONObject genreJson = json.optJSONObject("bookCatalog");
			// The catalog fields are stored before the path check, so they can change even when
			// the order itself is rejected.
			if (genreJson != null) {
				JSONObject data = genreJson.optJSONObject("data");
				resourceType = genreJson.optInt("type");
				if (data != null) {
					resourceName = data.optString("genreName");
					resourceId = data.optInt("genreId");
					resourceVersion = data.optInt("orderId");
				}
			}
			LOG.I("LOG", "ORder:" + orderJSON.toString());
			String bookDir = PATH.getBookDir();
			String orderPath = bookDir + orderJSON.getString("FileName");
			// Canonical paths resolve "..". For example, with book dir "/books/" a FileName of
			// "../x.txt" becomes "/x.txt", fails the prefix test, and the previous order stays
			// untouched.
			if (!isInsideDir(bookDir, orderPath)) {
				return;
			}
			// FileId and DownloadUrl are read into locals and Type is read before any other
			// assignment, so a missing value throws before any order field is overwritten.
			int newFileId = orderJSON.getInt("FileId");
			String newDownloadUrl = orderJSON.getString("DownloadUrl");
			type = orderJSON.getInt("Type");
			filePath = orderPath;
			fileId = newFileId;
			downloadUrl = newDownloadUrl;
			version = orderJSON.optInt("Version");
			drmAuth = orderJSON.optBoolean("getDrmAuth", true);

			if (type == 1) {
				if (!TextUtils.isEmpty(downloadUrl)) {
					if(!isEbk3File()){
						APP.sendEmptyMessage(80050);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// The length test rejects a path that resolves to the book directory itself, such as one
		// built from an empty FileName.
		return target.startsWith(prefix) && target.length() > prefix.length();
	}

	public boolean isTypeOne() {
		return type == 1;
	}

	public boolean isEbk3File() {
		return filePath.toLowerCase().endsWith(".ebk3");
	}

	public boolean isTypeOneOrder() {
		return type == 1;
	}

	public boolean hasCatalogId() {
		return catalogId != -1;
	}

	public void setCatalogId(long catalogId) {
		this.catalogId = catalogId;
	}

	public void submitOrder() {

		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("getDRMAuth", drmAuth);
		extras.put("bookVersion", version);
		extras.put("resourceName", resourceName);
		extras.put("resourceId", resourceId);
		extras.put("resourceType", resourceType);
		extras.put("resourceVersion", resourceVersion);

		DownloadManager.getInstance().startDownload(fileId, filePath, 0, "", downloadUrl, extras);
		// Only the type is reset, so hasPendingOrder turns false while filePath and downloadUrl
		// stay set.
		resetType();
	}
}
