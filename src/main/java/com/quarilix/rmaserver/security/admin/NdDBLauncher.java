package com.quarilix.rmaserver.security.admin;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Interface to start DB
 *
 */
public interface NdDBLauncher { 

	/**
	 * Command line options for DB Launcher class
	 */
	String START = "-start";
	/**
	 * Option strings read by the launcher's main method; they are matched exactly and
	 * case-sensitively.
	 */
	String STOP = "-stop";
	String DBPORT = "-port";
	
	/**
	 * If the database is running this method will return 'true'.
	 * @return true if the database is running
	 */
	boolean isDBRunning();
	
	/**
	 * Gets database port info.
	 * @return the database port
	 */
	String getDBPort();
	
	/**
	 * Launches the database instance.
	 * @param port database port
	 * @return true if the database is running
	 * @throws NdWrappedRuntimeException
	 */
	boolean startDB(String port) throws NdWrappedRuntimeException;
	
	/**
	 * stop Database.
	 * @throws NdWrappedRuntimeException
	 */
	void stopDB() throws NdWrappedRuntimeException;
	
}
