package t094.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain stand-in for the web translation service that the translator library posts to, which
 * can't be had here. The client reaches it as its HTTP proxy (login, options, Proxy dialog). It
 * can't translate: it answers the request's text marked with the target language, such as
 * "[de] Hello", in the JSON that the library reads.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=t094.stubs.TranslationServer [-Dexec.args=PORT]
 */
public class TranslationServer {

	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		TranslationServer server = new TranslationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("translation stand-in listening on localhost:" + server.getPort());
	}

	public TranslationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (exchange.getRequestURI().getRawQuery() != null)
			form = exchange.getRequestURI().getRawQuery() + "&" + form;
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String langpair = fields.getOrDefault("langpair", "|");
		String text = "[" + langpair.substring(langpair.indexOf('|') + 1) + "] " + fields.getOrDefault("q", "");
		byte[] body = ("{\"responseStatus\":200,\"responseData\":{\"translatedText\":\"" + json(text) + "\"}}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
