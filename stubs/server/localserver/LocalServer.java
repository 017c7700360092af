/*
 * Stand-in for the app's own backends: every *.example host that the code names is pointed at
 * 127.0.0.1 (stubs/hosts, -Djdk.net.hosts.file) and answered here, over HTTP on port 80 and HTTPS on
 * port 443 (certificate in stubs/local.p12, trusted by the test JVM). Routes are matched by endpoint
 * name whatever the host: the "a" parameter of index.php, else the last path segment without its
 * extension; a GET of a path where the Store keeps an uploaded file answers that file. Answers are
 * computed from the request and the Store, never canned.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

	/** One endpoint: answers a String, a byte[], or a Map/List sent as JSON. */
	public interface Route {
		Object answer(Request request, Store store) throws Exception;
	}

	private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
	private static final Map<String, String> SCHEMES = new ConcurrentHashMap<>();
	private static final Store STORE = new Store();
	private static final Gson GSON = new Gson();
	private static boolean started;

	private LocalServer() {
	}

	public static void route(String name, Route route) {
		ROUTES.put(name, route);
	}

	public static Store store() {
		return STORE;
	}

	/** The scheme ("http" or "https") that the last call of an endpoint came over, or null. */
	public static String scheme(String name) {
		return SCHEMES.get(name);
	}

	/** Starts the server once per class loader; every area registers its routes here. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		STORE.seed();
		AccountRoutes.register();
		SportRoutes.register();
		SocialRoutes.register();
		StartRoutes.register();
		HomeRoutes.register();
		AgreeRoutes.register();
		// the loopback address that stubs/hosts gives the app's hosts (127.0.0.1 unless a checkout says otherwise)
		InetAddress loopback = InetAddress.getByName("service.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", LocalServer::handle);
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", LocalServer::handle);
		https.start();
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream("stubs/local.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) {
		try {
			Request request = new Request(exchange);
			SCHEMES.put(request.name, exchange instanceof HttpsExchange ? "https" : "http");
			Route route = ROUTES.get(request.name);
			byte[] kept = "GET".equals(request.method) ? STORE.files.get(request.path) : null;
			int status = route == null && kept == null ? 404 : 200;
			Object answer = kept != null ? kept : route == null ? "no route " + request.name : route.answer(request, STORE);
			byte[] body;
			String type = "application/json;charset=utf-8";
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "application/octet-stream";
			} else if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			} else {
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}
}
