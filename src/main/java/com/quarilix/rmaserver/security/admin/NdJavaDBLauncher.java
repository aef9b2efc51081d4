package com.quarilix.rmaserver.security.admin;

import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.Server;

/**
 * Starts and stops a local HSQLDB server serving database "blaze"; running and port describe only
 * what this instance did.
 */
public class NdJavaDBLauncher implements NdDBLauncher {

	private static final String PORT_PROPERTY_KEY = "hsql.port"; // port where
																	// we'll
																	// start our
																	// local
																	// HypersonicSQL
																	// server
	private static final String DATABASE_PROPERTY_KEY = "hsql.database";
	/** Default Java DB port */
	private static final String DEFAULT_DB_PORT = "9500";

	/** Is database running */
	private boolean running = false;
	/** database port */
	private String port = null;

	@Override
	public boolean isDBRunning() {
		return running;
	}

	public void setDBRunning(boolean running) {
		this.running = running;
	}

	@Override
	public boolean startDB(String port) throws NdWrappedRuntimeException {
		// Eight slots hold four option/value pairs passed to Server.main.
		String args[] = new String[8];
		args[0] = DBPORT;
		// if no port provided use system defaults
		if (port != null && port.length() > 0) {
			this.port = port;
		} else {
			this.port = DEFAULT_DB_PORT;
		}
		if (isValidPort(this.port)) {
			args[1] = this.port;
			args[2] = "-database.0";
			// With no hsql.database property set, the data files sit under the install directory,
			// for example <install>/lib/data/Blaze.
			args[3] = NdSystemProperties.getSystemProperty(DATABASE_PROPERTY_KEY) != null ? NdSystemProperties
					.getSystemProperty(DATABASE_PROPERTY_KEY)
					: new NdProductInfo("NdAdvisorRma").getInstallDirectory()
							+ "/lib/data/Blaze";
			args[4] = "-dbname.0";
			args[5] = "blaze";
			// Keeps HSQLDB from calling System.exit when the server shuts down.
			args[6] = "-no_system_exit";
			args[7] = "true";
		} else {
			throw new NdWrappedRuntimeException(new Exception(
					NdStrings.formatWithOneArg("DBPortIssue", port)));
		}
		try {
			Server server = new Server();
			// Configure and start this instance so getServerError reflects its own startup.
			server.setPort(Integer.parseInt(args[1]));
			server.setDatabasePath(0, args[3]);
			server.setDatabaseName(0, args[5]);
			server.setNoSystemExit(true);
			server.start();
			Throwable error = server.getServerError();
			if (error != null) {
				throw new NdWrappedRuntimeException(error);
			}
			running = true;
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(e);
		}
		return running;
	}

	/**
	 * Check argument port. If the port in use or is outside the range of valid
	 * ports, it will return false. If the port is in range it will return true.
	 * 
	 * @param port port to check
	 * @return true if the port can be used
	 */
	private static boolean isValidPort(String port) {
		// Starting value only; it is always replaced when parsing succeeds.
		int checkPort = 9500;
		boolean validPort = true;
		try {
			checkPort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			// port is not in numeric range. hence invalid port.
			validPort = false;
		}
		if (validPort) {
			// check if number and valid port
			ServerSocket server;
			try {
				// Binding and releasing the port proves it is free right now, but another process
				// may take it before the database starts.
				server = new ServerSocket(checkPort);
				String x = String.valueOf(server.getLocalPort());
				server.close();
				validPort = true;
			} catch (IOException e) {
				validPort = false; // port already in use.
			}
		}
		return validPort;
	}

	/**
	 * stop DB.
	 */
	@Override
	public void stopDB() throws NdWrappedRuntimeException {
		if (isDBRunning()) {
			Connection conn = null;
			Statement stmt = null;
			try {
				// create db url
				if (port == null || port.length() == 0) {
					port = DEFAULT_DB_PORT;
				}
				String url = "jdbc:hsqldb:hsql://localhost:" + port + "/blaze";
				String driver = "org.hsqldb.jdbcDriver";
				String user = "SA";
				String password = "";
				// create statement and execute
				Class.forName(driver); // load the driver. This creates an
										// instance of the driver and registers
										// it with DriverManager
				conn = DriverManager.getConnection(url, user, password);
				stmt = conn.createStatement();
				// SHUTDOWN SCRIPT writes the database out as a script and then stops the server.
				stmt.execute("SHUTDOWN SCRIPT;");
				running = false;
			} catch (Exception e) {
				throw new NdWrappedRuntimeException(e);
			} finally {
				// close resources
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
						throw new NdWrappedRuntimeException(e);
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e) {
						throw new NdWrappedRuntimeException(e);
					}
				}

			}
		}
	}

	@Override
	public String getDBPort() {
		return port;
	}

	public void setDBPort(String port) {
		this.port = port;
	}

	/**
	 * Main method. Allows arguments like -start [-port 9500] [-stop]
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		String requestedPort = null;
		if (args == null || args.length <= 0 || args[0] == null) {
			printUsage();
		} else {
			// run DB here.
			try {
				NdJavaDBLauncher dbLauncher = new NdJavaDBLauncher();
				requestedPort = DEFAULT_DB_PORT;

				if (args.length > 2) {
					if (DBPORT.equals(args[1])
							&& (STOP.equals(args[0]) || isValidPort(args[2]))) {
						requestedPort = args[2];
					}
				}
				if (START.equals(args[0])) {
					dbLauncher.startDB(requestedPort);
				} else if (STOP.equals(args[0])) {
					// A new launcher does not know about a server started by another process, so
					// it is marked running to let stopDB send the shutdown.
					dbLauncher.setDBRunning(true);
					dbLauncher.setDBPort(requestedPort);
					dbLauncher.stopDB();
					System.exit(0);
				} else {
					printUsage();
				}
			} catch (Exception e) {
				// Failures are printed and main returns normally, so the exit status does not show
				// the error.
				System.out.println("DB Launcher failed.\n" + e.getMessage());
			}
		}
	}

	/**
	 * print usage statement.
	 */
	private static void printUsage() {
		System.out
				.println("Not a valid option.\n"
						+ "Use -start or -stop as an argument.\n"
						+ DBPORT
						+ " \t - \tDB port is optional.");
		System.out
				.println("com.quarilix.rmaserver.security.admin.NdJavaDBLauncher -start [-port 9500]");
	}
}
