package com.quarilix.rmaserver.util;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.util.NdByteArrayInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static checks on uploaded file names, sizes and zip contents.
 */
public class NdRmaFileUploadValidator {

	// Used when calling the static method isFileValidForUpload with the
	// validationCriteria parameter.  This is the key for a String[]
	// if you want to restrict the allowed File extensions.
	
	public static final String VALIDATION_CRITERIA_ALLOWED_FILE_EXTENSIONS = "allowedFileExtensions";
	
	// Used when calling the static method isFileValidForUpload with the
	// validationCriteria parameter.  This is the key for an Integer
	// if you want to restrict the maximum File size.
	public static final String VALIDATION_CRITERIA_MAX_FILE_SIZE = "maxFileSize";

	/* begin public static methods */

	// Returns true if the given file is valid for upload and false
	// otherwise.  The definition of "valid" is application-specific 
	// and is based on the Hashtable of validationCriteria parameters 
	// that is passed in.
	
	public static boolean isFileValidForUpload(String fileName, long fileSize, Hashtable validationCriteria) {

		// Any name containing "..", even "a..b.txt", is rejected before the other checks.
		if (fileName.indexOf("..") != -1) {
			return false;
		}

		// The value must be a String[]; another type throws ClassCastException.
		Object allowedFileExtensions = validationCriteria.get(VALIDATION_CRITERIA_ALLOWED_FILE_EXTENSIONS);
		if (allowedFileExtensions != null) {
			if (!validateFileNameExtension(fileName, (String[]) allowedFileExtensions)) {
				return false;
			}
		}
		
		// The value must be an Integer; a missing key means no size limit.
		Object maxFileSize = validationCriteria.get(VALIDATION_CRITERIA_MAX_FILE_SIZE);
		if (maxFileSize != null) {
			if (!validateFileSize(fileSize, ((Integer) maxFileSize).intValue())) {
				return false;
			}
		}
		
		return true;
	}
	
	// Returns true if the file size is positive and does not exceed the
	// given maximum.
	
	public static boolean validateFileSize(long actualFileSize, int maxFileSize) {
		// Zero-byte files fail; e.g. with max 1024, sizes 1 to 1024 pass.
		return (actualFileSize > 0 && actualFileSize <= maxFileSize);
	}
	
	// Returns true if the File Name of the given file is an allowed type
	// according to the String[] of allowed File Extensions that is passed in.
	// Returns false otherwise.
	
	public static boolean validateFileNameExtension(String fileName, String[] allowedFileExtensions) {
		boolean result = false;
		
		if (fileName != null && allowedFileExtensions.length > 0) {
			int lastDotIndex = fileName.lastIndexOf(".");
			
			if (lastDotIndex > -1 && lastDotIndex < fileName.length() - 1) {
				String extension = fileName.substring(lastDotIndex + 1);
				
				if (extension != null) {
					extension = extension.toLowerCase();

					for (int i = 0; i < allowedFileExtensions.length; i++) {
						if (allowedFileExtensions[i] != null && 
							extension.equals(allowedFileExtensions[i].toLowerCase())) {
							result = true;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns {files, missingFiles}: files holds {name, InputStream} pairs for entries whose names
	 * exactly match validEntries, and missingFiles holds {name, null} for each wanted name not
	 * found.
	 */
	public static Object[] getValidandInvalidFilesFromZip(String fileName, 
        InputStream inputStream, ArrayList validEntries) throws NdRmaServerException{

		java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(inputStream);
        java.util.zip.ZipEntry nextEntry = null;
        Vector files = new Vector();
        Vector missingFiles = new Vector();
        try {
        	while ((nextEntry = zis.getNextEntry()) != null) {
        		for (int i = 0; i < validEntries.size(); i++) {
        			// A matching entry is read completely, so any later duplicate name in
        			// validEntries gets an empty stream for the same entry.
        			if (nextEntry.getName().equals((String) validEntries.get(i))) {
        				Object[] file = new Object[2];
        				file[0] = nextEntry.getName();
        				file[1] = readEntryStream(zis);
        				files.add(file);
        			}
        		}
        	}
        } catch (java.io.IOException ie) {
        	// The IOException cause is not kept.
        	throw new NdRmaServerException();
        } finally {
        	try {
        		zis.close();
        	} catch (java.io.IOException e) {
        		
        	}
        }
        
        for (int i = 0; i < validEntries.size(); i++) {
        	boolean exist = false;
        	for (int j = 0; j < files.size(); j++){
        		Object[] file = (Object[]) files.get(j);
        		if (((String) validEntries.get(i)).equals((String) file[0])){
        			exist = true;
        		}
        	}
        	if (!exist) {
        		Object[] file = new Object[2];
        		file[0] = (String) validEntries.get(i);
        		missingFiles.add(file);
        	}
        }
        
        return new Object[] {files, missingFiles};
	}

	/**
	 * Copies the rest of the current zip entry into memory so it stays readable after the zip
	 * stream is closed.
	 */
	private static InputStream readEntryStream(java.util.zip.ZipInputStream is)throws java.io.IOException{
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        int prevNumRead = 0;
        byte[] buffer = new byte[1024];
        prevNumRead = is.read(buffer);
        while (prevNumRead > -1) {
           bos.write(buffer, 0, prevNumRead);
           prevNumRead = is.read(buffer);
        }
        bos.flush();
        return new NdByteArrayInputStream(bos.toByteArray());
	}
	
	/* end public static methods */

}
