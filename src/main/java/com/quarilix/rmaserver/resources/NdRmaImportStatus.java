/*
 * Holds the result of an import as public fields, which the CSV import manager serializes to JSON
 * with Jackson.
 */
package com.quarilix.rmaserver.resources;

@SuppressWarnings("unused")
public class NdRmaImportStatus 
{
	/**
	 * Each label equals its constant's name, so toString and name give the same text.
	 */
	public enum Status 
	{ 
	    OK("OK"), 
	    FAIL("FAIL");

	    private String label;
	    
	    private Status (String label)
	    {
	    	this.label = label;
	    }
	    
	    public String toString()
	    {
	    	return label;	
	    }
	}

	public int contextId;
	public File[] files;
	public String[] zipFilesWithNoEntries;
	public InvalidFile[] invalidFiles;

	public static class File 
	{
		public String filename;
		public String zipEntryName;
		public Status status;
		public String message;
		
		public Object content;
	}

	public static class InvalidFile 
	{
		public String name;
		public String reason;
	}
}
