package com.quarilix.rmaserver.search.loader;

import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.util.logging.NdLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Reads and parses instance files from the file system, and converts their attributes and
 * contents into document maps.  Provides additional support for location-specific
 * fields such as the path and name to display to users.
 */
public class NdInstanceFileParser {
	private static final String TRUE_STR = "true";
	private static final String FALSE_STR = "false";
	private static final String EMPTY_STR = "";

	private List<Map> jsonDocs = new ArrayList<Map>();
	private NdIFileLoader fileLoader = null;
	private String basePath = EMPTY_STR; // repo's root location on the file system
	private Map instanceRecords = new HashMap(); // map of all instances (instance path --> InstanceRecord)
	private Map<String,String> dirDisplayPaths = new HashMap<String,String>(); // map of relative directory path --> display path
	private NdLogger logger = NdSearchUtils.getConsoleLogger(this.getClass().getName());
	
	/**
	 * Primary constructor
	 * 
	 * @param fileLoader the files to load and parse
	 * @param basePath the repository's root path as defined on the file system
	 */
	public NdInstanceFileParser(NdIFileLoader fileLoader, String basePath) {
		this.fileLoader = fileLoader;
		if (basePath != null) { 
			this.basePath = NdSearchUtils.normalizePath(basePath);
		}
	}
	
	public List<Map> getJsonDocs() {
		return jsonDocs;
	}
	
	/**
	 * Get the display path of a directory, as folders appear in the UI.
	 * 
	 * @param dirPath a directory path relative to the repository root
	 * @return the display path for this directory, or the given path if none is known
	 */
	public String getDirDisplayPath(String dirPath) {
		String path = dirDisplayPaths.get(dirPath);
		if (path == null) { 
			return dirPath;
		}
		return path;
	}

	/**
	 * Compress and normalize input content.
	 * 
	 * @param originalContent the original content to be compressed
	 * @return the compressed and normalized content
	 */
	public String compressContent(String originalContent) {
		if (originalContent == null) {
			return EMPTY_STR;
		}
		
		// Crude dedup and tokenization
		StringBuffer compressedContent = new StringBuffer(500);
		// Splits on single spaces only, so tabs and newlines stay inside tokens; duplicates are
		// matched after lowercasing and trimming.
		String[] tokens = originalContent.split(" ");
		Set tokenSet = null;
		if (tokens != null) {
			tokenSet = new HashSet();
			String token;
			for (int i = 0; i < tokens.length; i++) {
				token = tokens[i].toLowerCase().trim();
				if (!tokenSet.contains(token)) {
					tokenSet.add(token);
					// Each kept token is followed by one space, so "A b a" becomes "a b ".
					compressedContent.append(token);
					compressedContent.append(" ");
				}
			}
		}
		return compressedContent.toString();
	}
	
	/**
	 * Check if the given instance exists in the repo
	 * 
	 * @param instPath relative path of the instance to look for
	 * @return true if this instance exists (based on it's relative path)
	 */
	protected boolean _exists(String instPath) {
		return new File(basePath + "/" + instPath).exists();
	}

	/**
	 * Parse all instances that can be loaded by the correct file loader (file system, mongoDB etc.)
	 */
	public void parseInstanceFiles() {
		try {
			// Any exception stops the whole loop; documents parsed before it stay in jsonDocs.
			while (fileLoader.hasMoreFiles()) {
				File f = fileLoader.getNextInstanceFile();
				if (f == null || !f.exists()) {
					continue; // move on to the next one
				}
				Map parsedContent = parseFile(f);
				if (parsedContent != null) {
					jsonDocs.add(parsedContent);
				}
			}
		} catch (Exception ex) {
			logger.severe(NdSearchUtils.convertTraceToStr(ex));
		}
	}
	
	/**
	 * Parse a particular instance from the file system (relative path)
	 * 
	 * @param instPath relative path of the instance to parse
	 * @return the parsed content of the given instance (in JSON format)
	 */
	public Map parseInstance(String instPath) {
		File file = new File(basePath + "/" + instPath);
		if (!file.exists()) {
			return null;
		}
		return parseFile(file);
	}
	
