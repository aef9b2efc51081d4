package com.quarilix.rmaserver.resources;

import java.util.HashMap;
import java.util.Set;

/**
 * This is a cache entry for one jar; packages is set only by a full scan, and classes gains a set
 * per requested package.
 */
public class NdRmaJarFileContent{ 
	
	private String id;
	/**
	 * A set with the packages that exists in jar file
	 */
	private Set<String> packages;
	
	/**
	 * The HashMap class containing: <packageName, class names in this package> pairs
	 */
	private HashMap<String, Set<String>> classes;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Set<String> getPackages() {
		return packages;
	}
	public void setPackages(Set<String> packages) {
		this.packages = packages;
	}
	/**
	 * The live map is returned, and callers add package entries to it directly.
	 */
	public HashMap<String, Set<String>> getClasses() {
		return classes;
	}
	public void setClasses(HashMap<String, Set<String>> classes) {
		this.classes = classes;
	}
}
