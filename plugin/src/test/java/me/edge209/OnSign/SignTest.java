/*
 * Host actions drive the enabled plugin (perm, place, join, quit, tick, click, cmd, break, set),
 * and the tests read back sign lines, the sign table, the transcript and OnSignLog.txt. Most cases
 * set refreshRate 0 so that no auto refresh rewrites a sign, leaving each change to the event
 * under test. Tick counts pin the delays: a join fills signs on the 120th tick and a quit shows
 * OFFLINE on the 20th.
 */
package me.edge209.OnSign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.UUID;

import me.edge209.OnTime.Rewards.Rewards;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing, join, quit, breaking, shop, auto refresh and the refresh command. */
class SignTest {
	@TempDir
	File dir;

	/**
	 * Both " 5 " runs match the replace, so the replaced prefix places at 7 64 7.
	 */
	static final String ADMIN_PLACES = "place Admin world 5 64 5 ";

	@Test
	void placingStoresOnlyAnAdminsNamedSign() throws Exception {
		// The Guest sign lacks the permission and the third sign has no %% first line, so the
		// table holds just two rows: the one from enabling and Placed's.
		Host host = new Host(dir, "refreshRate: 0");
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Placed|%totalplay|%status|",
				"place Guest world 6 64 6 %%Guest|%status||", ADMIN_PLACES.replace(" 5 ", " 7 ") + "%status|%totalplay||");
		// Placing strips the %% from line one but leaves the placeholders for a later refresh.
		assertArrayEquals(new String[] {"Placed", "%totalplay", "%status", ""}, Host.lines(5, 64, 5));
		assertEquals("1", Host.query("SELECT COUNT(*) FROM onsign WHERE playerName='Placed' AND locationX=5 AND line0='Placed'"));
		assertEquals("2", Host.query("SELECT COUNT(*) FROM onsign"));
	}

	@Test
	void joinFillsTheSignAndTheUuid() throws Exception {
		Host host = new Host(dir, "refreshRate: 0");
		// 93784000 ms is 1 day, 2 hours, 3 minutes and 4 seconds, which the sign shows as "1D 2H
		// 3M " with the seconds dropped.
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Joiner|%totalplay|%status|%lastlogin",
				"time Joiner TOTALPLAY 93784000", "time Joiner LASTLOGIN 1700000000000", "join Joiner", "tick 119");
		// At 119 ticks after the join, the sign is still raw; the fill lands on tick 120.
		assertEquals("%status", Host.lines(5, 64, 5)[2]);
		host.run("tick 1");
		String login = new SimpleDateFormat("MM/dd/yy HH:mm").format(1700000000000L);
		assertArrayEquals(new String[] {"Joiner", "1D 2H 3M ", "ONLINE", login}, Host.lines(5, 64, 5));
		// The stored UUID is the offline-mode one built from the name, which the joining player
		// reports.
		UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Joiner".getBytes(StandardCharsets.UTF_8));
		assertEquals(uuid.toString(), Host.query("SELECT uuid FROM onsign WHERE playerName='Joiner'"));

		// A join does not overwrite a UUID already stored, and a player with no sign only gets a
		// line in the plugin log.
		Host.sql("UPDATE onsign SET uuid='00000000-0000-0000-0000-000000000001' WHERE playerName='Joiner'");
		host.run("join Joiner", "join Nobody", "tick 120");
		assertEquals("00000000-0000-0000-0000-000000000001", Host.query("SELECT uuid FROM onsign WHERE playerName='Joiner'"));
		assertTrue(host.logFile().contains(" Nobody has no sign data."));
	}

	@Test
	void quitShowsOfflineAfterTwentyTicks() throws Exception {
		Host host = new Host(dir, "refreshRate: 0");
		// The quit is followed by 19 ticks, one short of the delay before OFFLINE shows.
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Quitter|%status||", "join Quitter", "tick 120",
				"quit Quitter", "tick 19");
		assertEquals("ONLINE", Host.lines(5, 64, 5)[1]);
		host.run("tick 1");
		assertEquals("OFFLINE", Host.lines(5, 64, 5)[1]);
	}

	@Test
	void onlyAnAdminBreaksAStoredSignAndAGoneSignIsRemoved() throws Exception {
		Host host = new Host(dir, "refreshRate: 0");
		// Guest's break is cancelled before the block-type check and the broken-sign message, so
		// the row stays.
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Broken|%status||", "break Guest world 5 64 5");
		assertTrue(host.transcript().contains("to Guest: You do not have permission to break this sign."));
		assertTrue(host.transcript().contains("break cancelled"));
		assertFalse(host.transcript().contains("to Guest: checking block type") || host.transcript().contains("to Guest: You broke a sign!"));
		assertEquals("1", Host.query("SELECT COUNT(*) FROM onsign WHERE playerName='Broken'"));

		// The Admin break goes through and deletes the row.
		host.run("break Admin world 5 64 5");
		assertEquals("0", Host.query("SELECT COUNT(*) FROM onsign WHERE playerName='Broken'"));

		// Turning the block to air leaves a row with no sign behind it; the console refresh finds
		// this and deletes the row.
		host.run(ADMIN_PLACES + "%%Gone|%status||", "set world 5 64 5 AIR", "cmd console onsign refresh");
		assertEquals("0", Host.query("SELECT COUNT(*) FROM onsign WHERE playerName='Gone'"));
	}

	@Test
	void shopSignSellsOnceInTheCooldownAndReportsFailure() throws Exception {
		Host host = new Host(dir, "refreshRate: 0");
		// A cost of 5 from 12 points leaves 7. The second click falls inside the cooldown and
		// charges nothing, and Poor, with no points, gets the red failure message.
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Shop:gold|||", "cost gold 5", "points Buyer 12",
				"click Buyer world 5 64 5", "click Buyer world 5 64 5", "click Poor world 5 64 5");
		assertEquals(7, Rewards.getPoints("Buyer"));
		assertTrue(host.logFile().contains("Buyer made a successful purchase from Shop:gold"));
		assertTrue(host.transcript().contains("Purchase failed for Buyer. Purchase cooldown period in effect."));
		assertTrue(host.transcript().contains("to Poor: \u00a7cPurchase failed. "));
	}

	@Test
	void autoRefreshRunsEveryRefreshRateMinutes() throws Exception {
		// With refreshRate 1, the first refresh comes by tick 40; 60000 ms shows as "0D 0H 1M ".
		Host host = new Host(dir, "refreshRate: 1");
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Idle|%todayplay||", "time Idle TODAYPLAY 60000", "tick 40");
		assertEquals("0D 0H 1M ", Host.lines(5, 64, 5)[1]);
		// The next refresh is 1200 ticks later, one minute at 20 ticks a second, so after 1239
		// ticks in total the line is still stale and at 1240 it updates.
		host.run("time Idle TODAYPLAY 120000", "tick 1199");
		assertEquals("0D 0H 1M ", Host.lines(5, 64, 5)[1]);
		host.run("tick 1");
		assertEquals("0D 0H 2M ", Host.lines(5, 64, 5)[1]);

		// A separate folder with refreshRate 0 shows that no refresh task is scheduled.
		host = new Host(new File(dir, "none"), "refreshRate: 0");
		assertFalse(host.transcript().contains("Sign Auto Refresh schdeduled."));
	}

	@Test
	void refreshCommandIsForAdminsAndTheConsole() throws Exception {
		// Guest lacks onsign.admin, so the refresh is refused and the placeholder stays.
		Host host = new Host(dir, "refreshRate: 0");
		host.run("perm Admin onsign.admin", ADMIN_PLACES + "%%Asked|%weekplay||", "time Asked WEEKPLAY 45000",
				"cmd Guest onsign refresh");
		assertEquals("%weekplay", Host.lines(5, 64, 5)[1]);
		assertTrue(host.transcript().contains("to Guest: You do not have permission to refresh the signs."));

		// The console refresh writes 45000 ms as "45 Seconds"; "onsign" without refresh returns
		// false, so Admin sees the usage line.
		host.run("cmd console onsign refresh", "cmd Admin onsign");
		assertEquals("45 Seconds", Host.lines(5, 64, 5)[1]);
		assertTrue(host.transcript().contains("to Admin: /onsign refresh"));
	}
}
