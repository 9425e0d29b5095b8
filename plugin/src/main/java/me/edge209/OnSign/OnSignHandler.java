/*
 * Refreshes placed signs whose stored line text is a placeholder token, filling those lines with a
 * player's playtime figures from the OnTime API or with an online/offline/AFK status. Before
 * writing, it checks that the stored location still holds a sign block and deletes the record when
 * it does not. The bulk update loads every record and picks each sign's status by whether its
 * player is currently online. Durations are rendered by the static breakdown helper.
 */
package me.edge209.OnSign;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import me.edge209.OnTime.OnTimeAPI;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

public class OnSignHandler {

	private static OnSign _plugin;

	/**
	 * Chooses the word written on a %status line.
	 */
	enum Status {ONLINE,OFFLINE,AFK};
	/**
	 * DATETIME values are formatted as a calendar date using the plugin's dateTimeFormat, and TIME
	 * values as a duration through getTimeBreakdown.
	 */
	enum TimeType {TIME,DATETIME};

	public OnSignHandler(OnSign plugin) {
		_plugin = plugin;
	}

	static String[] tokens = {"%lastlogin", "%loginlogout", "%monthplay", "%status", "%todayplay", "%totalplay", "%weekplay"};

	/**
	 * Read-only check: unlike updateSign, it logs a non-sign block but leaves the stored record in
	 * place.
	 */
	public boolean isSign(OnSignData signData) {
		Block block = _plugin.getServer().getWorld(signData.worldName).getBlockAt(signData.locationX, signData.locationY, signData.locationZ);
		switch(block.getType())
		{
			case SIGN:
			case SIGN_POST:
			case WALL_SIGN:
				return(true);
			default:
				LogFile.write(0, "[ONSIGN] Block at : " + signData.worldName + ":" + signData.locationX + "," + signData.locationY + "," + signData.locationZ + " is no longer a sign.  It is now " + block.getType().toString());
				return(false);
		}
	}

	/**
	 * Returns true only when at least one line was rewritten and pushed to the world. A null
	 * record, a non-sign block or a sign with no token lines returns false.
	 */
	public boolean updateSign(OnSignData signData, Status status) {
		if (signData != null) {
			// check if block is still present
			Block block = _plugin.getServer().getWorld(signData.worldName).getBlockAt(signData.locationX, signData.locationY, signData.locationZ);
  
			switch(block.getType()) {
  				case SIGN:
				case SIGN_POST:
				case WALL_SIGN:
					LogFile.write(0, "[ONSIGN] Block at : " + signData.worldName + ":" + signData.locationX + "," + signData.locationY + "," + signData.locationZ + " is a sign");
					  //continue on
					break;
				default:
					LogFile.write(0, "[ONSIGN] Block at : " + signData.worldName + ":" + signData.locationX + "," + signData.locationY + "," + signData.locationZ + " is no longer a sign.  It is now " + block.getType().toString());
					// Remove data from db
					_plugin.get_dataio().removeSign(signData.id);
					return(false);
			}

			// The cast relies on the switch above having confirmed one of the sign materials.
			Sign sign = (Sign) block.getState();
			boolean update = false;

			// determine which line we are using for time info
			for (int line=0; line<4; line++) {
				// The -1 and null defaults mean no time token matched, so the formatting step
				// below is skipped for this line.
				long time = -1;
                TimeType type = null;
				LogFile.write(0, "[ONSIGN] Sign line: " + signData.lines[line]);
				if(signData.lines[line].equalsIgnoreCase("%lastlogin")){
					// retrieve last login date/time
					time = OnTimeAPI.getPlayerTimeData(signData.playerName, OnTimeAPI.data.LASTLOGIN);
					type = TimeType.DATETIME;
				} else if (signData.lines[line].equalsIgnoreCase("%loginlogout")) {
					// use the current time
					time = Calendar.getInstance().getTimeInMillis();
					type = TimeType.DATETIME;
				} else if (signData.lines[line].equalsIgnoreCase("%totalplay")) {
					time = OnTimeAPI.getPlayerTimeData(signData.playerName, OnTimeAPI.data.TOTALPLAY);
					// convert into days/hours/minutes
					type = TimeType.TIME;
				} else if (signData.lines[line].equalsIgnoreCase("%todayplay")) {
					time = OnTimeAPI.getPlayerTimeData(signData.playerName, OnTimeAPI.data.TODAYPLAY);
					type = TimeType.TIME;
				} else if (signData.lines[line].equalsIgnoreCase("%weekplay")) {
					time = OnTimeAPI.getPlayerTimeData(signData.playerName, OnTimeAPI.data.WEEKPLAY);
					type = TimeType.TIME;
				} else if (signData.lines[line].equalsIgnoreCase("%monthplay")) {
					time = OnTimeAPI.getPlayerTimeData(signData.playerName, OnTimeAPI.data.MONTHPLAY);
					type = TimeType.TIME;
				} else if (signData.lines[line].equalsIgnoreCase("%status")) {
					// check if player is online or not
					if(status == Status.ONLINE) {
						sign.setLine(line, "ONLINE");
						update = true;
					} else if (status == Status.OFFLINE) {
						sign.setLine(line, "OFFLINE");
					    update = true;						
					} else if (status == Status.AFK) {
						sign.setLine(line, "AFK");
					    update = true;
					}
				}
			
				// Now do the update if required
				if (type != null) {
					String dateTimeString = null;

					if (type == TimeType.DATETIME){
						// a time of 0 or less has no value
						if (time > 0){
							SimpleDateFormat sdf = new SimpleDateFormat(_plugin.dateTimeFormat);
							dateTimeString = sdf.format(time);
						} else {
							dateTimeString = "N/A";
						}
					} else {
						// Time breakdown
						if (time > 0 ){
							dateTimeString = getTimeBreakdown(time);
						} else {
							dateTimeString = "N/A";
						}
					}
					sign.setLine(line, dateTimeString);
					update = true;
				}
			}
			// The block state is written only when a line changed.
			if (update) {
			  sign.update();
			  return true;
			}
		}
		return false;
	}
	
