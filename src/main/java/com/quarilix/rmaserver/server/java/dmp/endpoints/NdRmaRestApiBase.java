/*
 * Base class for REST endpoints that save uploaded resources into an RMA session. A save request
 * runs through saveResources: it obtains a session and checks write permission, then turns
 * multipart file parts and drive paths taken from the JSON parameters into parallel stream and
 * property arrays held in a save context. It passes that context to a caller-supplied function and
 * turns the resulting report into an HTTP response. The resource manager is cached as a session
 * property so later requests on the same session reuse it. Drive paths that fail to open are
 * logged, and when the save produced a response they are listed in it.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaSaveResourcesReport;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdFunctionalUtils;
import com.quarilix.rmaserver.util.NdRestHandlerBuilder;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJavaUtil;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

/**
 * Implements specifics to manage rma sessions and resources.
 */
public abstract class NdRmaRestApiBase extends NdRmaEndpointsBase {

    public NdRmaRestApiBase(@Context Application application) {
        super(application);
    }

    /**
     * These fields are filled by JAX-RS injection for the current request; the local-deployment
     * branch below reads the session from the injected servletRequest field, not from the method
     * parameter.
     */
    @Context protected ServletContext context;
    @Context protected ServletConfig config;
    @Context protected HttpServletRequest servletRequest;

    /**
     * Used only by the three-argument buildResponse to turn an error message and the request text
     * into an APIError body.
     */
    private NdRestUtil restApiUtil = new NdRestUtil();


    /**
     * Returns a context whose session may be null; saveResources treats a null session as a 408
     * and never configures resources in that case. The advisor config is filled only on the
     * admin-credential path; otherwise it stays null.
     */
    protected NdRmaRestApiSaveResourceContext setupRmaSessionAndSaveContext(HttpServletRequest servletRequest, HttpServletResponse servletResponse, 
                                                                            String rmaProjectGuid)
    throws ServletException, IOException, NdRMAException {

        NdRmaSession rmaSession = null;
        NdRmaRESTSupport.NdAdvisorDMPComponentConfig rmaRestConfig = null;

        // The deployment mode picks the session source: in an Advisor DMP deployment the session
        // is opened either for the given project GUID or with workspace credentials; in a local
        // deployment it is whatever the HTTP session already holds.
        if(NdDMPUtil.isAdvisorDMPDeployment()) {  // if we are in an Advisor DMP deployment
            if(rmaProjectGuid != null) {
                // got an rmaProject guid, so use it to do the project-session set-up
                rmaSession = this.restSupport.getRmaSessionForProjectGuid(this.context, servletRequest, servletResponse,
                                                                          true, null, null, rmaProjectGuid, false);
            } else {  // no rmaProjectGuid from client; so we're going to invoke using admin permissions here
                // The config is located by the advisor server's path and supplies the workspace
                // user name and password used to open the session.
                String pathToAdvisorServer = NdDMPUtil.getAdvisorServerLocation().getPath();
                rmaRestConfig = NdRmaRESTSupport.findAdvisorConfig(pathToAdvisorServer);
                String userId      = rmaRestConfig.workspaceUserName;
                String userPsw = rmaRestConfig.workspacePassword;
                rmaSession = this.restSupport.getRmaSessionForUser(context, servletRequest, servletResponse, false, userId, userPsw);
            }
        } else {
            // For local deployment
            rmaSession = (NdRmaSession)this.servletRequest.getSession().getAttribute("com.quarilix.rma.rmaSession");
        }
        
        // The write check runs only when a session exists and checking is switched on. A session
        // with no project passes a null GUID to the validator. A failed check throws
        // ForbiddenException, which leaves this method before any upload is read.
        if(rmaSession != null && NdDMPUtil.isProjectPermissionCheckEnabled()) {
            Object permissionsGuidVectorBuilder = null;
            String rmaProjectGUID = null;
            NdRmaProject rmaProj = rmaSession.getProject();
            if(rmaProj != null) {
            	rmaProjectGUID = NdRmaProjectEndpointsHelper.getRmaProjectGUID(rmaProj);
            }
            
            if(!NdDMPProjectPermissionValidator.getInstance().hasWritePermission(rmaProjectGUID)) {
                throw new ForbiddenException(NdStrings.lookup("WritePermissionError"));
            }
        }
        
        return new NdRmaRestApiSaveResourceContext(rmaSession, rmaRestConfig);
    }


