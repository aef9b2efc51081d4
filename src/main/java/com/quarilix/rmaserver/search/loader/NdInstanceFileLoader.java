package com.quarilix.rmaserver.search.loader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * This loads instances from a file system repository.
 */
public class NdInstanceFileLoader implements NdIFileLoader {
	private String rootPath = null;
	private File rootFile = null;
	private List<File> pendingFiles = new ArrayList<File>();
	
	/**
	 * Primary constructor.
	 * 
	 * @param rootPath path to repository root on the file system
	 */
	public NdInstanceFileLoader(String rootPath) {
		this.rootPath = rootPath;
		rootFile = new File(this.rootPath);
		if (rootFile.exists()) { 
			pendingFiles.add(rootFile);
		}
	}
	
	@Override
	public boolean hasMoreFiles() {
		if (pendingFiles == null || pendingFiles.size() == 0) { 
			return false;
		}
		return true;
	}

	@Override
	public File getNextInstanceFile() {
		if(pendingFiles.size() == 0) {
			return null;
		}
		// Files are taken from the end of the list, so the walk is depth-first and the last entry
		// added is the next one returned.
		File file = pendingFiles.get(pendingFiles.size() - 1);
		pendingFiles.remove(pendingFiles.size() - 1);
		// Hidden directories and any path below the root containing "system" in any letter case are
		// not descended into; such a directory is returned as a file instead.
		if (file.isDirectory() && !file.getName().startsWith(".") && !file.getPath().substring(rootFile.getPath().length()).toLowerCase().contains("system")) {
			File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Only names without a dot are listed, which keeps the ".innovator_attbs" side
					// files and other dotted names out of the walk.
					return (name.indexOf(".") == -1);
			    }
			});
			if (files != null) {
				Arrays.sort(files, new FileSortComparator());
				for (File f : files) {
					// A plain file is queued only when its ".innovator_attbs" attributes file sits
					// next to it.
					if (f.isDirectory() || (!f.isDirectory() && new File(f.getAbsolutePath() + ".innovator_attbs").exists())) {
						pendingFiles.add(f);
					}
				}
			}
			// Recursion goes one level per directory met on the stack, so deep or long runs of
			// directories deepen the call stack.
			return getNextInstanceFile(); // recurse
		}
		return file;
	}

	private static class FileSortComparator implements Comparator<File> {

		@Override
		public int compare(File f1, File f2) {
			// Directories sort before files; among directories, deleted folders and "__Items
			// for__" folders go after the rest, otherwise names compare as plain strings.
			if (!f1.isDirectory() && f2.isDirectory()) return 1; // put files at bottom (unless normal sorting orders otherwise)
			if (f1.isDirectory() && !f2.isDirectory()) return -1; // put directories at top (unless normal sorting orders otherwise)
			if (f1.isDirectory() && f2.isDirectory()) { // extra rules for folders
				// If both folders match the same rule, the next rule or the name decides their order.
				if (f1.getName().contains("com_quarilix_deleted_folder") && !f2.getName().contains("com_quarilix_deleted_folder"))  return 1; // put deleted folders at the bottom
				if (f2.getName().contains("com_quarilix_deleted_folder") && !f1.getName().contains("com_quarilix_deleted_folder"))  return -1; // put deleted folders at the bottom
				if (f1.getName().contains("__Items for__") && !f2.getName().contains("__Items for__"))  return 1; // put "__Items for__" folders at the bottom
				if (f2.getName().contains("__Items for__") && !f1.getName().contains("__Items for__"))  return -1; // put "__Items for__" folders at the bottom
			}
			return f1.getName().compareTo(f2.getName());
		}
		
	}
}
