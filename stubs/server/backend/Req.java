// Backend replacement for tests and the start, written from the app's calls: one request with its
// form fields (query string, url-encoded or multipart body) and uploaded files.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {

	static class Part {
		String filename, contentType;
		byte[] bytes;
	}

	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, Part> files = new LinkedHashMap<>();

	void add(String key, String value) {
		params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/** First value of a field, or null. */
	String p(String key) {
		List<String> l = params.get(key);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/** A field that must be there and not blank. */
	String need(String key, String msg) {
		String v = p(key);
		if (v == null || v.trim().isEmpty()) {
			throw new Refused(1, msg);
		}
		return v.trim();
	}

	boolean has(String key) {
		String v = p(key);
		return v != null && !v.trim().isEmpty();
	}

	int num(String key, int def) {
		try {
			return has(key) ? Integer.parseInt(p(key).trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	Double coord(String key) {
		try {
			return has(key) ? Double.valueOf(p(key).trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
