/*
 * Eight settings are held in plain private fields; the constructor fills all of them in one call,
 * and later setters can replace any field one at a time.
 */
package me.edge209.mysqlib;

import java.util.logging.Logger;

/**
 * The settings that NewMySQL builds its connection and its log lines from.
 */
public class MySQLdata {
	private String plugin;
	private Logger logger;
	private String hostname;
	/**
	 * Kept as an int and stored as given; nothing here checks that it falls in the valid port
	 * range.
	 */
	private int port;
	private String username;
	private String password;
	private String database;
	private String table;

	/**
	 * Each argument goes into the field of the same name with no null or range checks, so a null
	 * given here comes back unchanged from its getter.
	 */
	public MySQLdata(String plugin, Logger logger, String hostname, int port, String username,
			String password, String database, String table) {
		this.plugin = plugin;
		this.logger = logger;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.database = database;
		this.table = table;
	}

	public String getPlugin() {
		return plugin;
	}

	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Replaces the table name that the constructor stored.
	 */
	public void setTable(String table) {
		this.table = table;
	}
}
