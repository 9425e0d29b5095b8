/*
 * Runs one plugin as a server would and plays host actions against it, one a line from standard
 * input. After each action it compares each block's text with a snapshot taken before and prints
 * those that are new or changed. End of input acts as stop.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.edge209.OnTime.OnTimeAPI;
import me.edge209.OnTime.Rewards.Rewards;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server's main (not a real server): loads one plugin jar as a server does,
 * with the plugins folder under the working directory and a Vault Permission provider, then takes
 * host actions one a line and prints what each changed:
 *
 * join NAME | quit NAME | perm NAME PERMISSION | cmd NAME|console COMMAND ARGS...
 * place NAME WORLD X Y Z LINE|LINE|LINE|LINE | break NAME WORLD X Y Z | click NAME WORLD X Y Z
 * set WORLD X Y Z MATERIAL | show WORLD X Y Z | tick N | stop
 * time NAME LASTLOGIN|TOTALPLAY|TODAYPLAY|WEEKPLAY|MONTHPLAY MILLIS | points NAME N | cost TAG N
 */
public class StandInServer {
	private final Server server = new Server();
	private final PrintStream out;
	private final File pluginsFolder;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console;
	private JavaPlugin plugin;

	public StandInServer(File workingDirectory, final PrintStream out) {
		this.out = out;
		pluginsFolder = new File(workingDirectory, "plugins");
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		console = new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}

			public void sendMessage(String message) {
				out.println("to CONSOLE: " + message);
			}
		};
		Bukkit.setServer(server);
		server.getServicesManager().register(Permission.class, new Permission());
		server.loadWorld("world");
	}

	/** Loads the plugin jar (or classes folder) and enables the main class that its plugin.yml names. */
	public void load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(pluginsFolder, description.getName()));
		out.println("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
	}

	private Player player(String name) {
		if (!players.containsKey(name.toLowerCase())) {
			players.put(name.toLowerCase(), new Player(name, out));
		}
		return players.get(name.toLowerCase());
	}

	private Block block(String[] words, int at) {
		World world = server.loadWorld(words[at]);
		return world.getBlockAt(Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]), Integer.parseInt(words[at + 3]));
	}

	private Map<Block, String> blocks() {
		Map<Block, String> shown = new HashMap<Block, String>();
		for (World world : server.getWorlds()) {
			for (Block block : world.getBlocks()) {
				shown.put(block, block.toString());
			}
		}
		return shown;
	}

	/** Runs one host action; false once the server has stopped. */
	public boolean action(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return true;
		}
		Map<Block, String> before = blocks();
		try {
			if (words[0].equals("join")) {
				server.setOnline(player(words[1]), true);
				server.getPluginManager().callEvent(new PlayerJoinEvent(player(words[1])));
			} else if (words[0].equals("quit")) {
				server.getPluginManager().callEvent(new PlayerQuitEvent(player(words[1])));
				server.setOnline(player(words[1]), false);
			} else if (words[0].equals("perm")) {
				player(words[1]).addPermission(words[2]);
			} else if (words[0].equals("place")) {
				String[] lines = Arrays.copyOf(line.trim().split(" +", 7)[6].split("\\|", -1), 4);
				for (int i = 0; i < 4; i++) {
					lines[i] = lines[i] == null ? "" : lines[i];
				}
				Block block = block(words, 2);
				block.setType(Material.SIGN_POST);
				SignChangeEvent event = new SignChangeEvent(block, player(words[1]), lines);
				server.getPluginManager().callEvent(event);
				block.setLines(event.getLines());
			} else if (words[0].equals("break")) {
				Block block = block(words, 2);
				BlockBreakEvent event = new BlockBreakEvent(block, player(words[1]));
				server.getPluginManager().callEvent(event);
				if (event.isCancelled()) {
					out.println("break cancelled");
				} else {
					block.setType(Material.AIR);
				}
			} else if (words[0].equals("click")) {
				server.getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]), block(words, 2)));
				out.println(words[1] + " has " + Rewards.getPoints(words[1]) + " points");
			} else if (words[0].equals("set")) {
				block(words, 1).setType(Material.valueOf(words[5]));
			} else if (words[0].equals("show")) {
				out.println(block(words, 1));
			} else if (words[0].equals("tick")) {
				server.getScheduler().advance(Long.parseLong(words[1]));
			} else if (words[0].equals("time")) {
				OnTimeAPI.setPlayerTimeData(words[1], OnTimeAPI.data.valueOf(words[2]), Long.parseLong(words[3]));
			} else if (words[0].equals("points")) {
				Rewards.setPoints(words[1], Integer.parseInt(words[2]));
			} else if (words[0].equals("cost")) {
				Rewards.setCost(words[1], Integer.parseInt(words[2]));
			} else if (words[0].equals("cmd")) {
				command(words[1].equals("console") ? console : player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
			} else if (words[0].equals("stop")) {
				// The plugin's scheduled tasks are not cancelled here, unlike Bukkit, which
				// cancels a plugin's tasks when disabling it.
				plugin.onDisable();
				return false;
			} else {
				out.println("Unknown action: " + line);
			}
		} catch (RuntimeException e) {
			out.println("Bad action: " + line + " (" + e + ")");
		}
		for (Map.Entry<Block, String> shown : blocks().entrySet()) {
			if (!shown.getValue().equals(before.get(shown.getKey()))) {
				out.println("block " + shown.getValue());
			}
		}
		return true;
	}

	private void command(CommandSender sender, String label, String[] args) {
		// Any permission declared for the command is not checked before onCommand, unlike Bukkit.
		Map<?, ?> declared = (Map<?, ?>) plugin.getDescription().getCommands().get(label);
		if (declared == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!plugin.onCommand(sender, new Command(label), label, args)) {
			// Usage is sent as written, with no <command> replaced by the label, and as "null"
			// when none is declared, unlike Bukkit, which substitutes the label and sends nothing
			// for an empty usage.
			sender.sendMessage(String.valueOf(declared.get("usage")));
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer host = new StandInServer(new File("."), System.out);
		host.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = in.readLine();
		while (line != null && host.action(line)) {
			line = in.readLine();
		}
		if (line == null) {
			host.action("stop");
		}
	}
}