	/**
	 * Updates every stored sign: ONLINE when its player is on the server, OFFLINE otherwise.
	 * Records whose world is not loaded, such as the table's placeholder row, are passed over.
	 */
	public void updateAllSigns() {
		OnSignData[] signData = _plugin.get_dataio().loadOnSignDataMySQL();
		if (signData == null) return;
		for (int i=0; i<signData.length; i++) {
			if (_plugin.getServer().getWorld(signData[i].worldName) == null) continue;
			// An exact-name match means a player is online; anyone else's signs are marked
			// OFFLINE.
			if (_plugin.getServer().getPlayerExact(signData[i].playerName) != null) {
				updateSign(signData[i], Status.ONLINE);
			} else {
				updateSign(signData[i], Status.OFFLINE);
			}
		}
	}
	
	/**
	 * Example: 90061000 ms breaks into 1 day, 1 hour, 1 minute and 1 second, and returns "1D 1H 1M
	 * " with the seconds dropped and a trailing space.
	 */
	public static String getTimeBreakdown(long millis){

		if (millis < 0){ return("N/A"); }

		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
	   
		// Format differently if less than one minute
		if (minutes == 0) {
		   minutes = TimeUnit.MILLISECONDS.toSeconds(millis);
		   return(minutes + " Seconds");
		}
	   
		long days    = TimeUnit.MILLISECONDS.toDays(millis);
		// Each unit is subtracted once it is taken, so the next unit counts only the remainder.
		millis      -= TimeUnit.DAYS.toMillis(days);
		long hours   = TimeUnit.MILLISECONDS.toHours(millis);
		millis      -= TimeUnit.HOURS.toMillis(hours);
		minutes      = TimeUnit.MILLISECONDS.toMinutes(millis);
		millis      -= TimeUnit.MINUTES.toMillis(minutes);
	  
		StringBuilder sb = new StringBuilder(16);
		sb.append(days   + "D ");
		sb.append(hours   + "H ");
		sb.append(minutes   + "M ");
	   
		return(sb.toString());
	}
}
