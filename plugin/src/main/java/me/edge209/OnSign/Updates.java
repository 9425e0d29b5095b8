/*
 * Keeps the plugin's files and version current. It copies marked sections of updates.txt to a
 * writer, and upgrades an older config.yml by moving it to a dated backup and rebuilding it from
 * the bundled template, filled with the current in-memory settings. It also asks a remote files
 * API whether a release with another name exists. checkConfigUpgrade drives the upgrade: it calls
 * createBackupFile, which makes the backup folder, and then saveConfig, which calls createFile so
 * its append-mode writer starts on an empty file. saveConfig walks the template once with a
 * SECTION state that only moves forward, so template keys must come in the order the states
 * expect.
 */
package me.edge209.OnSign;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.configuration.file.FileConfiguration;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updates {
    private static final String API_NAME_VALUE = "name";
    private static final String API_QUERY = "/servermods/files?projectIds=";
    /**
     * Setting the onsign.updateHost system property before the class loads replaces the default
     * host; the value is read once, when the static field is set.
     */
    private static final String API_HOST = System.getProperty("onsign.updateHost", "https://api.curseforge.com");

    /**
     * Scans updates.txt in the plugin data folder and writes to out every line lying strictly
     * between a START_ marker line and an END_ marker line for the given section, leaving the
     * marker lines out.
     */
    public static void updateSection(String section, BufferedWriter out) {
        LogFile.console(0, "Updating section :" + section);
        File infile = new File(OnSign.dataFolder, "updates.txt");
        try {
            InputStream in = new FileInputStream(infile);
            BufferedReader inStream = new BufferedReader(new InputStreamReader(in));
            String line = inStream.readLine();
            while (line != null) { // Read the file and copy the requested section to the output file.
                // Matching uses contains, so the marker may sit anywhere in a line, and every
                // section block with this name in the file is copied, not just the first.
                if (line.contains("START_"+section)) { // Look for Section header 
                    line = inStream.readLine();
                    // A START line that is the last line, or is directly followed by its END line,
                    // copies nothing.
                    boolean more = (line != null) && !line.contains("END_"+section);
                    while (more) { // Copy from input file to output file until end of section found
                        out.write(line); 
                        out.newLine();    
                        line = inStream.readLine();
                        // When this loop ends, line holds the END marker or null; the outer loop
                        // then steps past the END line through the else branch.
                        if (line == null)
                            more = false;
                        else if (line.contains("END_"+section))
                            more = false;
                    } //end of section Loop
                }
                else {
                    line = inStream.readLine();
                }  
            } // End Of File Loop
            in.close();
        } catch (Exception e) {
            // A missing updates.txt surfaces here as a printed FileNotFoundException, and out
            // receives nothing.
            e.printStackTrace();
        }
    } // End updateSection method

    /**
     * Returns false on every path, so callers learn nothing from the result; the work is the
     * rewritten config.yml. A missing configVersion key reads as 0 through getInt, which counts as
     * older and starts an upgrade.
     */
    public static boolean checkConfigUpgrade(OnSign plugin, FileConfiguration config) {
        // get version of config.yml
        int version = config.getInt("configVersion");

        if (version == OnSign.configVersion) // current version, normal start
            return false;
        else if (version > OnSign.configVersion) { // config.yml is greater than expected, warn user
            LogFile.console(3, "Warning. You are using a config.yml version (" + version + ") that may not be compatible with this version of OnSign ");
            return false;
        } else {
            LogFile.console(1, "config.yml upgrade initiating.");
        }
        
        File oldfile = new File(OnSign.dataFolder, "config.yml"); // Old Config file
        File backup = createBackupFile("config", "yml");   // Path to save file to
        LogFile.console(0, "Backup File name: " + backup.getPath()); // display Path
        // If the rename fails, the old file is deleted without a backup so that saveConfig can
        // still write a fresh one; only if that delete also fails does the upgrade stop.
        if (!oldfile.renameTo(backup)) { // rename file and manage return code
            if (!oldfile.delete()) { 
                LogFile.console(3, "config.yml auto upgrade error.  Update Failed.");
                return false;
            }
            LogFile.console(3, "config.yml auto upgrade error.  Backup file not created.");
        }

        // save plugin default config
        saveConfig(plugin); // create config.yml using current template and settings.
        // The boolean from saveConfig is ignored here.
        return false;
    }   // end checkConfigUpgrade method

    /**
     * Rebuilds config.yml line by line from the bundled template, replacing each known key's value
     * with the matching static setting from OnSign. Returns false if any exception interrupts the
     * copy, which leaves a partly written file.
     */
    public static boolean saveConfig(OnSign plugin) {
        SECTION section = SECTION.SERVER;
        // The key "   playerColor:" appears twice in the template: before the top: line it takes
        // the player sign colour, and after it the top-list colour.
        boolean top = false; // past the "top:" header, playerColor is the top one
        File outfile = new File(OnSign.dataFolder, "config.yml");
        // The file must be emptied first because the writer below opens it in append mode.
        createFile(outfile);
        try (BufferedWriter out = new BufferedWriter(new FileWriter(outfile, true)); // file appended
             InputStream in = plugin.getResource("config.yml")) { // use bundled template
            BufferedReader inStream = new BufferedReader(new InputStreamReader(in));
            String line = inStream.readLine();
            while (line != null) {
                // Comment and blank lines are copied unchanged in every state and never advance
                // the state.
                if (line.startsWith("#") || (line.length() == 0))
                    out.write(line);  // don't need to process

                else switch (section) {
                    case SERVER:
                        // In this state and in GENERAL, DATA_STORAGE, DATE_TIME, LOGGING and
                        // THE_END, a line matching no key gets no text and becomes an empty line
                        // from the newLine below; only SIGN_FORMAT copies unmatched lines.
                        if (line.startsWith("configVersion:")) {
                            out.write("configVersion: " + OnSign.configVersion);
                            section = SECTION.GENERAL;
                        }
                            
                        break;
                    case GENERAL:
                    	if (line.startsWith("updateCheckEnable:"))
                    		out.write("updateCheckEnable: "+ OnSign.updateCheckEnable);
                    	else if (line.startsWith("refreshRate:")) {
                        	out.write("refreshRate: "+OnSign.refreshRate);
                        	// refreshRate closes the general block, so updateCheckEnable must come
                        	// before it in the template to be rewritten.
                        	section = SECTION.DATA_STORAGE;
                    	}
                        break;
                    case DATA_STORAGE:
                        if (line.startsWith("MySQL:"))
                            out.write("MySQL: ");
                        else if (line.startsWith("  host:"))
                            out.write("  host: " + OnSign.MySQL_host);
                        else if (line.startsWith("  port:"))
                            out.write("  port: " + OnSign.MySQL_port);
                        else if (line.startsWith("  user:"))
                            out.write("  user: " + OnSign.MySQL_user);
                        else if (line.startsWith("  password:"))
                            out.write("  password: " + OnSign.MySQL_password);
                        else if (line.startsWith("  database:"))
                            out.write("  database: " + OnSign.MySQL_database);
                        else if (line.startsWith("  table:")) {
                            // The stored table value is written without its first and last
                            // characters; a value shorter than two characters throws
                            // StringIndexOutOfBoundsException, which ends the copy and returns
                            // false.
                            out.write("  table: " + OnSign.MySQL_table.substring(1,OnSign.MySQL_table.length()-1));
                            section = SECTION.DATE_TIME;
                        }
                        break;
                    case DATE_TIME:
                        if (line.startsWith("dateTimeFormat:"))
                            out.write("dateTimeFormat: '" + OnSign.dateTimeFormat + "'");
                        else if (line.startsWith("timeFormat:")) {
                            out.write("timeFormat: '" + OnSign.timeFormat + "'");
                            section = SECTION.SIGN_FORMAT;
                        }
                        break;
                    // The first playerColor branch is guarded by !top. For example, "
                    // playerColor:" read before top: writes playerConfig.playerColor; once top is
                    // true that branch is skipped and the later branch writes
                    // topConfig.playerColor.
                    case SIGN_FORMAT:                    
                        if (line.startsWith("      online:"))
                            out.write("      online: '"+ OnSign.playerConfig.online + "'");
                        else if (line.startsWith("      offline:"))
                            out.write("      offline: '"+ OnSign.playerConfig.offline + "'");
                        else if (line.startsWith("      afk:"))
                            out.write("      afk: '"+ OnSign.playerConfig.afk + "'");
                        else if (line.startsWith("   playerColor:") && !top)
                            out.write("   playerColor: '" + OnSign.playerConfig.playerColor + "'");
                        else if (line.startsWith("   timeColor:"))
                           out.write("   timeColor: '" + OnSign.playerConfig.timeColor + "'");
                        else if (line.startsWith("   rankingColor:"))
                            out.write("   rankingColor: '" + OnSign.topConfig.rankingColor + "'");
                        else if (line.startsWith("   play:"))
                            out.write("   play: '" + OnSign.topConfig.play + "'");
                        else if (line.startsWith("   vote:"))
                            out.write("   vote: '" + OnSign.topConfig.vote + "'");
                        else if (line.startsWith("   refer:"))
                            out.write("   refer: '" + OnSign.topConfig.refer + "'");
                        else if (line.startsWith("   point:"))
                            out.write("   point: '" + OnSign.topConfig.point + "'");
                    	else if (line.startsWith("   total:"))
                    		out.write("   total: '" + OnSign.topConfig.total + "'");
                        else if (line.startsWith("   today:"))
                            out.write("   today: '" + OnSign.topConfig.today + "'");
                        else if (line.startsWith("   week:"))
                            out.write("   week: '" + OnSign.topConfig.week + "'");
                        else if (line.startsWith("   month:"))
                            out.write("   month: '" + OnSign.topConfig.month + "'");
                        else if (line.startsWith("   playerColor:"))
                            out.write("   playerColor: '" + OnSign.topConfig.playerColor + "'");
                        else if (line.startsWith("   noPlayer:"))
                            out.write("   noPlayer: '" + OnSign.topConfig.noPlayer + "'");
                        else if (line.startsWith("   timeCountColor:"))
                            out.write("   timeCountColor: '" + OnSign.topConfig.timeCountColor + "'");
                        else if (line.startsWith("   referCount:"))
                            out.write("   referCount: '" + OnSign.topConfig.referCount + "'");
                        else if (line.startsWith("   voteCount:"))
                            out.write("   voteCount: '" + OnSign.topConfig.voteCount + "'");
                        else if (line.startsWith("   pointCount:"))
                            out.write("   pointCount: '" + OnSign.topConfig.pointCount + "'");
                        else if (line.startsWith("   noData:"))
                            out.write("   noData: '" + OnSign.topConfig.noData + "'");
                        else if (line.startsWith("   pointShopTitle:"))
                            out.write("   pointShopTitle: '" + OnSign.shopConfig.pointShopTitle + "'");
                        else if (line.startsWith("   econShopTitle:"))
                            out.write("   econShopTitle: '" + OnSign.shopConfig.econShopTitle + "'");
                        else if (line.startsWith("   error:"))
                            out.write("   error: '" + OnSign.shopConfig.error + "'");
                        else if (line.startsWith("top:")) {
                            // The top: header is copied as is; it only switches which playerColor
                            // value later lines receive.
                            out.write(line);
                            top = true;
                        }
                        else if (line.startsWith("coolDown:")) {
                            out.write("coolDown: " + OnSign.coolDown);
                            // coolDown is the last key of the sign formats and hands over to the
                            // logging keys.
                            section = SECTION.LOGGING;
                        }
                        else
                            out.write(line);
                        break;
                    case LOGGING:
                        // The consoleLevel test has no colon, so any line starting with that word
                        // ends logging.
                        if (line.startsWith("logEnable:"))
                            out.write("logEnable: " + OnSign.logEnable);
                        else if (line.startsWith("logLevel:"))
                            out.write("logLevel: " + OnSign.logLevel);
                        else if (line.startsWith("consoleLevel")) {
                            out.write("consoleLevel: " + OnSign.consoleLevel);
                            section = SECTION.THE_END;
                        }   
                        break;
                    // After consoleLevel, any further non-comment template lines come out empty.
                    case THE_END:
                        break;
                    default:
                        break;
                    } // End of Section Select    
                // Every template line yields exactly one output line, so the rebuilt file keeps
                // the template's line count and layout.
                out.newLine();            
                line = inStream.readLine();
            } // End of file loop

        } catch (Exception e) { // catch exception
            e.printStackTrace(); // print out exception to server console
            // A missing bundled template makes getResource return null, and the resulting
            // exception lands here.
            return false;        // return fail
        }
        return true;             // return success
    }

    /**
     * Returns a dated path such as backup/config-MM-dd-yy.yml in the data folder, filled with
     * month, day and two-digit year. Two upgrades on the same day produce the same name.
     */
    public static File createBackupFile(String fileName, String extension) {
        // Construct date for uniqueness

        String datetime = new SimpleDateFormat("-MM-dd-yy").format(Calendar.getInstance().getTime());
        // The boolean is ignored; if the folder cannot be made, the returned path points into a
        // missing folder and the rename in checkConfigUpgrade fails.
        createBackupFolder(OnSign.dataFolder);
        File backupFolder = new File(OnSign.dataFolder, "backup");
        return new File(backupFolder, fileName + datetime + "." + extension);
    }

    public static boolean createBackupFolder(File pluginFolder) { // return true if exists or created, else false
        File folder = new File(pluginFolder, "backup"); // check for folder existance
        // An existing directory is accepted silently; only a newly created one is logged.
        if (!folder.isDirectory()) {
            if (!folder.mkdirs())
                return false;
            LogFile.console(1, "plugin/backup folder created.");
        }
        return true;
    }

    public static void createFile(File file) {
        // The delete result is not checked; if the file survives, createNewFile just returns false
        // without an exception, and the file keeps its old content.
        if (file.exists()) file.delete();  // delete existing file 
        try {
            file.createNewFile();          // create empty new file overwriting existing one
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }
    public static void UpdateVersion(int projectID, String thisVersion){
        query (projectID, thisVersion);
    }

    /**
     * Fetches the project's file list and compares the name of its last entry with thisVersion,
     * logging a banner when they differ. Every failure is printed and the method simply returns.
     */
    public static void query (int projectID, String thisVersion){
        URL url = null;

        LogFile.console(0, "Checking for new OnSign Version. Project ID =" + projectID);

        try {
            // The project ID is appended directly to the query string, for example
            // projectIds=12345.
            url = new URL(API_HOST + API_QUERY + projectID);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        try {
            URLConnection conn = url.openConnection();
            conn.addRequestProperty("User-Agent", "OnTime Plugin");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Only the first line of the reply is parsed, so the API answer must arrive as one
                // line of JSON.
                String response = reader.readLine();
                reader.close();

                JSONArray array = (JSONArray) JSONValue.parse(response);

                if (array.size() > 0) {
                    // The last array element is taken as the latest release.
                    JSONObject latest = (JSONObject) array.get(array.size() - 1);
                    String versionName = (String) latest.get(API_NAME_VALUE);
                    // Any name that differs, ignoring case, triggers the banner, whether that
                    // release is older or newer than the running one.
                    if (!versionName.equalsIgnoreCase(thisVersion)) {
                        LogFile.console(3," **************************************");
                        LogFile.console(3," * YOU DO NOT HAVE THE LATEST VERSION *");
                        LogFile.console(3," *       CONSIDER DOWNLOADING         *");
                        LogFile.console(3," *         '"+versionName+"'           *");
                        LogFile.console(3," **************************************");
                        LogFile.console(3," Currently running: '"+thisVersion+"'");
                    }
                    else LogFile.console(1, "Running Version: " + versionName);
                } else {
                    // An empty array means the project has no files; this is reported both to the
                    // plugin log and to standard output.
                    LogFile.console(0,"No OnSign Versions found.");
                    System.out.println("There are no files for this project");
                }
            }
            
        catch (IOException | RuntimeException e) { // also an answer that is not an array of named files
        e.printStackTrace();
        return;
        }

    }
    
      	/**
      	 * States of saveConfig's single pass over the template, listed in the order their keys
      	 * appear. Each state ends on a fixed last key, and THE_END rewrites nothing.
      	 */
      	enum SECTION {
    		SERVER, GENERAL, DATA_STORAGE, 
    		DATE_TIME, SIGN_FORMAT, LOGGING, THE_END; 
		}

    }