    /**
     * Variant for callers that already hold a session: it never opens one. When the GUID is not
     * significant it only looks up the advisor config so the context carries it. It applies the
     * same write-permission rule as the method above.
     */
    protected NdRmaRestApiSaveResourceContext setupSaveResourceContext(NdRmaSession rmaSession, 
                                                          String rmaProjectGuid)
    throws IOException, NdRMAException {

        NdRmaRESTSupport.NdAdvisorDMPComponentConfig rmaRestConfig = null;
        
        if(NdDMPUtil.isAdvisorDMPDeployment()) {  // if we are in an Advisor DMP deployment
            if(!NdJavaUtil.isValueSignificant(rmaProjectGuid)) { // if no rmaProjectGuid from client; use admin permissions
                String pathToAdvisorServer = NdDMPUtil.getAdvisorServerLocation().getPath();
                rmaRestConfig = NdRmaRESTSupport.findAdvisorConfig(pathToAdvisorServer);                
            }
        }
            
            if(rmaSession != null && NdDMPUtil.isProjectPermissionCheckEnabled()) {

                Object permissionsGuidVectorBuilder = null;
                String rmaProjectGUID = null;
                NdRmaProject rmaProj = rmaSession.getProject();
                if(rmaProj != null) {
                	rmaProjectGUID = NdRmaProjectEndpointsHelper.getRmaProjectGUID(rmaProj);
                }

                if(!NdDMPProjectPermissionValidator.getInstance().hasWritePermission(rmaProjectGUID)) {
                    throw new ForbiddenException("User doesn't have write permission.");
                }
 
            }

        return new NdRmaRestApiSaveResourceContext(rmaSession, rmaRestConfig);
    }

