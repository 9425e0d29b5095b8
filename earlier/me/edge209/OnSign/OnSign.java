/*
 * Bukkit plugin entry point that sets up the sign features when the plugin is enabled. onEnable
 * prepares the data folder and loads config.yml into static settings. It then starts the log file,
 * builds the listeners, DataIO and the handler, and opens MySQL. If the database opens, it
 * registers the listeners and looks up a Vault permission provider. Other classes read the static
 * fields directly: DataIO reads the MySQL settings and table name, LogFile reads the log switches,
 * and the listeners read permission.
 */
package me.edge209.OnSign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class OnSign extends JavaPlugin {
	public static final Logger logger = Logger.getLogger("Minecraft");

	public static File dataFolder;
	public static File reportFolder;
	static String reportFolderName;
	public static String pluginName;
	File configFile;
	FileConfiguration config;

	static String dateTimeFormat;
	static String timeFormat;


	static String MySQL_host;
	static int MySQL_port;
	static String MySQL_database;
	public static String MySQL_table;
	static String MySQL_user;
	static String MySQL_password;

    /**
     * These are level thresholds for LogFile: file messages below logLevel and console messages
     * below consoleLevel are dropped. initConfig replaces these defaults.
     */
    public static boolean logEnable = true;
    public static int logLevel = 0;
    public static int consoleLevel = 0;
    
	/**
	 * These are static, so the accessors below return the single set built in onEnable, whichever
	 * instance calls them.
	 */
	private static PlayerEventListener _playereventlistener;
    private static BlockEventListener _blockeventlistener;
    private static DataIO _dataio;
    private static OnSignHandler _onsignhandler;
    
    public static Permission permission = null;  // Allows us to store the vault permission plugin information

	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info("[" + pdfFile.getName() + "]" + " version: " + pdfFile.getVersion() + " DISABLED. ");
	}
	public void onEnable() {

		PluginDescriptionFile pdfFile = this.getDescription();
		pluginName = "[" + pdfFile.getName() + "]"; 	
		createDataDirectory(getDataFolder());
		dataFolder = getDataFolder();

		// This must run before LogFile.initialize and setupMySqlVar, which read logEnable and the
		// MySQL fields set here.
		initConfig (dataFolder);
		if (reportFolderName != null) {
			reportFolder = new File(dataFolder+File.separator + reportFolderName);
			createDataDirectory(reportFolder);
		}

		LogFile.initialize(dataFolder, "OnSignLog.txt", "OnSign");
		
		set_playereventlistener(new PlayerEventListener(this));
		set_blockeventlistener(new BlockEventListener(this));
		set_dataio(new DataIO(this));
		set_onsignhandler(new OnSignHandler(this));
		
		LogFile.console(1, "[ONSIGN] MySQL Enabled.  Attempting connection to database: " + MySQL_database);
		get_dataio().setupMySqlVar();
		try {
			// If open fails, onEnable returns here, so no listener is registered and no permission
			// provider is looked up.
			if(!get_dataio().mysqlNew.open())
	        {
	        	LogFile.console(3, "[ONSIGN] Connection to MySQL database failed.");
	            return;
	        }
	        get_dataio().updateMySQL();
		}
		catch(java.lang.NoSuchMethodError x){
			get_dataio().mysqlNew.open();
		}
    		
		// Event registrations
		getServer().getPluginManager().registerEvents(_playereventlistener, this);		
		getServer().getPluginManager().registerEvents(_blockeventlistener, this);		
		
        // The listeners call permission.has, and this field stays null when Vault has no
        // registered permission provider.
        if(setupPermissions())
        	LogFile.console(1, "[OnSign] Permissions plugin (" + permission.getName() + ") latched.");
	}
	
	/**
	 * The bundled default is copied first when config.yml is missing. Log and format keys are read
	 * through getConfig(), and the MySQL keys from the file loaded here. If loading fails, the
	 * trace is printed and absent keys read as null, 0 or false.
	 */
	public void initConfig(File dataFolder) {
		configFile = new File(dataFolder, "config.yml");
			if(!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				copy(getResource("config.yml"), configFile);
			}
		config = new YamlConfiguration();
		try {
			config.load(configFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	    logEnable = this.getConfig().getBoolean("logEnable");
		logLevel = this.getConfig().getInt("logLevel");
		consoleLevel = this.getConfig().getInt("consoleLevel");
		
		dateTimeFormat = this.getConfig().getString("dateTimeFormat");
		timeFormat = this.getConfig().getString("timeFormat");

		MySQL_host = config.getString("MySQL.host");
		MySQL_port = config.getInt("MySQL.port");
		MySQL_database = config.getString("MySQL.database");
		// Backticks let every DataIO statement use the name as a quoted identifier, e.g. signs
		// becomes `signs`. A missing key gives `null`.
		MySQL_table = "`" + config.getString("MySQL.table") + "`";
		MySQL_user = config.getString("MySQL.user");
		MySQL_password = config.getString("MySQL.password");
	}
	
	/**
	 * Streams in into file 1024 bytes at a time until read returns zero or less. A null stream, as
	 * getResource gives for a missing resource, is logged and nothing is written.
	 */
	public void copy(InputStream in, File file) {
	    if(in==null) {
		    logger.info("[" + this.getName() + "] {this.Copy} Invalid 'yml' source specified for " + file.getName());
	    	return;
	    }
		try {
	        OutputStream out = new FileOutputStream(file);
	        byte[] buf = new byte[1024];
	        int len;
	        while((len=in.read(buf))>0){
	            out.write(buf,0,len);
	        }
	        out.close();
	        in.close();
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static void createFile(File file) {
		if (file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true when the directory already exists or mkdirs succeeds; otherwise it logs at
	 * level 3 and returns false.
	 */
	private boolean createDataDirectory(File file) {  // Usually used for default directories
		if(!file.isDirectory()) {
			LogFile.console(1, "[" + this.getName() + "] Creating directory: " + file.toString());
			if(!file.mkdirs()) {
				LogFile.console(3, "[" + this.getName() + "] ERROR when trying to create directory: " + file.toString());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only when Vault has a registered Permission service with a non-null provider.
	 */
	private Boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }


	private void set_playereventlistener(PlayerEventListener playerEventListener) {
		_playereventlistener = playerEventListener;
	}

	public static BlockEventListener get_blockeventlistener() {
		return _blockeventlistener;
	}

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
}
