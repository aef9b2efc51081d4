package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.mongodb.NdMongoRepositoryConnection;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rmaserver.handlers.admin.NdAdminCache;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xpath.NdXPathException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers for the LCM handlers: role/feature JSON, project root directory locations,
 * repository names, GMT date conversion, and marking LCM-locked instance nodes in an introspection
 * response.
 */
public class NdLcmUtils {

	/**
	 * Shared by both GMT conversions. Each call builds its own SimpleDateFormat from it, because
	 * SimpleDateFormat is not thread-safe. The pattern has whole seconds only, so conversions drop
	 * milliseconds.
	 */
	private static String datePattern = "yyyy-MMM-dd HH:mm:ss";
    
	/**
	 * Get all role to feature mappings as JSON. The role and feature names are obtained from the admin cache.
	 * @return String
     *
	 */
	public static String getRoleFeaturesMappingsAsJson() {
		
		// Builds { roleName: [ {featureId, featureName}, ... ] }. Roles that resolve to the same
		// name share one array.
		JSONObject jsonObject = new JSONObject();
		
		Map roleFeaturesMap =  NdAdminCache.getRoleFeaturesMap();

		Set keys = roleFeaturesMap.keySet();
		
		Iterator iter = keys.iterator();
		
		while(iter.hasNext()) {
			Long roleId = (Long)iter.next();
			
			Collection featuresIds = (Collection) roleFeaturesMap.get(roleId);
			
			
			
			try {
				String roleName = NdAdminCache.getRoleNameById(roleId);
				
				// Creates the array only on the first sight of a role name, so a repeated name
				// appends to the existing array instead of replacing it.
				if(!jsonObject.has(roleName))
					jsonObject.put(roleName, new JSONArray());
				
				JSONArray featuresJas = (JSONArray) jsonObject.get(roleName);
				
			
				Iterator featuresIds_iter = featuresIds.iterator();				
				
				while(featuresIds_iter.hasNext()) {
					Long featureId = (Long)featuresIds_iter.next();
					
					String featureName = NdAdminCache.getFeatureNameById(featureId);					
					
					JSONObject jo_feature = new JSONObject();
					
					jo_feature.put("featureId", featureId);
					jo_feature.put("featureName", featureName);
					
					
					featuresJas.put(jo_feature);
				}				
			} catch (JSONException ignore) {}
		}
		
		
		return jsonObject.toString();
	}
	
	
	
	/**
	 * Returns each distinct root location once, in no set order, gathered over the project and all
	 * nested sub-projects.
	 */
	public static List getRootDirLocations( NdRmaProject project) {
		
		Set rootDirLocationSet = new HashSet();
		// Locations of projects already walked. This stops endless recursion when sub-projects
		// refer back to each other, and stops a shared sub-project being walked twice.
		Set visitedProjectSet = new HashSet();
		List rootDirLocationsList = new ArrayList();
		
		try {
			collectDirectoryLocations(project, rootDirLocationSet, visitedProjectSet);
		} catch (NdRMAException ex) {
			throw new NdWrappedRuntimeException(ex);
		}
			
		rootDirLocationsList.addAll(rootDirLocationSet);		
		
		return rootDirLocationsList;

	}
	
	
	/**
	 * A project with no top-level directories counts as its own root. Otherwise each top-level
	 * directory is a root.
	 */
	private static void collectDirectoryLocations(NdRmaProject prj, Set rootDirLocationSet, Set visitedProjectSet) throws NdRMAException {
		
		String projectLoc = prj.getLocation().toString();
		
		if(!visitedProjectSet.contains(projectLoc)) {

			NdRmaDirectory[] rmaDirArray = prj.getDirectories(false);
			NdRmaSubProject[] subProjectArray = prj.getSubProjects();

			if(rmaDirArray == null  || rmaDirArray.length <=0)
				rootDirLocationSet.add(projectLoc);
			else
				for(int i =0 ; i < rmaDirArray.length ; i++)
					rootDirLocationSet.add(rmaDirArray[i].getLocation().toString());

			// Marked visited before recursing, so a cycle back to this project ends at the
			// contains() check.
			visitedProjectSet.add(projectLoc);

			if(subProjectArray != null) {
				for(int i = 0; i < subProjectArray.length; i++)
					collectDirectoryLocations(subProjectArray[i].getProject(), rootDirLocationSet, visitedProjectSet);
			}
		}
	}
	
	
	/**
	 * Returns null for anything that is not an NdRmaFile. A file with no original tip entry maps
	 * to itself.
	 */
	public static NdRmaEntry getTipRmaEntry( NdRmaEntry rmaEntry ) {
		
		NdRmaEntry retVal = null;
		
		if(rmaEntry instanceof NdRmaFile) {
			
			NdRmaFile rmaFile = (NdRmaFile) rmaEntry;
			NdRmaEntry originalEntry = rmaFile.getOriginalTipEntry();
			
			retVal = originalEntry != null ? originalEntry : rmaEntry;
		}
		
		return retVal;
	}

