package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's Permission (not Vault): answers from the permissions the host gave each
 * player.
 */
public class Permission {
	public String getName() {
		return "stand-in permissions";
	}

	public boolean has(Player player, String permission) {
		return player.hasPermission(permission);
	}
}
