package me.edge209.mysqlib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Wraps one JDBC connection built from the settings held in db.
 */
public class NewMySQL {
      /**
       * Starts empty. setdb must run before open(), and writeLog needs the logger it sets.
       */
      MySQLdata db = new MySQLdata(null, null, null, 0, null, null, null,null);

      protected Connection connection;
      public static final Logger logger = Logger.getLogger("Minecraft");


	public void setdb(String plugin, Logger logger, String hostname, int port, String username,
				String password, String database, String table) {
        db.setPlugin(plugin);
        db.setLogger(logger);
        db.setHostname(hostname);
        db.setPort(port);
        db.setUsername(username);
        db.setPassword(password);
        db.setDatabase(database);
        db.setTable(table);
        
	}
      
      /**
       * 
       * @return true if SQL conection is working
       */
      public boolean checkMySQLConnection()
  	  {  	         
          try {
  			// Needs a connection from an earlier open(). Waits up to 3 seconds for the validity
  			// check and reconnects if it fails; a failed reconnect gives false.
  			if (!connection.isValid(3) ) {
  				writeLog(db.getPlugin() + " Re-establishing MySQL DB Connection");
  	              return open();
  	          }
  		    } catch (SQLException e) {
  		    	writeLog(db.getPlugin() + " MySQL database connection error.");
  				return false;
  			}
		    return true;
  	  }
      
      /**
       * 
       * @return true if connetion is established, returns false if an error occurs
       */
      public boolean open()
      {     	  String url = "jdbc:mysql://"+db.getHostname()+":"+db.getPort()+"/"+db.getDatabase();
              try
              {
                  connection = DriverManager.getConnection(url, db.getUsername(), db.getPassword());
                  return true;
              }
              catch(SQLException e)
              {
                  writeLog(db.getPlugin() + " Could not establish a MySQL connection, SQLException: " + e.getMessage());
                  return false;
              }
      }
      
      /**
       * 
       * @return true if closed properly, false on error or if there is no connection
       */
      public final boolean close()
      {
          // Returns false when no connection was ever opened.
          if (connection != null) {
              try
              {
                  connection.close();
                  return true;
              }
              catch(SQLException e)
              {
                  writeLog(db.getPlugin() + " Could not close connection, SQLException: " + e.getMessage());
                  return false;
              }
          }
          
          writeLog(db.getPlugin() + " Could not close connection, it is null.");
          return false;
      }
      
      /**
       * 
       * @param table - name of table to be checked
       * @return true if table exists
       */
      public boolean checkTable(String table)
      {  
          Statement statement;

		try {
			statement = connection.createStatement();
		} catch (SQLException e) {

	          writeLog(db.getPlugin() + " Could not create a statement in checkTable(), SQLException: " + e.getMessage());
			return false;
		}
          try {
                          // Any SQLException counts as a missing table, including errors unrelated
                          // to the table's existence.
                          statement.executeQuery("SELECT * FROM " + table);
          }
          catch(SQLException ex)
          {
                  return false;
          }
          finally
          {
                  // Closing the statement also closes its result set.
                  try { statement.close(); } catch (SQLException ex) { }
          }
          return true;
      }
      
      /**
       * 
       * @param query - creation query for new table
       * @return true if successful
       */
      public boolean createTable(String query)
      {
          // A null or empty query is rejected before the connection is touched.
          if((query == null) || (query.equals("")))
          {

	          writeLog(db.getPlugin() + " Could not create table: query is empty or null.");

              return false;
          }
          try (Statement statement = connection.createStatement())
          {
              statement.execute(query);
              return true;
          }
          catch(SQLException e)
          {

	          writeLog(db.getPlugin() + " Could not create table, SQLException: " + e.getMessage());
              return false;
          }
      }
      
      /**
       * 
       * @param sql - sql query to be run
       * @return resultSet that results from query
       * @throws SQLException
       */
      public final ResultSet query(String sql) throws SQLException
      {
          // The statement stays open because closing it would also close the returned ResultSet. A
          // statement that yields only an update count returns null.
          Statement statement = connection.createStatement();
            
          if (statement.execute(sql)) {
              return statement.getResultSet();
          }
          return statement.getResultSet();
      }
      
      /**
       * 
       * @param sql - sql statement with a ? for each value
       * @param values - values bound to the ?s in order
       * @throws SQLException
       */
      public final void update(String sql, String... values) throws SQLException
      {
          PreparedStatement statement = connection.prepareStatement(sql);
          for (int i = 0; i < values.length; i++) {
              statement.setString(i + 1, values[i]);
          }
          statement.executeUpdate();
          statement.close();
      }
      
      /**
       * Uses the logger passed to setdb, not the static "Minecraft" logger.
       */
      public void writeLog(String message) {
    	  db.getLogger().info(message);
      }


}