    /**
     * Precondition: the context's session is non-null, because its session properties are read
     * without a check. Fills the context's stream and property arrays, resource manager and
     * invalid-path list, and returns the same context object.
     */
    @SuppressWarnings("unchecked")
    protected NdRmaRestApiSaveResourceContext configureResourcesToSaveContext(NdRmaRestApiSaveResourceContext 
                                                                 saveResourceContext, String uploadParamsJson, 
                                                                 FormDataBodyPart uploadFile) 
    throws JsonMappingException, JsonProcessingException, NdRMAException {

        int bodyPartCount;
        int totalParamCount;
        int k;

        NdRmaSession rmaSession = saveResourceContext.getRmaSession();
        if(uploadParamsJson != null) {
            // Malformed JSON throws a Jackson exception out of this method. When the JSON is null
            // the context's parameter map is left as the context already had it.
            Map<String, Object> saveResourceParams = NdJacksonObjectMapper.getInstance().readValue(uploadParamsJson, new TypeReference<Map<String, Object>>() {});
            saveResourceContext.setUploadParamsMap(saveResourceParams);
        }

        // The manager is created and initialised once per session, then stored under this key, so
        // later saves on the same session reuse it instead of calling init again.
        NdRmaResourceManagerFactory rmaResourceMgr = (NdRmaResourceManagerFactory) rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");

        if(rmaResourceMgr == null) {
            rmaResourceMgr = new NdRmaResourceManagerFactory(rmaSession);
            rmaResourceMgr.init();
            rmaSession.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", rmaResourceMgr);
        }
        saveResourceContext.setResourceMgr(rmaResourceMgr);
        
        ArrayList<String> ficoDriveResourceList = new ArrayList<String>();
        // Drive paths are accepted only when that parameter is a list, which is what Jackson
        // produces for a JSON array in an untyped map. Any other shape is ignored without error.
        if(saveResourceContext.getUploadParamsMap() != null && saveResourceContext.getUploadParamsMap().get("ficoDriveResources") instanceof ArrayList) {
            ficoDriveResourceList.addAll((ArrayList<String>)saveResourceContext.getUploadParamsMap().get("ficoDriveResources"));
        }

        if(uploadFile != null) {
            // The count covers every part of the parent multipart, not only file parts, so the
            // arrays can be longer than what gets filled. For example, 3 parts of which 2 are
            // uploadFiles files, plus 1 drive path, give length 4: files in slots 0 and 1, the
            // drive path in slot 2, and slot 3 left null.
            bodyPartCount = uploadFile.getParent().getBodyParts().size();
        } else {
            bodyPartCount = 0;
        }

        totalParamCount = bodyPartCount + ficoDriveResourceList.size();
        saveResourceContext.setFileStreamArray(new InputStream[totalParamCount]);
        saveResourceContext.setFilePropsArray(new Hashtable[totalParamCount]);
        k = 0;

        if(uploadFile != null) {
            for(BodyPart bp : uploadFile.getParent().getBodyParts()) {
                Map<String, String> map = bp.getContentDisposition().getParameters();
                // Only parts named uploadFiles with a non-blank file name take a slot, and k
                // advances only for them. The name is first cleaned as HTML and then sanitized as
                // a file name. The stream is handed over unread, for the save function to consume.
                if(map != null && "uploadFiles".equals(map.get("name"))) {
                    String fileName = bp.getContentDisposition().getFileName();
                    if( fileName != null && fileName.trim().length() > 0) {
                        String safeVal = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(fileName);
                        saveResourceContext.getFileStreamArray()[k]         = bp.getEntityAs(java.io.InputStream.class);
                        saveResourceContext.getFilePropsArray()[k]                = new Hashtable<String, String>();
                        saveResourceContext.getFilePropsArray()[k].put("fileName", NdIOUtil.sanitizeFileName(safeVal));
                        saveResourceContext.getFilePropsArray()[k].put("type",     bp.getContentDisposition().getType());

                        k++;
                    }
                }
            }
        }
        
        saveResourceContext.setInvalidFicoDriveResources(new ArrayList<String>());
        Iterator<String> ficoDriveResourceIter = ficoDriveResourceList.iterator();
        if(ficoDriveResourceIter != null) {
            while(ficoDriveResourceIter.hasNext()) {

                // Each drive entry takes exactly one slot, even when it is blank or fails to open.
                // Its stream and properties stay null in that case, so whatever reads the arrays
                // must skip null slots.
                saveResourceContext.getFileStreamArray()[k] = null;
                saveResourceContext.getFilePropsArray()[k]  = null;
                
                String resourceArchivePathEntry = ficoDriveResourceIter.next().toString();

                if(resourceArchivePathEntry != null && resourceArchivePathEntry.trim().length() > 0) {
                    
                    InputStream is = null;
                    
                    // An unreadable path does not stop the loop. It is added to the invalid list
                    // and logged, and its slot stays null.
                    try {
                        is = NdFicoDriveUtil.getFicoDriveResourceStream(resourceArchivePathEntry);                        
                    } catch(final Exception error) {
                        // don't error quietly
                        saveResourceContext.getInvalidFicoDriveResources().add(resourceArchivePathEntry);
                        logFicoDriveResourceError(resourceArchivePathEntry, error);
                    }
                    if(is != null) {
                        saveResourceContext.getFileStreamArray()[k]         = is;
                        saveResourceContext.getFilePropsArray()[k]                = new Hashtable<String, String>();
                        // The stored name is the text after the last slash: "a/b/c.zip" gives
                        // "c.zip". A path with no slash gives lastIndexOf -1 and keeps the whole
                        // string.
                        saveResourceContext.getFilePropsArray()[k].put("fileName", resourceArchivePathEntry.substring(resourceArchivePathEntry.lastIndexOf("/") + 1));
                        saveResourceContext.getFilePropsArray()[k].put("type",     "ficoDriveResource");
                    }
                }

                k++;
            }
        }

        return saveResourceContext;
    }

