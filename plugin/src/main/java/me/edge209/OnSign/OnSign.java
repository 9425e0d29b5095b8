package me.edge209.OnSign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Configuration is kept in static fields so other classes can read it without a
 * plugin reference. These fields are only valid after onEnable has run initConfig.
 */
public class OnSign extends JavaPlugin {
    static final int configVersion = 5;

    public static final Logger logger = Logger.getLogger("Minecraft");
    public static File dataFolder; 		// OnSign data folder
    public static File reportFolder; 	// OnSignReport data folder
    static String reportFolderName; 	// Report folder name (null disables)
    public static String pluginName;	// used in output to have [xxx]
    public static String pluginVersion = null;	// Plugin Version Info
    File configFile;					// name of configuration file
    File updateFile = null;
    public static FileConfiguration config; 	/* allows access to YML config file */
    static TopConfig topConfig; 		//	all the configurable top text
    static PlayerConfig playerConfig;	// all the configurable player text
    static ShopConfig shopConfig; 	// all the configurable shop text

    static String dateTimeFormat; 		/* sign date/time format */
    static String timeFormat; 			/* sign time only format */
    static Boolean updateCheckEnable; 	/* option to disable update checks */

    static String MySQL_host;				// MySQL server host IP or name
    static int MySQL_port;					// MySQL Port number
    static String MySQL_database;			// MySQL Database
    public static String MySQL_table;		// MySQL Table
    static String MySQL_user;				// MySQL User Name
    static String MySQL_password;			// MySQL Password

    public class PlayerConfig {
        String	online;		// Player Status messages
        String	offline;
        String	afk;
        String	playerColor;	// Sign color text for Player Stats.
        String  timeColor;		// Color for Time Data
        public PlayerConfig() {
            online = "&aONLINE"; offline = "&4OFFLINE"; afk = "&cAFK";
            playerColor = "&0"; timeColor = "&0";
        }
    }

    public class TopConfig {
        String	rankingColor;	// Color for ranking number 1st,2nd,3rd...
        String	play;	// field names - Player, Vote Count, Vote Referral, Points, and Times
        String	refer;
        String	vote;
        String	point;
        String	total;
        String	today;
        String	week;
        String	month;
        String	playerColor;	// Sign color text for player names
        String	noPlayer;	// text when no player is available
        String 	timeCountColor;	// Color for the time or count field  (top vote, refer or point value).
        String	voteCount;		// title for "votes, Refs, and Points" strings
        String	referCount;
        String	pointCount;
        String	noData;		// Text used to signify no data available
        public TopConfig() {
            rankingColor = "&c"; play = "&0Player"; refer = "&0Voter"; vote = "&0Referrer";
            point = "&0In Points"; total = "&0Of All Time"; today = "&0today";
            week = "&0this week"; month = "&0this month";
            playerColor = "&0"; noPlayer = "&0Nobody"; timeCountColor = "&0";
            voteCount = "&0votes"; referCount = "&0refs"; pointCount = "&0points";
            noData = "&0N/A";
        }
    }

    public class ShopConfig {
        String	pointShopTitle; 		// Shop Title 1
        String	econShopTitle; 		// Shop Title 2
        String	error;				// Error messages while using shop
        public ShopConfig() {
            pointShopTitle = ""; econShopTitle = ""; error = "";
        }
    }

    /**
     * Seconds or ticks are not defined here. The value comes straight from coolDown in config.yml.
     */
    public static int coolDown = 0;			// Cooldown
    public static boolean logEnable = true;		// Enable filelog by default
    public static int logLevel = 0;				// log file level setting
    public static int consoleLevel = 0;			// console log level setting
    public static String[] topRankingColors;		// Colors for ranking positions 1st,2nd,3rd...
    public static String[] topPlayerColors;		// Colors for player names
    public static String[] topTimeCountColors;	// Colors for the time-vote - count of top players
    /**
     * Zero or less means no auto refresh task is scheduled.
     */
    public static int refreshRate = 0;			// Auto Refresh time in minutes
    int refreshTaskID = 0;
    private static PlayerEventListener _playereventlistener;
    private static BlockEventListener _blockeventlistener;
    private static DataIO _dataio;
    private static OnSignHandler _onsignhandler;
    private static Commands _commands;