    /**
	 * This method returns NdRMAEntry looked up by a location passed
	 * @param rmaSession to look up the entry
	 * @param entryLocation to look up
	 * @return NdRMAEntry object that is looked up.
	 */
	public static NdRmaEntry lookupByLocation(NdRmaSession rmaSession, String entryLocation){
        return NdRmaAuthorizationSupport.authorizedLookupByLocation(rmaSession, entryLocation);
	}

    /**
	 * This method returns NdRMAEntry looked up by a location passed
	 * @param rmaProject to look up the entry
	 * @param entryLocation to look up
	 * @return NdRMAEntry object that is looked up.
	 */		
	public static NdRmaEntry lookupByLocation(NdRmaProject rmaProject, String entryLocation){
        return NdRmaAuthorizationSupport.authorizedLookupByLocation(rmaProject, entryLocation);
	}
	/**
	 * Type 7 version-controlled repositories are reported under the name of their versioning
	 * connection. All others use the plain connection name. A type 7 repository must be an
	 * NdRmaRepository2 or the cast fails.
	 */
	public static String getRepositoryName(NdRmaRepository rmaRepository) {
		String name = rmaRepository.getRepositoryConnection().getRepositoryName();
		int repType = rmaRepository.getRepositoryType();
		    if(rmaRepository.isVersionControlled() && repType == 7) {
				NdRmaRepository2 _rmaRef = (NdRmaRepository2)rmaRepository;
				NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = _rmaRef.getRepositoryConfig().getRepositoryVersionManagerConfig();
				NdVersioningRepositoryConnection versioningRepositoryConnection = repositoryVersionManagerConfig.getVersioningRepositoryConnection();
				name  = versioningRepositoryConnection.getRepositoryName();
			}
		return name;
	}

    /**
     * Uses the versioning connection's name only when it is native versioning over a MongoDB
     * connection. With no version manager config, the plain connection name is kept.
     */
    public static String getRepositoryName(NdRepository rmaRepository)  {
		String name = rmaRepository.getRepositoryConnection().getRepositoryName();
		
				NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = rmaRepository.getRepositoryConfig().getRepositoryVersionManagerConfig();
				
				if(repositoryVersionManagerConfig != null)  {
				
					NdVersioningRepositoryConnection versioningRepositoryConnection = repositoryVersionManagerConfig.getVersioningRepositoryConnection();
	
						if((versioningRepositoryConnection instanceof NdNativeVersioningRepositoryConnection) && (((NdNativeVersioningRepositoryConnection)versioningRepositoryConnection).getRepositoryConnection() instanceof NdMongoRepositoryConnection))
							name  = versioningRepositoryConnection.getRepositoryName();

				}
							
		
		return name;
	}

	/**
	 * return the formatted date.
	 * @param date
	 * @return String
     *
	 */
	public static String formatDate(Date date) {

		//We need to convert the GMT date to the user's timezone first
        //Then we format the date to be displayed
		return formatDate(convertGMTDateToOtherTimeZone(date, ThreadTimeZone.getTimeZone()), NdThreadLocalLocale.getLocale());
	}

	public static String formatDateInstance(Date date, Locale locale) {
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);

