/*
 * The stand-in servers, on the tests' class path only: one small HTTP server on 127.0.0.1:80.
 * The hosts file stubs/hosts (given to the JVM as -Djdk.net.hosts.file) sends every host name the
 * app calls here, and the Host header tells them apart. Each answer is computed from the request
 * and the data files in stubs/data (and the bundled routes.db); see README.
 *
 * Tests steer it through system properties, which every copy of these classes in the JVM sees:
 * stub.bus.down and stub.bus.error (host names whose state is down, or whose answer is ERROR),
 * stub.update.<app> (the update answer), stub.update.db=missing (the download fails) and stub.fail
 * (host names that answer 503).
 */
package tw.valnolix.bus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {
	static final File DATA = new File("stubs/data");
	private static HttpServer server;

	/** Starts the server once; a server that another copy of this class started already serves. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		// The shop posts its parameters as a form.
		query.putAll(query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		Answer answer;
		try {
			if (System.getProperty("stub.fail", "").contains(host))
				answer = new Answer(503, "text/plain", new byte[0]);
			else if (host.endsWith(".transit.example"))
				answer = Answer.text(BusData.answer(host, path.substring(path.indexOf('/', 1) + 1)));
			else if (host.equals("app.transit-updates.example"))
				answer = update(path, query);
			else if (host.equals("data.kaohsiung.gov.tw"))
				answer = Answer.text(Kmrt.answer(query.get("site")));
			else if (host.equals("maps.googleapis.com"))
				answer = Answer.text(Directions.answer(query.get("origin"), query.get("destination")));
			else if (host.equals("sdk.shop.example"))
				answer = Mall.answer(path, query);
			else
				answer = Answer.NOT_FOUND;
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.status, answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
	}

	/** app.php?app=Android_<abbr> gives "apkVersion,dbVersion,date"; /android/<name>.db the database. */
	static Answer update(String path, Map<String, String> query) throws IOException {
		if (path.equals("/app.php")) {
			String app = query.get("app");
			String line = System.getProperty("stub.update." + app, properties("update.properties").getProperty(app));
			return line == null ? Answer.NOT_FOUND : Answer.text(line);
		}
		File db = new File("src/main/res/raw", path.substring(path.lastIndexOf('/') + 1));
		if (!path.startsWith("/android/") || !db.isFile() || "missing".equals(System.getProperty("stub.update.db")))
			return Answer.NOT_FOUND;
		return new Answer(200, "application/octet-stream", Files.readAllBytes(db.toPath()));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static Properties properties(String name) throws IOException {
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(DATA, name)), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	static class Answer {
		static final Answer NOT_FOUND = new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer text(String text) {
			return new Answer(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
