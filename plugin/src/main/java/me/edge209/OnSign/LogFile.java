/*
 * Writes timestamped lines to the plugin log and to a separate error file, and filtered messages
 * to the server console. initialize must run first, as it sets both files that write uses.
 */
package me.edge209.OnSign;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;

public class LogFile {

	public static final Logger logger = Logger.getLogger("Minecraft");
	private static File file;
	private static File errorFile;
	
	public static void initialize(File dataFolder, String fileName, String plugin) {
		errorFile = new File(dataFolder, plugin + "_ERROR.txt");

		if(OnSign.logEnable) {
			file = new File(dataFolder+File.separator+fileName);
			if(openCreateLog(file))
				LogFile.console(1,"[" + plugin + "]" + " Verifed that " + file.getPath() + " exists.");
			else
				LogFile.console(1,"[" + plugin + "]" + " has created " + dataFolder + File.separator + fileName);
		}
	}
	
	/**
	 * Returns true when the file already existed, and false when it was just created or creation
	 * failed; initialize reports false as created.
	 */
	public static Boolean openCreateLog(File logfile) {
		if(!logfile.exists()) {
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} return false;
		}
		return true;
	}
	
	public static void write(int level, String string) {
		// Level 10 always goes to the error file, even with logging off. It then also goes to the
		// main log if that is enabled.
		if(level == 10) {
			openCreateLog(errorFile);
			String datetime;
			try {
				datetime = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss] ").format(Calendar.getInstance().getTime());
				BufferedWriter out = new BufferedWriter(new FileWriter(errorFile,true));
				out.write(datetime + string);
				out.newLine();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(!OnSign.logEnable) return;
		// E.g. with logLevel 1, level 0 is dropped and levels 1 and above are appended. Each call
		// opens and closes the file.
		if(level < OnSign.logLevel) return;
		String datetime;
		try {
			datetime = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss] ").format(Calendar.getInstance().getTime());
			BufferedWriter out = new BufferedWriter(new FileWriter(file,true));
			out.write(datetime + string);
			out.newLine();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void console(int level, String string) {
		if(level<OnSign.consoleLevel) return;
		logger.info(string);
	}
}
