package com.quarilix.rmaserver.search.loader;

import java.io.File;

/**
 * Interface for loading instance files from an external source such as a file
 * system or a database.
 */
public interface NdIFileLoader {

	/**
	 * Returns true if there are any more instance files that have not been retrieved yet.
	 * These files may be located on a file system, database etc. (depending on the actual
	 * implementation).
	 * 
	 * @return true if there are any more instance files available
	 */
	public boolean hasMoreFiles();
	
	/**
	 * Returns the next instance file (located on the file system etc. depending on the 
	 * actual implementation). 
	 * 
	 * @return the next instance file
	 */
	public File getNextInstanceFile();
}