    /**
     * Picks the status from the report: a non-blank response gives 200 with that text; otherwise
     * an error message gives 400 with the message as body; otherwise the body is empty and the
     * status 500.
     */
    protected Response buildResponse(final NdRmaRestApiSaveResourceContext saveResourceContext, 
                                     final NdRmaSaveResourcesReport saveResources)
    throws JsonMappingException, JsonProcessingException {

        String response = null; Object entity = null;

        Response.Status status = null;
        if(saveResources != null) {
            response = saveResources.getResponse();
        }
        if(response != null && response.trim().length() > 0) {
            status = Response.Status.OK;
        } else if(saveResources != null && saveResources.getErrorMessage() != null) {
            response = saveResources.getErrorMessage();
            status = Response.Status.BAD_REQUEST;
        } else {
            response = "";
            status = Response.Status.INTERNAL_SERVER_ERROR;
        }

        // When drive paths failed, the response text is read as a JSON object and an array of the
        // failed paths is put into it, replacing any field of the same name. The status is then
        // set to 200. For example, {"saved":2} with one failed path "x/y.zip" becomes that object
        // plus an array holding "x/y.zip". With no response text, a new object holding only the
        // array is built.
        if(saveResourceContext.getInvalidFicoDriveResources() != null && saveResourceContext.getInvalidFicoDriveResources().size() > 0) {
            ObjectMapper mapper = NdJacksonObjectMapper.getInstance();
            JsonNode root = null;
            ObjectNode objectNode = null;
            if(response != null && response.trim().length() > 0) {
                root = mapper.readTree(response);
            } else {
                root = mapper.createObjectNode();
            }
            objectNode = ((ObjectNode)root);
            ArrayNode objectArrayNode = objectNode.putArray("invalidFicoDriveResources");
            for(int k = 0; k < saveResourceContext.getInvalidFicoDriveResources().size(); k++) {
                objectArrayNode.add(saveResourceContext.getInvalidFicoDriveResources().get(k));
            }
            response = root.toString();
            status = Response.Status.OK;
        }
        if(response != null) {
            entity = response;
        } else {
            entity = entity;
        }
        return Response.status(status).entity(entity).build();
        
    }

    /**
     * Same status choice as the two-argument form, but both failure cases build an APIError from
     * the given request text. The APIError becomes the body only when there is no response text.
     * Failed drive paths are added only when no APIError was built.
     */
    protected Response buildResponse(final NdRmaRestApiSaveResourceContext saveResourceContext, 
                                     final NdRmaSaveResourcesReport saveResources, 
                                     String requestJsonString)
    throws JsonMappingException, JsonProcessingException {

        APIError error = null; Object entity = null;

        String response = null;
        Response.Status status = null;
        if(saveResources != null) {
            response = saveResources.getResponse();
        }
        if(response != null && response.trim().length() > 0) {
            status = Response.Status.OK;
        } else if(saveResources != null && saveResources.getErrorMessage() != null) {
            error = restApiUtil.getApiErrorObj(requestJsonString, saveResources.getErrorMessage(), null);
            status = Response.Status.BAD_REQUEST;
        } else {
            // With neither a response nor an error message, the 500 body carries the localized
            // InvalidJSON text.
            error = restApiUtil.getApiErrorObj(requestJsonString, NdStrings.lookup("InvalidJSON"), null);
            status = Response.Status.INTERNAL_SERVER_ERROR;
        }

        if(error == null && saveResourceContext.getInvalidFicoDriveResources() != null && saveResourceContext.getInvalidFicoDriveResources().size() > 0) {
            ObjectMapper mapper = NdJacksonObjectMapper.getInstance();
            JsonNode root = null;
            ObjectNode objectNode = null;
            if(response != null && response.trim().length() > 0) {
                root = mapper.readTree(response);
            } else {
                root = mapper.createObjectNode();
            }
            objectNode = ((ObjectNode)root); 
            ArrayNode objectArrayNode = objectNode.putArray("invalidFicoDriveResources");
            for(int k = 0; k < saveResourceContext.getInvalidFicoDriveResources().size(); k++) {
                objectArrayNode.add(saveResourceContext.getInvalidFicoDriveResources().get(k));
            }
            response = root.toString();
            status = Response.Status.OK;
        }        

        if(response != null) {
            entity = response;
        } else {
            entity = error;
        }

        // The status and entity are wrapped through the handler builder's ResponseWrapper instead
        // of a plain JAX-RS response.
        return NdRestHandlerBuilder.ResponseWrapper.of(entity, status);
    }

