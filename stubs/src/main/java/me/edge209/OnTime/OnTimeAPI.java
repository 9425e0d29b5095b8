package me.edge209.OnTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the play-time plugin's OnTimeAPI (not that plugin): each player's times in
 * milliseconds, as the host set them.
 */
public class OnTimeAPI {
	public enum data {LASTLOGIN, TOTALPLAY, TODAYPLAY, WEEKPLAY, MONTHPLAY}

	private static final Map<String, Long> values = new HashMap<String, Long>();

	/** -1 where the host set no value. */
	public static long getPlayerTimeData(String playerName, data field) {
		Long value = values.get(playerName.toLowerCase() + " " + field);
		return value == null ? -1 : value;
	}

	public static void setPlayerTimeData(String playerName, data field, long value) {
		values.put(playerName.toLowerCase() + " " + field, value);
	}
}
