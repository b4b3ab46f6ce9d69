// The old store's downloads and its automatic account: the font and skin lists (online-files.tsv) with their files, the
// chapter list of a catalogue book from a chapter on, and the order of a chapter (store-fees.tsv:
// its first free chapters, then a price).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbedor.iReader.app.URL;

import okhttp3.mockwebserver.MockResponse;

final class OnlineDownloadRoutes {
	private OnlineDownloadRoutes() {
	}

	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/" + file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	/**
	 * A listed file's bytes: a skin (.zip) is a folder named after the file with its colour file (the colour for an app colour)
	 * and a picture in its colour for each of the app's first 60 drawables; any other file is its
	 * shown name over and over (a kilobyte and a half).
	 */
	private static byte[] content(String[] f) throws IOException {
		if (f[1].endsWith(".zip")) {
			String dir = f[1].substring(0, f[1].length() - 4) + "/";
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
				zip.putNextEntry(new java.util.zip.ZipEntry(dir + "ireader_theme_color.xml"));
				zip.write(("<colors><color name=\"" + f[4] + "\" value=\"" + f[3] + "\"/></colors>").getBytes(StandardCharsets.UTF_8));
				android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
				picture.eraseColor(android.graphics.Color.parseColor(f[3]));
				java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
				picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
				java.lang.reflect.Field[] drawables = com.vellelor.iReaderFree15.R.drawable.class.getFields();
				for (int i = 0; i < 60 && i < drawables.length; i++) {
					zip.putNextEntry(new java.util.zip.ZipEntry(dir + drawables[i].getName() + ".png"));
					zip.write(png.toByteArray());
				}
			}
			return bytes.toByteArray();
		}
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 1536) {
			sb.append(f[2]).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static final java.util.Map<String, String> ACCOUNTS = new java.util.concurrent.ConcurrentHashMap<>();

	static void register() {
		LocalServer.route("/book/u/p/api.php", (req, p) -> {
			if ("autoRegister".equals(p.get("Act"))) {
				// A new account for the device: its name and a password made for it, kept here.
				String user = "u" + (ACCOUNTS.size() + 1);
				ACCOUNTS.put(user, Long.toHexString(new java.security.SecureRandom().nextLong()));
				return new MockResponse().setBody("<username>" + user + "</username><password>" + ACCOUNTS.get(user) + "</password><Rgt>auto</Rgt>");
			}
			if (!"getSource".equals(p.get("Act"))) {
				return new MockResponse().setResponseCode(404);
			}
			JSONArray list = new JSONArray();
			for (String[] f : rows("online-files.tsv")) {
				if (f[0].equals(p.get("type"))) {
					String url = URL.URL_BASE_PHP + "/files/get?name=";
					list.put(new JSONObject().put("Type", Integer.parseInt(f[0])).put("FileName", f[1]).put("ShowName", f[2])
							.put("ImageUrl", url + f[1] + ".png").put("DownloadUrl", url + f[1])
							.put("Size", content(f).length / 1024 + "K").put("Hidden", 0));
				}
			}
			return new MockResponse().setBody(new JSONObject().put("Result", list).toString());
		});
		LocalServer.route("/files/get", (req, p) -> {
			String name = String.valueOf(p.get("name"));
			for (String[] f : rows("online-files.tsv")) {
				if (name.equals(f[1]) || name.equals(f[1] + ".png")) {
					byte[] data = content(f);
					String range = req.getHeader("Range");
					int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
					if (from > data.length) {
						return new MockResponse().setResponseCode(416);
					}
					return new MockResponse().setResponseCode(from > 0 ? 206 : 200).setBody(new okio.Buffer().write(data, from, data.length - from));
				}
			}
			return new MockResponse().setResponseCode(404);
		});
		LocalServer.route("/r/allChapterList", (req, p) -> {
			for (String[] b : OnlineStoreRoutes.catalogue()) {
				if (b[0].equals(p.get("bid")) && String.valueOf(p.get("sid")).matches("\\d+")) {
					StringBuilder xml = new StringBuilder("<page><chapters>");
					for (int id = Integer.parseInt(p.get("sid")); id <= Integer.parseInt(b[3]); id++) {
						xml.append("<chapter><id>").append(id).append("</id><title>Chapter ").append(id).append("</title></chapter>");
					}
					return new MockResponse().setBody(xml.append("</chapters></page>").toString());
				}
			}
			return new MockResponse().setResponseCode(404);
		});
		LocalServer.route("/zybook/u/p/order.php", (req, p) -> {
			for (String[] fee : rows("store-fees.tsv")) {
				if (fee[0].equals(p.get("bid")) && String.valueOf(p.get("cp")).matches("\\d+")) {
					int cp = Integer.parseInt(p.get("cp"));
					return new MockResponse().setBody(new JSONObject().put("Price", cp <= Integer.parseInt(fee[1]) ? 0 : Integer.parseInt(fee[2]))
							.put("Url", URL.URL_BASE_PHP + "/store/chapter/file?bid=" + fee[0] + "&cid=" + cp).toString());
				}
			}
			return new MockResponse().setResponseCode(404);
		});
	}
}
