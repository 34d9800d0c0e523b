// Stand-in for the remote "Restourant" web service of the till, which cannot be had here.
// JDK only, everything in memory. Run: java stubs/Restourant.java <port> [setting=value ...]
// The till reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>:
// HttpURLConnection then sends it the absolute URL, and it is routed here by path.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Restourant {
	static final Map<String, String> accounts = new HashMap<>();
	static final Map<String, List<Map<String, Object>>> records = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static long nextId = 1;

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			Map<String, Object> setting = new LinkedHashMap<>();
			setting.put("id", nextId++);
			setting.put("key", args[i].substring(0, args[i].indexOf('=')));
			setting.put("value", args[i].substring(args[i].indexOf('=') + 1));
			list("Setting").add(setting);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/Restourant/", exchange -> {
			synchronized (Restourant.class) {
				try {
					handle(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(exchange, 500, new byte[0]);
				}
			}
		});
		server.start();
		System.out.println("Restourant stand-in listening on port " + server.getAddress().getPort());
	}

	static List<Map<String, Object>> list(String endpoint) {
		return records.computeIfAbsent(endpoint, k -> new ArrayList<>());
	}

	static void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring("/Restourant/".length());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = type != null && type.startsWith("multipart/form-data")
				? multipart(body, type.substring(type.indexOf("boundary=") + 9))
				: form(new String(body, StandardCharsets.UTF_8));
		String cmd = params.getOrDefault("cmd", ""), user = params.get("user"), id = params.get("id");
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", "");
		answer.put("error", "");

		if (endpoint.equals("Account")) {
			if (cmd.equals("create") && accounts.containsKey(user))
				answer.put("error", "user already exists");
			else if (cmd.equals("create"))
				accounts.put(user, params.get("pass"));
			else if (!cmd.equals("auth") || user == null || !params.get("pass").equals(accounts.get(user)))
				answer.put("error", "wrong user or password");
		} else if (endpoint.equals("UploadImage")) {
			Map<String, Object> dish = find("Dish", id);
			if (dish == null)
				answer.put("error", "no dish " + id);
			else {
				images.put(id, params.get("file").getBytes(StandardCharsets.ISO_8859_1));
				dish.put("upload_date", System.currentTimeMillis());
			}
		} else if (endpoint.equals("GetImage")) {
			reply(exchange, images.containsKey(id) ? 200 : 404, images.getOrDefault(id, new byte[0]));
			return;
		} else {
			Map<String, Object> record = find(endpoint, id);
			if (cmd.equals("create")) {
				record = new LinkedHashMap<>();
				record.put("id", nextId++);
				list(endpoint).add(record);
			} else if (cmd.equals("delete") && record != null)
				list(endpoint).remove(record);
			else if (!cmd.equals("findAll") && record == null)
				answer.put("error", "no record " + id);
			if (cmd.equals("create") || cmd.equals("update") && record != null) {
				for (Map.Entry<String, String> field : params.entrySet())
					if (!List.of("cmd", "user", "pass", "id").contains(field.getKey()))
						record.put(field.getKey().equals("desc") ? "descr" : field.getKey(), field.getValue().replace("''", "'"));
			}
			if (record != null)
				answer.put("id", record.get("id"));
			answer.put("result", list(endpoint));
		}
		reply(exchange, 200, json(answer).getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> find(String endpoint, String id) {
		for (Map<String, Object> record : list(endpoint))
			if (String.valueOf(record.get("id")).equals(id))
				return record;
		return null;
	}

	static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&"))
			if (pair.contains("="))
				params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return params;
	}

	// The parts of a multipart body; each value kept as ISO-8859-1 text, so that a file's bytes come back whole
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(headEnd + 4, part.length() - 2);
			params.put(key, key.equals("file") ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return params;
	}

	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				out.append(out.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return "{" + out + "}";
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder();
			for (Object item : (List<?>) value)
				out.append(out.length() == 0 ? "" : ",").append(json(item));
			return "[" + out + "]";
		}
		if (value instanceof Number)
			return value.toString();
		StringBuilder out = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.append('"').toString();
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
