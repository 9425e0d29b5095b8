package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's PluginDescriptionFile (not the real class): what a plugin's
 * plugin.yml says of it.
 */
public class PluginDescriptionFile {
	private final Map<?, ?> values;

	public PluginDescriptionFile(InputStream pluginYml) {
		values = (Map<?, ?>) new Yaml().load(pluginYml);
	}

	public String getName() {
		return String.valueOf(values.get("name"));
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getMain() {
		return String.valueOf(values.get("main"));
	}

	/** Each declared command with its settings, such as "usage". */
	public Map<?, ?> getCommands() {
		Object commands = values.get("commands");
		return commands instanceof Map ? (Map<?, ?>) commands : new HashMap<String, Object>();
	}
}