    public static Permission permission = null;

    //=== onDisable method - called on server shutdown
    @Override
    public void onDisable() {
        PluginDescriptionFile pdfFile = this.getDescription();
        // Cancelling all tasks of this plugin also stops the sign auto refresh task.
        getServer().getScheduler().cancelTasks(this);
        logger.info("[" + pdfFile.getName() +
                "] version: " + pdfFile.getVersion() + " DISABLED. ");
    }

    //=== onEnable method - called immediately after plugin is loaded
    @Override
    public void onEnable() {
        PluginDescriptionFile pdfFile = this.getDescription();
        pluginName = "[" + pdfFile.getName() + "]";

        // The folder is created before it is published through the static dataFolder, so later
        // users of dataFolder can write into it.
        createDataDirectory(getDataFolder()); /* create data folder */
        dataFolder = getDataFolder();			/* assign to static data member */

        /* first time instantiations */
        topConfig = new TopConfig();
        playerConfig = new PlayerConfig();
        shopConfig = new ShopConfig();

        initConfig(dataFolder);

        pluginVersion = "OnSign v" +  pdfFile.getVersion();

        /* check if configurable to check for update */
        if (updateCheckEnable != null && updateCheckEnable) {
            checkVersion(pluginVersion);
        }

        /* initialize the report folder if configured */
        if (reportFolderName != null) {
            // The report folder is a subfolder of the data folder. It is created only when a name
            // is configured.
            reportFolder = new File(dataFolder + File.separator + reportFolderName);
            createDataDirectory(reportFolder);
        }

        /* initialize logging */
        LogFile.initialize(dataFolder, "OnSignLog.txt", "OnSign");
        LogFile.write(3, "******************************************");
        LogFile.write(3, "Enable Initiated: " + pluginVersion);
        LogFile.write(3, "******************************************");

        /* Create listeners and handlers */
        set_playereventlistener( new PlayerEventListener( this ) );
        set_blockeventlistener( new BlockEventListener( this ) );
        set_commands( new Commands( this ) );

        set_dataio(new DataIO(this));

        set_onsignhandler(new OnSignHandler(this));

        /* connect to the MySQL database, retrying once on NoSuchMethodError */
        LogFile.console(1, " MySQL Enabled.  Attempting connection to database: " +
                MySQL_database);
        // Must run before open(). It uses the MySQL_ fields that readConfigItems filled in.
        get_dataio().setupMySqlVar();
        try {
            // If open() throws NoSuchMethodError, it is tried exactly once more. If either attempt
            // fails, onEnable returns here. Listeners, the Vault permission hook and the refresh
            // task are then never set up, although the commands handler already exists.
            if (!get_dataio().mysqlNew.open()) {
                LogFile.console(3, " Connection to MySQL database failed.");
                return;
            }
        }
        catch (NoSuchMethodError x) {
            LogFile.console(3, " Connection to MySQL database failed.  Making second attempt.");
            if (!get_dataio().mysqlNew.open()) {
                LogFile.console(3, " Connection to MySQL database failed 2nd attempt.");
                return;
            }
        }
        LogFile.console(3, " Connection to MySQL database sucessful.");
        get_dataio().updateMySQL();

        // Listeners are registered only after the database connection and updateMySQL() have
        // succeeded, so events never reach a handler without a database.
        getServer().getPluginManager().registerEvents(_playereventlistener, this);
        getServer().getPluginManager().registerEvents(_blockeventlistener, this);

        /* Register with Vault plugin for latch access to Permissions */
        if (setupPermissions() ) {
            LogFile.console(1, " Permissions plugin (" + permission.getName() +
                    ") latched.");
        }
        /* schedule sign refresh */
        if (refreshRate > 0) {
            refreshTaskID = getServer().getScheduler().scheduleSyncRepeatingTask(this,
                    new Runnable (){
                @Override
                public void run() {
                    get_onsignhandler().updateAllSigns();
                    LogFile.console(0, " Sign Auto Refresh executed.");
                }
            }, 40L, TimeUnit.MINUTES.toMillis(refreshRate) / 50L);
            LogFile.console(1, " Sign Auto Refresh schdeduled.");
        }
    }