	/**
	 * Parse a particular instance (passed as a file on the file system)
	 * 
	 * @param file the instance to parse
	 * @return the parsed content of the given instance (in JSON format)
	 */
	public Map parseFile(File file) {
		Map docObjMap = null;

		// Load the item's attributes; items without any are skipped
		Properties props = loadProperties(file.getAbsolutePath() + ".innovator_attbs");
		// A missing or unreadable attributes file gives empty properties, so the item is skipped.
		if (props.isEmpty()) {
			return null;
		}
		String type = props.getProperty("type");
		String contentType = props.getProperty("contentType");
		String subType = props.getProperty("subType");
		boolean isCheckedOut = props.containsKey("com.quarilix.repository.local.checkedOut");

		// An item with no subType is not skipped by this check.
		if (contentType == null || !"instance".equalsIgnoreCase(contentType) || "Decision Tree".equals(subType)) {
			return docObjMap;
		}
		boolean isSSS = NdSearchUtils.isSSS(file.getAbsolutePath()); 
		try {
			// Build the object
			docObjMap = new HashMap();
			// Assumes the normalized file path starts with basePath; the remainder, starting with
			// "/", is the relative path.
			String path = NdSearchUtils.normalizePath(file.getPath()).substring(basePath.length());
			if (path.contains("com_quarilix_deleted_folder")) {
				docObjMap.put("islocallydeleted", TRUE_STR);
				String name = path.substring(path.lastIndexOf("/") + 1);
				String dir = path.substring(0, path.lastIndexOf("/") + 1);
				// Example: "/a/com_quarilix_deleted_folder/x" becomes "/a/x", so deleted items
				// keep the id they had before deletion.
				path = (dir + name).replace("com_quarilix_deleted_folder/", "");
			} else {
				docObjMap.put("islocallydeleted", FALSE_STR);
			}
			docObjMap.put("id", path);
			docObjMap.put("name", file.getName()); 
			docObjMap.put("path", path);
			docObjMap.put("typeblaze", type);
			docObjMap.put("subtype", subType);
			docObjMap.put("contentType", contentType);
			// epoch milliseconds, UTC-based
			docObjMap.put("date", new Date().getTime());
			docObjMap.put("owner", "SystemOwner");

			// **** Analysis data ****
			docObjMap.put("content", (path + " " + file.getName() + " " 
					   					+ compressContent(loadFile(file).
					   							replaceAll("<.*?>", "").
					   							replaceAll("\\s{2,}"," "))));
			
			Set keys = props.keySet();
			
			// default value, i.e. false, if not set in the next step
			if (!keys.contains("com.quarilix.repository.local.locallycreated")) {
				// Items without the locallycreated key count as not new; the loop below sets it
				// when the key is present.
				docObjMap.put("isnew", FALSE_STR);	
			}
			
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				Object key = it.next();
				String value = (String) props.get(key);
				
				// Blank values are skipped, so they never overwrite the defaults set above.
				if (value == null || value.trim().equals(EMPTY_STR)) {
					continue;
				}

				if ("com.quarilix.repository.local.checkedOut".equals(key)) {
					docObjMap.put("owner", value);
				
				} else if ("innovatorDisplayName".equals(key)) {
					docObjMap.put("displayname", value);
					
				} else if ("guid".equals(key)) {
					docObjMap.put("guid", value.toLowerCase());
					
				} else if ("innovatorItemVersionId".equals(key)) {
					docObjMap.put("versionid", value);
					
				} else if (((String)key).startsWith("managementProperty.")) {
					String mgmtName = (String)key;
					// Only the text after the last dot is used, and a trailing "VH" is dropped;
					// "managementProperty.x.StatusVH" becomes "status".
					mgmtName = mgmtName.substring(mgmtName.lastIndexOf(".") + 1);
					if (mgmtName.endsWith("VH")) {
						mgmtName = mgmtName.substring(0, mgmtName.length() - 2);
					}
					docObjMap.put(mgmtName.toLowerCase(), value);
				}
				
				if ("com.quarilix.repository.local.locallycreated".equals(key)) {
					if (value != null && value.equals(TRUE_STR)) {
						docObjMap.put("isnew", TRUE_STR);
						// For a locally created item the owner is the creation id, which can be
						// null if that property is absent.
						docObjMap.put("owner", props.getProperty("innovatorItemCreationId"));
					} else {
						docObjMap.put("isnew", FALSE_STR);	
					}
				}
			}
			if (docObjMap.get("displayname") == null) {
				docObjMap.put("displayname", docObjMap.get("name"));
			} else {
				// Override regular name with the displayname if this is non-null
				docObjMap.put("name", docObjMap.get("displayname"));
			}
			// Display path
			String dispPath = EMPTY_STR;
			if (!isSSS) {
				// Throws if the path has no "/"; the exception is logged and the partly built map
				// is still returned.
				String dirPath = path.substring(0, path.lastIndexOf("/"));
				loadDirDisplayPath(basePath + "/" + dirPath);
				dispPath = getDirDisplayPath(dirPath);
				dispPath = dispPath + "/" + docObjMap.get("displayname");
			} else {
				String instPath = NdSearchUtils.getParentInstancePath(path);
				// The parent instance is found only if it was parsed earlier in this run;
				// otherwise its file name is used as the label.
				InstanceRecord iRec = (InstanceRecord) instanceRecords.get(instPath);
				String instName = instPath.substring(instPath.lastIndexOf("/") + 1);
				String instLabel = instName;
				instPath = instPath.substring(0, instPath.lastIndexOf("/"));
				loadDirDisplayPath(basePath + "/" + instPath);
				dispPath = getDirDisplayPath(instPath);
				
				String label = (iRec != null) ? iRec.getDisplayName() : instLabel;
				// SSS items are shown as "<parent display path>/<instance label>.<item display
				// name>".
				dispPath = dispPath + "/" + label + "." + docObjMap.get("displayname");
			}
			docObjMap.put("displaypath", dispPath);
			// Resolve the deletion state of SSS items from their parent instance; record other instances
			if (isSSS) {
				docObjMap.put("islocallydeleted", FALSE_STR);
				String instPath = NdSearchUtils.getParentInstancePath(path);
				// SSS items whose parent instance no longer exists are dropped.
				if (!_exists(instPath)) {
					return null;
				}
				InstanceRecord iRec = (InstanceRecord) instanceRecords.get(instPath);
				if(iRec != null) {
					boolean del = iRec.isLocallyDeleted();					
					boolean co = iRec.isCheckedOut();
					String content = iRec.getContent();
					if (co) { // if it's checked out, then we know whether it is local deleted or not
						// A checked-out parent's content must still mention this item's guid; if
						// it does not, the item counts as locally deleted.
						if (!content.contains(((String) docObjMap.get("guid")).toLowerCase())) {
							docObjMap.put("islocallydeleted", TRUE_STR);
						}
					} else { // if it's not checked out, then we know it's just an old addition to the SSS folder
						// valueOf turns a missing guid into "null" rather than throwing.
						if (!content.contains(String.valueOf(docObjMap.get("guid")).toLowerCase())) {
							return null; 
						}
					}
					if(del) {
						docObjMap.put("islocallydeleted", TRUE_STR);
					}
				}
			} else {
				InstanceRecord iRec = new InstanceRecord(docObjMap.get("displayname").toString(), 
						Boolean.valueOf((String) docObjMap.get("islocallydeleted")), isCheckedOut);
				iRec.setContent((String) docObjMap.get("content"));
				// Recorded under its relative path so that later SSS items can look up this
				// instance.
				instanceRecords.put(path, iRec);
				
			}
			resolveType(docObjMap);
		} catch (Exception ex) {
			logger.severe(NdSearchUtils.convertTraceToStr(ex));
		}
		// Returns null only for skipped items; after a caught exception the partly filled map is
		// returned.
		return docObjMap;
	}

	/**
	 * Resolve the document type to help the user find documents.
	 * 
	 * @param docObjMap the document being typed
	 */
	private void resolveType(Map docObjMap) {
		String blazeType = (String) docObjMap.get("typeblaze");
		String subType = (String) docObjMap.get("subtype");
		if (subType != null && blazeType != null) {
			String blazeTypeL = blazeType.toLowerCase();
			String subTypeL = subType.toLowerCase();

			// Checks run in order and the first match wins, so "decision table" is checked before
			// the broader "tree".
			if (subTypeL.contains("decision table")) {
				docObjMap.put("type", "decision table");
			} else if (subTypeL.contains("tree")) {
				docObjMap.put("type", "decision tree");
			} else if (subTypeL.contains("score model")) {
				docObjMap.put("type", "scorecard");
			} else if (subTypeL.contains("decision model")) {
				docObjMap.put("type", "decision model");
			} else if (subTypeL.contains("pmml mining model".toLowerCase())) {
				docObjMap.put("type", subTypeL);
			} else if (subTypeL.contains("sas program")) {
				docObjMap.put("type", subTypeL);
			} else if (subTypeL.contains("business term set")) {
				docObjMap.put("type", "business term set");
			} else if (blazeTypeL.contains("ruleflow")) {
				docObjMap.put("type", "decision flow");
			} else if (blazeTypeL.contains("query") && subTypeL.equals("none")) {
				docObjMap.put("type", "search query");
			} else if (blazeTypeL.contains("query")) {
				docObjMap.put("type", subTypeL + " " + "query");
			} else {
				docObjMap.put("type", blazeTypeL);
			}
		} else if (blazeType != null) {
			docObjMap.put("type", blazeType);
		} else if (subType != null) {
			docObjMap.put("type", subType);
		}
	}
	
	/**
	 * Read a file from the file system using UTF-8 encoding.  Problems are logged and
	 * whatever could be read is returned.
	 * 
	 * @param file the file to read
	 * @return the content of the file, as a string
	 */
	public String loadFile(File file) {
		BufferedReader br = null;
		String content = "";
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
            }
            content = sb.toString();
        } catch (Exception ex) { 
			logger.severe(NdSearchUtils.convertTraceToStr(ex));
        } finally {
			try {
				// br stays null if opening fails; the resulting exception is swallowed here.
				br.close();
			} catch (Exception ex) {
				// do nothing
			}
        }
		return content;
	}

	/**
	 * Load Blaze properties (which contain Innovator metadata - displayname etc.) from the given path.
	 * 
	 * @param propsPath path to load properties from
	 * @return the status of the document (e.g. previous label, locked, etc.)
	 */
	private Properties loadProperties(String propsPath) {
		Properties props = new Properties();
		InputStream propsInputStream = null;
		try {
			propsInputStream = new FileInputStream(propsPath);
			props.load(new InputStreamReader(propsInputStream, "UTF-8"));
		} catch (FileNotFoundException ex) {
			logger.severe(NdSearchUtils.convertTraceToStr(ex));
		} catch (IOException ioex) {
			logger.severe(NdSearchUtils.convertTraceToStr(ioex));
		} catch (Exception ex) {
			logger.severe(NdSearchUtils.convertTraceToStr(ex));
		} finally {
			if (propsInputStream != null) {
				try {
					propsInputStream.close();
				} catch (IOException ex) {
					logger.fine(NdSearchUtils.convertTraceToStr(ex));
				}
			}
		}
		return props;
	}
	
	public void loadDirDisplayPath(String fsDirPath) {
		fsDirPath = NdSearchUtils.normalizePath(fsDirPath);
		// The local basePath is the directory relative to the repository root, used as the cache
		// key.
		String basePath =  fsDirPath.substring(NdSearchUtils.normalizePath(this.basePath).length());
		String fsName = fsDirPath.substring(fsDirPath.lastIndexOf("/") + 1);
		if(!basePath.startsWith("/")) {
			basePath = "/" + basePath;
		}
		if(basePath.endsWith("/")) {
			basePath = basePath.substring(0,basePath.length() - 1);
		}

		// Each directory's display path is computed once per parser and then reused.
		if(dirDisplayPaths.get(basePath) != null) { // already loaded this path
			return;
		}
		File propsFile = new File(fsDirPath + ".innovator_attbs");
		try {
			if (propsFile.exists()) {
				Properties props = loadProperties(propsFile.getAbsolutePath());
				if(props != null) {
					// Falls back to the directory's own name when it has no display name.
					fsName = props.getProperty("innovatorDisplayName",fsName);
				}
			}
		} catch(Exception ex) {
			// no props file -- do nothing
		}
		
		String parentPath = basePath;
		int lastIndex = parentPath != null ? parentPath.lastIndexOf("/") : -1;
		String dispText = "";
		
		// An index of 0 means a top-level directory, which has no parent to resolve.
		if (lastIndex > 0) {
			parentPath = parentPath.substring(0,parentPath.lastIndexOf("/"));
		} else {
			parentPath = dispText;
		}
		
		if(!parentPath.trim().equals("") ) {
			if(dirDisplayPaths.get(parentPath) == null) {
				String parentFSPath = fsDirPath.substring(0,fsDirPath.lastIndexOf("/"));
				// Parents are resolved first by recursion, one level per directory depth.
				loadDirDisplayPath(parentFSPath);
			}
			String dPath = dirDisplayPaths.get(parentPath);
			// If the parent could not be resolved, nothing is cached and lookups return the
			// relative path unchanged.
			if(dPath != null) {
				dispText = dPath + "/" + fsName;
				dirDisplayPaths.put(basePath, dispText);
			}
		} else {
			dispText = "/" + fsName;
			dirDisplayPaths.put(basePath, dispText);
		}
	}
	
	/**
	 * Record information for a given instance record.
	 */
	private static class InstanceRecord {
		private String displayName;
		private boolean locallyDeleted;
		private boolean checkedOut;
		private String content;
		
		public InstanceRecord(String displayName, boolean locallyDeleted, boolean checkedOut) {
			this.displayName = displayName;
			this.locallyDeleted = locallyDeleted;
			this.checkedOut = checkedOut;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
			// Content is never null after this, so contains checks on it cannot fail.
			if(this.content == null) {
				this.content = "";
			}
		}

		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public boolean isLocallyDeleted() {
			return locallyDeleted;
		}
		public void setLocallyDeleted(boolean locallyDeleted) {
			this.locallyDeleted = locallyDeleted;
		}
		public boolean isCheckedOut() {
			return checkedOut;
		}
		public void setCheckedOut(boolean checkedOut) {
			this.checkedOut = checkedOut;
		}
	}
}
