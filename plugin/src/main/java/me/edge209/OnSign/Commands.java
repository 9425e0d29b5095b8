package me.edge209.OnSign;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /onsign command that OnSign hands on: "/onsign refresh" updates every stored sign
 * now, for holders of onsign.admin and the console.
 */
public class Commands {
    private static OnSign _plugin;

    public Commands(OnSign plugin) {
        _plugin = plugin;
    }

    /**
     * Returns false for anything but "refresh", so the server shows the usage from plugin.yml.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("refresh")) {
            return false;
        }
        if (sender instanceof Player && !OnSign.permission.has((Player) sender, "onsign.admin")) {
            sender.sendMessage("You do not have permission to refresh the signs.");
            return true;
        }
        _plugin.get_onsignhandler().updateAllSigns();
        sender.sendMessage("OnSign signs refreshed.");
        return true;
    }
}
