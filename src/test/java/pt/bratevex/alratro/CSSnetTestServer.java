package pt.bratevex.alratro;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;
import pt.bratevex.dif.controller.http.DIFHttpServer;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.startup.DIFInitializer;

/**
 * Boots the program as CSSnetMain does, once for all tests, on a free port of 127.0.0.1; each
 * instance is one browser (its own session cookie).
 */
public class CSSnetTestServer {

	private static int port;

	private final CookieManager cookies = new CookieManager();

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

	public static synchronized void start() throws Exception {
		if (port != 0)
			return;
		DIFInitializer.boot("pt.bratevex.alratro");
		port = DIFHttpServer.start(0).getAddress().getPort();
	}

	public CSSnetTestServer() throws Exception {
		start();
	}

	/** A GET of the stage with the parameters given as name, value, name, value... */
	public HttpResponse<byte[]> get(String stage, String... params) throws IOException, InterruptedException {
		return client.send(HttpRequest.newBuilder(uri(stage, params)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static URI uri(String stage, String... params) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2)
			query.append(i == 0 ? "?" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		return URI.create("http://127.0.0.1:" + port + "/" + stage + query);
	}

	/** A GET of an address that a page or a mail wrote: a whole one, or one relative to the program's root. */
	public String follow(String address) throws IOException, InterruptedException {
		URI uri = address.startsWith("http") ? URI.create(address) : URI.create("http://127.0.0.1:" + port + "/" + address.replaceFirst("^/+", ""));
		return new String(client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofByteArray()).body(), StandardCharsets.UTF_8);
	}

	public String text(String stage, String... params) throws IOException, InterruptedException {
		return new String(get(stage, params).body(), StandardCharsets.UTF_8);
	}

	/** A page or AJAX answer that is a JSON object. */
	public JSONObject json(String stage, String... params) throws IOException, InterruptedException {
		return JSONObject.fromObject(text(stage, params));
	}

	/** A request with the HTTP method (PUT, DELETE...) and a JSON body, e.g. a grid's REST action on a record. */
	public JSONObject send(String method, String stage, String jsonBody, String... params) throws IOException, InterruptedException {
		return JSONObject.fromObject(new String(client.send(HttpRequest.newBuilder(uri(stage, params))
				.method(method, HttpRequest.BodyPublishers.ofString(jsonBody)).header("Content-Type", "application/json").build(),
				HttpResponse.BodyHandlers.ofByteArray()).body(), StandardCharsets.UTF_8));
	}

	/** Logs in through the login form of the stage given. */
	public JSONObject login(String stage, String user, String password) throws IOException, InterruptedException {
		return json(stage, "_formsubmitname", "login", "_user", user, "_pass", password);
	}

	/** A new browser logged in, through the login form of the stage given, as the user of password "pw". */
	public static CSSnetTestServer loggedIn(String stage, String user) throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login(stage, user, "pw");
		return browser;
	}

	/** This browser's session on the server (the one its cookie names), for a test to look at what the session holds. */
	public pt.bratevex.dif.controller.interfaces.IDIFSession session() {
		for (java.net.HttpCookie cookie : cookies.getCookieStore().getCookies())
			if (DIFHttpServer.COOKIE.equals(cookie.getName()))
				return pt.bratevex.dif.controller.security.managers.MemoryIdentityManager.get().getSession(cookie.getValue());
		return null;
	}

	/** Runs SQL on the program's database: the tests make their own data. */
	public static void sql(String... statements) throws SQLException {
		try (Connection connection = connection(); Statement statement = connection.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
	}

	/** The rows a query on the program's database finds, each as its columns' text (a decimal number without trailing zeros). */
	public static List<List<String>> rows(String sql) throws SQLException {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection connection = connection(); Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
			while (result.next()) {
				List<String> row = new ArrayList<String>();
				for (int c = 1; c <= result.getMetaData().getColumnCount(); c++)
					row.add(result.getObject(c) instanceof BigDecimal ? result.getBigDecimal(c).stripTrailingZeros().toPlainString() : result.getString(c));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first column of the first row the query finds, as text; null if it finds none. */
	public static String value(String sql) throws SQLException {
		List<List<String>> rows = rows(sql);
		return rows.isEmpty() ? null : rows.get(0).get(0);
	}

	private static Connection connection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("cssnet.jdbc.url", "jdbc:h2:mem:cssnet;MODE=Oracle;DB_CLOSE_DELAY=-1"), "sa", "");
	}

	/**
	 * A user of password "pw" in the group (and the profile, where not null) with the attributes given as name, value...; added
	 * unless a user of that id exists. Answers the user the program knows by that id.
	 */
	public static DIFUserImpl user(String id, String profile, String group, String... attributes) throws Exception {
		DIFUserImpl user = new DIFUserImpl();
		user.setID(id);
		user.setPassword("pw");
		user.setProfileID(profile);
		user.getGroupIDs().add(group);
		for (int i = 0; i + 1 < attributes.length; i += 2)
			user.setAttribute(attributes[i], attributes[i + 1]);
		if (!MemoryIdentityManager.get().userExists(id))
			MemoryIdentityManager.get().addUser(user);
		return (DIFUserImpl) MemoryIdentityManager.get().getUser(id);
	}

	/** A form sent as multipart/form-data with one file (field, file name, contents) and the parameters given as name, value... */
	public JSONObject upload(String stage, String field, String fileName, byte[] content, String... params) throws IOException, InterruptedException {
		String boundary = "----cssnet" + System.nanoTime();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2)
			body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.writeBytes(content);
		body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return JSONObject.fromObject(new String(client.send(HttpRequest.newBuilder(uri(stage)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray()).body(), StandardCharsets.UTF_8));
	}

	/** The parameters given, then more. */
	public static String[] with(String[] base, String... more) {
		List<String> all = new ArrayList<String>(Arrays.asList(base));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	/** One field of every row of a grid answer. */
	public static List<String> column(JSONObject grid, String field) {
		List<String> values = new ArrayList<String>();
		for (Object row : grid.getJSONArray("rows"))
			values.add(((JSONObject) row).optString(field));
		return values;
	}
}