		return NdCalendar.safeFormat(formatter, date);
	}

	public static String formatDate(Date date, Locale locale) {
		DateFormat formatter = NdCalendar.safeNewDefaultDateFormat(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		return NdCalendar.safeFormat(formatter, date);
	}
	
/**
 * Returns a shifted Date, not the current instant. Formatting it in the JVM default zone shows GMT
 * wall-clock time.
 */
public static Date getCurrentDateInGMT() {
		
		return convertLocaleDateToGMT(new Date());
	}
	
	
	/**
	 * Returns null when the entry has no versioning info, or when any step of the chain throws.
	 */
	public static String getTipVersionId(NdRmaEntry rmaEntry) {
		
		String versionId = null;
		
		try {
			versionId = rmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			
		} catch(Exception e) {
			//No Versioning info for the entry passed in
		}
		
		return versionId;
	}
	
	/**
	 * Returns false for null, empty, non-numeric or out-of-int-range input, such as "2147483648".
	 */
	public static boolean isInteger(String intString) {
		
		boolean retVal = false;
			
		try {
			Integer.parseInt(intString);
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
		}
		
		return retVal;
			
	}
	
	/**
	 * To convert the local date to GMT
	 * @param date
	 * @return Date
	 */
	
public static Date convertLocaleDateToGMT(Date date) {
		
		Date returnDate = null;
		SimpleDateFormat sdfGMTTimeZone = new SimpleDateFormat(datePattern);
		sdfGMTTimeZone.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		SimpleDateFormat sdfDestinationDateFormat = new SimpleDateFormat(datePattern);
		try {
				
		  returnDate = sdfDestinationDateFormat.parse(NdCalendar.safeFormat(sdfGMTTimeZone, date));
	   } catch (ParseException pe) {
		   //do nothing
	   }

	   return returnDate;

	}
	
	/**
	 * A method to convert GMT date to other time zones
	 *
     * @param date the GMT date
     * @param otherTimeZone the time zone to convert to
     * @return the converted date, or null if it could not be parsed
     */
	public static Date convertGMTDateToOtherTimeZone(Date date, TimeZone otherTimeZone)
	{

		Date retDate = null;
		SimpleDateFormat sdfSourceGMTTime = new SimpleDateFormat(datePattern);
		sdfSourceGMTTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdfDestinationTimeZoneFormat = new SimpleDateFormat(datePattern);
		sdfDestinationTimeZoneFormat.setTimeZone(otherTimeZone);

      	try
      	{
	 		retDate = sdfSourceGMTTime.parse(NdCalendar.safeFormat(sdfDestinationTimeZoneFormat, date));
      	} catch (ParseException pe)
      	{
		  //do nothing
      	}

      	return retDate;
   	}

	/**
	 * Performs a <code>String.replaceAll()</code> on the incoming string, doing
	 * the regex matching as directed, replacing all occurrences of
	 * <code>replace</code> with the expression <code>with</code>.
	 *
	 * @param original the original string
	 * @param replace the regular expression to match
	 * @param with the replacement expression
     * @return the substituted string, or the original string if nothing matched
     * @throws com.quarilix.patterns.NdRegExSyntaxException if the regular expression is invalid
	 */
	public static String replaceAll(String original, String replace, String with)
			throws NdRegExSyntaxException {
		NdRegularExpression re = new NdRegularExpression(replace, null);
		String s = re.substitute(original, with);
		// If there was no match, substitute() will return null; return the original string instead
		return (s == null ? original : s);
	}

	private static String getAttributeOrDefault(Node node, String attrName,
			String defaultVal) {
		// Throws if node is null or not an element, because getAttributes() then yields null.
		Node attrNode = node.getAttributes().getNamedItem(attrName);
		if (attrNode != null)
			return attrNode.getNodeValue();
		else
			return defaultVal;
	}

	private static String getAttribute(Node node, String attrName) {
		return getAttributeOrDefault(node, attrName, null);
	}

	/**
	 * Sets the attribute "isLockedByLcm" to true on the repository info node and on the sub-instance
	 * elements whose instance paths are reported as locked by LCM
	 * @param rmaSession
	 * @param rmaEntry
	 * @param lodInstElementSet
	 * @param domResp
	 */
	public static void setLcmLockStatus(NdRmaSession rmaSession,  NdRmaEntry rmaEntry, Set lodInstElementSet, Document domResp) {

		// Only for version-controlled repositories and complete (non-partial) XML. Gathers the
		// instance paths for the repository node and each LOD element, asks LCM which are locked,
		// and sets isLockedByLcm="true" on the matching nodes.
		List<String> secInstPaths = null;
		List secInstPathsLockedStatus = null;
		Node introspectionObjNode = null, repositoryInfoNode = null;
		try {
			repositoryInfoNode = NdXPathUtils.selectSingleNode(domResp, "/introspectionObj/repositoryInfo");
			
			introspectionObjNode = NdXPathUtils.selectSingleNode(domResp, "/introspectionObj");
			
		} catch (NdXPathException ex) {
			throw new NdWrappedRuntimeException(ex);
		}
		String isPartialXMLFlag = getAttributeOrDefault(introspectionObjNode, "isPartialXML", "false");
		
		/*
		 * Process the secondaryInstanceNode only if the repository on which the entry resides is version controlled
		 */
		boolean isVersionControlled = rmaEntry.getProject().getRepository().isVersionControlled();

		if(isVersionControlled && ! isPartialXMLFlag.equals("true")){
			
			/*
			 * Add the repositoryInfoNode's path, first
			 */
			if(repositoryInfoNode != null){
				String secInstanceNodeFlag = getAttributeOrDefault(repositoryInfoNode,"isSubInstance","false");
				String isStoredSeparately = getAttributeOrDefault(repositoryInfoNode,"isSubInstStoredSeparately","false");
				
				String workingVersionId = getAttribute(repositoryInfoNode, "workingVersionId");
				String versionId = getAttribute(repositoryInfoNode, "versionId");

				String instPath = null;

				Map<String, Node> instPathVsJaxpNode = new HashMap<String, Node>();
				List<String> secondaryInstPaths = new ArrayList<String>();

				// The instance path comes from the session for a sub-instance stored separately,
				// and from the node's instancePath attribute otherwise. Any other flag combination
				// leaves it null.
				if(isStoredSeparately.equals("true") && (secInstanceNodeFlag.equals("true"))){
					instPath =(String) rmaSession.getSessionProperties().getSessionProperty("CurrentSubInstancePath");
				} else if(secInstanceNodeFlag.equals("false")){
					instPath = getAttribute(repositoryInfoNode, "instancePath");
				}  else if(isStoredSeparately.equals("false") && (secInstanceNodeFlag.equals("true"))) {
					instPath =getAttribute(repositoryInfoNode, "instancePath");
				}

				//Consider primary instance for determining instance's status if versionIds match
				if(versionId.equals(workingVersionId)){
							instPathVsJaxpNode.put(instPath, repositoryInfoNode);
							secondaryInstPaths.add(instPath);
				}

				if(lodInstElementSet != null && lodInstElementSet.size()>0){

					Object eleObjArray[] = lodInstElementSet.toArray();

					for(int index=0; index < eleObjArray.length; index++){
						Element tempEle = (Element) eleObjArray[index];
						String tempSubInstPath = tempEle.getAttribute("subInstancePath");

						if(tempSubInstPath != null && ! tempSubInstPath.trim().equals("") ){
							// Sub-instance keys are "<instPath>.<subInstancePath>". The same
							// string is used for the lock query and the node lookup, so both must
							// stay in step.
							secondaryInstPaths.add(instPath+"."+tempSubInstPath);
							instPathVsJaxpNode.put(instPath+"."+tempSubInstPath, tempEle);
						}
					}
				}
				if(secondaryInstPaths.size() > 0)  {
					String dbName = getRepositoryName(rmaEntry.getProject().getRepository());
					String dirLoc =rmaEntry.getProject().getLocation().toString() ;
					List secondaryInstPathsLockedStatus1 = NdLcmHelper.getLockedStatus(secondaryInstPaths,dirLoc, dbName);
		
					for (int i = 0; i < secondaryInstPathsLockedStatus1.size(); i++) {
						String temp = (String) secondaryInstPathsLockedStatus1.get(i);
						// Returned paths without a matching node are ignored.
						Node tempNode1 = (Node) instPathVsJaxpNode.get(temp);
						if (tempNode1 != null) {
							((Element) tempNode1).setAttribute("isLockedByLcm","true");
						}
					}
				}
			} 
		}
	}
}
