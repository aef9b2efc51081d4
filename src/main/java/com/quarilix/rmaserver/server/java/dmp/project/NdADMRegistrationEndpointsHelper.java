/*
 * Queues and runs background registration and removal of decision-model namespaces in the DMP ADM
 * registry, one project at a time, and also offers synchronous state queries and namespace
 * renames. The add and delete entry points build a RegistrationTask that resolves each project's
 * WSDL URL, tags the batch with a random UUID, puts one waiting entry per project into the shared
 * static lists, then calls registerProjectNamespace or deleteProjectNamespace in array order.
 * Those methods check the aborted and waiting lists and wait in waitForNoConflictingProcess until
 * no earlier or running process for the same namespace blocks them. Around the REST call they move
 * their entry from waiting to executing. hasWaitingProcess, removeWaitingProcess and
 * hasExecutingProcess match by prefix of IDs built by buildProcessId, while hasAbortedProcess
 * needs an exact match.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.handlers.daas.deploy.NdEntryPointDeploymentInfoV1;
import com.quarilix.rmaserver.handlers.daas.deploy.NdProjectEntryPointsDeploymentInfoV1;
import com.quarilix.rmaserver.handlers.daas.deploy.NdProjectsDeploymentLinksInfoV1;
import com.quarilix.rmaserver.server.java.dmp.NdDMPAPIRequestHelper;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIResponse;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.rest.client.DMPRestClient;
import com.fico.dmp.rest.client.DMPWebClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helper class to handle ADM namespace registry in DMP
 * 
 */
public class NdADMRegistrationEndpointsHelper {

	/**
	 * Operation prefix that starts every add process ID, so waitForNoConflictingProcess can spot
	 * add entries for any environment with startsWith(ADD_REGISTRATION).
	 */
	public static final String ADD_REGISTRATION = "__ADD__";
	public static final String DELETE_REGISTRATION = "__DELETE__";
	/**
	 * Environments swept by prepareWaitingProcesses before a delete, so add entries still waiting
	 * for the namespace in any of them are cancelled.
	 */
	public static final String[] ENVS = { "design", "staging", "production" };

