package me.edge209.OnSign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Enables the built plugin on the stand-in server as the start does, against the database that
 * database.sh sets up, and reads what it did.
 */
class Host {
	/** The release list that the local update server answers with. */
	static String releases = "[]";
	static final File template = new File("target/classes/config.yml");

	static {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			http.createContext("/servermods/files", exchange -> {
				byte[] body = releases.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
			System.setProperty("onsign.updateHost", "http://localhost:" + http.getAddress().getPort());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	final ByteArrayOutputStream transcript = new ByteArrayOutputStream();
	final File dataFolder;
	final StandInServer server;

	/**
	 * Drops the sign table, writes config.yml from the template with each given line in place of
	 * the template's line of the same key (none given: the plugin copies its default), and enables.
	 */
	Host(File dir, String... configLines) throws Exception {
		sql("DROP TABLE IF EXISTS onsign");
		dataFolder = new File(dir, "plugins/OnSign");
		if (configLines.length > 0) {
			List<String> config = new ArrayList<String>();
			for (String line : Files.readAllLines(template.toPath())) {
				for (String given : configLines) {
					if (line.startsWith(given.substring(0, given.indexOf(':') + 1))) {
						line = given;
					}
				}
				config.add(line);
			}
			dataFolder.mkdirs();
			Files.write(new File(dataFolder, "config.yml").toPath(), config);
		}
		server = new StandInServer(dir, new PrintStream(transcript, true, "UTF-8"));
		server.load(new File("target/classes"));
	}

	void run(String... actions) {
		for (String action : actions) {
			server.action(action);
		}
	}

	String transcript() throws Exception {
		return transcript.toString("UTF-8");
	}

	String logFile() throws Exception {
		return new String(Files.readAllBytes(new File(dataFolder, "OnSignLog.txt").toPath()), StandardCharsets.UTF_8);
	}

	static String[] lines(int x, int y, int z) {
		return Bukkit.getServer().getWorld("world").getBlockAt(x, y, z).getLines();
	}

	static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/onsign", "onsign", "onsign");
	}

	static void sql(String sql) throws SQLException {
		try (Connection db = db()) {
			db.createStatement().execute(sql);
		}
	}

	/** The first column of the first row, or null. */
	static String query(String sql) throws SQLException {
		try (Connection db = db()) {
			ResultSet rs = db.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