    //=== onEnable methods ===================================================================
    /*
     * Load config.yml from the data folder, copying the default out of the jar
     * if it does not exist, and upgrade it to the latest version as necessary.
     */
    public void initConfig(File dataFolder) {
        configFile = new File(dataFolder, "config.yml");

        // On first run, the default config.yml is copied out of the jar. mkdirs covers the case
        // where the data folder does not exist yet.
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            copy(getResource("config.yml"), configFile);
        }
        // Each load builds a new instance from the file on disk. Note that dateTimeFormat,
        // timeFormat and updateCheckEnable below are read through getConfig(), the plugin's own
        // configuration, and not through this field.
        config = new YamlConfiguration(); /* new instance, not cached ! */
        try {
            config.load(configFile);
        }
        catch (Exception e) {
            LogFile.console(3, "Error loading confg.yml.");
            e.printStackTrace();
            return;
        }
        if (readConfigItems()) {
            /* check for version and update as necessary */
            if (Updates.checkConfigUpgrade(this, config)) {
                LogFile.console(3, " Updated config.yml to latest version.");
                try {
                    config.load(configFile);
                }
                catch (Exception e) {
                    LogFile.console(3, "Error loading confg.yml after auto upgrade.");
                    e.printStackTrace();
                    return;
                }
                if (!readConfigItems()) {
                    LogFile.console(3, "Error reading confg.yml after auto upgrade");
                }
            }
        }
        else {
            LogFile.console(3, "Error reading confg.yml");
        }
    }

    /**
     * Copies every config key into the static fields and the three config holders. Keys that are
     * absent read as null, 0 or false.
     */
    private boolean readConfigItems() {
        dateTimeFormat = getConfig().getString("dateTimeFormat");
        timeFormat = getConfig().getString("timeFormat");
        updateCheckEnable = getConfig().getBoolean("updateCheckEnable");
        MySQL_host = config.getString("MySQL.host");
        MySQL_port = config.getInt("MySQL.port");
        MySQL_database = config.getString("MySQL.database");
        // The table name is wrapped in backticks so it is quoted as a MySQL identifier. For
        // example, "signs" becomes "`signs`". A missing key gives "`null`".
        MySQL_table = "`" + config.getString("MySQL.table") + "`";
        MySQL_user = config.getString("MySQL.user");
        MySQL_password = config.getString("MySQL.password");
        refreshRate = config.getInt("refreshRate");
        playerConfig.online = config.getString("player.status.online");
        playerConfig.offline = config.getString("player.status.offline");
        playerConfig.afk = config.getString("player.status.afk");
        playerConfig.playerColor = config.getString("player.playerColor");
        playerConfig.timeColor = config.getString("player.timeColor");
        topConfig.rankingColor = config.getString("top.rankingColor");
        topConfig.play = config.getString("top.play");
        topConfig.vote = config.getString("top.vote");
        topConfig.refer = config.getString("top.refer");
        topConfig.point = config.getString("top.point");
        topConfig.total = config.getString("top.total");
        topConfig.today = config.getString("top.today");
        topConfig.week = config.getString("top.week");
        topConfig.month = config.getString("top.month");
        topConfig.playerColor = config.getString("top.playerColor");
        topConfig.noPlayer = config.getString("top.noPlayer");
        topConfig.timeCountColor = config.getString("top.timeCountColor");
        topConfig.voteCount = config.getString("top.voteCount");
        topConfig.referCount = config.getString("top.referCount");
        topConfig.pointCount = config.getString("top.pointCount");
        topConfig.noData = config.getString("top.noData");
        shopConfig.econShopTitle = config.getString("shop.econShopTitle");
        shopConfig.pointShopTitle = config.getString("shop.pointShopTitle");
        shopConfig.error = config.getString("shop.error");
        coolDown = config.getInt("coolDown");

        String colors = config.getString("top.rankingColor");
        if ( colors != null ) {
            // A value of exactly two characters, such as "&c", is taken as a single color code.
            // Anything else is split on commas, so "&c,&6,&e" becomes three entries, one per
            // ranking position. A missing key (null) leaves the previous array in place.
            if ( colors.length() == 2 ) {
                topRankingColors = new String[1];
                topRankingColors[0] = colors;
            }
            else {
                topRankingColors = colors.split("[,]");
            }
        }
        // Same rule as the ranking colors: two characters is one color, otherwise the value is a
        // comma-separated list.
        colors = config.getString("top.playerColor");
        if ( colors != null ) {
            if ( colors.length() == 2 ) {
                topPlayerColors = new String[1];
                topPlayerColors[0] = colors;
            }
            else {
                topPlayerColors = colors.split("[,]");
            }
        }
        // Same rule again for the time or count colors.
        colors = config.getString("top.timeCountColor");
        if ( colors != null ) {
            if ( colors.length() == 2 ) {
                topTimeCountColors = new String[1];
                topTimeCountColors[0] = colors;
            }
            else {
                topTimeCountColors = colors.split("[,]");
            }
        }
        logEnable = config.getBoolean("logEnable");
        logLevel = config.getInt("logLevel");
        consoleLevel = config.getInt("consoleLevel");
        return true;
    }

    //=== Commands ===================================================================
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        /* Let commands handler deal with commands */
        return _commands.onCommand(sender, cmd, commandLabel, args);
    }

    //===Utility Methods ===============================================================

    /*
     * Used for copying files out of the jar. Takes a file from inside the jar and spits it out to the data folder
     */
    public void copy(InputStream in, File file) {
        // getResource returns null when the jar has no such resource. In that case nothing is
        // written and the missing config file stays missing.
        if (in == null) {
            logger.info("[" + getName() +
                    "] {this.Copy} Invalid 'yml' source specified for " + file.getName());
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024
            // bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file with a new empty one.
     */
    public static void createFile(File file) {
        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Create directory as needed (if it doesn't exist)
     */
    private boolean createDataDirectory(File file) {
        // isDirectory is also false when a plain file sits at this path. In that case mkdirs fails
        // and the method returns false. An existing directory returns true without being touched.
        if (!file.isDirectory()) {
            LogFile.console(1, "[" + getName() +
                    "] Creating directory: " + file.toString());
            if (!file.mkdirs()) {
                LogFile.console(3, "[" + getName() +
                        "] ERROR when trying to create directory: " + file.toString());
                return false;
            }
        }
        return true;
        }

    /*
     * Check the current released version
     */
    public void checkVersion(String version) {
        Updates.UpdateVersion(56096, version);

    }

    /**
     * Returns true only when Vault has registered a permission provider. Otherwise the static
     * permission field stays as it was.
     */
    private Boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(
                net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }

    //=== getters & setters ========================================================================

    private void set_playereventlistener(PlayerEventListener playerEventListener) {
        OnSign._playereventlistener = playerEventListener;
    }

    public static BlockEventListener get_blockeventlistener() {
        return _blockeventlistener;
    }

    /**
     * Static setter that replaces the shared listener reference. The instance that was registered
     * with the server is not changed.
     */
    public static void set_blockeventlistener(BlockEventListener _blockeventlistener) {
        OnSign._blockeventlistener = _blockeventlistener;
    }


    public DataIO get_dataio() {
        return _dataio;
    }

    public void set_dataio(DataIO _dataio) {
        OnSign._dataio = _dataio;
    }

    public OnSignHandler get_onsignhandler() {
        return _onsignhandler;
    }

    public static void set_onsignhandler(OnSignHandler _onsignhandler) {
        OnSign._onsignhandler = _onsignhandler;
    }

    public static Commands get_commands() {
        return _commands;
    }

    public void set_commands(Commands _commands) {
        OnSign._commands = _commands;
    }
}
