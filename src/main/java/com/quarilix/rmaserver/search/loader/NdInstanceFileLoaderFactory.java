package com.quarilix.rmaserver.search.loader;

/**
 * Get the right file loader based on the state of the repository (file system or mongoDB currently)
 */
public class NdInstanceFileLoaderFactory {

	/**
	 * Get a file loader for the given repository type.
	 * Repository type 1 is the file system and 7 is mongoDB; any other value falls back
	 * to the file system.
	 * 
	 * @param repoTypeId numeric identifier for the repository type 
	 * @param path root path for the appropriate external source
	 * @return an appropriate file loader for the source
	 */
	public static NdIFileLoader getFileLoader(int repoTypeId, String path) {
		// Type 1 is the file system and type 7 is mongoDB; every other value also gets a file
		// system loader.
		if (repoTypeId == 1) { 
			return new NdInstanceFileLoader(path);			
		} else if (repoTypeId == 7) { 
			// This loader never reports any files, so parsing a type 7 repository yields no
			// documents.
			return new NdMongoDBFileLoader(path);
		} 
		return new NdInstanceFileLoader(path);
	}
}
