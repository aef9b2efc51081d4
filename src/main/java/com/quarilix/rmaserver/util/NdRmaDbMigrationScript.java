/*
 * Runs a SQL migration script against a database described by a properties file in the product
 * install directory. main finds the install root and builds the path
 * root/lib/data/dbscript/migration. It loads the config file from there, records the debug flag,
 * and passes the script path to executeScript. executeScript reads the whole script, splits it on
 * semicolons, and runs each nonblank statement on one connection with auto-commit off. It commits
 * once at the end or rolls back on the first failure, and prints a stack trace only when db.debug
 * is "true".
 */
package com.quarilix.rmaserver.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class NdRmaDbMigrationScript {

	public static String PROPERTY_FILE_NAME			= "dbMigrationScriptConfig.properties";
	/**
	 * These are keys looked up in the config file; the value under the password key is decrypted
	 * in openConnection before use.
	 */
	public static String DB_DRIVER_CLASS			= "db.connection.driver_class";
	public static String DB_CONNECTION_URL			= "db.connection.url";
	public static String DB_SCHEMA_USERNAME			= "db.connection.username";
	public static String DB_SCHEMA_PASSWORD			= "db.connection.password";
	public static String DB_MIGRATION_SCRIPT_FILE	= "db.migration.script.file";
	public static String DB_DEBUG = "db.debug";

	/**
	 * getPath appends these to the install root in this order, so the config file and the script
	 * both live in root/lib/data/dbscript/migration.
	 */
	private static String[] rootSubdirectories = new String[] {
		"lib",
		"data",
		"dbscript",
		"migration",
	};

	/**
	 * Stays "false" until main loads the config, so earlier failures print no stack trace; a
	 * missing db.debug key yields null, which also counts as off.
	 */
	private static String debugSetting = "false";

	public static String getRootDirectory() {
		String result = com.quarilix.util.NdProductInfo.getInstallDirectory("NdAdvisorRma");
		
		// Drops one trailing separator so callers can append File.separator without doubling it,
		// e.g. "/opt/rma/" becomes "/opt/rma"; the length check keeps a lone "/" intact.
		if (result != null && result.length() > 1 && result.endsWith(File.separator)) {
			result = result.substring(0, result.length() - File.separator.length());
		}

		return result;
	}

	public static void main(String args[]) {

		try {
			String rootDirectory = getRootDirectory();

			if (rootDirectory == null) {
				System.out.println("Root Directory not found");
				return;
			}

			String configPath = getPath(rootDirectory, rootSubdirectories);
			Properties configProperties = loadProperties(configPath + File.separator + PROPERTY_FILE_NAME);
			debugSetting = configProperties.getProperty(DB_DEBUG);

			// The script name from the config resolves against the config directory; if the key is
			// absent, string concatenation makes the path end in "null".
			executeScript(configProperties,
				configPath + File.separator +
				configProperties.getProperty(DB_MIGRATION_SCRIPT_FILE)
			);
		} catch (Exception e) {
			if("true".equalsIgnoreCase(debugSetting)) {
				e.printStackTrace();
			}
			return;
		}

	}

	public static void executeScript(Properties configProperties, String path) {
		String line = null;
		BufferedReader buff = null;
		StringBuffer sb = new StringBuffer(1000);
		try {
			File fil = new File(path);
			FileInputStream fin = new FileInputStream(fil);
			buff = new BufferedReader(new InputStreamReader(fin));
			while((line = buff.readLine())!=null) {
				// Joining lines with a space keeps tokens at line ends apart and lets one
				// statement span lines; only semicolons separate statements.
				sb.append(" ");
				sb.append(line);
			}
		} catch (Exception e) {
			System.out.println("Couldn't load SQL file: "+path);
			if("true".equalsIgnoreCase(debugSetting)) {
				e.printStackTrace();
			}
			return;
		} finally {
			if(buff!=null)
			{
				try {
					buff.close();
				}catch (IOException e)
				{
					if("true".equalsIgnoreCase(debugSetting)) {
						e.printStackTrace();
					}

				}
			}
		}	

		// For example, "CREATE TABLE a (x INT); INSERT INTO a VALUES (1);" yields three pieces,
		// and the blank third one is skipped below.
		String[] queryAry = sb.toString().split(";");
		if(queryAry!=null&&queryAry.length>0) {
			Connection con = null;
			try {
				con = openConnection(configProperties);
				// With auto-commit off every statement joins one transaction, which is committed
				// only after the loop finishes without error.
				con.setAutoCommit(false);
				for(int i=0;i<queryAry.length;i++){
					String query = queryAry[i].trim();
					if(query==null||query.equals("")) continue;
					{

						Statement stmt = con.createStatement();
						stmt.execute(query);
						System.out.println("Executed query: " + query);
						stmt.close();
					}
				}
				con.commit();
			}catch(Exception e) {
				// Rolls back everything executed so far and swallows any rollback error, so the
				// original failure is the one reported.
				try {
					con.rollback();
				}catch(Exception y) {}
				System.out.println("Migration failed, no statements were committed: " + e);
				if("true".equalsIgnoreCase(debugSetting)) {
					e.printStackTrace();
				}
			}finally {
				try {
					if(con!=null)
						con.close();
				}catch(Exception z) {}
			}
		}
	}

	private static Connection openConnection(Properties configProperties)
	throws IOException, SQLException, ClassNotFoundException {
		String dbDriver = configProperties.getProperty(DB_DRIVER_CLASS);
	
		try {
			// Loading the driver class named in the config makes it available to DriverManager;
			// the failure is logged and then rethrown to the caller.
			Class.forName(dbDriver);
		}
		catch (ClassNotFoundException e) {
			System.out.println("Couldn't load driver class: " + dbDriver);
			throw e;
		}

		// Build an authentication object and open a DB connection
		String connectionURL = configProperties.getProperty(DB_CONNECTION_URL);
		String username      = configProperties.getProperty(DB_SCHEMA_USERNAME);
		// Decrypt password
		String password      = com.quarilix.rmaserver.util.NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(
				configProperties.getProperty(DB_SCHEMA_PASSWORD));
		// Sets attribute
		configProperties.setProperty(DB_SCHEMA_PASSWORD,password);
		
		// DriverManager receives the credentials as the standard "user" and "password" connection
		// properties.
		Properties authentication = new Properties();
		authentication.put("user", username);
		authentication.put("password", password);

		Connection resultConnection = null;
		try {
			resultConnection = DriverManager.getConnection(connectionURL, authentication);
		}
		catch (SQLException e) {
			System.out.println("Couldn't connect to database");
			throw e;
		}
		
		return resultConnection;
	}

	public static Properties loadProperties(String path) throws IOException {
		Properties result = new Properties();
		
		InputStream stream = null;
		try {
			stream = new FileInputStream(path);

			result.load(stream);
		}
		catch (IOException e) {
			System.out.println("Error reading: " + path);
			throw e;
		}
		finally {
			// Closes the stream whether or not loading succeeded; an exception from close itself
			// propagates as an IOException.
			if (stream != null) {
				stream.close();
			}
		}
		
		return result;
	}

	public static String getPath(String root, String[] subdirectories) {
		// For example, root "/opt/rma" with rootSubdirectories gives
		// "/opt/rma/lib/data/dbscript/migration" where the separator is "/".
		StringBuffer result = new StringBuffer(root);
		
		for (int i = 0; i < subdirectories.length; i++) {
			result.append(File.separator + subdirectories[i]);
		}
		
		return result.toString();
	}
	
}
