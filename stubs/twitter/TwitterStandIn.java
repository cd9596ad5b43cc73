/*
 * Stand-in for the servers the Twitter screen talks to, which can't be reached here: Twitter's API at
 * https://api.twitter.com (OAuth 1.0a PIN sign-in, /1.1/statuses/update.json) and TwitPic's upload at
 * https://twitpic.com/api/2/upload.json. One HTTPS server on 127.0.0.1:443 answers for both names;
 * stubs/twitter/hosts points them here and standin.p12 holds its self-signed certificate (password "standin").
 * It issues tokens and PINs, checks them, and keeps the statuses and images it is sent. It checks no signatures.
 *
 * Alone: java stubs/twitter/TwitterStandIn.java   (as root, from the project folder)
 * The tests start it in their own JVM through start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterStandIn {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]+)\"");

	/** The statuses posted, in order. */
	public static final List<String> STATUSES = Collections.synchronizedList(new ArrayList<String>());
	/** The images uploaded, by id. */
	public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();

	private static HttpsServer s_server = null;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> pins = new ConcurrentHashMap<String, String>();
	// access token -> {secret, user id, screen name}
	private final Map<String, String[]> accessTokens = new ConcurrentHashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/twitter/standin.p12");
		System.out.println("Twitter stand-in listening on https://127.0.0.1:443");
	}

	/** Starts the server once for this class loader. */
	public static synchronized void start(String keyStorePath) throws Exception {
		if (s_server != null) return;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStorePath)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		TwitterStandIn standIn = new TwitterStandIn();
		server.createContext("/", standIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		s_server = server;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
			// Any consumer key is accepted here, unlike Twitter, which answers 401 for a key it
			// does not know.
			if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
				String token = newToken(), secret = newToken();
				requestTokens.put(token, secret);
				reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize")) {
				String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
				if (token == null || !requestTokens.containsKey(token)) {
					reply(ex, 404, "text/html", "<html><body>Unknown request token</body></html>");
					return;
				}
				// The PIN page is served at once on a GET with a known token; Twitter first has
				// the user sign in and approve the app.
				String pin = String.format("%07d", random.nextInt(10000000));
				pins.put(token, pin);
				reply(ex, 200, "text/html", "<html><body><p>Enter this PIN in the app:</p><code>" + pin
						+ "</code></body></html>");
			} else if (path.equals("/oauth/access_token")) {
				String token = oauth.get("oauth_token");
				String verifier = form(new String(body, StandardCharsets.UTF_8)).get("oauth_verifier");
				if (token == null || verifier == null || !verifier.equals(pins.get(token))) {
					reply(ex, 401, "text/plain", "Invalid request token or PIN");
					return;
				}
				pins.remove(token);
				requestTokens.remove(token);
				String userId = String.valueOf(random.nextInt(1000000) + 1);
				String access = userId + "-" + newToken();
				String[] user = {newToken(), userId, "user" + userId};
				accessTokens.put(access, user);
				reply(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret="
						+ user[0] + "&user_id=" + userId + "&screen_name=" + user[2]);
			} else if (path.equals("/1.1/statuses/update.json")) {
				String[] user = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
				String status = form(new String(body, StandardCharsets.UTF_8)).get("status");
				// Any non-null status is posted, unlike Twitter, which refuses a status over its
				// length limit or a duplicate of a recent one.
				if (user == null || status == null) {
					reply(ex, user == null ? 401 : 403, "application/json", "{\"errors\":[{\"message\":\"refused\"}]}");
					return;
				}
				STATUSES.add(status);
				String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
				// Ids here are the list count (1, 2, 3 and so on), not Twitter's large time-based
				// ids.
				reply(ex, 200, "application/json", "{\"id\":" + STATUSES.size() + ",\"id_str\":\"" + STATUSES.size()
						+ "\",\"text\":\"" + json(status) + "\",\"created_at\":\"" + created + "\",\"user\":{\"id\":"
						+ user[1] + ",\"screen_name\":\"" + user[2] + "\",\"name\":\"" + user[2]
						+ "\",\"created_at\":\"" + created + "\"}}");
			} else if (path.equals("/api/2/upload.json")) {
				Map<String, String> verify = oauthParams(ex.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization"));
				Map<String, String> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				if (!accessTokens.containsKey(String.valueOf(verify.get("oauth_token")))
						|| !parts.containsKey("key") || !parts.containsKey("media")) {
					reply(ex, 401, "application/json", "{\"errors\":[{\"message\":\"refused\"}]}");
					return;
				}
				String id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
				IMAGES.put(id, parts.get("media").getBytes(StandardCharsets.ISO_8859_1));
				reply(ex, 200, "application/json", "{\"id\":\"" + id + "\",\"url\":\"https://twitpic.com/" + id + "\"}");
			} else {
				reply(ex, 404, "text/plain", "Not found");
			}
		} finally {
			ex.close();
		}
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static Map<String, String> oauthParams(String header) {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The parts of a multipart/form-data body by name, each as ISO-8859-1 text so that bytes stay whole. */
	private static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> parts = new HashMap<String, String>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) return parts;
		String boundary = "--" + contentType.substring(at + "boundary=".length());
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = PART_NAME.matcher(part);
			if (head > 0 && m.find() && m.start() < head && part.endsWith("\r\n")) {
				parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
			}
		}
		return parts;
	}

	private static String json(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}
}
