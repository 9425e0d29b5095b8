/*
 * Stores OnSign sign records in one MySQL table through the NewMySQL helper, using
 * OnSign.MySQL_table as the table name. The three loads (by X coordinate, by player, or all rows)
 * pass their result set to popSignData. popSignData turns the rows into an OnSignData array, or
 * returns null for no rows or any SQL error. Each save numbers the new row one above the highest
 * id, and removal works by id. At startup setupMySqlVar must run before the connection opens;
 * updateMySQL then creates the table if it is missing.
 */
package me.edge209.OnSign;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import me.edge209.mysqlib.NewMySQL;

public class DataIO {
	private static OnSign _plugin;
	
	public enum DATATYPES {BIGINT, STRING, INTEGER};
	public enum mysqlload {ALL, OFFLINE, INIT};
	
    public NewMySQL mysqlNew = new NewMySQL();
    
	public DataIO(OnSign plugin) {
		_plugin = plugin;
	}
	
	public HashMap<String, OnSignData> playerMap = new HashMap<String, OnSignData>();
	public HashMap<String, OnSignData> getPlayerMap(){ return playerMap; }
	public void setPlayerMap(HashMap<String, OnSignData> map) { playerMap = map; }
	
	int lastSignID = 0;
	
	// Escapes a value for use inside a single-quoted SQL string literal.
	private static String escape(String value) {
		if (value == null)
			return null;
		// E.g. O'Brien becomes O''Brien and a backslash is doubled. A null comes back as null and
		// is concatenated into the query as the text null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public OnSignData[] loadOnSignDataMySQL(int locationX) {
		try {
			if(!mysqlNew.checkMySQLConnection())
				return null;
			ResultSet rs = mysqlNew.query("SELECT * FROM " + OnSign.MySQL_table + " WHERE locationX= " + locationX);
			// first() only tests for a row here, because popSignData rewinds the set itself.
			if(rs.first()) {
				LogFile.write(0, "found sign at X:" + locationX);
				return popSignData(rs);
			}
			else
				LogFile.write(0, "No signs found at X:" + locationX);	
			return null;
		}
		catch (SQLException e) {
			LogFile.console(3, "[ONSIGN] {loadOnSignDataMySQL:1} SQL Error: " + e.getMessage());
			return null;
		}
	}
	
