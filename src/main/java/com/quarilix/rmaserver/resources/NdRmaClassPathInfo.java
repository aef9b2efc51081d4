package com.quarilix.rmaserver.resources;

import com.quarilix.rma.NdRMAException;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.license.NdClass;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class holds a Map of opened jars. For each opened jar the map stores
 * <jar><package><classes>. If we want to load a class only within specified
 * package we need to obtain this information from the jar. We store there a
 * <package><classes> to avoid multiple scans via jar schema for the same
 * information.
 */

public class NdRmaClassPathInfo {
	/**
	 * A map with opened jars and their content.
	 */
	private static HashMap<String, NdRmaJarFileContent> jarContents; 
	
	/**
	 * The match on this suffix is case-insensitive because the entry name is lowercased before the
	 * test.
	 */
	public static final String CLASS_EXTENTION = ".class";

	static {
		jarContents = new HashMap<String, NdRmaJarFileContent>();
	}

	/**
	 * Removing the entry forces the next lookup for this id to rescan the jar.
	 */
	public static void deleteRmaJarFileContent(String id){
		jarContents.remove(id);
	}
	
	/**
	 * 
	 * @param con the project jar
	 * @param jarId the project jar id
	 * @param packageName the package whose classes are read
	 * @return the stored content of the jar
	 * @throws NdRMAException 
	 */
	public static NdRmaJarFileContent getRmaJarFileContent(File con, String jarId, String packageName) throws NdRMAException {
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(con);
			// A package lookup on an uncached id stores an entry without a package list, so the
			// package list (packageName null) should be loaded first.
			if (!jarContents.containsKey(jarId)
					|| !jarContents.get(jarId).getClasses()
							.containsKey(packageName)) {
				readPackageOrClassInAZipFile(fis, jarId,
						packageName);
			}
		} catch (IOException ioe) {
			throw new NdRMAException(ioe);
		} finally {
			if (fis != null) {
				NdIOUtil.closeSafely(fis);
			}
		}
		NdRmaJarFileContent returnJarFileContent;
		returnJarFileContent = jarContents.get(jarId);
		return returnJarFileContent;
	}

	/**
	 * Reads the packages, or the classes of the specified package, from the
	 * jar and stores them.
	 * 
	 * @param con
	 *            the jar or the zip
	 * @throws IOException
	 *            if the stream cannot be read or holds no valid classes
	 */
	public static void readPackageOrClassInAZipFile(InputStream con, String jarId,String packageName) throws IOException {
		ZipInputStream zis;
			zis = new ZipInputStream(con);
			Set<String> jarPackages = new HashSet<String>();
			HashMap<String, Set<String>> jarClasses = new HashMap<String, Set<String>>();

		    ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {

				if (entry.isDirectory()) {
					continue;
				}
				String file = entry.getName();
				if (file.toLowerCase().endsWith(CLASS_EXTENTION)) {
					// The entry is parsed as a class file; entries that fail parsing are skipped,
					// not reported.
					if (isValidClassEntry(zis)) {
						String classPath = file.substring(0, file.length() - CLASS_EXTENTION.length());
						int cpiLength = classPath.lastIndexOf("/");
						// Classes in the default package have no slash and are ignored.
						if (cpiLength != -1) {
						String packagePath = classPath.substring(0, cpiLength).replace('/', '.');
	
							if (packageName != null) {
								if (packagePath.equals(packageName)) {
									// get the class name
									String className = classPath.substring(cpiLength + 1);
									if (jarClasses.containsKey(packagePath)) {
										jarClasses.get(packagePath).add(className);
									} else {
										Set<String> classes = new HashSet<String>();
										classes.add(className);
										jarClasses.put(packagePath, classes);
									}
								}
							} else {
								jarPackages.add(packagePath);
							}
	
						}
					}
				}
			}
			// A jar with no valid packaged classes, or no classes in the requested package, is
			// reported as an IOException with no message.
			if(jarPackages.isEmpty() && jarClasses.isEmpty())
			{
				throw new IOException();
			}
			// When both packageName and jarId are null, the scan result is discarded.
			if(packageName != null || jarId !=null)
			{
			storeJarContent(packageName, jarId, jarPackages, jarClasses);
			}
	
	}

	/**
	 * Reads the Class and create it to be checked if this is the correct class
	 * 
	 * @param dataInput
	 *            the class to be read
	 * @return NdClass A valid class
	 * @throws IOException
	 */
	private static NdClass readClass(InputStream dataInput) throws IOException {

		DataInputStream dis = new DataInputStream(
                new BufferedInputStream(dataInput));
	
		NdClass ndClass = new NdClass(dis);

		return ndClass;

	}

	/**
	 * Reads a class from the input stream and checks whether it is valid
	 * 
	 * @param dataInput
	 *            the class as inputstream to be checked for validity
	 * @return True if the class is valid
	 */
	private static boolean isValidClassEntry(InputStream dataInput) {
		try {
			NdClass vcClass = NdRmaClassPathInfo.readClass(dataInput);
			if (!vcClass.isValidClass()) {
				return false;
			}
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	private static void storeJarContent(String packageName, String jarId,
			Set<String> jarPackages,
			HashMap<String, Set<String>> jarClasses) {
		if (packageName == null) {
			NdRmaJarFileContent jarContent = new NdRmaJarFileContent();
			jarContent.setId(jarId);
			jarContent.setPackages(jarPackages);
			jarContent.setClasses(jarClasses);
			jarContents.put(jarId, jarContent);
		} else {
			// If the package list for the jar was not stored first, an entry without packages is
			// created; the requested package is overwritten with its new class set.
			NdRmaJarFileContent jarContent = jarContents.get(jarId);
			if (jarContent == null) {
				jarContent = new NdRmaJarFileContent();
				jarContent.setId(jarId);
				jarContent.setPackages(jarPackages);
				jarContent.setClasses(jarClasses);
				jarContents.put(jarId, jarContent);
			}
			jarContent.getClasses()
					.put(packageName, jarClasses.get(packageName));
		}
	}
}