    /**
     * Order of steps: the session is set up and permission checked first, then the uploads are
     * read into the context, then the caller's function saves them, then its report becomes the
     * response. The builder logs elapsed time and releases the session after the handler runs.
     */
    public Response saveResources(HttpServletRequest servletRequest, final HttpServletResponse servletResponse,
                                     final String rmaProjectGuid, final String jsonParams, final FormDataBodyPart uploadFile,
                                     NdFunctionalUtils.ThrowingFunction<NdRmaRestApiSaveResourceContext, NdRmaSaveResourcesReport, NdRmaServerException> saveResourcesFunction) {
        return new NdRestHandlerBuilder(servletRequest, getClass(), context)
            .logTimeElapsed(true)
            .releaseSession(true)
            .build(() -> {
                    final NdRmaRestApiSaveResourceContext saveResourceContext = setupRmaSessionAndSaveContext(servletRequest, servletResponse, rmaProjectGuid);
                    if(saveResourceContext.getRmaSession() != null) {
                        final NdRmaRestApiSaveResourceContext rmaContext = configureResourcesToSaveContext(saveResourceContext, jsonParams, uploadFile);
                        final NdRmaSaveResourcesReport saveResourcesResult = saveResourcesFunction.apply(rmaContext);
                        // The error code string built for this class is what the three-argument
                        // buildResponse receives as its request text when it builds an APIError.
                        final String errorCodeFor = NdRestHandlerBuilder.buildErrorCodeFor(getClass());
                        return buildResponse(rmaContext, saveResourcesResult, errorCodeFor);
                    }
                    // Reached only when no session could be obtained; the client gets an empty
                    // body with 408.
                    return NdRestHandlerBuilder.ResponseWrapper.of("", Response.Status.REQUEST_TIMEOUT);
            });
    }

    /**
     * Writes the formatted message, with the path and all nested stack traces, both to the servlet
     * context log and to this class's log.
     */
    protected void logFicoDriveResourceError(String ficoDriveZipEntry, Exception e) {
        String message = NdStrings.formatWithTwo("FICODriveZipEntriesError", ficoDriveZipEntry, NdWrappedExceptionSupport.getAllStackTraces(e));
        this.context.log(message);
        log(message, e);
    }

    /**
     * Looks up the message text by key and returns the exception without throwing it; the caller
     * decides whether to throw.
     */
    protected WebApplicationException getWebExceptionWithKey(final Response.Status status, final String key, final Throwable exception) {
		return createWebApplicationException(status, NdStrings.lookup(key), exception);
	}

	/**
	 * The message becomes the response entity, so the client sees the same text that is logged.
	 * Logging runs in three steps: the entity, the exception's message with its stack, and the
	 * stack traces of the causing exception.
	 */
	private WebApplicationException createWebApplicationException(final Response.Status status, final String message, final Throwable exception) {
		Response response = Response.status(status).entity(message).build();
		WebApplicationException wae = new WebApplicationException(response);
		context.log(wae.getResponse().getEntity().toString());
		context.log(NdWrappedExceptionSupport.getMessage(wae), wae);
		log(NdStrings.formatWithOne("WebApplicationError", NdWrappedExceptionSupport.getAllStackTraces(exception)), exception);
		return wae;
	}
}