	public OnSignData[] loadOnSignDataMySQL(String playerName) {
		try {
			if(!mysqlNew.checkMySQLConnection())
				return null;
			ResultSet rs = mysqlNew.query("SELECT * FROM " + OnSign.MySQL_table + " WHERE playerName='"+escape(playerName)+"'");
			if(!rs.first())
				return null;
			
			return popSignData(rs);
		} catch (SQLException e) {
			LogFile.console(3, "[ONSIGN] {loadOnSignDataMySQL:2} SQL Error: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns every stored row, or null as the loads above do.
	 */
	public OnSignData[] loadOnSignDataMySQL() {
		try {
			if(!mysqlNew.checkMySQLConnection())
				return null;
			return popSignData(mysqlNew.query("SELECT * FROM " + OnSign.MySQL_table));
		} catch (SQLException e) {
			LogFile.console(3, "[ONSIGN] {loadOnSignDataMySQL:3} SQL Error: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Walks the set twice. The first pass counts rows: first() plus two true next() calls gives 3.
	 * Then first() rewinds and each row is copied as next() advances. Moving back with first()
	 * needs a scrollable result set; otherwise the SQLException is caught and null is returned.
	 */
	public OnSignData[] popSignData(ResultSet rs) {
		OnSignData[] signData = null;
		int count = 0;
		
		try {
			if(!mysqlNew.checkMySQLConnection())
				return null;
			if (rs.first()) {
				count = 1;
				
				while (rs.next()) {
					count++;
				}
				signData = new OnSignData[count];
				rs.first();
				for (int sign = 0; sign < count; sign++ ) {
					if (rs != null) {
						signData[sign] = new OnSignData(-1, null, null, 0,0,0,null);
						signData[sign].id = rs.getInt("id");
						signData[sign].playerName = rs.getString("playerName");
						signData[sign].worldName = rs.getString("worldName");
						signData[sign].locationX = rs.getInt("locationX");
						signData[sign].locationY = rs.getInt("locationY");
						signData[sign].locationZ = rs.getInt("locationZ");
						// Each record gets exactly four lines, read from columns line0 to line3.
						signData[sign].lines = new String[4];
						for(int i=0;i<4;i++) {
							signData[sign].lines[i] = rs.getString("line"+Integer.toString(i));
						}
						String uuid = rs.getString("uuid");
						// An empty or null uuid column maps to null. Any other text must parse as
						// a UUID, or fromString throws IllegalArgumentException, which is not
						// caught here.
						signData[sign].uuid = (uuid == null || uuid.isEmpty()) ? null : UUID.fromString(uuid);
		    	   		LogFile.write(0, "MySQL loaded data for: " + signData[sign].playerName.toLowerCase());
		    	   		rs.next();
					}
				}
				return signData;  // one entry per sign found in the result set
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			LogFile.console(3, "[ONSIGN] {popSignData} SQL Error: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns true only when the table was missing and has just been created. The new table then
	 * gets a placeholder row named OnSignData, which as the first row receives id 1 and stores its
	 * null world and lines as the text null.
	 */
	public boolean createOnSignPlayersTable() {
		mysqlNew.open();
		if(!mysqlNew.checkTable(OnSign.MySQL_table)) {
			mysqlNew.createTable("CREATE TABLE " + OnSign.MySQL_table + " (id  int, playerName varchar(32), worldName varchar(32), "  +
		                                           "locationX int, locationY int, locationZ int, line0 varchar(16), line1 varchar(16), line2 varchar(16), line3 varchar(16), uuid varchar(36), INDEX (playerName))");
			OnSignData signData = new OnSignData(-1, "OnSignData", null, 0,0,0, null);
			_plugin.get_dataio().saveOnSignDataMySQL(signData);
			return true;
		}
		return false;
	}
	/**
	 * The id is one above the current highest: a highest of 7 gives 8, and an empty table gives 1.
	 * Any SQLException returns false.
	 */
	public boolean saveOnSignDataMySQL(OnSignData signData) {
		int id = 1;
		ResultSet read;
		StringBuilder sb = new StringBuilder(256);
		
		try {
			read = mysqlNew.query("SELECT id FROM " + OnSign.MySQL_table + " ORDER BY id DESC LIMIT 0,1");
			if (read.first()) {
				id = (read.getInt("id")+1);
			}
			sb.append("INSERT INTO " + OnSign.MySQL_table + "(id,playerName,worldName, locationX, locationY, locationZ, line0, line1, line2, line3");
			sb.append(") VALUES (" + id + ",'"+escape(signData.playerName) + "','" + escape(signData.worldName) + "'," + signData.locationX + "," + signData.locationY + "," + signData.locationZ + "," + "'" +  
			          escape(signData.lines[0]) +  "','" + escape(signData.lines[1]) + "','" + escape(signData.lines[2]) + "','" + escape(signData.lines[3]) + "')" );
			mysqlNew.query(sb.toString());
			LogFile.write(1, "Created new MySQL entry for " +signData.playerName);
			return true;
		}
		catch (SQLException e){
			LogFile.console(3, "[ONSIGN] {saveOnSignDataMySQL} SQL Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Deletes every row with this id and logs at level 3. Returns false only on SQLException.
	 */
	public boolean removeSign(int id) {
		try {
			mysqlNew.query("DELETE FROM " + OnSign.MySQL_table + " WHERE id=" + id);
	    	LogFile.write(3, "Deleted Sign ID#" + id );

	        return true;
	    } catch (SQLException e) {
	    	LogFile.console(3, "[ONSIGN] {removeSign} SQL Error: " + "Delete Sign ID#" + id);
	        return false;
	    }
	}

	
	/**
	 * Sets one field of every row of the player. The value and the name go in as parameters.
	 */
	public boolean updateMySQLField(String table, String field, String value, String playerName) {
		try {
			// Only value and playerName are bound; table and field become part of the statement
			// text, so they must be valid identifiers.
			mysqlNew.update("UPDATE " + table + " SET " + field + "=? WHERE playerName=?", value, playerName);
			return true;
		} catch (SQLException e) {
			LogFile.console(3, "[ONSIGN] {updateMySQLField} SQL Error: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns false only when the query or the read of columnName throws. When no row has
	 * playerName ontime-data, the column is not read and true is returned.
	 */
	public boolean checkMySQLColumn(String columnName) {
		try {
			ResultSet rs = mysqlNew.query("SELECT * FROM " + OnSign.MySQL_table + " WHERE playerName='ontime-data'");
			if(rs.first()) {
				rs.getString(columnName);
			}
			return true;
		} 
		catch (SQLException e) {
	        return false;
		}
	}
	
	/**
	 * A freshly created table returns true at once. Otherwise a failed column probe leads to an
	 * ALTER TABLE, and true is returned only if that ran without error.
	 */
	public boolean updateMySQL () {
		boolean updated = false;
		
		if (createOnSignPlayersTable()) {
			LogFile.console(1, "[ONSIGN] Created '" + OnSign.MySQL_table + "' table in MySQL Database.");
			return true;
		}
		
		try {
			mysqlNew.checkMySQLConnection();
			if(!checkMySQLColumn("id")) {
	    		LogFile.console(1, "[ONSIGN] Adding 'votes' field to MYSql Database.");
				mysqlNew.query("ALTER TABLE  " + OnSign.MySQL_table + " ADD COLUMN votes INT NOT NULL");
				updated = true;
			}
			
	    } 
		catch (SQLException e){
	    	LogFile.console(3, "[ONSIGN] {upateMySQL} ERROR Adding new field:" + e.getMessage());
		}
		
		if (updated) 
			LogFile.console(1, "[ONSIGN] Upgraded MySQL Database '" + OnSign.MySQL_table + "' table to the latest format.");
		return updated;
	}

	public void setupMySqlVar() {
		try {
			// NoSuchMethodError means the loaded helper lacks this setdb signature. It is logged
			// at level 3 and setup continues.
			mysqlNew.setdb(OnSign.pluginName,OnSign.logger, OnSign.MySQL_host, OnSign.MySQL_port, OnSign.MySQL_user, OnSign.MySQL_password, OnSign.MySQL_database, OnSign.MySQL_table);
		}
		catch(java.lang.NoSuchMethodError x){
			LogFile.console(3, "[ONSIGN] MySQL Failure:" + x.getMessage());
		}
	}

}
