// Stand-in for the app's own HTTP servers (URL_BASE_PHP and the other bases of URL): a small
// server on this machine's loopback, on the port of the "ireader.server" setting. Each part of the
// app registers the paths its jobs call (a *Routes class beside this one) with logic of its own;
// a path nobody registered answers 404.
package server;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class LocalServer {

	/** What one path answers. */
	public interface Route {
		MockResponse serve(RecordedRequest request, Map<String, String> params) throws Exception;
	}

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
	private static MockWebServer server;

	private LocalServer() {
	}

	public static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	/**
	 * Starts the server once on the setting's loopback port. A port already served (by this JVM's
	 * server in another class loader) is taken as started.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		URI uri = URI.create(System.getProperty("ireader.server", "http://127.0.0.1:18080"));
		MockWebServer s = new MockWebServer();
		s.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return LocalServer.dispatch(request);
			}
		});
		try {
			s.start(InetAddress.getByName(uri.getHost()), uri.getPort());
		} catch (BindException e) {
			// served already
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server = s;
		ShelfSyncCloudRoutes.register();
		OnlineStoreRoutes.register();
		OnlinePortalRoutes.register();
		OnlineDownloadRoutes.register();
		AccountLoginRoutes.register();
		SignNewUserPromoRoutes.register();
		ShareRoutes.register();
		SettingsRoutes.register();
		ServicesRoutes.register();
		ComicsRoutes.register();
		ReaderRoutes.register();
		MainScreenRoutes.register();
		IdeasFeesRoutes.register();
		BookListRoutes.register();
		UiLibraryRoutes.register();
		ReaderToolsRoutes.register();
		ChapterFeeRoutes.register();
		OldShellRoutes.register();
		PluginRoutes.register();
	}

	static MockResponse dispatch(RecordedRequest request) {
		String path = request.getRequestUrl().encodedPath();
		Route route = ROUTES.get(path);
		if (route == null) {
			return new MockResponse().setResponseCode(404);
		}
		try {
			return route.serve(request, params(request));
		} catch (Exception e) {
			return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
		}
	}

	/** The query's and a form body's parameters. */
	public static Map<String, String> params(RecordedRequest request) throws IOException {
		Map<String, String> out = new HashMap<>();
		String query = request.getRequestUrl().encodedQuery();
		parse(query, out);
		String type = request.getHeader("Content-Type");
		if ("POST".equals(request.getMethod()) && request.getBodySize() > 0 && (type == null || !type.startsWith("multipart/"))) {
			parse(request.getBody().clone().readUtf8(), out);
		}
		return out;
	}

	private static void parse(String text, Map<String, String> out) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** A JSON answer in the servers' envelope: {"code":code,"msg":msg,"body":body}. */
	public static MockResponse json(int code, String msg, Object body) {
		String text = "{\"code\":" + code + ",\"msg\":" + org.json.JSONObject.quote(msg == null ? "" : msg)
				+ ",\"body\":" + (body == null ? "null" : body instanceof String ? org.json.JSONObject.quote((String) body) : body.toString()) + "}";
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
	}
}
