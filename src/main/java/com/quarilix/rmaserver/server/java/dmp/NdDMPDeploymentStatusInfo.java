/*
 * Reports deployment health for decision-model projects as JSON. It combines per-project checks of
 * deployed WAR files, WSDL reachability and cached ADB files into one summary. Each public
 * per-project getter first calls refreshProjectState, which recomputes a shared set of cached
 * fields only when the project id differs from the one seen last, and then returns one of those
 * fields. Because every project shares the same fields, the object holds the state of one project
 * at a time. health() walks the project list so that the first getter for each project refreshes
 * the cache and the later ones reuse it.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.ExtensibleClassLoaderFactory;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;

public class NdDMPDeploymentStatusInfo {

	private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());

	private final String projectIdKey = "projectId";
	private final String projectNameKey = "projectName";
    private final String deploymentRulesMonitoringKey = "deploymentRulesMonitoring";
    private final String lastAdbUpdateTimeKey = "lastAdbUpdateTime";
    private final String readyForCommitKey = "readyForCommit";
    private final String warDeployedKey = "warDeployed";
    private final String wsdlAvailableKey = "wsdlAvailable";
    private final String memoryStatsKey = "memoryStats";
    private final String summaryKey = "summary";
    private final String decisionStatusKey =  "decisionStatus";
    private final String advancedKey =  "advanced";
    private final String numberOfDeployedProjectsKey = "numberOfDeployedProjects";
    private final String projectsKey = "projects";
    private final String adbCheckSumKey = "adbCheckSum";
    private final String unknownValue = "unknown";
    private final String admEnabledInDeploymentKey = "admEnabledInDeployment";
    
    /**
     * May be null; health() then reports zero projects.
     */
    private List<NdDecisionModelerProjectInfoV1> projectInfos;
    private ObjectMapper mapper;

	/**
	 * False until the first refresh, so the first project seen always counts as changed.
	 */
	private boolean initialized = false;
	private String lastProjectId;
	private boolean warDeployed = false;
	private boolean wsdlAvailable = false;
	private boolean adbFileExists = false;
	private boolean readyForCommit = false;
	/**
	 * Every refresh resets this to -1 and nothing else sets it.
	 */
	private Long lastCompileAttemptTime = -1L;
	/**
	 * Zero means no known update time; formatTime turns zero or a negative value into "unknown".
	 */
	private Long adbUpdateTime = 0L;
	private String adbChecksum = unknownValue;
    private String adbServerFilePath;
    private String adbFilePath;


	/**
	 * Dates are written as text rather than epoch numbers, in the JVM default time zone;
	 * projectInfos may be null.
	 */
	public NdDMPDeploymentStatusInfo(List<NdDecisionModelerProjectInfoV1> projectInfos) {
        this.projectInfos = projectInfos;
        this.mapper = new ObjectMapper();
        this.mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        this.mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
        this.mapper.setTimeZone(TimeZone.getDefault()); 
	}

    public NdDMPDeploymentStatusInfo() {
        this (null);
    }
    
    public String healthSummary() throws IOException, NdServerException { 
    	return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(health());
    }
    
    public JsonNode health() throws NdServerException {
    	ObjectNode health = mapper.createObjectNode();
    	ObjectNode decisionStatus = mapper.createObjectNode();
    	ObjectNode advanced = mapper.createObjectNode();
    	ArrayNode projects = mapper.createArrayNode();
    	String summary;
    	boolean readyForCommit;
    	
    	try {
    		int numberOfDeployedProjects = projectInfos != null ? projectInfos.size() : 0;
    		// it's a problem if we don't have any projects at all!
    		boolean hasProjects = numberOfDeployedProjects > 0;  
    		// These flags start true only when there is at least one project, so an empty or null
    		// list leaves all of them false and the summary falls through to ProjectNotDeployed.
    		boolean allWarsDeployed = hasProjects;
    		boolean allAdbFilesExist = hasProjects; 
    		readyForCommit = hasProjects;
    		
    		if (projectInfos != null) {
    			for (NdDecisionModelerProjectInfoV1 project: projectInfos) {
    				String projectId = project.getId();
    				String projectName = project.getName();
    				
    				// for each project, except for its ID and name, get the project's:
    				// last ADB update time, checksum, WAR deployment status and WSDL availability
    				ObjectNode projInfoJsonNode = mapper.createObjectNode();
    				projInfoJsonNode.put(projectIdKey, projectId);
    				projInfoJsonNode.put(projectNameKey, projectName);
    				// The first getter call here refreshes the cached state for this project, and
    				// the later calls in this loop body reuse it because the id has not changed.
    				projInfoJsonNode.put(lastAdbUpdateTimeKey, formatTime(getAdbUpdateTime(project)));
    				projInfoJsonNode.put(adbCheckSumKey, getAdbChecksum(project));
    				projInfoJsonNode.put(warDeployedKey, isWarDeployed(project));
    				projInfoJsonNode.put(wsdlAvailableKey, isWsdlAvailable(project));
    				projects.add(projInfoJsonNode);
    				if (!isWarDeployed(project)) {
    					allWarsDeployed = false;
    				}
    				if (!doesAdbFileExist(project)) {
    					allAdbFilesExist = false;
    				}
    				if (!isReadyForCommit(project)) {
    					readyForCommit = false;
    				}
    			}
    		}
    		
    		advanced.put("memoryStats", ExtensibleClassLoaderFactory.getInstance().getMemoryStats());
    		advanced.put(admEnabledInDeploymentKey, !NdSystemProperties.getBooleanSystemProperty("DISABLE_ADM"));
    		advanced.put(deploymentRulesMonitoringKey, !NdDMPDeploymentManagerChangeMonitor.isMonitoringDisabled());
    		// Stored as a string, not as a JSON number.
    		advanced.put(numberOfDeployedProjectsKey, Integer.toString(numberOfDeployedProjects));
    		advanced.set(projectsKey, projects);
            
    		// The checks run in priority order and only the first failing one is reported. For
    		// example, if all WARs are deployed and monitoring is on but one project has no ADB
    		// file, the summary is ProjectNotCompiling.
    		if (!allWarsDeployed) {
    			summary = NdStrings.getString("ProjectNotDeployed");
    		} else if (NdDMPDeploymentManagerChangeMonitor.isMonitoringDisabled()) {
    			summary = NdStrings.getString("RulesNotMonitored");
    		} else if (!allAdbFilesExist) {
    			summary = NdStrings.getString("ProjectNotCompiling");
            } else {
            	summary = NdStrings.getString("HealthyDeployment");
            }

    		decisionStatus.put(summaryKey, summary);
    		decisionStatus.put(readyForCommitKey, readyForCommit); 

        } 
    	catch (Exception e) {
			// Any failure, including one from the file or HTTP checks, surfaces as
			// NdServerException, and no partial report is returned.
			throw new NdServerException(e);
		}
        health.set(decisionStatusKey, decisionStatus);
        health.set(advancedKey, advanced);

        return health;
    }

    public boolean isReadyForCommit(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
    	return readyForCommit;
    }	

    public boolean isWarDeployed(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
        return warDeployed;
    }

    /**
     * @return checksum in string format. It will return "unknown" if no ADB file was found.
     */
    public String getAdbChecksum(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
    	return adbChecksum;
	}

    public long getAdbUpdateTime(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
		return adbUpdateTime;
	}
    
    /**
     * @return always -1
     */
    public long getLastCompileAttemptTime(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
		return lastCompileAttemptTime;
	}
    
    public boolean doesAdbFileExist(NdDecisionModelerProjectInfoV1 projectInfo) { // checks that at least 1 adb file exists in the cache folder for this project 
    	refreshProjectState(projectInfo);
		return adbFileExists;
	}

    /**
     * Gives the same answer as doesAdbFileExist, because the file's age is never compared.
     */
    public boolean isAdbFileCurrent (NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
    	return adbFileExists; // for now we are checking adb exist only
	}
    
    /**
     * Without DMP, or without a component URL, it returns the bare local default base address with
     * no status path appended.
     */
    public static String getDeploymentStatusEndpointURL () {
    	
    	String endpointUrl = "http://localhost:8080";
    	if(NdDMPUtil.isDmpEnabled()){
    		NdDMPContext context = NdDMPUtil.getDMPContext();
    		String componentUrl = context.getComponentURL();
    		if(componentUrl != null) {
    			endpointUrl = componentUrl + "/rest/blaze/dm/service-status";
    		}
    	}
    	return endpointUrl;

    }

    public String getAdbFilePath(NdDecisionModelerProjectInfoV1 projectInfo) { // returns the file path of the adb file of this project 
    	refreshProjectState(projectInfo);
		return adbFilePath;
    }

    public String getAdbServerFilePath(NdDecisionModelerProjectInfoV1 projectInfo) { // returns the file path of the .server file of this project 
    	refreshProjectState(projectInfo);
		return adbServerFilePath;
    }	    

    private boolean isWsdlAvailable(NdDecisionModelerProjectInfoV1 projectInfo) {
    	refreshProjectState(projectInfo);
        return wsdlAvailable;
    }

    private void refreshProjectState(NdDecisionModelerProjectInfoV1 projectInfo) {
    	
    	// Order matters here: updateReadyForCommit reads the WAR, WSDL and ADB fields set by the
    	// three calls before it. A repeated call with the same id returns without touching disk or
    	// network, so changes on disk show up only after a different project has been refreshed.
    	if (isProjectIdChanged(projectInfo.getId())) {
	    	updateWarDeployed(projectInfo.getId());
	    	updateWsdlAvailable(projectInfo.getId());
	    	updateAdbState(projectInfo.getId());
	    	updateReadyForCommit(projectInfo);
    	}
    }
    

    private boolean isProjectIdChanged(String projectId) {
    	boolean projectIdChanged;
    	
    	if (!initialized) {
    		projectIdChanged = true;
    		initialized = true; // prevents infinite recursion
    	} 
    	else {
    		// Two nulls in a row count as unchanged, while null after a non-null id, or the
    		// reverse, counts as changed.
    		if (projectId == null && lastProjectId == null) {
    			projectIdChanged = false;
    		}
    		else {
    			projectIdChanged = (projectId == null) || !projectId.equals(lastProjectId);	
    		}
    	}
    	// The id is recorded before the updates run, so the nested getter calls inside
    	// updateReadyForCommit see no change and return the fields at once.
    	lastProjectId = projectId;
    	
    	return projectIdChanged;
    }

    private void updateWarDeployed(String projectId) {
    	File deploymentDir = new File(NdDMPUtil.getDataDirectory(), "DMP-INF/deployments");
    	File contextDir = NdDMPUtil.getDeployDirectory();
    	
		// A WAR counts as deployed only when the project's context name plus .war exists both in
		// the data directory's deployments folder and in the deploy directory; if either parent
		// directory is missing, it counts as not deployed.
		if (deploymentDir.exists() && contextDir.exists()) {
			String projectContextName = NdRmaServiceDeploymentBuilder.getContextName(projectId) + ".war";
			File projectDeployment = new File(deploymentDir, projectContextName);
        	File projectContext = new File(contextDir, projectContextName);
        	warDeployed = projectContext.exists() && projectDeployment.exists();
		} 
		else {
			warDeployed = false;
		}
    }

    /*
     * This is the real test to determine the availability of the component's WSDL.
     * Makes sure that this server is already running (i.e., the call to an HTTP connection).
     */
    public boolean tryIsWsdlAvailable(String projectId) {
        NdDMPContext context = NdDMPUtil.getDMPContext();

        try {
            // Unlike updateWsdlAvailable, this asks the context for the WSDL URL with the extra
            // true flag. Any exception, including one from that lookup, is logged at info level
            // and yields false.
            String wsdlLocation = context.getComponentWsdlURL(projectId, true);
            boolean wsdlAvailable = isWsdlUrlReachable(wsdlLocation);
            return wsdlAvailable;
        }
        catch (Exception e) {
            logger.info("WSDL may be temporarily unavailable: {" + e.getMessage() + "}");
        }

        return false;
    }


    private void updateWsdlAvailable(String projectId) {
    	
        // With DMP disabled the WSDL is treated as available, so readiness then rests on the WAR
        // and ADB checks alone.
        if (!NdDMPUtil.isDmpEnabled()){
        	wsdlAvailable = true;
        } 
        else {
            String componentWsdlUrl = NdDMPUtil.getDMPContext().getComponentWsdlURL(projectId);
            boolean reachable = isWsdlUrlReachable(componentWsdlUrl);
        	logger.info("Component WSDL: " + componentWsdlUrl);
            wsdlAvailable = reachable; 
        }
    }
    
    private boolean isWsdlUrlReachable(String wsdlLocation) {
    	// Stays false unless the GET returns HTTP 200; a null URL, any other status or an
    	// exception all give false, while a disabled DMP gives true without any request.
    	boolean reachable = false;
        try {
        	if (NdDMPUtil.isDmpEnabled()) {
        		if (wsdlLocation != null) {
        			CloseableHttpClient client = HttpClients.createDefault();
        			BasicHttpContext httpContext = new BasicHttpContext();
                    CloseableHttpResponse response = client.execute(new HttpGet(wsdlLocation), httpContext);
                    response.close(); 
                    reachable = response.getStatusLine().getStatusCode() == 200; 
        		} else {
        			reachable = false;
        		}
        	} else {
        		reachable = true;
        	}
        } 
        catch (Exception e) {
            logger.warning("Not able to access wsdl ", e);
        }
    	return reachable;
    }
    

    private void updateReadyForCommit(NdDecisionModelerProjectInfoV1 projectInfo) {
        if (isWarDeployed(projectInfo) && isWsdlAvailable(projectInfo)) {
        	// Ready for commit requires a deployed WAR, a reachable WSDL and an existing ADB file,
        	// all for the same project.
        	readyForCommit = adbFileExists;
        } 
        else {
        	readyForCommit = false;
        }
    }
    
    /**
     * If the cache folder is missing, the earlier ADB paths stay as they were for the previous
     * project.
     */
    private void updateAdbState(String projectId) {
    	
        lastCompileAttemptTime = -1L;
        NdDMPFileProjectCacheStore cacheStore = new NdDMPFileProjectCacheStore(projectId);
        // Read from the cache store on every refresh, even when the cache folder is missing.
        adbUpdateTime = cacheStore.getLastUpdateTime();
        
        File adbFolder = NdDMPFileProjectCacheStore.getProjectCacheFolder(NdDMPUtil.getCacheDirectory(), projectId);
        if (adbFolder.exists()) {
        	adbFileExists = false;
			// check if cache folder contains an adb file
			File [] filesInFolder = adbFolder.listFiles();
			// Any non-empty file whose name starts with advisor-project counts. With several such
			// files, the last one in listing order sets the path and checksum. If hashing throws,
			// adbChecksum keeps its prior value. A folder with no .server file, or with no ADB
			// file, leaves the matching path from an earlier refresh.
			for(int i=0; i < filesInFolder.length; i++) {
					if (filesInFolder[i].getName().startsWith("advisor-project") && filesInFolder[i].length() > 0) {
			            adbFileExists = true;
			            adbFilePath = filesInFolder[i].getAbsolutePath();
			            try {
			            	adbChecksum = NdDotNETLib.getMessageDigestSupport().getSHA1Hash(filesInFolder[i]);
						} catch (IOException e) {						
						}
			            
					} else if(filesInFolder[i].getName().endsWith(".server")){
						adbServerFilePath = filesInFolder[i].getAbsolutePath();
					}
			}
			// The checksum is reset only here and when the folder is missing, so an ADB from an
			// earlier project cannot leave its hash behind.
			if (!adbFileExists) {
				adbChecksum = unknownValue;
			}
        } else {
        	adbFileExists = false;
        	adbChecksum = unknownValue;
        }
    }
         
	private String formatTime(Long time) {
		String timeString = unknownValue;
		// Null, zero and negative times all give "unknown"; other values are shown with
		// Date.toString in the default time zone.
		if (time != null && time > 0) {
			timeString = (new Date(time)).toString();
		}
		return timeString;
	} 

}
