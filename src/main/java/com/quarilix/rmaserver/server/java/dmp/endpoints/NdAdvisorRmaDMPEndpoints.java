/*
 * Exposes JAX-RS operations under the blazeAdvisor path for a rules repository: uploading and
 * optionally deploying a rules ZIP, replacing the security policy, streaming a project, workspace
 * or repository ZIP, overwriting a single item's content, and reading, updating, checking out,
 * cancelling and checking in a ruleset function's model. The upload, deploy, download and item
 * handlers open a temporary RMA session through restSupport and invalidate it in a finally block,
 * or, for downloads, once the stream has been written. The ruleset and asset handlers resolve the
 * entry through the function id, cache it in the session view, and then hold the owning project's
 * lock while they work, releasing it in finally. Check-out and check-in go through
 * NdRmaSessionSupport. On BKM hosts, changes are logged through NdQueryHelper and deployments are
 * refused. Unexpected throwables are turned into responses by handleThrowable.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningOperations;
import com.quarilix.rma.NdRmaInitializationEntityNode;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRuleNode;
import com.quarilix.rma.NdRmaRulesetInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaProjectConnection;
import com.quarilix.rma.NdPromProjectProvider;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadProjectsSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.handlers.daas.config.RepositoryZipExporter;
import com.quarilix.rmaserver.handlers.daas.deploy.RuleServiceDeployer;
import com.quarilix.rmaserver.handlers.query.NdQueryHelper;
import com.quarilix.rmaserver.search.NdIndexManager;
import com.quarilix.rmaserver.search.NdIndexWriter;
import com.quarilix.rmaserver.search.NdSearchFactory;
import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.rmaserver.server.java.dmp.NdComponentRestarter;
import com.quarilix.rmaserver.server.java.dmp.api.NdDeployRulesOptions;
import com.quarilix.rmaserver.server.java.dmp.api.NdDeployRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesStatistics;
import com.quarilix.rmaserver.server.java.dmp.functions.NdAbstractFunctionId;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBlazeBKMFunctionProjectInfo;
import com.quarilix.rmaserver.server.java.dmp.functions.endpoints.NdRmaFunctionsEndpointHelper;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectMultipleDeploymentsInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.metaphor.ruleset.NdRuleModel;
import com.quarilix.template.metaphor.ruleset.NdRulesetLocalEntityModel;
import com.quarilix.template.metaphor.ruleset.NdRulesetModel;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.fico.dmp.functions.descriptor.ErrorResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * JAX-RS REST API endpoints exposed by RMA Server for upload/download/deploy operations.
 */
@Path("blazeAdvisor")
public class NdAdvisorRmaDMPEndpoints extends NdRmaEndpointsBase implements NdRmaEndpointConstants {

	/**
	 * Form field name shared by the file stream part and its content-disposition part, both in
	 * uploadRules and in upgradeSecurity.
	 */
	public static final String FILE_UPLOAD_PARAM = "uploadFile";

	/**
	 * The injected JAX-RS Application is handed to the base class unchanged.
	 */
	public NdAdvisorRmaDMPEndpoints(@Context Application app) {
		super(app);
	}

	/**
	 * Returns the class-wide static endpointLogger, which is created from NdDMPUtil when the class
	 * is initialised, so it is set before any instance can call this.
	 */
	@Override
	protected Logger getSupplementatlLogger() {
		return endpointLogger;
	}

	/**
	 * Upload a ZIP file corresponding to Rules Server repository project, optionally deploying it
	 * as a Rule Service.
	 */
	@POST
	@Path("uploadRules")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response uploadRules(
	                                @Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
	                                @Context UriInfo uriInfo, @FormDataParam(FILE_UPLOAD_PARAM) InputStream inputStream,
	                                @FormDataParam(FILE_UPLOAD_PARAM) FormDataContentDisposition inputContentDisposition,
	                                @DefaultValue("false") @FormDataParam("deployAfterUpload") boolean deployAfterUpload,
	                                @FormDataParam("deployOptions") NdDeployRulesOptions dummy,
	                                @FormDataParam("wizardType") String wizardType) {


		// Starts as null so the finally block only invalidates a temporary session when one was
		// actually obtained.
		NdRmaSession session = null;


		try {

			// Taken before anything else runs, so the totalTimeMs set later covers session setup,
			// upload, logging and any deployment.
			long startTimeMillis = System.currentTimeMillis();
			NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = getAdvisorComponentConfig();

			// With no wizard type, the session comes from the request with a true flag. A wizard
			// call instead opens the session as the configured workspace user with a false flag.
			if (wizardType == null) {
				session = restSupport.getRmaSession(context, httpRequest, httpResponse, true);
			} else {
				session = restSupport.getRmaSessionForUser(context, httpRequest, httpResponse, false,
						config.workspaceUserName, config.workspacePassword);
			}

			// The project display name is used only as the second argument of the
			// CouldNotFindDirectoryAt error messages below.
			NdRmaProject project = session.getProject();
			String userName = project.getDisplayName();

			// Deployment is refused on BKM hosts before any state changes. Nothing is undeployed,
			// no tracker entries are deleted and nothing is uploaded.
			if (deployAfterUpload && session.getSessionProperties().isBKMHostEnabled()) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN_TYPE)
				.entity(NdStrings.lookup("DeploymentNotAllowedInEnv")).build();
			}

