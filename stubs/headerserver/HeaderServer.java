/*
 * The constructor builds two TLS contexts from the one key store that keys() makes on first use
 * and keeps in a static field for every later server in the process. One context presents the key;
 * the other trusts only its certificate. header.json is read again on every request, so edits to
 * the folder apply at once. A tag mapped to JSON null also gets 404, and any failure while reading
 * the file or building the answer gets 500 with the exception's text.
 */
package headerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app maker's header server, which can't be had: a small HTTPS server on this
 * machine (127.0.0.1; port 0 picks a free one). A POST to /mixo/header_v3s.php answers the posted
 * app_tag with that tag's entry of header.json in its folder, as {"result":"1","result_string":"",
 * "data":{...}} with "{base}" replaced by this server's address; an unknown tag gets 404. A GET of
 * /icons/NAME serves the icons the entries name from the folder's icons/.
 * Its certificate is self-signed, made by the JDK's keytool once a process. Only a run or a test
 * that installs clientSocketFactory() trusts it; the app is not changed.
 */
public class HeaderServer {
	static final String PASSWORD = "headerserver";
	private static KeyStore keys = null;

	private final HttpsServer server;
	private final File dir;
	private final SSLSocketFactory clientSocketFactory;

	private HeaderServer(File dir, int port) throws Exception {
		this.dir = dir;
		KeyStore keys = keys();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);

		Certificate cert = keys.getCertificate("header");
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("header", cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);
		clientSocketFactory = clientContext.getSocketFactory();

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/mixo/header_v3s.php", this::answerHeader);
		server.createContext("/icons/", this::serveIcon);
		server.start();
	}

	/**
	 * The server's key and self-signed certificate, made once for this process.
	 */
	private static synchronized KeyStore keys() throws Exception {
		if (keys != null) return keys;
		File keyFile = File.createTempFile("headerserver", ".p12");
		keyFile.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "header", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1").redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			store.load(in, PASSWORD.toCharArray());
		}
		keyFile.delete();
		keys = store;
		return keys;
	}

	public static HeaderServer start(File dir, int port) throws Exception {
		return new HeaderServer(dir, port);
	}

	public String getBaseUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The socket factory of a client that trusts this server's certificate.
	 */
	public SSLSocketFactory clientSocketFactory() {
		return clientSocketFactory;
	}

	public void stop() {
		server.stop(0);
	}

	private void answerHeader(HttpExchange exchange) throws IOException {
		String appTag = null;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals("app_tag")) {
				appTag = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		try {
			String text = new String(Files.readAllBytes(new File(dir, "header.json").toPath()), StandardCharsets.UTF_8);
			JSONObject entries = new JSONObject(text.replace("{base}", getBaseUrl()));
			if (appTag == null || entries.isNull(appTag)) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			JSONObject answer = new JSONObject();
			answer.put("result", "1");
			answer.put("result_string", "");
			answer.put("data", entries.getJSONObject(appTag));
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private void serveIcon(HttpExchange exchange) throws IOException {
		File icon = new File(new File(dir, "icons"), new File(exchange.getRequestURI().getPath()).getName());
		if (!icon.isFile()) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(icon.toPath()), "image/png");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
