/*
 * Each case builds its own Host, which drops the sign table, writes config.yml when lines are
 * given, and enables the plugin; the case then checks the printed transcript, files under the
 * plugin folder, and the MySQL tables. Plugin settings such as OnSign.coolDown and
 * updateCheckEnable are static, so they outlive one Host within the JVM. That is why a case that
 * needs a fresh value resets it before enabling.
 */
package me.edge209.OnSign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.edge209.mysqlib.NewMySQL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, disable, the config upgrade and the update check. */
class OnSignTest {
	/**
	 * JUnit gives each test a new empty folder to use as the server folder, so config files and
	 * logs from one case do not reach another; the database is still shared.
	 */
	@TempDir
	File dir;

	@Test
	void enableSetsUpAndDisableCancelsTasks() throws Exception {
		// With no config lines, the plugin copies its default config.yml, and enabling alone
		// leaves exactly one row in the new table.
		Host host = new Host(dir);
		assertTrue(new File(host.dataFolder, "config.yml").isFile());
		assertTrue(new File(host.dataFolder, "OnSignLog.txt").isFile());
		assertTrue(host.transcript().contains("Connection to MySQL database sucessful."));
		assertTrue(host.transcript().contains("Created '`onsign`' table"));
		assertTrue(host.transcript().contains("Sign Auto Refresh schdeduled."));
		assertEquals("1", Host.query("SELECT COUNT(*) FROM onsign"));

		// Stopping disables the plugin before 7000 ticks pass, so a missing refresh message means
		// the task was cancelled; this relies on the default refresh period fitting within those
		// ticks.
		host.run("stop", "tick 7000");
		assertTrue(host.transcript().contains("version: 1.0 DISABLED."));
		assertFalse(host.transcript().contains("Sign Auto Refresh executed."));
	}

	@Test
	void failedConnectionStopsEnabling() throws Exception {
		// The given line replaces the template's indented password line, so the connection fails
		// and enabling halts before scheduling the refresh.
		Host host = new Host(dir, "  password: wrong");
		assertTrue(host.transcript().contains("Connection to MySQL database failed."));
		assertFalse(host.transcript().contains("Sign Auto Refresh schdeduled."));

		// The sign keeps its raw %% first line, which shows that placement handling did not run
		// after the failed enable.
		host.run("perm Admin onsign.admin", "place Admin world 1 70 1 %%Lost|%status||");
		assertEquals("%%Lost", Host.lines(1, 70, 1)[0]);

		// The same eight values are passed straight to NewMySQL, first with the right password and
		// then the wrong one, independent of plugin state.
		NewMySQL mysql = new NewMySQL();
		mysql.setdb("[OnSign]", OnSign.logger, "localhost", 3306, "onsign", "onsign", "onsign", "onsign");
		assertTrue(mysql.open());
		mysql.close();
		mysql.setdb("[OnSign]", OnSign.logger, "localhost", 3306, "onsign", "wrong", "onsign", "onsign");
		assertFalse(mysql.checkMySQLConnection());
	}

	@Test
	void unreadableConfigIsReported() throws Exception {
		File config = new File(dir, "plugins/OnSign/config.yml");
		config.getParentFile().mkdirs();
		// The flow sequence is left open, which is not valid YAML, so loading throws and the
		// plugin reports the error.
		Files.write(config.toPath(), "configVersion: [5".getBytes("UTF-8"));
		OnSign.updateCheckEnable = null; // as at a server's start, before any config.yml was read
		Host host = new Host(dir);
		assertTrue(host.transcript().contains("Error loading confg.yml."));
	}

	@Test
	void oldConfigIsBackedUpAndRewrittenWithItsValues() throws Exception {
		// The old table is dropped so that the count below sees only the row this enable makes.
		Host.sql("DROP TABLE IF EXISTS other");
		// Version 4 is older than the template's 5, so enabling backs up the file and rewrites it
		// from the template, carrying over the four given values.
		new Host(dir, "configVersion: 4", "  table: other", "coolDown: 7", "refreshRate: 2");
		// The backup name carries today's month, day and two-digit year, formatted the same way
		// the plugin names it.
		File backup = new File(dir, "plugins/OnSign/backup/config" + new SimpleDateFormat("-MM-dd-yy").format(new Date()) + ".yml");
		assertTrue(new String(Files.readAllBytes(backup.toPath()), "UTF-8").contains("configVersion: 4"));
		// Equal line counts show the file was rebuilt from the template, not just patched.
		assertEquals(Files.readAllLines(Host.template.toPath()).size(), Files.readAllLines(new File(dir, "plugins/OnSign/config.yml").toPath()).size());

		// A second enable reads the rewritten file; the table name comes back wrapped in
		// backticks.
		new Host(dir);
		assertEquals(7, OnSign.coolDown);
		assertEquals(2, OnSign.refreshRate);
		assertEquals("`other`", OnSign.MySQL_table);
		assertEquals("1", Host.query("SELECT COUNT(*) FROM other"));

		File config = new File(dir, "plugins/OnSign/config.yml");
		List<String> lines = Files.readAllLines(config.toPath());
		// Only the later of the two playerColor lines is changed and the version is lowered again;
		// after the rewrite, that same index must hold '&5', so the upgrade keeps the two
		// same-named keys apart.
		lines.set(lines.indexOf("configVersion: 5"), "configVersion: 4");
		lines.set(lines.lastIndexOf("   playerColor: '&0'"), "   playerColor: '&5'"); // top's, after player's
		Files.write(config.toPath(), lines);
		new Host(dir);
		assertEquals("   playerColor: '&5'", Files.readAllLines(config.toPath()).get(lines.lastIndexOf("   playerColor: '&5'")));
	}

	@Test
	void newerConfigIsLeftAlone() throws Exception {
		// Version 6 is above what the plugin knows, so it only warns, leaving the file and any
		// backup folder untouched.
		Host host = new Host(dir, "configVersion: 6");
		File config = new File(host.dataFolder, "config.yml");
		assertTrue(host.transcript().contains("Warning. You are using a config.yml version (6)"));
		assertTrue(Files.readAllLines(config.toPath()).contains("configVersion: 6"));
		assertFalse(new File(host.dataFolder, "backup").exists());
	}

	@Test
	void updateCheckComparesTheLastReleaseName() throws Exception {
		// The answers are: last name v2.0 against running v1.0, an equal name, an empty list, an
		// empty body, and an error object. The last two only print the checking line, and every
		// run must still schedule the refresh.
		String[] answers = {"[{\"name\":\"OnSign v0.9\"},{\"name\":\"OnSign v2.0\"}]", "[{\"name\":\"OnSign v1.0\"}]", "[]", "", "{\"errorCode\":404}"};
		String[] expected = {"YOU DO NOT HAVE THE LATEST VERSION", "Running Version: OnSign v1.0", "No OnSign Versions found.", "Checking for new", "Checking for new"};
		boolean[] found = new boolean[5];
		for (int i = 0; i < 5; i++) {
			Host.releases = answers[i];
			// Each run gets its own folder so each config.yml starts from the template.
			Host host = new Host(new File(dir, "run" + i), "updateCheckEnable: true");
			found[i] = host.transcript().contains(expected[i]) && host.transcript().contains("Sign Auto Refresh schdeduled.");
		}
		assertArrayEquals(new boolean[] {true, true, true, true, true}, found);
	}
}
