/*
 * Stand-in for the account server behind http://server.example/, which cannot be reached from
 * here: it takes the registration POST (index.php?g=Api&m=User&a=edit), keeps what each one sent
 * and answers {"status":0,...}, or a non-zero status with its reason when user_id, ble_mac or sign
 * is missing; it serves the files of a folder under /data/upload/ (the push images). The app
 * reaches it through the JVM's http.proxyHost and http.proxyPort settings.
 *
 * Start: java stubs/accountserver/AccountServer.java PORT UPLOAD_FOLDER
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountServer implements HttpHandler {

	private static final String[] REQUIRED = { "user_id", "ble_mac", "sign" };

	private final HttpServer mServer;
	private final File mUploads;
	private final List<Map<String, String>> mRegistrations = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	/** Listens on the loopback port (0: any free one) and serves the folder's files. */
	public AccountServer(int port, File uploads) throws IOException {
		mUploads = uploads.getCanonicalFile();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The registrations taken so far, oldest first. */
	public List<Map<String, String>> getRegistrations() {
		return new ArrayList<Map<String, String>>(mRegistrations);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.startsWith("/data/upload/")) {
			File file = new File(mUploads, path.substring("/data/upload/".length()))
					.getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(mUploads.getPath() + File.separator)) {
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.equals("/index.php") && "POST".equals(exchange.getRequestMethod())
				&& query != null && parse(query).equals(parse("g=Api&m=User&a=edit"))) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8));
			String missing = null;
			for (String key : REQUIRED) {
				if (form.get(key) == null || form.get(key).isEmpty()) {
					missing = key;
					break;
				}
			}
			if (missing == null) {
				mRegistrations.add(form);
				System.out.println("registration: " + form);
			}
			String json = missing == null ? "{\"status\":0,\"message\":\"ok\"}"
					: "{\"status\":1,\"message\":\"missing " + missing + "\"}";
			reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A form or query string's fields; empty keys are left out. */
	static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!key.isEmpty()) {
				map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File uploads = new File(args.length > 1 ? args[1] : "uploads");
		AccountServer server = new AccountServer(port, uploads);
		System.out.println("account server on 127.0.0.1:" + server.getPort() + ", uploads from "
				+ uploads.getAbsolutePath());
	}
}
