package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bukkit API's FileConfiguration (not the real class): values read from a file,
 * found by dotted paths such as "MySQL.host". A missing key gives null, 0 or false.
 */
public abstract class FileConfiguration {
	protected Map<?, ?> values = new HashMap<String, Object>();

	public abstract void load(File file) throws IOException;

	private Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/** The text of any value that is not a section, as the real API answers. */
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}
}