			// A missing file part yields 400 with a plain-text message. This is checked before
			// undeploying or clearing the tracker, so a bad request leaves existing deployments
			// alone.
			if (inputStream == null) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN_TYPE)
				.entity(NdStrings.lookup("UploadFileMissing")).build();
			}

			// Resolved once and reused twice: as the fallback entry-point location when the rule
			// service item is updated, and as an argument to deployWebService.
			String rsdConfig = restSupport.resolveEntryPointPath(config, session);
			
			// The helper is built from the shared context and performs the actual unpacking of the
			// ZIP into the session's project.
			NdUploadRulesSupport uploadSupport = new NdUploadRulesSupport(context);

			// Outside BKM hosts, existing deployments are removed before the tracker is cleared
			// and the new ZIP replaces the project content.
			if (!session.getSessionProperties().isBKMHostEnabled()) {
				NdRmaProjectEndpointsHelper.undeployProjects(session);
			}

			/*
			 * Delete the project information from the tracker. Clean-up tracking information once 
			 * project is deleted.
			 */
			NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).deleteAllProjects();

			// The target project path comes from the base class, not from the request, so the
			// client cannot choose where the ZIP lands.
			String projectPath = getProjectPath();

			// The file name from the multipart disposition is passed along with the stream. A
			// missing disposition part would fail here and end up in the generic 500 handler.
			NdUploadRulesResponse response = uploadSupport.uploadRules(session, inputStream, inputContentDisposition.getFileName(),
					projectPath);
			
			// Stays null on BKM hosts or when no statistics come back. Later steps test or use it
			// only when deployAfterUpload is set.
			NdDecisionModelerProjectMultipleDeploymentsInfoV1 uploadedProjectInfo = null;

			// Logging and import tracking run only when the upload produced statistics.
			if (response != null && response.getUploadStatistics() != null) {

				// Carries the uploaded file name and disposition type into the upload log entry
				// alongside the statistics.
				Hashtable attrs = new Hashtable();
				attrs.put("fileName", inputContentDisposition.getFileName());
				attrs.put("type", inputContentDisposition.getType());

				NdRmaEndpointsUtil.logUploadedContent(config, httpRequest, attrs, response.getUploadStatistics());

				// Also update the project and project resource status

				if (!session.getSessionProperties().isBKMHostEnabled()) {

					// The casts require the session project to expose a rules PROM project. Its
					// sub-project locations are handed to trackImportStatus together with the
					// project description.
					NdLocation [] ntsLocations = ((NdPromRulesProject) ((NdPromProjectProvider) project).getPromProject())
							.getSubProjectLocations();

					NdUploadProjectsSupport importProjectHelper = new NdUploadProjectsSupport(context);

					// A null description means the ZIP held no usable project. The 400 is returned
					// after the upload has already been written.
					uploadedProjectInfo = importProjectHelper.describeProject(project);
					if (uploadedProjectInfo == null) {
						return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup(
								"NoValidProjectsFoundInImportedZipFile"));
					}
					// The tracked deployment flag mirrors the request's deployAfterUpload value.
					uploadedProjectInfo.setDeploymentEnabled(deployAfterUpload);
					// Records a single-element array of project infos with a null second argument.
					importProjectHelper.trackImportStatus(session, new NdDecisionModelerProjectMultipleDeploymentsInfoV1 [] {uploadedProjectInfo}, null, ntsLocations);
				}
			}

			/*
			 * When not called from a wizard, update the entry point information of the rule service
			 * and save the corresponding item.
			 */
			if (wizardType == null && RuleServiceDeployer.updateEntryPointValue(project, config.rsdConfigPath, rsdConfig, false)) {

				NdPromProject rulesProject = ((NdPromProjectProvider) project).getPromProject();
				// Uses the configured rsdConfigPath when it has non-blank text, otherwise the
				// resolved rsdConfig, and trims whichever is chosen. For example, an rsdConfigPath
				// of three spaces falls back to rsdConfig.
				String rsdConfigLocation = (config.rsdConfigPath == null || config.rsdConfigPath.trim().length() == 0 ? rsdConfig
						: config.rsdConfigPath).trim();

						NdLocation location = NdLocationFactory.createLocation(rsdConfigLocation);
						NdRmaEntryVersioningOperations vOps;
						NdRmaEntry entry = null;
						NdPromItem promItem;

						// A null versioning object means the project is not under version control,
						// so the lookup and check-out below are skipped and the finally block does
						// no check-in.
						vOps = project.getVersioningOperations();

						if (vOps != null) {
							// check out the entry
							entry = project.lookupEntryByLocation(location);
							// The same location is looked up twice: here through the RMA project
							// for check-out, and below through the PROM project for the save.
							if (entry == null) {
								return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.formatWithTwo(
										"CouldNotFindDirectoryAt", location.toString(), userName));
							}
							// Checks out implicitly only when this user has not already modified
							// the entry locally, so an existing local change is not disturbed.
							if (!NdRmaSessionSupport.isLocallyModifiedByThisUser(entry)) {
								NdRmaSessionSupport.handleImplicitCheckOut(entry);
							}
						}

						// The save sits inside try so that a check-out taken above is matched by a
						// check-in, even when the item lookup returns early with a 400.
						try {

							promItem = (NdPromItem) rulesProject.lookupEntryByAbsoluteLocation(location);

							if (promItem == null) {
								return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.formatWithTwo(
										"CouldNotFindDirectoryAt", location.toString(), userName));
							}
							// Persists the entry point value that updateEntryPointValue wrote into
							// the item.
							promItem.save();
						} finally {
							if (vOps != null) {
								// Checks in with an empty comment only when the entry is an
								// instance version that this user currently has checked out
								// locally.
								if (NdRmaSessionSupport.isInstanceVersion(entry)) {              
									if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry))  {
										NdRmaSessionSupport.handleImplicitCheckIn(entry, "");
									}
								}
							}
						}

			}

			// On BKM hosts the upload is recorded as a single ADDED change event instead of being
			// tracked as an import.
			if (session.getSessionProperties().isBKMHostEnabled()) {
				NdPromProject project2 = ((NdPromProjectProvider)project).getPromProject();
				if (project2 != null) {
					NdQueryHelper queryHelper = new NdQueryHelper(session);
					List eventsList = new ArrayList();
					JSONObject obj = new JSONObject();
					String fileName = inputContentDisposition.getFileName();
					// The event entity id is the project item's guid attribute, falling back to
					// the uploaded file name when no guid can be read.
					String entityId = getItemGuid(project2.getItemContent().getItem()); 
					String fileSize = "";
					if(response != null && response.getUploadStatistics() != null){
						// Integer division truncates the size. For example, 5000 bytes becomes 4,
						// reported as "4 KB". Without statistics the size text stays empty.
						long size = response.getUploadStatistics().getResourceSize()/1024;
						fileSize = size + " KB";
					}
					obj.put("entityName", fileName);
					obj.put("entityId", entityId != null ? entityId : fileName);
					obj.put("eventType", "ADDED");
					obj.put("description", NdStrings.lookup("UploadRules"));
					obj.put("userId", config.workspaceUserName);
					// The content is three key=value lines joined by newlines: file name, file
					// size and project path, with localized keys.
					obj.put("content", NdStrings.lookup("FileName")+"="+fileName+"\n"+
							NdStrings.lookup("FileSize")+"="+fileSize+"\n"+
							NdStrings.lookup("ProjectPath")+"="+projectPath);
					// Set tags
					JSONArray tags = new JSONArray();
					// Tags the event with the single tag logic.
					tags.put("logic");
					obj.put("tags", tags);
					eventsList.add(obj);
					queryHelper.logChanges(eventsList);
				}
			}

			// Builds the Location header URI by appending downloadRules to this resource's path
			// under the base URI.
			URI resourceURI = uriInfo.getBaseUriBuilder().path(NdAdvisorRmaDMPEndpoints.class).path("downloadRules").build();

			// Taken from the upload response so the timing fields below can be filled in before
			// the response is returned.
			NdUploadRulesStatistics stats = response.getUploadStatistics();

			// Deploy rule service
			if (deployAfterUpload) {

				// The deployer gets the base class logging context so that deployment messages go
				// to the same log.
				RuleServiceDeployer deployer = new RuleServiceDeployer(getLoggingContext());

				long startDeployMillis = System.currentTimeMillis();

				// Deploys from the same project path and entry-point values used for the upload.
				NdDeployRulesResponse deployResp = deployer.deployWebService(session, projectPath, config.rsdConfigPath, rsdConfig);

				// The elapsed milliseconds are narrowed to int before being stored in the
				// statistics.
				int deployTimeMs = (int) (System.currentTimeMillis() - startDeployMillis);

				if (stats != null) {
					stats.setDeployTimeMs(deployTimeMs);
				}
				// The WSDL URL from the deployment is copied into the upload response body.
				response.setWsdlUrl(deployResp.getWsdlUrl());

				// Only a project tracked above, outside BKM hosts, has its lifecycle status moved
				// to configured.
				if (uploadedProjectInfo != null) {
					// Update lifecycle status to configured
					NdRmaProjectEndpointsHelper.updateProjectLCMStatusToConfigured(session, uploadedProjectInfo.getId());
				}

			} else if (stats != null) {
				// Without deployment, the deploy time is recorded as zero rather than left unset.
				stats.setDeployTimeMs(0);
			}

			// Total time runs from the start of the method and includes any deployment time.
			int totalTimeMs = (int) (System.currentTimeMillis() - startTimeMillis);
			if (stats != null) {
				stats.setTotalTimeMs(totalTimeMs);
			}

			// Answers 201 Created with the upload response as the entity. The Location header is
			// added when a URI was built.
			ResponseBuilder builder = Response.status(Status.CREATED).entity(response);
			
			if (resourceURI != null) {
				builder = builder.location(resourceURI);
			}

			// The response is built before the post-deploy work, so failures in metadata
			// generation or index clearing below cannot change what the client receives.
			Response httpResponseObj =  builder.build();

			// After a deployment outside BKM hosts, function metadata is generated for the
			// uploaded project and the search index is deleted.
			if (deployAfterUpload) {
				if (!session.getSessionProperties().isBKMHostEnabled()) {
					NdIndexWriter indexWriter = null;
					try {
						RuleServiceDeployer.generateFunctionMetadata(session, projectPath, uploadedProjectInfo.getId(), uploadedProjectInfo.getName());
						// clear the search index
						String indexType = NdSearchUtils.getIndexType(session);
						String indexLocation = NdSearchUtils.getIndexLocation(session);
						NdIndexManager manager = NdSearchFactory.getIndexManager(indexType, indexLocation);
						indexWriter = manager.getIndexWriter();
						// Deleting the whole index at its configured location forces search
						// results to be rebuilt from the newly deployed content.
						manager.deleteIndex(indexLocation, indexWriter);
					} catch (Exception e) {
						// Errors from metadata generation or index deletion are only logged. The
						// method still returns the 201 response.
						log(NdWrappedExceptionSupport.getMessage(e), e);
					} finally {
						// Closing the writer is attempted in finally, and any close failure is
						// ignored so it cannot hide the outcome above.
						try { if(indexWriter != null) { indexWriter.close(); } } catch (Exception e) {}
					}
				}

				// The component restart is requested with an argument of 1000 after the response
				// is built but before it is returned. This also happens on BKM hosts whenever
				// deployAfterUpload is set.
				NdComponentRestarter.restartComponent(1000);

			}

			return httpResponseObj;

		} catch (Throwable t) {

			// Any throwable, including errors, is handed to handleThrowable with 500 as the
			// status.
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);

		} finally {
			// Each path that opened a session, including early 400 returns, ends by invalidating
			// the temporary session for this request.
			if (session != null) {
				restSupport.invalidateTempSession(httpRequest);
			}
		}

	}
	
	/**
	 * Writes a message to the security event logger.
	 * @param msg
	 */
	protected void logSecurityMessage (String msg) {
		// Security events go to the logger named blaze.security.event at info level.
		NdLog4JConsoleFactory.getLogger ("blaze.security.event").info(msg);
	}

	/**
	 * Validates first, so invalid content yields 400 without any update attempt. A failed update
	 * also yields 400. Both the success and the failure of an update are written to the security
	 * event log.
	 */
	private Response upgradeSecurityPolicy (NdSecurityPolicyUpdater updater, String content) throws IOException {

		if (!updater.validatePolicy(content)) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
			.entity(new ErrorResponse (NdStrings.lookup("InvalidPolicyFile"))).build();
		}

		if (updater.updatePolicy(content)) {
			logSecurityMessage("Upgraded security");
			return Response.ok().entity(NdStrings.lookup("SecurityPolicyUpgraded")).build();
		} else {
			logSecurityMessage("Error upgrading security");
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
			.entity(new ErrorResponse (NdStrings.
					lookup("ErrorUpdatingSecurityPolicy"))).
					build();
		}
	}
	
	/**
	 * A reset that reports no change still answers 200, with a plain-text message saying there was
	 * nothing to restore. Only a successful reset is logged as a security event.
	 */
	private Response resetSecurityPolicy (NdSecurityPolicyUpdater updater) throws IOException {
		if (updater.resetPolicy()) {
			logSecurityMessage("Restore security");
			return Response.ok().entity(NdStrings.lookup("SecurityPolicyRestored")).build();
		} else {
			return Response.ok().type(MediaType.TEXT_PLAIN_TYPE)
					.entity(NdStrings.lookup("NoChangesToResore")).build();
		}
	}

	/**
	 * Upgrade the security policy with the uploaded content.
	 */
	@POST
	@Path("security-policy")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response upgradeSecurity(
			@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
			@Context UriInfo uriInfo, 
			@FormDataParam(FILE_UPLOAD_PARAM) InputStream inputStream,
			@FormDataParam(FILE_UPLOAD_PARAM) FormDataContentDisposition inputContentDisposition) {
		
		// Access is checked before the body is read, so unauthorized callers get 403 and the
		// upload is never consumed.
		NdSecurityPolicyUpdater updater = new NdSecurityPolicyUpdater ();
		
		if (!updater.isAccessAllowed()) {
			return Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
			.entity(new ErrorResponse (NdStrings.lookup("ActionNotAllowed"))).build();
		}

		try {
			// The whole upload is read into memory. new String(bytes) decodes it with the platform
			// default charset before validation.
			byte [] bytes = NdIOUtil.readAllBytes(inputStream);	
			return upgradeSecurityPolicy (updater, new String(bytes));
		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
		
	}
	
	/**
	 * restore security policy to default content
	 */
	@POST
	@Path("security-policy/default")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response restoreSecurity(
			@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
			@Context UriInfo uriInfo) {
		
		// Like the upgrade, the reset needs isAccessAllowed to return true, otherwise it answers
		// 403 with an ErrorResponse body.
		NdSecurityPolicyUpdater updater = new NdSecurityPolicyUpdater ();
		
		if (!updater.isAccessAllowed()) {
			return Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
			.entity(new ErrorResponse (NdStrings.lookup("ActionNotAllowed"))).build();
		}

		try {
			// IOExceptions and any other throwables from the reset become a 500 through
			// handleThrowable.
			return resetSecurityPolicy (updater);
		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}


	}

	
	/**
	 * Get the GUID of an entry of type Item.
	 * @param theItem
	 * @return the GUID, or null if it is not available
	 */
	private String getItemGuid(NdPromItem theItem) {
		// Requests only the guid attribute and returns the value of the first attribute returned.
		// An empty array or an NdRomException yields null. Other exceptions propagate to the
		// caller.
		try {
			NdRepositoryEntryAttribute[] attrs = theItem.getEntryAttributes(new String [] {"guid"});
			if (attrs.length == 0) {
				return null;
			} else {
				return attrs[0].getAttbValue();
			}
		} catch (NdRomException ex) {
			return null;
		}
	}

	/**
	 * Method deploys a (previously uploaded or validated) rule service
	 */
	@POST
	@Path("deployRuleService")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response deployRuleService(@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
			@FormDataParam("deployOptions") 	NdDeployRulesOptions options,
			@FormDataParam("wizardType") String wizardType) {

		// Null until the session is opened, so the finally block only invalidates a session that
		// exists.
		NdRmaSession session = null;

		try {
			NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = getAdvisorComponentConfig();
			// Always uses the configured workspace credentials. The flag passed is true only when
			// no wizard type is given.
			session = restSupport.getRmaSessionForUser(context, httpRequest, httpResponse, wizardType == null,
					config.workspaceUserName, config.workspacePassword);

			// Deployment is refused on BKM hosts with a plain-text 400.
			if (session.getSessionProperties().isBKMHostEnabled()) {
				return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN_TYPE)
				.entity(NdStrings.lookup("DeploymentNotAllowedInEnv")).build();
			}

			String rsdConfig = restSupport.resolveEntryPointPath(config, session);

			RuleServiceDeployer deployer = new RuleServiceDeployer(getLoggingContext());

			String projectPath = getProjectPath();

			// Deploys whatever is currently at the base-class project path. Nothing is uploaded
			// here.
			NdDeployRulesResponse deployResp = deployer.deployWebService(session, projectPath, config.rsdConfigPath, rsdConfig);

			Response response = Response.status(Status.OK).entity(deployResp).build();

			// The restart is requested with 1000 after the 200 response is built and before it is
			// returned. A deployment failure throws first and skips the restart.
			NdComponentRestarter.restartComponent(1000);
			return response;

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			if (session != null) {
				restSupport.invalidateTempSession(httpRequest);
			}
		}
	}

	/**
	 * Download a ZIP file for the Function associated with the passed functionId.
	 */
	@GET
	@Path("repository/{functionId}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response repository(@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
			@DefaultValue("false") @QueryParam("refreshWorkspace") boolean refreshWorkspace,
			@DefaultValue("workspace") @QueryParam("downloadType") String downloadType, @PathParam("functionId") String functionId) {

		// A missing or empty function id yields 400 before any session is opened.
		if (functionId == null || functionId.length() == 0) {
			return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("MissingFunctionId"));
		}
		// The function id is turned into a project location and handed to the query-parameter
		// overload, so both download routes share one implementation.
		String projectLocation = NdAbstractFunctionId.deriveFunctionProjectLocation(functionId);
		return repository(httpRequest, httpResponse, projectLocation, downloadType, refreshWorkspace);
	}

	/**
	 * Download a ZIP file for the Rules Server project associated with the passed projectPath.
	 * 
	 * @param projectPath
	 * @param downloadType one of project, workspace or repository
	 */
	@GET
	@Path("repository")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response repository(@Context HttpServletRequest httpRequest, @Context HttpServletResponse httpResponse,
	                           @QueryParam("projectPath") String projectPath, @DefaultValue("workspace") @QueryParam("downloadType") String downloadType,
	                           @DefaultValue("false") @QueryParam("refreshWorkspace") boolean refreshWorkspace) {

		NdRmaSession session = null;
		// Set to true just before the streaming response is returned. This moves session
		// invalidation from the finally block into the stream writer.
		boolean streaming = false;

		try {
			// The project path is decoded through the security validator before it is used to
			// select content.
			projectPath = NdSecurityValidatorFactory.getValidator().getDecodedInputHTML(projectPath);
			NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = getAdvisorComponentConfig();

			session = restSupport.getRmaSessionForUser(context, httpRequest, httpResponse, refreshWorkspace,
					config.workspaceUserName, config.workspacePassword);

			// Unrecognised download types become -1. How the exporter treats that is up to
			// validate.
			int download_type = parseDownloadType(downloadType);

			RepositoryZipExporter downloadSupport = new RepositoryZipExporter(session, download_type, projectPath);
			// Validation runs before the header is set and before streaming starts. A failure
			// still becomes a normal error response, and an IllegalArgumentException maps to 400.
			downloadSupport.validate();

			// The exporter's content disposition is also run through the validator's decoding
			// before it is sent as a header.
			httpResponse.setHeader("Content-Disposition", NdSecurityValidatorFactory.getValidator().getDecodedInputHTML(
			                               downloadSupport.getContentDisposition()));

			// The zip is written lazily while the response streams; the temporary session is
			// invalidated once it has been written.
			streaming = true;
			// The anonymous writer captures downloadSupport and httpRequest. They are used later,
			// when the container streams the body.
			return Response.ok(new StreamingOutput() {
				public void write(OutputStream out) throws IOException, WebApplicationException {
					try {
						downloadSupport.export(out);
					} finally {
						// Invalidation here runs after export finishes or fails, so the session
						// stays open for as long as the stream is being written.
						restSupport.invalidateTempSession(httpRequest);
					}
				}
			}).build();

		} catch (Throwable t) {
			// IllegalArgumentException maps to 400 and every other throwable maps to 500.
			return handleThrowable(t, (t instanceof IllegalArgumentException) ? Response.Status.BAD_REQUEST
									   : Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			// If an exception struck before streaming was set, the session is invalidated here.
			// After that point the writer is responsible for it.
			if (session != null && !streaming) {
				restSupport.invalidateTempSession(httpRequest);
			}
		}
	}

	/**
	 * Upload PROM Item to a project, by overriding the item at the specified location.
	 */
	@POST
	@Path("promItem")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response promItem(@Context HttpServletRequest httpRequest,
	                         @Context HttpServletResponse httpResponse,
	                         @FormDataParam("projectPath") String inputProjectPath,
	                         @FormDataParam("itemPath") String itemPath,
	                         @FormDataParam("itemFile") InputStream inputStream) {


		NdRmaSession session = null;
		// Declared outside try so it is visible to the check-out and check-in steps below.
		NdRmaEntry entry = null;

		try {

			NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = getAdvisorComponentConfig();
			// The session is opened on the project named by the form field, using the configured
			// workspace credentials.
			session = restSupport.getRmaSessionWithProject(context, httpRequest, httpResponse, true,
					config.workspaceUserName, config.workspacePassword, inputProjectPath, false);

			// With DMP disabled the call answers 404. This runs after the session is opened, so
			// the finally block still invalidates it.
			if (!NdDMPUtil.isDmpEnabled()) {
				return Response.status(Status.NOT_FOUND).build();
			}

			if (itemPath == null || itemPath.length() == 0) {
				return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("MissingItemPath"));
			}

			if (inputStream != null){

				// The default limit is 100 MB, overridden by the MAX_UPLOAD_FILE_SIZE system
				// property in megabytes. A value of "20" gives 20 × 1024 × 1024 = 20971520 bytes.
				// A non-numeric value throws NumberFormatException, which becomes a 500.
				int uploadLimitMB = 100;
				String uploadSizeCfg = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
				if (uploadSizeCfg != null) {	            
					uploadLimitMB = Integer.parseInt(uploadSizeCfg);	
				}
				int uploadLimitBytes = uploadLimitMB * 1024 * 1024;
				// The limit is compared with available(), the byte count the stream reports as
				// readable without blocking.
				if (uploadLimitBytes < inputStream.available()) {
					return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("UploadLimitExceeds"));
				}
			} else if (inputProjectPath == null || inputProjectPath.length() == 0){
				return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("MissingProjectPath"));
			}

			NdRmaProject theProject = session.getProject();
			if (theProject == null) {
				return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("InvalidProjectPath"));
			}

			// The item path is interpreted within the session's project, and unknown paths answer
			// 400 InvalidItemPath.
			NdLocation assetLoc = NdLocationFactory.createLocation(itemPath);
			entry = theProject.lookupEntryByLocation(assetLoc);
			if (entry == null) {
				return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("InvalidItemPath"));
			}

			NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectProvider)theProject).getPromProject();
			
			// The entry is checked out before the PROM item is looked up. The finally block below
			// checks it in on every path, including the early return for a missing item.
			NdRmaSessionSupport.handleImplicitCheckOut(entry);
			NdRmaEntry checkedInEntry = null;
			try {
				NdPromItem promItem = (NdPromItem)promProject.lookupEntryByAbsoluteLocation(assetLoc);
				if (promItem == null) {
					return createErrorResponse(Response.Status.BAD_REQUEST, NdStrings.lookup("InvalidItemPath"));
				}
				NdRomSchemaManager mgr = promProject.getRomConnectionContext().getSchemaManager();
				String newContent = null;
				// if the item holds a template reference, the existing template name is preserved.
				if (new NdRomSchemaSupport(mgr).getContentType(promItem) == 3) {
					String oldStr = promItem.getContent();
					String newStr = new String(NdIOUtil.readAllBytes(inputStream));
					String templateName = extractTemplateName(oldStr);
					String uploadedName = extractTemplateName(newStr);
					newContent = newStr.replaceAll(uploadedName, templateName);
				} else {
					// Other content types are stored exactly as uploaded, decoded with the
					// platform default charset.
					newContent = new String(NdIOUtil.readAllBytes(inputStream));
				}
				// The new content replaces the old content completely and is saved while the entry
				// is checked out.
				promItem.setContent(newContent);
				promItem.save();
			} finally {
				// Check-in if needed
				checkedInEntry = NdRmaSessionSupport.handleImplicitCheckIn(entry, "");
			} 
			// The working version id read after check-in is the baseline that the BKM
			// change-comparison task receives.
			String initialVersionId = checkedInEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			if (session.getSessionProperties().isBKMHostEnabled()) {
				NdQueryHelper queryHelper = new NdQueryHelper(session);
				queryHelper.executeCompareAndLogChangesTask(checkedInEntry, initialVersionId, "");
			}
			// The item stream is closed only on this success path.
			NdIOUtil.closeSafely(inputStream);
			return Response.status(Status.OK).build();

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		} finally {
			if (session != null) {
				restSupport.invalidateTempSession(httpRequest);
			}
		}
	}

	/**
	 * Extract the template name from the item content
	 * @param content
	 * @return String value of the template name from the content's template='...' field
	 * @throws IOException
	 */
	private static String extractTemplateName(String content)
			throws IOException {
		// The content is re-encoded and read line by line. The marker includes a leading space, so
		// the attribute must be preceded by whitespace on its line. For example, "x
		// template='Foo'" gives a start index at the space, the value begins 11 characters later,
		// and the closing quote search starts one past that, returning "Foo".
		BufferedReader br = new BufferedReader(new InputStreamReader
				(new ByteArrayInputStream(content.getBytes())));
		String line = null;
		final String templateFieldName = " template='";
		while ((line=br.readLine()) != null) {
			int startIndex = line.indexOf(templateFieldName);
			if (startIndex != -1) {
				int endIndex = line.indexOf("'", startIndex + templateFieldName.length()+1);
				if (endIndex != -1) {
					return line.substring(startIndex+templateFieldName.length(), endIndex);
				}
			}
		}
		// Returns null when no line holds the marker followed by a closing quote.
		return null;
	}

	/**
	 * Convert the download type string to the export mode passed to
	 * <code>RepositoryZipExporter</code>; -1 for an unknown type.
	 * 
	 * @param downloadType
	 * @return
	 */
	private static int parseDownloadType(String downloadType) {
		// Matching ignores case, so "Project" and "PROJECT" both map to 3.
		if ("project".equalsIgnoreCase(downloadType)) {
			return 3;
		} else if ("workspace".equalsIgnoreCase(downloadType)) {
			return 2;
		} else if ("repository".equalsIgnoreCase(downloadType)) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Fetch Ruleset model as json representation
	 */
	@GET
	@Path("rulesets/{functionId}/model")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response ruleset(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam(value = "functionId") String functionId,
			@DefaultValue("true") @QueryParam("refreshWorkspace") boolean refreshWorkspace) {

		try {
			// Marks the request as coming from the UI REST API before the function's project is
			// resolved.
			httpRequest.setAttribute("UIRestApi", Boolean.TRUE.toString());

			// Resolves the function id to its project and session, refreshing the workspace only
			// when the query parameter asks for it (true by default for this read).
			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, refreshWorkspace);

			NdRmaSession session = functionProjectInfo.session;
			// entry representing the ruleset
			NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
			
			// When the session has a view for this function, the entry is cached there, so later
			// view operations work on the same entry.
			NdRmaView rmaView = restSupport.getRmaView(session, functionId);
			if (rmaView != null) {
				rmaView.setViewEntry(ruleSetEntry); // cache it within the view
			}
			// lock the project
			NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
			// The lock is taken before the instance is inspected, and the finally block releases
			// it for every return path.
			promProject.acquireLock(); 
			try {
				NdRmaInstance ruleSetInstance = null;
				// Only editable-file entries can provide an instance. Any other entry, or an
				// instance that is not a ruleset, falls through to the 400 below.
				if(ruleSetEntry instanceof NdRmaEditableFile){
					ruleSetInstance = ((NdRmaEditableFile) ruleSetEntry).getInstance();	
				}
				if (ruleSetInstance != null && ruleSetInstance.isRulesetInstance()) {

					// Records the current function id in the session properties before the model
					// is returned.
					session.getSessionProperties().setSessionProperty("functionId", functionId);

					NdRmaRulesetInstance ruleSetInstanceObj = (NdRmaRulesetInstance) ruleSetInstance;
					NdRulesetModel ruleSetModel = ruleSetInstanceObj.getRulesetModel();
					// Edit authorization comes from the entry's project connection. canEdit is
					// true when the entry can be checked out or modified locally. The version id
					// stays null when the repository is not version controlled.
					ruleSetModel.setEditAuthorized(isEditAuthorized(ruleSetEntry));
					ruleSetModel.setCanEdit(canEditEntry(ruleSetEntry));
					ruleSetModel.setVersionId(getCurrentVersionId(ruleSetEntry));   
					String webContextPath = httpRequest.getContextPath();
					// When the servlet context path is blank, the path of the DMP_APP_URL
					// environment value is used, without a trailing slash. For example, a URL
					// whose path is /app/ gives /app.
					if (webContextPath == null || webContextPath.trim().length() == 0) {
						// fall back to the path of the application URL
						NdDMPContext ndc = NdDMPUtil.getContext();
						if (ndc != null) {
							String dmpUrl = ndc.getEnv("DMP_APP_URL");
							if (dmpUrl != null) {
								webContextPath = new URI(dmpUrl).getPath();
								if (webContextPath.endsWith("/")) {
									webContextPath = webContextPath.substring(0, webContextPath.length() -1);
								}
							}
						}
					}
					// The model carries the web context path so that the client can build
					// application-relative URLs.
					ruleSetModel.setContextPath(webContextPath);

					return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(ruleSetModel).build();

				}
				// Entries that are not rulesets get 400 with the MissingFunctionId message wrapped
				// in an ErrorResponse.
				String prob = NdStrings.lookup("MissingFunctionId");
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();
			} finally {
				promProject.releaseLock(); 
			}

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Update Ruleset model
	 */
	@POST
	@Path("rulesets/{functionId}/model")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response ruleset(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam(value = "functionId") String functionId, NdRulesetModel ruleSetModel,
			@DefaultValue("false") @QueryParam(value = "saveOnly") boolean saveOnly) {

		try {
			httpRequest.setAttribute("UIRestApi", Boolean.TRUE.toString());

			// For updates the workspace is never refreshed, so the pending model is applied to the
			// session's current workspace.
			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, false);

			NdRmaSession session = functionProjectInfo.session;
			// entry representing the ruleset
			NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
			
			NdRmaView rmaView = restSupport.getRmaView(session, functionId);
			if (rmaView != null) {
				rmaView.setViewEntry(ruleSetEntry); // cache it within the view
			}
			
			// lock the project
			NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
			promProject.acquireLock();
			
			try {
				NdRmaInstance file = null;
				if (ruleSetEntry instanceof NdRmaEditableFile) {
					file = ((NdRmaEditableFile) ruleSetEntry).getInstance();
				}
				if (file != null && file.isRulesetInstance()) {
					// When saveOnly is false, this records whether the user could already check
					// the entry in, and the entry is then checked out if it is not checked out and
					// editing is authorized.
					boolean wasCheckedInBefore = false;
					if (!saveOnly) {
						wasCheckedInBefore = NdRmaSessionSupport.canBeCheckedInByThisUser(ruleSetEntry);
						// check out
						if (NdRmaSessionSupport.isNotCheckedOut(ruleSetEntry) && isEditAuthorized(ruleSetEntry)) {
							NdRmaSessionSupport.handleImplicitCheckOut(ruleSetEntry);
						}
					}
					try {
						// The editable view of the entry is fetched again here, after any
						// check-out, and its instance receives the new model.
						NdRmaEditableFile mutRuleSetFile = NdRmaSessionSupport.getEntryAsEditableFile(ruleSetEntry);
						NdRmaRulesetInstance mutRuleSet = (NdRmaRulesetInstance) mutRuleSetFile.getInstance();
	
						// Validation runs before the model is assigned, so a rejected description
						// leaves the instance untouched. The exception still passes through the
						// finally block, and then through handleThrowable.
						validateRulesetModel(ruleSetModel);
	
						// set model and save it
						mutRuleSet.setRulesetModel (ruleSetModel);
						mutRuleSetFile.save();
					} finally {
						// check in to the repository 
						if (!saveOnly) {
							// The working version id is captured before check-in, to serve as the
							// baseline for the BKM change comparison.
							String initialVersionId = ruleSetEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
							NdRmaEntry checkedInEntry = NdRmaSessionSupport.handleImplicitCheckIn(ruleSetEntry, "");
							if (session.getSessionProperties().isBKMHostEnabled()) {
								NdQueryHelper queryHelper = new NdQueryHelper(session);
								queryHelper.executeCompareAndLogChangesTask(checkedInEntry, initialVersionId, "");
							}
							// If the user held a check-out before this call, the entry is checked
							// out again after check-in, so their editing state continues.
							if (wasCheckedInBefore) {
								NdRmaSessionSupport.handleImplicitCheckOut(checkedInEntry);
							}
						}
					}
					// A successful update answers 204 with no body, whether or not a check-in took
					// place.
					return Response.status(Status.NO_CONTENT).build();
				} 
			
				String prob = NdStrings.lookup("MissingFunctionId");
				return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();

				
			} finally {
				promProject.releaseLock(); 
			}

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}	
	}

	/**
	 * Create a new rule in the ruleset rule model
	 */
	@POST
	@Path("rulesets/{functionId}/model/rules{ruleId : (/ruleId)?}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response rulesetRule(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam("functionId") String functionId,
			@PathParam("ruleId") String ruleId, NdRuleModel ruleModel) {
		// The status stays 400 unless a rule is created or the unsupported id form is requested. A
		// null rule means no body is sent.
		Status status = Response.Status.BAD_REQUEST;
		NdRuleModel rule = null;

		try {
			httpRequest.setAttribute("UIRestApi", Boolean.TRUE.toString());

			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, false);

			NdRmaSession session = functionProjectInfo.session;
			// A null function id or session skips all work and answers the default 400 with no
			// body.
			if (functionId == null || session == null) {
			} else {
				// entry representing the ruleset
				NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
				
				NdRmaView rmaView = restSupport.getRmaView(session, functionId);
				if (rmaView != null) {
					rmaView.setViewEntry(ruleSetEntry); // cache it within the view
				}
				
				// lock the project
				NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
				promProject.acquireLock();
				
				try {
					// Rules are added only when canBeCheckedInByThisUser reports true. Otherwise
					// the status stays 400.
					if (NdRmaSessionSupport.canBeCheckedInByThisUser(ruleSetEntry)) {
						NdRmaEditableFile ruleSetFile = NdRmaSessionSupport.getEntryAsEditableFile(ruleSetEntry);
						NdRmaInstance instance = ruleSetFile.getInstance();
						// check if ruleset
						if(instance.isRulesetInstance()) {
							NdRmaRulesetInstance ruleSet = (NdRmaRulesetInstance) instance;
							// The path template accepts either nothing or the literal text /ruleId
							// after rules. The second form answers 501.
							if (ruleId != null && ruleId.trim().length() > 0) {
								status =  Response.Status.NOT_IMPLEMENTED; // adding with a given id is not supported
							} else {
								// new rule
								NdRmaRuleNode newRule = ruleSet.appendNewRule();
								// set rule model
								if (newRule != null) {
									NdRuleModel newRuleModel = new NdRuleModel();
									newRuleModel.setId(newRule.getRuleId());
									newRuleModel.setName(newRule.getName());
									rule = newRuleModel;
									status = Response.Status.CREATED;
									// The returned model carries only the new rule's id and name,
									// and the ruleset file is saved before the lock is released.
									ruleSetFile.save();
								}
							}
						}
					}
				} catch (Throwable t) {
					// An error inside the lock is answered with handleThrowable's response.
					return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
				} finally {
					promProject.releaseLock();
				}
			}
			// A created rule is returned as JSON with 201. Every other outcome returns the current
			// status without a body.
			return rule != null ? Response.status(status).type(MediaType.APPLICATION_JSON).entity(rule).build()
					: Response.status(status).build();

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Create a new local entity in the ruleset local entity model
	 */
	@POST
	@Path("rulesets/{functionId}/model/vars{varId : (/varId)?}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response rulesetLocalEntity(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam("functionId") String functionId, @PathParam("varId") String varId,
			NdRulesetLocalEntityModel localEntityModel) {

		// Mirrors rulesetRule: the status stays 400 unless an entity is created or the unsupported
		// id form is requested.
		Status status = Response.Status.BAD_REQUEST;
		NdRulesetLocalEntityModel localEntity = null;

		try {
			httpRequest.setAttribute("UIRestApi", Boolean.TRUE.toString());

			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, false);

			NdRmaSession session = functionProjectInfo.session;
			if (functionId == null || session == null) {
			} else {
				// entry representing the ruleset
				NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
				
				NdRmaView rmaView = restSupport.getRmaView(session, functionId);
				if (rmaView != null) {
					rmaView.setViewEntry(ruleSetEntry); // cache it within the view
				}
				
				// lock the project
				NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
				promProject.acquireLock();
				
				try {
					if (NdRmaSessionSupport.canBeCheckedInByThisUser(ruleSetEntry)) {
						NdRmaEditableFile ruleSetFile = NdRmaSessionSupport.getEntryAsEditableFile(ruleSetEntry);
						NdRmaInstance instance = ruleSetFile.getInstance();
						// check if ruleset
						if(instance.isRulesetInstance()) {
							NdRmaRulesetInstance ruleSet = (NdRmaRulesetInstance) instance;
							// As with rules, the template accepts only nothing or the literal
							// /varId. A non-blank value answers 501.
							if (varId != null && varId.trim().length() > 0) {
								status =  Response.Status.NOT_IMPLEMENTED; // adding with a given id is not supported
							} else {
								// new entity
								NdRmaInitializationEntityNode newEntity = ruleSet.appendNewInitializationEntity();
								// set local entity model
								if (newEntity != null) {
									// The new entity gets the first free variableN name and a
									// default type of string before it is saved.
									String uidStr = generateUniqueEntityName(ruleSet);
									newEntity.setInitializationEntityName(uidStr);
									newEntity.setInitializationEntitySrlType("string"); //defaulting to string as type
									NdRulesetLocalEntityModel newEntityModel = new NdRulesetLocalEntityModel();
									newEntityModel.setId(newEntity.getInitializationEntityId());
									newEntityModel.setName(newEntity.getInitializationEntityName());
									localEntity = newEntityModel;
									status = Response.Status.CREATED;
									ruleSetFile.save();
								}
							}
						}
					}
				} catch (Throwable t) {
					// An error inside the lock is answered with handleThrowable's response.
					return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
				} finally {
					promProject.releaseLock();
				}
			}
			return localEntity != null ? Response.status(status).type(MediaType.APPLICATION_JSON).entity(localEntity).build()
					: Response.status(status).build();

		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	private void validateRulesetModel(NdRulesetModel ruleSetModel) throws NdRMAException {
		// The cleaning call is made only for its exception. Its result is discarded and the model
		// is not modified. The ruleset description is checked first, then each rule, then each
		// local entity, and the first failure stops the validation.
		try {
			if (ruleSetModel.getDescription() != null) {
				NdSecurityValidatorFactory.getValidator().getCleanInputHTML(ruleSetModel.getDescription());
			}
		} catch (NdSecurityValidationException e) {
			// The exception message is prefixed with a localized field label, so the caller can
			// tell which description failed.
			throw new NdRMAException(NdStrings.lookup("RulesetDescriptionField") + e.getMessage());
		}
		
		List<NdRuleModel> rules = ruleSetModel.getRules();
		
		if (rules != null) {
			for (NdRuleModel ruleModel : rules) {
				if (ruleModel.getDescription() != null) {
					try {
						NdSecurityValidatorFactory.getValidator().getCleanInputHTML(ruleModel.getDescription());
					} catch (NdSecurityValidationException e) {
						// The rule's name is formatted into the label, identifying which rule's
						// description was rejected.
						throw new NdRMAException(NdStrings.formatWithOne("RuleDescriptionField", ruleModel.getName()) + e.getMessage());
					}
				}
			}
		}
		
		List<NdRulesetLocalEntityModel> localEntities = ruleSetModel.getLocalEntities();
		if (localEntities != null) {
			for (NdRulesetLocalEntityModel localEntity : localEntities) {
				try {
					// Each local entity's description is passed to the validator, and a rejection
					// names the entity in the message.
					NdSecurityValidatorFactory.getValidator().getCleanInputHTML(localEntity.getDescription());
				} catch (NdSecurityValidationException e) {
					throw new NdRMAException(NdStrings.formatWithOne("LocalEntityDescriptionField", localEntity.getName()) + e.getMessage());
				}
			}
		}
	}

	/**
	 * Check-out an Asset.
	 */
	@POST
	@Path("assets/{functionId}/checkout")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response assetCheckout(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam(value = "functionId") String functionId,
			@DefaultValue("true") @QueryParam("refreshWorkspace") boolean refreshWorkspace) {
		try {

			// Checkout refreshes the workspace by default, so the entry's versioning state is
			// current before it is checked.
			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, refreshWorkspace);

			NdRmaSession session = functionProjectInfo.session;
			// entry representing the ruleset
			NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);

			NdRmaView rmaView = restSupport.getRmaView(session, functionId);
			if (rmaView != null) {
				rmaView.setViewEntry(ruleSetEntry); // cache it within the view
			}

			// lock the project
			NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
			promProject.acquireLock();
			try {
				NdRmaInstance file = null;
				if (ruleSetEntry instanceof NdRmaEditableFile) {
					file = ((NdRmaEditableFile) ruleSetEntry).getInstance();
				}
				if (file != null && file.isRulesetInstance()) {

					// check out
					if (isEditAuthorized(ruleSetEntry) && (NdRmaSessionSupport.canBeCheckedOutByThisUser(ruleSetEntry) ||
							NdRmaSessionSupport.isLocallyCheckedOutByThisUser(ruleSetEntry)) ) {
						if (!NdRmaSessionSupport.isLocallyCheckedOutByThisUser(ruleSetEntry)){
							NdRmaSessionSupport.handleImplicitCheckOut(ruleSetEntry);
						}
						String initialVersionId = getCurrentVersionId(ruleSetEntry);
						if(initialVersionId != null){
							// Answers with a JSON object holding the current version id, or a bare
							// 200 when the repository is not version controlled.
							String jsonResult = "{\"versionId\": \"" + initialVersionId + "\"}";
							return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(jsonResult).build();
						}	
						return Response.status(Status.OK).build();
					} else {// could not edit
						// Otherwise answers 403 with JSON errorMsg and userName fields. userName
						// is the current holder of the check-out, or an empty string with the
						// generic CannotEdit message when nobody holds it.
						String userId = NdRmaSessionSupport.getCheckedOutUserId(ruleSetEntry);
						String msg = null;
						if (userId == null) {
							userId = "";
							msg = NdStrings.lookup("CannotEdit"); 
						} else {
							msg = NdStrings.formatWithOne("CannotEditRulesetUserLocked", userId);
						}
						
						String jsonResult = new JSONObject().put("errorMsg", msg).put("userName", userId).toString();
						return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON).entity(jsonResult).build();
					}
				} else {
					String prob = NdStrings.lookup("MissingFunctionId");
					return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();		
				}
			} finally {
				promProject.releaseLock();
			}
		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Undo Checkout. This will undo the current checkout in the session.
	 */
	@POST
	@Path("assets/{functionId}/cancel-checkout")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response assetCancelCheckout(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam(value = "functionId") String functionId) {

		try {

			// Cancel refreshes the workspace unconditionally before the entry is inspected.
			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, true);

			NdRmaSession session = functionProjectInfo.session;
			// entry representing the ruleset
			NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
			NdRmaView rmaView = restSupport.getRmaView(session, functionId);
			if (rmaView != null) {
				rmaView.setViewEntry(ruleSetEntry); // cache it within the view
			}
			// lock the project
			NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
			promProject.acquireLock();

			try {
				NdRmaInstance file = null;
				if (ruleSetEntry instanceof NdRmaEditableFile) {
					file = ((NdRmaEditableFile) ruleSetEntry).getInstance();
				}
				if (file != null && file.isRulesetInstance()) {
					// undo check out
					boolean canBeCheckedIn = NdRmaSessionSupport.canBeCheckedInByThisUser(ruleSetEntry);
					if (canBeCheckedIn) {
						NdRmaSessionSupport.handleImplicitCancelCheckOut(ruleSetEntry);
						// The version id is read after the cancel and reported as JSON when one
						// exists.
						String initialVersionId = getCurrentVersionId(ruleSetEntry);
						if (initialVersionId != null){
							String jsonResult = "{\"versionId\": \"" + initialVersionId + "\"}";
							return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(jsonResult).build();
						}
						return Response.status(Status.OK).build();
					} else {
						String prob = NdStrings.lookup("CannotCommitChanges");
						return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();
					}
				} else {
					String prob = NdStrings.lookup("MissingFunctionId");
					return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();					
				}
			} finally {
				promProject.releaseLock();
			}
		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Checkin an Asset.
	 */
	@POST
	@Path("assets/{functionId}/checkin")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response assetCheckin(@Context HttpServletRequest httpRequest,
			@Context HttpServletResponse httpResponse, @Context UriInfo uriInfo,
			@PathParam(value = "functionId") String functionId) {
		try {

			NdBlazeBKMFunctionProjectInfo functionProjectInfo = NdRmaFunctionsEndpointHelper
					.getProjectForFunction(restSupport, context, httpRequest, httpResponse, functionId, null, false);

			NdRmaSession session = functionProjectInfo.session;
			// entry representing the ruleset
			NdRmaEntry ruleSetEntry = restSupport.getInstanceEntry(functionProjectInfo);
			NdRmaView rmaView = restSupport.getRmaView(session, functionId);
			if (rmaView != null) {
				rmaView.setViewEntry(ruleSetEntry); // cache it within the view
			}
			// lock the project
			NdPromProject promProject = ((NdRmaProjectConnection)ruleSetEntry).getPromProject();
			promProject.acquireLock();
			try {
				NdRmaInstance file = null;
				if (ruleSetEntry instanceof NdRmaEditableFile) {
					file = ((NdRmaEditableFile) ruleSetEntry).getInstance();
				}
				if (file != null && file.isRulesetInstance()) {
					// Check-in requires canBeCheckedInByThisUser to report true. Otherwise the
					// call answers 403 CannotCommitChanges.
					if (NdRmaSessionSupport.canBeCheckedInByThisUser(ruleSetEntry)) {
						// The working version id captured before check-in is the baseline for the
						// BKM change comparison. The id returned to the client is read from the
						// checked-in entry.
						String initialVersionId = ruleSetEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
						NdRmaEntry checkedInEntry = NdRmaSessionSupport.handleImplicitCheckIn(ruleSetEntry, "");
						if (session.getSessionProperties().isBKMHostEnabled()) {
							NdQueryHelper queryHelper = new NdQueryHelper(session);
							queryHelper.executeCompareAndLogChangesTask(checkedInEntry, initialVersionId, "");
						}
						String newVID = getCurrentVersionId(checkedInEntry);
						if (newVID != null){
							String jsonResult = "{\"versionId\": \"" + newVID + "\"}";
							return Response.status(Status.OK).type(MediaType.APPLICATION_JSON).entity(jsonResult).build();
						}
						return Response.status(Status.OK).build();
					} else {
						String prob = NdStrings.lookup("CannotCommitChanges");
						return Response.status(Status.FORBIDDEN).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();
					}
				} else {
					String prob = NdStrings.lookup("MissingFunctionId");
					return Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(new ErrorResponse(prob)).build();
				}
			} finally {
				promProject.releaseLock();
			}
		} catch (Throwable t) {
			return handleThrowable(t, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * An entry counts as editable when it can be checked out, or modified locally, by the current
	 * user.
	 */
	private boolean canEditEntry(NdRmaEntry entry) throws NdRMAException {
		return NdRmaSessionSupport.canBeCheckedOutByThisUser(entry) || NdRmaSessionSupport.canBeLocallyModifiedByThisUser(entry);
	}

	/**
	 * Counts upward from variable1 and restarts the scan whenever a name is taken. With existing
	 * names variable1 and variable2, the first pass finds variable1 and moves to variable2, the
	 * second finds variable2 and moves to variable3, and the third finds no match and returns
	 * variable3.
	 */
	private String generateUniqueEntityName(NdRmaRulesetInstance mutRuleSet) throws NdRMAException {
		// read in the list of local entities
		NdRmaInitializationEntityNode[] initializationEntities =  mutRuleSet.getInitializationEntities();
		String uidStr = "variable1"; 
		int counter = 1;
		boolean newUidRequired = true;
		while (newUidRequired) {
			counter++;
			newUidRequired = false;
			for (int i = 0; i < initializationEntities.length; i++) {
				if (uidStr.equals(initializationEntities[i].getInitializationEntityName())) {
					newUidRequired = true;
					uidStr = "variable" + counter;
					break;
				}
			}
		}
		return uidStr;
	}

	/**
	 * The entry is cast to its project connection, and that connection's editable flag decides
	 * authorization.
	 */
	private boolean isEditAuthorized(NdRmaEntry entry) throws NdRMAException {
		NdRmaProjectConnection theConn = (NdRmaProjectConnection)entry;
		return theConn.isEditable();
	}

	/**
	 * Returns null for repositories without version control, or when no versioning status is
	 * available, and otherwise returns the current version id.
	 */
	private String getCurrentVersionId(NdRmaEntry theEntry) throws NdRMAException {
		String versionId = null;

		if (theEntry.getProject().getRepository().isVersionControlled()) {
			NdRepositoryVersionResultSet versionResultSet = theEntry.getVersioningInfo().getVersioningStatusInfo();
			if (versionResultSet != null) {
				versionId = versionResultSet.getCurrentVersionId();
			}
		}
		return versionId;
	}

	/**
	 * Returns null when no DMP context is available, and otherwise returns the context's user
	 * name.
	 */
	private String getCurrentUserName() {
		String idStr = null;

		NdDMPContext context = NdDMPUtil.getContext();	
		if (context != null) {
			idStr =  context.getUserName();			
		}

		return idStr;
	}

	/**
	 * Returns null when no DMP context is available, and otherwise returns the context's user
	 * email.
	 */
	private String getCurrentUserEmail() {
		String idStr = null;

		NdDMPContext context = NdDMPUtil.getContext();	
		if (context != null) {
			idStr =  context.getUserEmail();			
		}

		return idStr;
	}

	/**
	 * Private logger for this class.
	 */
	private static final Logger endpointLogger = NdDMPUtil.getLogger(NdAdvisorRmaDMPEndpoints.class);

}
