/*
 * Part of the stand-in for the app's API server (see ApiServer): a small JSON reader and writer of
 * its own, so the server needs no org.json (android-all's org.json classes belong to the
 * Robolectric sandbox; this one works the same on a plain JVM and inside a test).
 * Objects are LinkedHashMap<String, Object>, arrays are ArrayList<Object>, numbers are Long
 * (whole numbers only), plus String, Boolean and null.
 */
package apiserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into maps, lists, Long, String, Boolean and null, and writes them back; parse
 * moves the shared cursor i through s, value picks a reader by the next character, and any text
 * left over is rejected.
 */
public final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on bad text. */
	public static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.err("trailing text");
		}
		return v;
	}

	/** Builds an object from key, value pairs, keeping their order. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	public static List<Object> arr() {
		return new ArrayList<Object>();
	}

	// ------------------------------------------------------------------ writer

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	/** Strings, maps and collections as the server builds them; any other value as its text. */
	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				sb.append(sep);
				sep = ",";
				quote(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object o : (Collection<Object>) v) {
				sb.append(sep);
				sep = ",";
				write(o, sb);
			}
			sb.append(']');
		} else {
			// Longs and Booleans land here too and are written quoted, so 5 becomes "5"; standard
			// JSON writes them bare.
			quote(v.toString(), sb);
		}
	}

	private static void quote(String str, StringBuilder sb) {
		sb.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	// ------------------------------------------------------------------ reader

	private IllegalArgumentException err(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void ws() {
		// Character.isWhitespace accepts more than JSON's four whitespace characters.
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		if (i >= s.length()) {
			throw err("unexpected end");
		}
		char c = s.charAt(i);
		if (c == '{') {
			return object();
		}
		if (c == '[') {
			return array();
		}
		if (c == '"') {
			return string();
		}
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == '}') {
			i++;
			return m;
		}
		while (true) {
			ws();
			if (i >= s.length() || s.charAt(i) != '"') {
				throw err("key expected");
			}
			String k = string();
			ws();
			if (i >= s.length() || s.charAt(i) != ':') {
				throw err("':' expected");
			}
			i++;
			ws();
			m.put(k, value());
			ws();
			if (i >= s.length()) {
				throw err("unexpected end");
			}
			char c = s.charAt(i++);
			if (c == '}') {
				return m;
			}
			if (c != ',') {
				throw err("',' expected");
			}
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == ']') {
			i++;
			return l;
		}
		while (true) {
			ws();
			l.add(value());
			ws();
			if (i >= s.length()) {
				throw err("unexpected end");
			}
			char c = s.charAt(i++);
			if (c == ']') {
				return l;
			}
			if (c != ',') {
				throw err("',' expected");
			}
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length()) {
				throw err("unterminated string");
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = s.charAt(i++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				// An escaped b or f gives the letter itself, where JSON means backspace and form
				// feed.
				default:
					sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
	}

	private Object number() {
		int start = i;
		while (i < s.length() && "-0123456789".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		if (start == i) {
			throw err("value expected");
		}
		// the data file holds whole numbers only
		return Long.valueOf(s.substring(start, i));
	}
}
