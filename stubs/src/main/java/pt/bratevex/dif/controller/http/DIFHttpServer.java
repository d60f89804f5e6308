/*
 * Stand-in for the DIF framework's HTTP controller (the framework itself is not available): the
 * JDK's own HTTP server on 127.0.0.1, a session per cookie, one stage event per request at
 * /<stageID> or page?stage=<stageID>, a document at doc/<id> or doc?docID=<id>; query and form
 * parameters, a JSON object body as parameters too.
 */
package pt.bratevex.dif.controller.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sf.json.JSONObject;
import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

public class DIFHttpServer {

	public static final String COOKIE = "CSSNETSESSION";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		DIFDispatcher dispatcher = new DIFDispatcher();
		server.createContext("/", exchange -> {
			try {
				handle(dispatcher, exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(DIFDispatcher dispatcher, HttpExchange exchange) throws IOException {
		String sessionID = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";"))
				if (cookie.trim().startsWith(COOKIE + "="))
					sessionID = cookie.trim().substring(COOKIE.length() + 1);
		if (sessionID == null) {
			sessionID = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sessionID + "; Path=/; HttpOnly");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String body = null;
		byte[] bytes;
		try (InputStream in = exchange.getRequestBody()) {
			bytes = in.readAllBytes();
			if (bytes.length > 0)
				body = new String(bytes, StandardCharsets.UTF_8);
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body != null && contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(bytes, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), params);
			body = null;
		} else if (body != null && contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
			parse(body, params);
		else if (body != null && body.trim().startsWith("{"))
			for (Object key : JSONObject.fromObject(body).keySet())
				params.put(key.toString(), JSONObject.fromObject(body).get(key));
		RESTAction rest = null;
		String method = exchange.getRequestMethod().toUpperCase();
		if (params.get("_restaction") != null)
			rest = RESTAction.valueOf(params.get("_restaction").toString().toUpperCase());
		else if (!"POST".equals(method))
			rest = RESTAction.valueOf(method);
		String stage = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		String docs = HTTPControllerConfiguration.getInstance().getListenerDocName();
		// the host's own addresses: page?stage=<id>&... and doc/<id>
		if (stage.equalsIgnoreCase("page") && params.get("stage") != null)
			stage = params.remove("stage").toString();
		else if (stage.toLowerCase().startsWith(docs + "/")) {
			params.put("docID", stage.substring(docs.length() + 1));
			stage = docs;
		}
		if (stage.isEmpty())
			stage = HTTPControllerConfiguration.getInstance().getHomeStageID();
		// the stages read the request's address as the host's page address, which takes the stage as a parameter
		String host = exchange.getRequestHeaders().getFirst("Host");
		String requestURL = "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host) + "/page";
		DIFDispatcher.Response response = dispatcher.handle(sessionID, stage, params, rest, body, requestURL);
		exchange.getResponseHeaders().add("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	/** Form fields as parameters, and each uploaded file as a document entry under its field's name. */
	private static void multipart(byte[] bytes, String boundary, Map<String, Object> params) {
		String content = new String(bytes, StandardCharsets.ISO_8859_1);
		for (String part : content.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			if (file.find()) {
				DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
				entry.setName(name.group(1));
				entry.setFileName(file.group(1));
				entry.setMimeType(file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.') + 1).toLowerCase() : "");
				entry.setBytes(value.getBytes(StandardCharsets.ISO_8859_1));
				entry.setCreationDate(new java.util.Date());
				params.put(name.group(1), entry);
			} else {
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parse(String query, Map<String, Object> params) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
	}
}
