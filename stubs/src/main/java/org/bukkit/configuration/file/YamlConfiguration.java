package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's YamlConfiguration (not the real class): SnakeYAML reads the file.
 */
public class YamlConfiguration extends FileConfiguration {
	@Override
	public void load(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			Object loaded = new Yaml().load(in);
			values = loaded instanceof Map ? (Map<?, ?>) loaded : new HashMap<String, Object>();
		} finally {
			in.close();
		}
	}
}
