/* Stand-in for the DIF framework's JSON output of the host (the framework itself is not available). */
package pt.bratevex.dif.controller.http;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class JSONWriter {

	private static final int MAX_DEPTH = 8;

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value, 0);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value, int depth) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Date) {
			string(out, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		} else if (depth < MAX_DEPTH && value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					out.append(',');
				first = false;
				string(out, String.valueOf(entry.getKey()));
				out.append(':');
				write(out, entry.getValue(), depth + 1);
			}
			out.append('}');
		} else if (depth < MAX_DEPTH && (value instanceof Iterable || value.getClass().isArray())) {
			out.append('[');
			boolean first = true;
			if (value instanceof Iterable) {
				for (Object item : (Iterable<?>) value) {
					if (!first)
						out.append(',');
					first = false;
					write(out, item, depth + 1);
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					if (i > 0)
						out.append(',');
					write(out, Array.get(value, i), depth + 1);
				}
			}
			out.append(']');
		} else {
			string(out, String.valueOf(value));
		}
	}

	private static void string(StringBuilder out, String s) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		out.append('"');
	}
}
