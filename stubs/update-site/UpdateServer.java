/*
 * Stand-in for the update site www.nomad.example, which can't be had: a small file server that
 * serves the files of a folder by request path (404 for what is missing). The app reaches it
 * through the JVM's http.proxyHost=127.0.0.1 / http.proxyPort=PORT settings, so requests arrive in
 * absolute form, as at a proxy; only the path is used.
 *
 * Run: java stubs/update-site/UpdateServer.java PORT DIR   (DIR: stubs/update-site/site)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
		System.out.println("update site on 127.0.0.1:" + args[0] + " serving " + root);
	}
}
