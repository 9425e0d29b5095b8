package me.edge209.OnTime.Rewards;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the play-time plugin's Rewards (not that plugin): shop tags with a cost in points,
 * and each player's points, as the host set them.
 */
public class Rewards {
	private static final Map<String, Integer> costs = new HashMap<String, Integer>();
	private static final Map<String, Integer> points = new HashMap<String, Integer>();

	/** True, with the cost taken from the player's points, only for a tag with a cost that the player can pay. */
	public static boolean processShopReward(String playerName, String tag) {
		Integer cost = costs.get(tag);
		int have = getPoints(playerName);
		if (cost == null || have < cost) {
			return false;
		}
		points.put(playerName.toLowerCase(), have - cost);
		return true;
	}

	public static void setCost(String tag, int cost) {
		costs.put(tag, cost);
	}

	public static int getPoints(String playerName) {
		Integer have = points.get(playerName.toLowerCase());
		return have == null ? 0 : have;
	}

	public static void setPoints(String playerName, int have) {
		points.put(playerName.toLowerCase(), have);
	}
}