	private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdADMRegistrationEndpointsHelper.class.getName());
	/**
	 * Read once when the class loads and passed to every createRestClient call.
	 */
	private static String dmpRestUrl = NdDMPUtil.getDmpRestUrl();
	
	/**
	 * Together with maxRetries this caps the WSDL polling in registerProjectNamespace and the
	 * conflict loop in waitForNoConflictingProcess at 60 × 5 s = 300 s of sleeping each.
	 */
	private static final int retryIntervalSeconds = 5;
	private static final int maxRetries = 60;
	
	/**
	 * Shared process registries. The add, remove and has helpers guard each list by synchronizing
	 * on the list itself. waitingProcesses keeps insertion order, and the conflict checks give
	 * priority to entries earlier in it.
	 */
	private static List<String> executingProcesses = new ArrayList<String>();
	private static List<String> abortedProcesses = new ArrayList<String>();
	private static List<String> waitingProcesses = new ArrayList<String>();
	
	/**
	 * Registers every deployment-enabled project whose lifecycle status is not NEW for the
	 * component in the given environment. With no such projects nothing is queued.
	 */
	public static void registerNamespacesForComponent(String componentName, String componentId, String environment, boolean async) throws NdRMAException, IOException {
		NdDecisionModelerProjectInfoV1[] projects = getDeploymentEnabledProjects();
		logger.info("Ready to add ADM registration for " + projects.length + " projects");
		if (projects.length > 0) {
			registerDMNamespaces(componentName, componentId, projects, environment, async);
		}	
	}

	public static void registerDMNamespaces(String componentName, String componentId, NdDecisionModelerProjectInfoV1[] projects, String environment, boolean async) {
								
		// When the ADM feature is off, no task is built and nothing is logged.
		if (NdDMPUtil.isADMFeatureAvailable()) {
			
			// The task carries the ADD operation, so its run method queues all projects first and
			// then registers them one by one.
			RegistrationTask registrationTask = new RegistrationTask(componentName, componentId, projects, environment, ADD_REGISTRATION);	
			Thread regThread = new Thread(registrationTask);
			
			if(async) {
				regThread.start();
			}
			else {
				// run() instead of start() executes the task on the caller's thread, so the method
				// returns only after every project has been handled. In both modes the task
				// catches its own exceptions.
				regThread.run();
			}
		
		}

	}	

	/**
	 * Performs one queued add for a single project and environment. The ID must equal the entry
	 * prepareWaitingProcesses added with the same tag, for example __ADD__p1__staging__<tag>. The
	 * method returns early if that ID was marked aborted or its waiting entry is already gone,
	 * which is how a pending delete cancels it.
	 */
	private static void registerProjectNamespace(String componentName, String componentId, String projectId, String projectName, String namespaceName,
			String environment, String wsdlUrl, String registerProcessTag) throws DMPException, InterruptedException, DMPWebClientException {	
		
		String processId = buildProcessId(projectId, ADD_REGISTRATION, environment, registerProcessTag);
		String abortMessage = null;
		
		// An abort mark is consumed here, and any leftover waiting entry is removed with it, so
		// neither list keeps a stale entry for this process.
		if(hasAbortedProcess(processId)) {
			removeAbortedProcess(processId);
			
			if(hasWaitingProcess(processId)) {
				removeWaitingProcess(processId);
			}
			
			abortMessage = "Aborted ADM registration for '" + projectName + "' on " + environment;			
		}
		else if(!hasWaitingProcess(processId)) {
			abortMessage = "ADM registration process for '" + projectName + "' on " + environment + " has been removed.";			
		}
		
		if(abortMessage != null) {
			logger.info(abortMessage);
			return;
		}
		
		logger.info("Starting ADM registration for '" + projectName + "' on " + environment);
		long startTime = System.currentTimeMillis();
				
		boolean hasValidWsdl = false;
		String adm_regMessage = "";
		int retries = 0;
		
		if (NdDMPUtil.isADMFeatureAvailable()) {				
		
			// wait until the wsdl is available and valid, up to maxRetries attempts
			while(!hasValidWsdl && retries < maxRetries) {
				retries++;
				// The sleep comes before each check, so even an immediately valid WSDL costs one 5
				// s pause. After 60 failed checks the loop ends with hasValidWsdl false.
				Thread.sleep(retryIntervalSeconds*1000);
				hasValidWsdl = NdDecisionModelerWSDLHelper.isWsdlAvailableAndValid(projectName, wsdlUrl);
			}
			
			if(hasValidWsdl) {
				
				try {					
					// Returns once no earlier delete or add for this namespace is waiting or
					// running, or once the retry cap runs out. Only then does the entry move from
					// waiting to executing, so other processes see it as running.
					waitForNoConflictingProcess(projectId, ADD_REGISTRATION, environment, registerProcessTag);					
					
					removeWaitingProcess(processId);
					addExecutingProcess(processId);
					
					logger.info("Starting ADM registration call for '" + projectName + "' on " + environment);
					
					// namespaceName is null when the call comes from RegistrationTask.
					HttpResponse response = 
						createRestClient(dmpRestUrl).registerDMComponent(componentName, componentId, environment, projectId, projectName, wsdlUrl, namespaceName);
									
					int respCode = response.getStatusLine().getStatusCode();
					
					// Only status 200 counts as success. Any other status turns the response body
					// into the message.
					if (respCode == 200 /*"OK"*/ ) {
						adm_regMessage = "ADM registration for '" + projectName + "' on " + environment + " is successful.";
					} else {
						// If reading the body fails, the response's own string form is used
						// instead.
						try {
			                HttpEntity entity = response.getEntity();
			                adm_regMessage = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			            } catch (Exception e) {
			            	adm_regMessage = response.toString();
			            }
					}
					
					logger.info("ADM registration response code - "+ respCode);
				}catch (Exception ex) {
					logger.severe("Caught ADM registration exception - "+ex.getClass().getName(), ex.getMessage());
				}
				finally {
					// Runs even when the REST call throws, so a failed add does not leave an
					// executing entry that would block later adds for this namespace.
					removeExecutingProcess(processId);
				}
				
				// An exception leaves the message empty, so nothing more is logged for it. The
				// count is the number of 5 s WSDL checks needed, for example 3 means about 15 s of
				// waiting.
				if(adm_regMessage.length() > 0) {
					adm_regMessage += " Retry wsdl access " + retries + " times.";
				}
				
			}
			else {
				adm_regMessage = "ADM registration for '" + projectName + "' on " + environment + " is skipped because the wsdl is not available.";
			}
		}
		else {
			adm_regMessage = "ADM registration for '" + projectName + "' on " + environment + " is skipped because the ADM feature is not available.";
		}
		
		if(adm_regMessage.length() > 0) {
			logger.info("ADM registration response message: " + adm_regMessage);
		}
			
		long estimatedTime = System.currentTimeMillis() - startTime;
		logger.info("ADM registration took: " + estimatedTime + " ms.");
		
	}	
	
	/**
	 * Returns the registry's state map for the component's namespace in one environment, or null
	 * when the ADM feature is off or the call throws. The REST client, and with it the access
	 * token, is created before the feature check, so a DMPException from that step reaches the
	 * caller even with the feature off.
	 */
	public static Map<String, Object> componentADMRegistrationState(String componentId, String namespaceId, String namespaceEnv) throws DMPException, DMPWebClientException {
		logger.info("Starting to retrieve ADM registration state for project " + namespaceId);
		long startTime = System.currentTimeMillis();		
		DMPRestClient restClient = createRestClient(dmpRestUrl);		
		Map response = null;
		if (NdDMPUtil.isADMFeatureAvailable()) {
			try {
				response = restClient.componentADMRegistrationState(componentId, namespaceId, namespaceEnv);				
			}
			catch(Exception ex) {
				logger.severe("Caught ADM registration state exception - "+ex.getClass().getName(), ex.getMessage());				
			}
		}
		else {
			logger.warning("Retrieving ADM registration state for '" + namespaceId + "' is skipped because the ADM feature is not available.");
		}
		long estimatedTime = System.currentTimeMillis() - startTime;
		logger.info("Retrieving ADM registration state took: " + estimatedTime + " ms.");
		return response;
	}

	/**
	 * Renames the registered namespace synchronously, without touching the process lists. The
	 * returned response carries the status code, which is 0 when the feature is off or the call
	 * failed before a status was read. It also carries the success or error-body message and any
	 * caught exception.
	 */
	public static NdRestAPIResponse updateNamespaceName(String componentId, String projectId, String namespaceName, String namespaceEnv) throws DMPException {
		logger.info("Starting to update ADM registration namespace name to " + namespaceName);
		long startTime = System.currentTimeMillis();
		DMPRestClient restClient = createRestClient(dmpRestUrl);
		HttpResponse response = null;	
		int respCode = 0;
		Exception respObj = null;
		String adm_regMessage = "";
		
		if (NdDMPUtil.isADMFeatureAvailable()) {
		
			try {
				response = restClient.updateRegistrationNamespaceName(componentId, projectId, namespaceName, namespaceEnv);
				respCode = response.getStatusLine().getStatusCode();
				respCode = response.getStatusLine().getStatusCode();
				if (respCode == 200 /*"OK"*/) {
					adm_regMessage = "ADM registration update namespace name for '" + projectId + "' is successful";
				} else  {
					adm_regMessage = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			}catch (Exception ex) {				
				respObj = ex;
				logger.severe("Caught ADM registration update namespace exception - "+ex.getClass().getName(),  ex.getMessage());
			}
		}
		else {
			adm_regMessage = "ADM registration update namespace name for '" + projectId + "'" + 
					"skipped because the ADM feature is not available.";
		}
		
		if(adm_regMessage.length() > 0) {
			logger.info("ADM registration namespace update response code - " + respCode + "; response message: " + adm_regMessage);		
		}
		
		long estimatedTime = System.currentTimeMillis() - startTime;
		logger.info("Update ADM registration namespace name took: " + estimatedTime + " ms.");
		
		return new NdRestAPIResponse(null, adm_regMessage, respCode, respObj);
		
	}

	/**
	 * Asks the registry which namespaces the component has and queues their deletion. An empty
	 * answer queues nothing.
	 */
	public static void deleteADMRegistrationsForComponent(String componentId, boolean async) throws DMPException, InterruptedException, NdRMAException {
		NdDecisionModelerProjectInfoV1[] projects = getADMRegisteredProjectInfos(componentId);
		logger.info("Deleting ADM registration namespaces for " + projects.length + " projects");
		if (projects.length > 0) {
			deleteADMRegistrations(componentId, projects, async);
		}
	}

	/**
	 * Unlike registerDMNamespaces, this method does not check the ADM feature; each
	 * deleteProjectNamespace call checks it. The environment is null, which
	 * getWsdlUrlForEnvironment treats like any environment other than production.
	 */
	public static void deleteADMRegistrations(String componentId, final NdDecisionModelerProjectInfoV1[] projects, boolean async) throws DMPException, InterruptedException {

		RegistrationTask deleteTask = new RegistrationTask(null, componentId, projects, null, DELETE_REGISTRATION);	
		Thread deleteThread = new Thread(deleteTask);
		
		if(async) {
			deleteThread.start();
		}
		else {
			deleteThread.run();
		}
		
	}
	
	/**
	 * Reads the component's registration info and turns each element of its namespace array into a
	 * project info holding only a name and an id. The map is serialized and reparsed with Jackson
	 * so it can be walked as a tree. If namespace is absent or not an array, or the feature is
	 * off, an empty array is returned. Any failure, including a missing namespaceName or
	 * namespaceId field, is rethrown wrapped in NdRMAException.
	 */
	public static NdDecisionModelerProjectInfoV1[] getADMRegisteredProjectInfos(String componentId) throws NdRMAException {
		
		long startTime = System.currentTimeMillis();
		NdDecisionModelerProjectInfoV1[] projects = new NdDecisionModelerProjectInfoV1[0];
			
		if (NdDMPUtil.isADMFeatureAvailable()) {
			
			try {
				DMPRestClient restClient = createRestClient(dmpRestUrl);								
				Map admRegInfo = restClient.getADMRegistrationInfo(componentId);
				
				if(admRegInfo != null && admRegInfo.size() > 0) {
					
					ObjectMapper mapper = new ObjectMapper();
					JsonNode node = mapper.readTree(mapper.writeValueAsString(admRegInfo));
					
					if(node.get("namespace") instanceof ArrayNode) {
						ArrayNode namespaceArray = (ArrayNode) node.get("namespace");
						
						projects = new NdDecisionModelerProjectInfoV1[namespaceArray.size()];						
						for(int ii=0; ii<namespaceArray.size(); ii++) {	
							
							projects[ii] = new NdDecisionModelerProjectInfoV1();
							JsonNode namespaceNode = namespaceArray.get(ii);
							
							projects[ii].setName(namespaceNode.get("namespaceName").asText());							
							projects[ii].setId(namespaceNode.get("namespaceId").asText());
							
							logger.info("Retrieving ADM registration info " + ii + " name: " + projects[ii].getName() + "   id: " + projects[ii].getId());
						}
						
					}
				}
				
			}catch (Exception ex) {			
				throw new NdRMAException(ex);
			}
		}
		
		long estimatedTime = System.currentTimeMillis() - startTime;
		logger.info("Retrieving ADM registration info for " + projects.length + " namespaces in the component took: " + estimatedTime + " ms.");
			
		return projects;		
	}

	/**
	 * Performs one queued delete for a project in every environment. Its ID has empty environment
	 * and tag segments, for example __DELETE__p1____. The prefix-based waiting helpers can
	 * therefore match the tagged entry __DELETE__p1____<tag> that prepareWaitingProcesses added.
	 */
	private static void deleteProjectNamespace(String componentId, NdDecisionModelerProjectInfoV1 project) throws DMPException, InterruptedException {
		
		// validation/verification/preparation
		String processId = buildProcessId(project.getId(), DELETE_REGISTRATION, "", "");
		
		// Unlike the add path, a delete returns early only when marked aborted. A missing waiting
		// entry does not stop it.
		if(hasAbortedProcess(processId)) {
			removeAbortedProcess(processId);
			
			if(hasWaitingProcess(processId)) {
				removeWaitingProcess(processId);
			}
			
			String abortMessage = "Aborted ADM registration deletion for '" + project.getName() + "'";						
			logger.info(abortMessage);
			return;
		}
		
		logger.info("Starting to delete ADM registration for " + project.getName());
		long startTime = System.currentTimeMillis();		
		HttpResponse response;
	
		String adm_regMessage = "";
		int respCode = 0;
		
		if (NdDMPUtil.isADMFeatureAvailable()) {
		
			try {
				
				// operations would be blocked here if conflicting processes were found
				waitForNoConflictingProcess(project.getId(), DELETE_REGISTRATION, "", "");				
				
				// process is good to go
				removeWaitingProcess(processId);
				// Marked as executing before the REST call, so an add for the same namespace waits
				// in waitForNoConflictingProcess until the finally block clears this entry.
				addExecutingProcess(processId);
				
				DMPRestClient restClient  = createRestClient(dmpRestUrl);
				response = restClient.unregisterDMComponentNamespace(componentId, project.getId());
				
				int respCode1 = response.getStatusLine().getStatusCode();
				if (respCode1 == 200 /*"OK"*/ ) {
					adm_regMessage = "ADM registration deletion for '" + project.getName() + "' is successful";					
				} else {
					logger.info("Delete ADM registration response: ", response);
					adm_regMessage = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				}
								
			}catch (Exception ex) {
				logger.severe("Caught ADM registration deletion exception - "+ex.getClass().getName(), ex.getMessage());
			}
			finally {
				// Clears the executing entry even after a failed call.
				removeExecutingProcess(processId);
			}
		}
		else {
			adm_regMessage = "ADM registration deletion  for '" + project.getName() + "' is skipped because the ADM feature is not available.";
		}
		
		if(adm_regMessage.length() > 0) {						
			logger.info(adm_regMessage);
		}
		
		long estimatedTime = System.currentTimeMillis() - startTime;
		logger.info("Deleting ADM registration took: " + estimatedTime + " ms.");
	
	}	

	/**
	 * Returns deployment-enabled projects except those whose lifecycle status is exactly NEW; a
	 * null status counts as ready. Any failure while fetching is logged and yields an empty array,
	 * so registerNamespacesForComponent then registers nothing.
	 */
	private static NdDecisionModelerProjectInfoV1[] getDeploymentEnabledProjects() throws NdRMAException, IOException {
		
		NdDecisionModelerProjectInfoV1[] projectInfo = new NdDecisionModelerProjectInfoV1[0];
						
		try {
			
			List<NdDecisionModelerProjectInfoV1> projects = NdRmaProjectEndpointsHelper.getProjectInfoTracker(null).getDeploymentEnabledProjectsInfo();
				
			if(projects != null && projects.size() > 0) {
				
				List<NdDecisionModelerProjectInfoV1> readyToRegisterProjects = new ArrayList<NdDecisionModelerProjectInfoV1>();
				NdDecisionModelerProjectInfoV1[] dmProjArray = new NdDecisionModelerProjectInfoV1[projects.size()];
				dmProjArray = projects.toArray(dmProjArray);
				
				for(int ii=0; ii<dmProjArray.length; ii++) {
					// skip newly created projects that are not registered yet
					if(!"NEW".equals(dmProjArray[ii].getLifeCycleStatus())) {
						readyToRegisterProjects.add(dmProjArray[ii]);
					}
				}
				
				if(readyToRegisterProjects.size() > 0) {
					projectInfo = new NdDecisionModelerProjectInfoV1[readyToRegisterProjects.size()];
					projectInfo = readyToRegisterProjects.toArray(projectInfo);					
				}
				
			}
		}catch (Exception ex) {
            logger.severe("Retrieving project info error: " + ex.getMessage(), ex);              
        }
		
		logger.info("There are " + projectInfo.length + " project in " + NdDMPUtil.getComponentName());
		
		return projectInfo;
		
	}
	
	/**
	 * Builds a new client on each call and fetches the component access token from the DMP context
	 * every time.
	 */
	private static DMPRestClient createRestClient(String dmpRestUrl) throws DMPException {
		
		String token = NdDMPUtil.getDMPContext().getComponentAccessToken();
		logger.info("ADM registration access token retrieved.");
		
		return new DMPRestClient(dmpRestUrl, token, false);
	}
	
	/**
	 * Resolves the WSDL URL a project is registered with, and returns an empty string when there
	 * is no DMP context. Every environment except production, null included, uses the component
	 * WSDL from the context as is. For production, the staging instance's URL replaces it when one
	 * can be found.
	 */
	private static String getWsdlUrlForEnvironment(String namespaceId, String componentId, String environment) throws DMPException {
		
		String wsdl = "";
		NdDMPContext context = NdDMPUtil.getDMPContext();
		
		if(context != null) {		
		
			wsdl = NdDMPUtil.getDMPContext().getComponentWsdlURL(namespaceId);
			String token = context.getComponentAccessToken();
			
			if("production".equals(environment)) {
				
				// find out the staging wsdl URL
				String stagingWsdl = "";
			
				// try retrieving wsdl URL from the projectsDeployment info
				try {
					// Each staging link with at least one project and entry point overwrites
					// stagingWsdl, so the last such link wins.
					for(NdProjectsDeploymentLinksInfoV1 linksInfo : NdRmaProjectEndpointsHelper.getProjectsDeploymentInfo(namespaceId, token).getDeploymentLinksInfo()) {
						
						if("staging".equals(linksInfo.getEnvironment())) {
														
							List<NdProjectEntryPointsDeploymentInfoV1> projects = linksInfo.getProjects();						
							if(projects != null && projects.size() > 0) {
								
								// only the first project and its first entry-point are used
								List<NdEntryPointDeploymentInfoV1> eps = projects.get(0).getEntryPoints();
								if(eps != null && eps.size() > 0) {
									
									NdEntryPointDeploymentInfoV1 ep = eps.get(0);							
									stagingWsdl = ep.getWsdl();		
									logger.info("Retrieved staging instance wsdl URL from project deployment info. ");
								}
							}
						}
					}
				}catch(Exception ex) {
					logger.severe("Failed to retrieve staging instance wsdl URL from getProjectsDeploymentInfo API. ", ex.getMessage());
				}
						
				// Fallback when the deployment info gave nothing. It fetches the component's
				// runtime instances and rewrites the design WSDL by replacing the first match of
				// the design instance id, read as a regular expression, with the staging id. For
				// example, .../d1/ws?wsdl with ids d1 and s1 becomes .../s1/ws?wsdl.
				if(stagingWsdl.length() == 0) {				
				
					ObjectMapper mapper = NdDMPUtil.getObjectMapper();
					String uri = NdDMPUtil.formatRestPath("rest/dmp/runtime/components/%s", new Object[]{componentId});
					NdRestAPIRequest request = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, uri, token);
					
					try {
					
						NdRestAPIResponse response = NdDMPAPIRequestHelper.executeDMPAPIRequest(request);
						JsonNode node = mapper.readTree(response.getRepsonseText());
						
						ArrayNode instancesArray = (ArrayNode)node.get("instances");
						String designId = "";
						String stagingId = "";
						
						// If several instances share an environment, the last one listed supplies
						// its id.
						for(int ii=0; ii<instancesArray.size(); ii++) {
							
							JsonNode instanceNode = instancesArray.get(ii);							
							if("design".equals(instanceNode.get("env").asText())) {
								designId = instanceNode.get("id").asText();
							}
							else if("staging".equals(instanceNode.get("env").asText())) {
								stagingId = instanceNode.get("id").asText();
							}						
						}
						
						// Both ids are needed. Otherwise stagingWsdl stays empty and production
						// gets the design URL.
						if(designId.length() > 0 && stagingId.length() > 0) {
							stagingWsdl = wsdl.replaceFirst(designId, stagingId);
							logger.info("Staging instance wsdl URL is generated by converting the design wsdl URL");
						}
							
					}catch(Exception ex) {
						logger.severe("Failed to convert design to staging instance wsdl URL. ", ex.getMessage());
					}				
					
				}
				
				if(stagingWsdl != null && stagingWsdl.length() > 0) {
					wsdl = stagingWsdl;
				}		
				
			}
			
		}
		
		return wsdl;	
	}
	
	/**
	 * Makes the calling task wait until nothing conflicts, checking once per 5 s pass. After 60
	 * passes it returns and the caller proceeds anyway. For adds, a conflict is an executing
	 * delete of the namespace, a delete waiting ahead of this entry, an add for the namespace in
	 * any environment waiting ahead of it, or any executing add for the namespace. For deletes, an
	 * executing add matching the empty-environment prefix blocks, and matching waiting adds are
	 * marked aborted instead of waited for.
	 */
	private static void waitForNoConflictingProcess(String namespaceId, String operation, String environment, String processTag) throws InterruptedException {
			
		String processId = buildProcessId(namespaceId, operation, environment, processTag);
		
		boolean validated = false;
		int retries = 0;
		String noConflictMessage = "";
		
		while(!validated && retries < maxRetries) {
	
			boolean hasConflict = false;
			boolean policyHasAborted = false;
			boolean hasRecursionOpHistory = false;
			
			if(operation.equals(ADD_REGISTRATION)) {
				
				// check if there is an executing deletion process for this namespace
				String deleteProcessId = buildProcessId(namespaceId, DELETE_REGISTRATION, "", "");
				if(hasExecutingProcess(deleteProcessId)) {
					hasConflict = true;
					noConflictMessage = "Add ADM registration for " + namespaceId + 
							" has been blocked by the executing deletion process " + deleteProcessId;
					logger.info(noConflictMessage);
				}
				
				// if not, check if there is a corresponding, waiting deletion process
				if(!hasConflict) {
					synchronized(waitingProcesses) {
						// Scanning stops at this process's own entry, so only entries queued
						// earlier count and a later one never blocks it.
						for(String waiteingProcId : waitingProcesses) {
							if(processId.equals(waiteingProcId)) {
								break;
							}
							if(waiteingProcId.startsWith(deleteProcessId)) {
								hasConflict = true;
								noConflictMessage = "Add ADM registration for " + namespaceId + 
										" is blocked by the in-waiting deletion process " + deleteProcessId;
								logger.info(noConflictMessage);
								break;
							}
						}
					}
				}
				
				// if not, check if there are waiting processes for *this* namespace
				if(!hasConflict) {					
					synchronized(waitingProcesses) {
						for(int ii=0; ii<waitingProcesses.size(); ii++) {
							
							String waitingProcId = waitingProcesses.get(ii);
							if(processId.equals(waitingProcId)) {
								break;
							}
							else if(waitingProcId.startsWith(ADD_REGISTRATION) && waitingProcId.indexOf(namespaceId) > 0) {
								hasConflict = true;
								noConflictMessage = "Add ADM registration for " + namespaceId + " on " + environment + 
										" is blocked by the in-waiting add process " + waitingProcId;
								logger.info(noConflictMessage);
								break;
							}
							
						}
					}
				}
			
				// if not, check if there are executing processes *for this namespace*
				if(!hasConflict) {					
					synchronized(executingProcesses) {
						for(int ii=0; ii<executingProcesses.size(); ii++) {
							
							String executingProcId = executingProcesses.get(ii);
							// Executing entries carry no order, so every running add for the
							// namespace blocks, whatever its environment.
							if(executingProcId.startsWith(ADD_REGISTRATION) && executingProcId.indexOf(namespaceId) > 0) {
								hasConflict = true;
								noConflictMessage = "Add ADM registration for " + namespaceId + " on " + environment +  
										" is blocked by the in-execution process " + executingProcId; 
								logger.info(noConflictMessage);
								break;
							}
							
						}
					}
				}
				
			}
			else if(operation.equals(DELETE_REGISTRATION)) {
								
				// an executing add process for this namespace blocks the deletion
				String addProcessId = buildProcessId(namespaceId, ADD_REGISTRATION, "", "");
				if(hasExecutingProcess(addProcessId)) {
					
					hasConflict = true;
					noConflictMessage = "Delete ADM registration for " + namespaceId + " is blocked by the executing add-process " + addProcessId;
					
				}
												
				// otherwise mark the add processes waiting before this one as aborted
				if(!hasConflict) {
								
					// Each waiting entry starting with the add prefix is marked aborted under its
					// full ID, which registerProjectNamespace later matches exactly.
					for(int ii=0; ii<waitingProcesses.size(); ii++) {
						
						String waitingProcId = waitingProcesses.get(ii);
						
						if(processId.equals(waitingProcId)) {
							break;
						}
						else if(waitingProcId.startsWith(addProcessId)) {
							
							addAbortedProcess(waitingProcId);
							policyHasAborted = true;
							logger.info("Mark process " + addProcessId + " as aborted.");
							
						}
					}
				}				
			}		
					
			// Aborted entries also leave the waiting list, so later conflict checks no longer
			// count them. Their abort marks stay until registerProjectNamespace consumes them.
			if(policyHasAborted) {
				
				for(String abortedProcessId : abortedProcesses) {
					if(hasWaitingProcess(abortedProcessId)) {
						removeWaitingProcess(abortedProcessId);
					}
				}
			}
					
			retries++;
			
			// Without a conflict the loop ends at once; with one, it sleeps 5 s before checking
			// again.
			if(!hasConflict && !hasRecursionOpHistory) {
				validated = true;
			}
			else {
				Thread.sleep(retryIntervalSeconds*1000);
			}
					
		}
		
		// The message comes from the last blocked pass, and the time logged is passes × 5, for
		// example 4 passes log 20 seconds.
		if(noConflictMessage.length() > 0) {
			logger.info("***** " + noConflictMessage + " for " + retries*retryIntervalSeconds + " seconds.");
		}
	
	}	
	
	private static void addExecutingProcess(String processId) {
		synchronized(executingProcesses) {
			executingProcesses.add(processId);
		}
	}
	
	private static void removeExecutingProcess(String processId) {
		synchronized(executingProcesses) {
			executingProcesses.remove(processId);
		}
	}
	
	/**
	 * True when any executing ID starts with the given one. A prefix with an empty tag therefore
	 * finds entries with the same environment and any tag.
	 */
	private static boolean hasExecutingProcess(String processId) {
		
		synchronized(executingProcesses) {
			for(String exProcId : executingProcesses) {
				if(exProcId.startsWith(processId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Queues one waiting entry per project, tagged with the batch tag, before any of the batch
	 * runs, so conflict checks see the whole batch in order. A delete first cancels waiting adds
	 * for the project in each of ENVS. It records the tagless prefix as aborted and removes the
	 * first matching waiting entry, which makes that add return early for lack of a waiting entry.
	 * An add replaces a waiting entry with the same full ID. The nested helpers re-enter the lock
	 * already held here, which Java monitors allow.
	 */
	private static void prepareWaitingProcesses(NdDecisionModelerProjectInfoV1[] projects, String operation, String environment, String processTag) {
		
		synchronized(waitingProcesses) {
			
			for(int ii=0; ii<projects.length; ii++) {
				String waitingProcess = buildProcessId(projects[ii].getId(), operation, environment, processTag);
	
				if(DELETE_REGISTRATION.equals(operation)) {
					for(String env : ENVS) {
						
						String addProcId = buildProcessId(projects[ii].getId(), ADD_REGISTRATION, env, "");
						if(hasWaitingProcess(addProcId)) {
							addAbortedProcess(addProcId);
							removeWaitingProcess(addProcId);
							logger.info("Mark process " + addProcId + " as aborted.");
						}
							
					}
				}
				else if(ADD_REGISTRATION.equals(operation)) {
					if(hasWaitingProcess(waitingProcess)) {
						removeWaitingProcess(waitingProcess);
						logger.info("Waiting add process " + waitingProcess + " is removed.");
					}
				}
				addWaitingProcess(waitingProcess);								
			}
		}
	}
	
	private static void addWaitingProcess(String processId) {
		synchronized(waitingProcesses) {
			waitingProcesses.add(processId);
		}
	}
	
	/**
	 * Removes only the first entry that starts with the given ID, so a tagless prefix removes one
	 * tagged entry per call.
	 */
	private static void removeWaitingProcess(String processId) {
		synchronized(waitingProcesses) {
			String regProcId = null;
			for(String waitingProcessId : waitingProcesses) {
				if(waitingProcessId.startsWith(processId)) {
					regProcId = waitingProcessId;
					break;
				}
			}
			if(regProcId != null) {
				waitingProcesses.remove(regProcId);
			}
		}
	}
	
	private static boolean hasWaitingProcess(String processId) {
		
		synchronized(waitingProcesses) {
			for(String wtProcId : waitingProcesses) {
				if(wtProcId.startsWith(processId)) {
					return true;
				}
			}
		}
		return false;
		
	}
	
	private static void addAbortedProcess(String processId) {		
		synchronized(abortedProcesses) {
			abortedProcesses.add(processId);
		}
	}
	
	private static void removeAbortedProcess(String processId) {		
		synchronized(abortedProcesses) {
			abortedProcesses.remove(processId);
		}
	}
	
	/**
	 * Unlike the other lookups, this one needs an exact match, so only full IDs recorded as
	 * aborted are found.
	 */
	private static boolean hasAbortedProcess(String processId) {
		
		synchronized(abortedProcesses) {
			for(String wtProcId : abortedProcesses) {
				if(processId.equals(wtProcId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Joins operation, namespace id, environment and tag with double underscores, so (p1, __ADD__,
	 * staging, t) gives __ADD__p1__staging__t. Leaving trailing segments empty yields a prefix for
	 * the startsWith lookups.
	 */
	private static String buildProcessId(String nsId, String operation, String env, String processTag) {
		return operation + nsId + "__" + env + "__" + processTag;
	}

	/**
	 * Carries one add or delete batch. Its run method resolves WSDL URLs, tags the batch and then
	 * processes the projects in array order.
	 */
	private static class RegistrationTask implements Runnable {
		
		private String componentName;
		private String componentId;
		private String environment;
		private String operation;
		
		/**
		 * Maps project id to WSDL URL. It is filled at the start of run and read only by the add
		 * path.
		 */
		private Map<String, String> wsdlUrls = new HashMap<String, String>();
		private NdDecisionModelerProjectInfoV1[] projects;
		
		private RegistrationTask(String componentName, String componentId, NdDecisionModelerProjectInfoV1[] projects, String environment, String operation) {
			this.componentName = componentName;
			this.componentId = componentId;
			this.environment = environment;
			this.operation = operation;
			this.projects = projects;
		}

		@Override
		public void run() {
		    
		    try {
		    	
		    	for(NdDecisionModelerProjectInfoV1 proj : projects) {
					// All WSDL URLs are resolved before any entry is queued, so slow production
					// lookups delay the whole batch.
					String wsdl = getWsdlUrlForEnvironment(proj.getId(), componentId, environment);
					if(wsdl != null) {
						wsdlUrls.put(proj.getId(), wsdl);
					}
				}
	    		    				
				// A fresh UUID per batch keeps this batch's waiting entries apart from those of
				// other batches for the same projects and environment.
				String processTag = UUID.randomUUID().toString();
				
				if(NdADMRegistrationEndpointsHelper.ADD_REGISTRATION.equals(operation)) {
			    	
			    	NdADMRegistrationEndpointsHelper.prepareWaitingProcesses(projects, NdADMRegistrationEndpointsHelper.ADD_REGISTRATION, environment,  processTag);
			    	
			    	for(int ii=0; ii<projects.length; ii++) {
						NdADMRegistrationEndpointsHelper.registerProjectNamespace(componentName, componentId, projects[ii].getId(), 
								projects[ii].getName(), null, environment, wsdlUrls.get(projects[ii].getId()), processTag);
					}
			    }        	
			    else if (NdADMRegistrationEndpointsHelper.DELETE_REGISTRATION.equals(operation)) {
			    	
			    	NdADMRegistrationEndpointsHelper.prepareWaitingProcesses(projects, NdADMRegistrationEndpointsHelper.DELETE_REGISTRATION, "", processTag);
			    		    	
			    	for(int ii=0; ii<projects.length; ii++) {
						NdADMRegistrationEndpointsHelper.deleteProjectNamespace(this.componentId, projects[ii]);
					}
					   
			    }	
			    
			}catch(Exception ex) {
	        	// An exception from any project ends the loop, so later projects of the batch are
	        	// not processed.
	        	logger.severe("Caught ADM registartion exception.", ex.getMessage());
	        }
		}
		
	}

}
