// Paths of the plugin downloads: a plugin's package (a zip with its plugin.json, from its row of
// plugins.tsv beside this class) and the voices it names (a zip of its voice resource folder).
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import com.torbedor.iReader.app.URL;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class PluginRoutes {
	private PluginRoutes() {
	}

	private static String[] plugin(String id) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/plugins.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f[0].equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static MockResponse zip(String name, String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
	}

	static void register() {
		LocalServer.route("/plugin/package", (req, p) -> {
			String[] f = plugin(p.get("id"));
			if (f == null) {
				return new MockResponse().setResponseCode(404);
			}
			JSONObject extra = new JSONObject().put("KEY_TTS_ENGINE", Integer.parseInt(f[3]))
					.put("KEY_TTS_DATURL", URL.URL_BASE_PHP + "/plugin/voices?id=" + f[0])
					.put("KEY_TTS_DAT_VERSION", Integer.parseInt(f[5])).put("KEY_TTS_SLIENT_RESOURCE", f[4]);
			return zip("plugin.json", new JSONObject().put("className", f[1]).put("version", f[2]).put("pluginVersion", f[2])
					.put("minAppVersion", "").put("maxAppVersion", "").put("extraConfig", extra.toString()).toString());
		});
		LocalServer.route("/plugin/voices", (req, p) -> {
			String[] f = plugin(p.get("id"));
			return f == null ? new MockResponse().setResponseCode(404) : zip("voice.dat", f[4] + " v" + f[5]);
		});
	}
}
