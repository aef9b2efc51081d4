package com.quarilix.rmaserver.search.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This loads instances from a mongoDB repository.
 * Not implemented yet: it never reports any files.
 */
public class NdMongoDBFileLoader implements NdIFileLoader {
	private String sourcePath = null;
	private File sourceFile = null;
	private List<File> pendingFiles = new ArrayList<File>();
	
	/**
	 * Primary constructor.
	 * 
	 * @param sourcePath path to repository root
	 */
	public NdMongoDBFileLoader(String sourcePath) {
		this.sourcePath = sourcePath;
		sourceFile = new File(this.sourcePath);
		// The root is queued, but nothing ever reads the list.
		if (sourceFile.exists()) { 
			pendingFiles.add(sourceFile);
		}
	}
	
	@Override
	public boolean hasMoreFiles() {
		// Always false, so callers never ask this loader for a file.
		return false;
	}

	@Override
	public File getNextInstanceFile() {
		return null;
	}
}
