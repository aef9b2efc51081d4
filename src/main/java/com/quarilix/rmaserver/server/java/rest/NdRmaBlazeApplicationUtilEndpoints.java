package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDecisionModelerDeploymentInfoV1;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.NdComponentConfigurationManager;
import com.quarilix.rmaserver.server.java.dmp.NdDMPAPIRequestHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonConstants;
import com.quarilix.rmaserver.server.java.dmp.NdDMPDeploymentStatusInfo;
import com.quarilix.rmaserver.server.java.dmp.NdDMPPutRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIResponse;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdFicoDriveUtil;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsUtil;
import com.quarilix.rmaserver.server.java.dmp.project.NdCreateUpdateProjectRequestV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdRestHandlerBuilder;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdLicenseChecker;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.quarilix.util.logging.NdBlazeLicenseLogger;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.core.DMPClient;
import com.fico.dmp.manager.model.Component;
import com.fico.dmp.manager.model.ComponentInstance;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * RMA REST endpoints handlers for utility APIs
 */
@Path("/blaze/dm")
public class NdRmaBlazeApplicationUtilEndpoints extends NdRmaEndpointsBase {
    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaBlazeApplicationUtilEndpoints.class.getName());
    private static final String nameKey = "name";
    private static final String descriptionKey = "description";
    private static final String createdTsKey = "createdTS";
    private static final String typeKey = "type";
    private static final String versionKey = "version";
    private static final String idKey = "id";

    @Context
    protected ServletContext context;
    protected final NdRestUtil _rmaRestUtil = new NdRestUtil();
    private static final String internalServerErrorCode = "RMA-Blaze-Application-Util-Internal-Server-Error";
    private static final String licenseExpiredMessage = "The license for FICO Blaze Advisor is already expired.";
    private static final String unhealthyFlag = "0";
    private static final String healthyFlag = "1";
    private static final int licenseFeatureIdThree = 3;
    private static final int licenseFeatureIdFive = 5;
    private static final int licenseFeatureIdTwelve = 12;
    private static final int licenseFeatureIdSixteen = 16;

    private static final int bytesPerMegabyte = 1024 * 1024;
    private static final int defaultMaxUploadBytes = 100 * bytesPerMegabyte; // Setting max upload size to 100MB as default
    // Once we know the component is ready, we should not make calls to DMP
    private static boolean componentHealthy = false;
    private final NdRmaRESTSupport restSupportHelper = new NdRmaRESTSupport();

    protected NdRmaBlazeApplicationUtilEndpoints(@Context Application app) {
        super(app);
    }

    /**
     * Verify to see if Decision Modeler instance is healthy
     * <p>
     * The response is a verification module to verify that the Decision Modeler instance
     * is healthy. The response text is either "0" indicating that Decision Modeler instance
     * is unhealthy, or "1" indicating that Decision Modeler instance is healthy. When
     * a Decision Modeler instance is first pushed or restarted, the initialization process
     * takes a few minutes to complete. Before the initialization process completes, sending
     * a request to API endpoint service, you will encounter a 503 error. You should
     * continue polling the service until you receive a 200 response and "1" in the response body.
     *
     * @param request  The HttpServletRequest object for the requester.
     * @param response The HttpServletResponse object for the requester.
     * @return A Response object containing the following fields:
     * <ul>
     * <li>status code: 200, 503, or 500</li>
     * <li>content type: "application/vnd.com.fico.blaze.internal.v1_0+json" for 200, 503, and 500.</li>
     * <li>response text: '1' for healthy, '0' for unhealthy, or Cloud error body for 500.</li>
     * </ul>
     */
    @GET
    @Path("service-readiness")
    @Produces("application/vnd.com.fico.blaze.internal.v1_0+json")
    @Operation(summary = "Gets Decision Modeler instance's health status", description = "Decision Modeler instance's health status")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Decision Modeler instance's health status", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = String.class))}),
            @ApiResponse(responseCode = "503", description = "Service Unavailable", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = String.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "health")
    public Response getDMHealthInformation(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        Response res = null;
        APIError apiError = null;
        String status = unhealthyFlag;
        Status responseStatusCode = Status.SERVICE_UNAVAILABLE;
        // After one successful check, the static flag makes every later call return "1" without
        // asking DMP again. The flag is shared by all instances and is never reset, so a component
        // that later becomes unhealthy still reports healthy. When DMP is disabled, the endpoint
        // always reports healthy.
        if (!componentHealthy && NdDMPUtil.isDMPEnabled()) {
            try {
                if (checkServiceReadiness(request, response)) {
                    // The static field is written without synchronization. Concurrent callers may
                    // each run checkServiceReadiness before they see the update. The check only
                    // reads state, so running it more than once is harmless.
                    componentHealthy = true;
                    logger.info("service-readiness - DM component is now healthy.");
                    responseStatusCode = Status.OK;
                    status = healthyFlag;
                }
                // When the check returns false, the response is 503 with body "0". That is a
                // normal "not ready yet" answer and not an error.
                res = Response.status(responseStatusCode)
                        .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                        .entity(status)
                        .build();
            } catch (Exception ex) {
                logger.severe(ex.getMessage(), ex);
                String errorMsg = NdWrappedExceptionSupport.getMessage(ex);
                responseStatusCode = Status.INTERNAL_SERVER_ERROR;
                context.log(errorMsg, ex);
                apiError = _rmaRestUtil.getApiErrorObj(responseStatusCode.toString(), errorMsg, null);
                res = Response.status(responseStatusCode)
                        .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                        .entity(apiError)
                        .build();
            }
        } else {
            // This branch covers two cases: a component already marked healthy, and a server not
            // running under DMP.
            res = Response.status(Response.Status.OK)
                    .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                    .entity(healthyFlag)
                    .build();
        }

        return res;
    }

    /**
     * Get FICO Blaze Advisor license information
     * <p>
     * Returns the results for the following FICO Blaze Advisor license checks:
     *    ND-DEVELOPMENT
     *    ND-DEPLOYMENT
     *    ND-ADVISOR-SERVER
     *    ND-INNOVATOR
     *    ND-PMML-EXECUTOR
     *
     * @param request  The HttpServletRequest object for the requester.
     * @param response The HttpServletResponse object for the requester.
     * @return A Response object instance containing the following fields.
     * <ul>
     * <li>status code: 200 or 500.</li>
     * <li>content type: "application/vnd.com.fico.blaze.internal.v1_0+json" for 200 or 500.</li>
     * <li>key value map is supplied as a JSON object.</li>
     * </ul>
     */

    @SuppressWarnings("Duplicates")
    @GET
    @Path("license-info")
    @Produces("application/vnd.com.fico.blaze.internal.v1_0+json")
    @Operation(summary = "Gets Decision Modeler license information", description = "Decision Modeler license information")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Decision Modeler license information", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdBlazeLicenseInfoResponseV1.class))}),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})

    })
    @Tag(name = "license")
    public Response getBlazeLicenseInformation(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        NdRestHandlerBuilder handlerBuilder = new NdRestHandlerBuilder(request, this.getClass(), this.context);
        return handlerBuilder.build(() -> {
            Status responseStatusCode = Status.OK;
            initLicenseLogging();

            ObjectMapper objectMapper = new ObjectMapper();
            // License check results are read from the "*_Blaze_License.log" files in the logs
            // directory next to DMP_DATA_DIR. initLicenseLogging writes those files just before
            // this line, so the two calls must stay in this order.
            File[] resultFiles = new File(NdSystemProperties.getSystemProperty("DMP_DATA_DIR"), "../logs").listFiles();
            NdBlazeLicenseInfoResponseV1 responseBody = new NdBlazeLicenseInfoResponseV1();

            if (NdLicenseChecker.isLicenseCheckEnabled()) {
                // A null listing means the logs directory could not be read, and this is reported
                // as an expired license and not as an error.
                if (resultFiles != null) {
                    // Collect results from all FICO Blaze Advisor modules that were checked for license information.
                    for (File logFile : resultFiles) {
                        if (!logFile.isDirectory() && logFile.getName().endsWith("_Blaze_License.log")) {

                            // A file that is not valid JSON throws here and fails the whole
                            // request through the handler builder. A missing "message" field gives
                            // an empty string.
                            JsonNode licenseInfoJson = objectMapper.readTree(Files.readAllBytes(logFile.toPath()));
                            String licenseMessage = licenseInfoJson.path("message").asText();

                            // determine which module this message pertains to
                            String x = licenseMessage.substring(licenseMessage.lastIndexOf(" ") + 1);

                            if (NdBlazeLicenseLogger.BLAZE_PRODUCTS.contains(x)) {
                                if (x.equals("NdDevelopment")) {
                                    responseBody.setNdDevelopment(licenseMessage);
                                } else if (x.equals("NdDeployment")) {
                                    responseBody.setNdDeployment(licenseMessage);
                                } else if (x.equals("NdAdvisorServer")) {
                                    responseBody.setNdAdvisorServer(licenseMessage);
                                } else if (x.equals("NdInnovator")) {
                                    responseBody.setNdInnovator(licenseMessage);
                                } else if (x.equals("NdPmmlExecutor")) {
                                    responseBody.setNdPmmlExecutor(licenseMessage);
                                }
                            } else {  // Expected to contain license expiration warning.
                                responseBody.setExpirationWarning(licenseMessage);
                                logger.warning(licenseMessage);
                            }
                        }
                    }
                } else {
                    responseBody.setExpirationMessage(licenseExpiredMessage);
                    logger.warning(licenseExpiredMessage);
                }
            } else {

                String theStr = NdStrings.getString("LicenseCheckDisabled");

                responseBody.setNdDevelopment(theStr);
                responseBody.setNdDeployment(theStr);
                responseBody.setNdAdvisorServer(theStr);
                responseBody.setNdInnovator(theStr);
                responseBody.setNdPmmlExecutor(theStr);

            }

            return Response.status(responseStatusCode)
                    .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                    .entity(responseBody)
                    .build();

        });

    }


    private void initLicenseLogging() {
        // The license logger must be installed before the feature checks run, so that each check
        // writes its result file.
        NdLicenseChecker.setLicenseLogger(new NdBlazeLicenseLogger());

        // Run the license checks for each feature so that their results are logged
        NdLicenseChecker.checkFeature(licenseFeatureIdThree, null);
        NdLicenseChecker.checkFeature(licenseFeatureIdFive, null);
        NdLicenseChecker.checkFeature(licenseFeatureIdTwelve, null);
        NdLicenseChecker.checkFeature(licenseFeatureIdSixteen, null);
    }

    /**
     * Checks whether a component revision has been pulled and every project found in the
     * Blaze apps directory is deployed with an available WSDL.
     *
     * @param request  The HttpServletRequest object for the requester.
     * @param response The HttpServletResponse object for the requester.
     * @return true if the component is healthy, false otherwise.
     */
    private boolean checkServiceReadiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        NdComponentConfigurationManager instance = NdComponentConfigurationManager.getInstance();
        String lastPulledRevision = instance.getLastPulledComponentRevision();
        if (lastPulledRevision == null) {
            // Unhealthy if nothing gets pulled yet
            logger.info("service-readiness Unhealthy: No revision is pulled yet.");
            return false;
        }
        logger.info("Last pulled revision is: " + lastPulledRevision);
        // Having no WARs, or no blazeapps directory at all, counts as healthy. The readiness check
        // only fails on a project that is missing or has no WSDL.
        boolean healthy = true;
        List<String> deployedProjectNames;
        File dirBlazeApps = NdDMPUtil.getBlazeAppsDirectory();
        if (!dirBlazeApps.exists()) {
            // If the blazeapps directory does not exist, there are no projects to deploy.
            return healthy;
        }

        // A project counts as expected when it has a WAR in the blaze apps directory. It counts as
        // deployed only when a WAR with the same name exists in Tomcat's webapps directory.
        deployedProjectNames = listDeployedProjectNames(dirBlazeApps);
        if (deployedProjectNames.size() > 0) {
            for (String name : deployedProjectNames) {
                if (!isProjectDeployed(name)) {
                    logger.info("service-readiness Unhealthy: project {" + name + "} not deployed");
                    healthy = false;
                    break;
                }
            }
        }
        // The WSDL probe runs only after every WAR has been found in webapps, so that a missing
        // WAR is reported before a missing WSDL.
        if (healthy) {
            NdDMPDeploymentStatusInfo deploymentInfoObject = new NdDMPDeploymentStatusInfo();
            for (String name : deployedProjectNames) {
                if (!deploymentInfoObject.tryIsWsdlAvailable(name)) {
                    logger.info("service-readiness Unhealthy: WSDL not available for project {" + name + "}");
                    healthy = false;
                    break;
                }
            }
        }
        return healthy;
    }

    private boolean isProjectDeployed(String name) {
        boolean exists = false;

        // Get path to where wars are deployed for this Tomcat container
        String catalinaHome = NdSystemProperties.getSystemProperty("CATALINA_HOME");
        File catalinaWebapps = new File(catalinaHome, "webapps");
        File warFile = new File(catalinaWebapps, name + ".war");
        exists = warFile.exists();

        return exists;
    }

    private List<String> listDeployedProjectNames(File directory) {
        List<String> names = new ArrayList<String>();

        File[] wars = directory.listFiles();
        // listFiles returns null when the path is not a readable directory. The caller has only
        // checked exists(), so a plain file at this path would cause a NullPointerException here.
        if (wars.length == 0) {
            return names;
        }
        for (File war : wars) {
            // ROOT.war is the container's default web application and not a rule project, so it is
            // left out of the readiness check.
            if (!war.getName().endsWith(".war") || war.getName().equals("ROOT.war")) {
                // Only care about WAR files - do not add ROOT.war in here either
                continue;
            }
            // Only the ".war" suffix is removed. "app.v2.war" becomes "app.v2".
            String projectName = war.getName().substring(0, war.getName().length() - ".war".length());
            names.add(projectName);
        }

        return names;
    }

    /**
     * Get the componentInfo
     * <p>
     * Get the componentInfo for the requested components on a Decision Modeler instance.
     * The response body has all the details of a component.
     * <p>
     * The endpoint used is:
     *  'GET:/rest/blaze/dm/component-info'<br>
     * <p>
     * Following headers need to be set:<br>
     * Accept: application/vnd.com.fico.blaze.internal.v1_0+json or application/json<br>
     * <p>
     * These are error codes that can be returned with their description:<br>
     * 406 - Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json
     * 400 - Bad Request - if the request validation fails.
     * 500 - server error.
     *
     * @param context  the context
     * @param response the response
     * @param uriInfo  the uri info
     * @return the workspace details v 1
     */

    @GET
    @Path("component-info")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Gets the componentInfo", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "returns the componentInfo", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdDecisionModelerComponentInfoV1.class))}),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "server error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "componentInfo")
    public Response getWorkspaceDetailsV1(@Context HttpServletRequest context, @Context HttpServletResponse response, @Context UriInfo uriInfo) {
        Response componentInfoResponse;

        NdDecisionModelerComponentInfoV1 componentInfoV1Resp = null;
        APIError apiError = null;
        Status restStatusCode = Status.OK;
        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON);

        // Retrieve latest information about the current component from DMP/LCM and return the complete 'Component' object.
        long startTime = System.currentTimeMillis();
        if (acceptHeaderRequirementMet) {
            try {

                // When DMP is disabled, collectComponentInfo returns an empty object with a 200
                // response.
                componentInfoV1Resp = collectComponentInfo();


            } catch (Throwable ex) {

                // A name validation failure from updateComponentInfo maps to 400. Any other
                // failure maps to 500.
                restStatusCode = (ex instanceof NdDecisionModelerRequestValidationException) ? Status.BAD_REQUEST : Status.INTERNAL_SERVER_ERROR;
                apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, null, ex.getMessage());

                // This assignment is always replaced below by buildComponentInfoResponse, which
                // builds the same error response from restStatusCode and apiError.
                componentInfoResponse = Response.status(restStatusCode)
                        .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                        .entity(apiError)
                        .build();

            }
            // This runs on both the success path and the failure path. buildComponentInfoResponse
            // chooses the body from the status: the component info for 200, otherwise the
            // APIError.
            componentInfoResponse = buildComponentInfoResponse(componentInfoV1Resp, restStatusCode, apiError);
        } else {
            super.log("Inside getWorkspaceDetailsV1 Accept header is not valid.");
            componentInfoResponse = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        super.log("GET 'component-info' took: " + elapsedTime + " ms.");

        return componentInfoResponse;
    }

    /**
     * update the componentInfo
     * <p>
     * Update the componentInfo for the requested components on a Decision Modeler instance.
     * The response body has all the details of the component with its updated name and description.
     * <p>
     * The endpoint used is:
     *  'PUT:/rest/blaze/dm/component-info'<br>
     * <p>
     * Following headers need to be set:<br>
     * Accept: application/vnd.com.fico.blaze.internal.v1_0+json or application/json<br>
     * <p>
     * These are error codes that can be returned with their description:<br>
     * 406 - Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json
     * 400 - Bad Request - if the request validation fails.
     * 500 - server error.
     *
     * @param context  the context
     * @param response the response
     * @param uriInfo  the uri info
     * @return the workspace details v 1
     */


    @PUT
    @Path("component-info")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Updates the componentInfo", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "returns the updated componentInfo", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdDecisionModelerComponentInfoV1.class))}),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "server error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "componentInfo")
    public Response updateWorkspaceDetailsV1(@Context HttpServletRequest context, @Context HttpServletResponse response,
                                             @Context UriInfo uriInfo, NdCreateUpdateProjectRequestV1 updateComponentRequestObj) {
        Response componentInfoResponse;
        long startTime;
        NdDecisionModelerComponentInfoV1 componentInfoV1Resp = null;
        APIError apiError = null;
        Status restStatusCode = Status.OK;
        startTime = System.currentTimeMillis();

        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON);

        boolean contentTypeHeaderRequirementMet = _rmaRestUtil.hasValidContentTypeHeader(context,
                "application/vnd.com.fico.blaze.internal.v1_0+json", MediaType.APPLICATION_JSON);


        if (acceptHeaderRequirementMet && contentTypeHeaderRequirementMet) {
            try {

                // When DMP is disabled, nothing is updated, componentInfoV1Resp stays null, and
                // the response is 200 with an empty entity.
                if (NdDMPUtil.isDMPEnabled()) {
                    NdDMPProjectPermissionValidator permissionValidator = NdDMPProjectPermissionValidator.getInstance();

                    // A denied operation sets a 401 status and an error. No update or audit entry
                    // is made.
                    if (!permissionValidator.isOperationAllowed(null, "updateWorkspaceDetails")) {
                        // user does not have permission to complete this operation
                        restStatusCode = Status.UNAUTHORIZED;
                        apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("NotAuthorizedErrorMsg"));
                    } else {
                        // create audit log session
                        NdAuditLogSession session = new NdAuditLogSession();
                        // The audit session is filled in only when LCM is enabled. Otherwise an
                        // empty session is passed on to logChanges.
                        if (NdDMPUtil.isLcmEnabled()) {
                            String ipAddress = context.getRemoteAddr();
                            Date date = new Date();
                            // Appending the timestamp in milliseconds keeps session ids unique
                            // across several updates within one HTTP session. getSession() creates
                            // a session if none exists.
                            String sessionId = context.getSession().getId() + "_" + date.getTime();
                            session.setAuditLogSessionId(sessionId);
                            // The IPv6 loopback address is recorded as "localhost".
                            session.setAuditLogSessionIpAddress(ipAddress.equals("0:0:0:0:0:0:0:1") ? "localhost" : ipAddress);
                            session.setAuditLogSessionStartTime(NdLcmUtils.getCurrentDateInGMT());
                            session.setAuditLogSessionEndTime(null);
                            session.setAuditLogSessionStatus(NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
                        }
                        componentInfoV1Resp = updateComponentInfo(session, updateComponentRequestObj);
                    }
                }


            } catch (Throwable ex) {
                // A validation error becomes 400. This includes validateComponentName failures,
                // which updateComponentInfo wraps in NdRMAException, so the cause is checked too.
                Throwable failure = (ex.getCause() instanceof NdDecisionModelerRequestValidationException) ? ex.getCause() : ex;
                restStatusCode = (failure instanceof NdDecisionModelerRequestValidationException)
                        ? Status.BAD_REQUEST : Status.INTERNAL_SERVER_ERROR;
                apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, null, failure.getMessage());
            }
            componentInfoResponse = buildComponentInfoResponse(componentInfoV1Resp, restStatusCode, apiError);
        } else {
            super.log("Inside updateWorkspaceDetailsV1 Accept/Content-type header is not valid.");
            componentInfoResponse = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        super.log("PUT 'component-info' took: " + elapsedTime + " ms.");

        return componentInfoResponse;
    }


    /**
     * Get the deployment status details for all the rule projects/Rest Services contained in a Component.
     * <p>
     * The endpoint used is:
     *  'GET:/rest/blaze/dm/projects/deployments-info'<br>
     * <p>
     * Following headers need to be set:<br>
     * Accept: application/vnd.com.fico.blaze.internal.v1_0+json or application/json<br>
     * <p>
     * These are error codes that can be returned with their description:<br>
     * 500 - server error.
     * 406 - Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json
     * 400 - Bad Request - if the request validation fails.
     * 405 - Not Allowed - if the DAAS is not enabled.
     *
     * @return the REST response object containing details for all deployed rule projects.
     */
    @GET
    @Path("projects/deployments-info")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Gets the deploymentInfo", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "returns the deploymentInfo", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdDecisionModelerDeploymentInfoV1.class))}),
            @ApiResponse(responseCode = "400", description = "Bad Request - if the request validation fails."),
            @ApiResponse(responseCode = "405", description = "Not Allowed - if the DAAS is not enabled."),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "server error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "deploymentInfo")
    public Response getProjectsDeploymentInfoV1(@Context HttpServletRequest context, @Context HttpServletResponse response,
                                                @Context UriInfo uriInfo) {
        Response deploymentInfoResponse = null;
        long startTime;
        startTime = System.currentTimeMillis();

        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON);


        if (acceptHeaderRequirementMet) {
            try {
                // When DaaS is disabled, the response is 405 with no body, and the Accept check is
                // still applied first.
                if (!NdDMPUtil.isDaasEnabled()) {
                    deploymentInfoResponse = Response.status(Status.METHOD_NOT_ALLOWED).build();

                } else {
                    NdDecisionModelerDeploymentInfoV1 projectsDeploymentInfo =
                            NdRmaProjectEndpointsHelper.getProjectsDeploymentInfo(null,null);
                    deploymentInfoResponse = Response.status(Status.OK)
                            .type(MediaType.APPLICATION_JSON)
                            .entity(projectsDeploymentInfo)
                            .build();
                }

            } catch (Throwable ex) {
                Status restStatusCode;
                APIError error = null;
                restStatusCode = (ex instanceof NdDecisionModelerRequestValidationException) ?
                        Status.BAD_REQUEST : Status.INTERNAL_SERVER_ERROR;
                // The exception text goes in a different position from the component-info
                // endpoints, which pass it as the third argument.
                error = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, ex.getMessage(), null);
                deploymentInfoResponse = Response.status(restStatusCode)
                        .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                        .entity(error)
                        .build();

            }

        } else {
            super.log("Inside getWorkspaceDetailsV1 Accept header is not valid.");
            deploymentInfoResponse = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        super.log("GET 'deployments-info' took: " + elapsedTime + " ms.");

        return deploymentInfoResponse;
    }

    /**
     * Get the deployment status details for a rule project/Rest Service
     * <p>
     * The endpoint used is:
     *  'GET:/rest/blaze/dm/projects/{projectId}/deployment-info'<br>
     * <p>
     * Following headers need to be set:<br>
     * Accept: application/vnd.com.fico.blaze.internal.v1_0+json or application/json<br>
     * <p>
     * These are error codes that can be returned with their description:<br>
     * 500 - server error.
     * 406 - Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json
     * 400 - Bad Request - if the request validation fails.
     * 405 - Not Allowed - if the DAAS is not enabled.
     *
     * @return the REST response object containing details for a deployed rule project.
     */

    @GET
    @Path("projects/{projectId}/deployment-info")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    public Response getProjectDeploymentInfoV1(@Context HttpServletRequest context, @Context HttpServletResponse response,
                                               @Context UriInfo uriInfo, @PathParam("projectId") String projectId) {

        Response deploymentInfoResponse = null;
        long startTime;
        startTime = System.currentTimeMillis();

        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON);


        if (acceptHeaderRequirementMet) {
            try {
                if (!NdDMPUtil.isDaasEnabled()) {
                    deploymentInfoResponse = Response.status(Status.METHOD_NOT_ALLOWED).build();

                } else {
                    NdDecisionModelerDeploymentInfoV1 projectsDeploymentInfo =
                            NdRmaProjectEndpointsHelper.getProjectsDeploymentInfo(projectId,null);
                    deploymentInfoResponse = Response.status(Status.OK)
                            .type(MediaType.APPLICATION_JSON).entity(projectsDeploymentInfo).build();
                }

            } catch (Throwable ex) {
                Status restStatusCode;
                APIError error = null;
                restStatusCode = (ex instanceof NdDecisionModelerRequestValidationException) ?
                        Status.BAD_REQUEST : Status.INTERNAL_SERVER_ERROR;
                error = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, ex.getMessage(), null);
                deploymentInfoResponse = Response.status(restStatusCode)
                        .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                        .entity(error)
                        .build();

            }

        } else {
            super.log("Inside getWorkspaceDetailsV1 Accept header is not valid.");
            deploymentInfoResponse = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        super.log("GET 'deployment-info/" + projectId + " took: " + elapsedTime + " ms.");

        return deploymentInfoResponse;
    }

    /**
     * Collects the name, description, installation date, solution name and product version
     * of the current DMP component.
     *
     * @return the component information, empty when not running in DMP
     * @throws NdRMAException if any of the DMP requests fails
     */
    private static NdDecisionModelerComponentInfoV1 collectComponentInfo() throws NdRMAException {
        // The object is created before the DMP check, so callers always receive a non-null object.
        // It is empty when DMP is disabled.
        NdDecisionModelerComponentInfoV1 componentInfo = new NdDecisionModelerComponentInfoV1();
        try {
            if (NdDMPUtil.isDMPEnabled()) {
                /** Workflow:
                 *  <br>1. Obtain the DMP component ID/UUID
                 *  <br>2. Use the DMP component ID to rest call the URLs for the DMP component, its solutionInfo
                 *  <br>     and the 'component.json' of the component instance
                 *  <br>3. Read the component, solution and product details from the JSON responses
                 */
                NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
                ObjectMapper objectMapper = NdDMPUtil.getObjectMapper();
                String decisionId = dmpContext.getComponentUUID();
                String componentURL = NdDMPUtil.buildDMPUrl("rest/dmp/runtime/components/%s", new Object[]{decisionId});
                String solutionInfoURL = NdDMPUtil.buildDMPUrl("rest/dmp/runtime/components/%s/solutionInfo", new Object[]{decisionId});
                String dmpComponentConfigURL = NdDMPUtil.buildDMPUrl("rest/dmp/runtime/components/%s/instances/%s/component.json", new Object[]{decisionId, dmpContext.getComponentInstanceUUID()});
                String accessToken = NdDMPAPIRequestHelper.getAccessToken();
                NdRestAPIRequest decisionDetailsRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, solutionInfoURL, accessToken);
                NdRestAPIRequest instanceDetailsRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, componentURL, accessToken);
                NdRestAPIRequest componentDetailsRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, dmpComponentConfigURL, accessToken);
                // The order of this array defines the order of responseArray below: index 0 is the
                // component, 1 is solutionInfo, 2 is component.json. Reordering one without the
                // other mixes up the parsed fields.
                NdRestAPIRequest[] requestArray = {instanceDetailsRequest, decisionDetailsRequest, componentDetailsRequest};
                NdRestAPIResponse[] responseArray = NdDMPAPIRequestHelper.executeDMPAPIRequest(requestArray);
                String instanceResponse = responseArray[0].getRepsonseText();
                String solutionInfoResponse = responseArray[1].getRepsonseText();
                String componentResponse = responseArray[2].getRepsonseText();

                JsonNode instanceResponseNode = objectMapper.readTree(instanceResponse);
                // get() returns null for a missing field, so a response without name, description
                // or createdTS throws NullPointerException. The catch below wraps that in
                // NdRMAException.
                componentInfo.setComponentName(instanceResponseNode.get(nameKey).asText());
                componentInfo.setComponentDescription(instanceResponseNode.get(descriptionKey).asText());
                componentInfo.setInstallationDate(instanceResponseNode.get(createdTsKey).asText());

                JsonNode solutionInfoResponseNode = objectMapper.readTree(solutionInfoResponse);
                componentInfo.setSolutionName(solutionInfoResponseNode.get(nameKey).asText());

                JsonNode componentJsonResponseNode = objectMapper.readTree(componentResponse);
                String productVersion = componentJsonResponseNode.get(typeKey).asText();
                // The version is "type version". For example, type "blaze" and version "8.0" give
                // "blaze 8.0".
                productVersion = productVersion + " " + componentJsonResponseNode.get(versionKey).asText();
                componentInfo.setProductVersion(productVersion);


            }
        } catch (Exception e) {
            // Every failure, including JSON parse errors and missing fields, is wrapped. Callers
            // therefore see only NdRMAException and map it to 500.
            throw new NdRMAException(e);
        }
        return componentInfo;
    }

    private NdDecisionModelerComponentInfoV1 updateComponentInfo(NdAuditLogSession sessionInfo,
                                                                 NdCreateUpdateProjectRequestV1 updateComponentRequestObj) throws NdRMAException {

        NdDecisionModelerComponentInfoV1 componentInfo = null;
        String oldComponentName = "";
        String oldComponentDescription = "";

        try {
            // validating the component Name , if name contains any special character then error.
            validateComponentName(updateComponentRequestObj.getName());

            if (NdDMPUtil.isDMPEnabled()) {
                NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
                // The current values are read before the PUT so that the audit log can record the
                // old name and description next to the new ones.
                componentInfo = collectComponentInfo();
                String decisionId = dmpContext.getComponentUUID();
                String solutionId = dmpContext.getSolutionUUID();
                HashMap requestMap = new HashMap<>();
                // The PUT is scoped to the solution with the solutionId query parameter. The body
                // carries the id, name and description.
                String componentURL = NdDMPUtil.buildDMPUrl("rest/dmp/runtime/components/%s?solutionId=%s", new Object[]{decisionId, solutionId});
                logger.info("componentURL update " + componentURL);
                requestMap.put(idKey, decisionId);
                requestMap.put(nameKey, updateComponentRequestObj.getName());
                requestMap.put(descriptionKey, updateComponentRequestObj.getDescription());

                String updateComponentResponse = NdDMPAPIRequestHelper
                        .executeDMPAPIRequest(new NdDMPPutRestAPIRequest(componentURL, requestMap)).getRepsonseText();
                ObjectMapper objectMapper = NdDMPUtil.getObjectMapper();
                JsonNode updateComponentResponseNode = objectMapper.readTree(updateComponentResponse);

                // updating details to LCM and Audit log

                oldComponentName = componentInfo.getComponentName();
                oldComponentDescription = componentInfo.getComponentDescription();

                // The name and description stored are those returned by DMP, not those requested,
                // so the audit log records what DMP actually applied.
                componentInfo.setComponentName(updateComponentResponseNode.get(nameKey).asText());
                componentInfo.setComponentDescription(updateComponentResponseNode.get(descriptionKey).asText());

            }

            // When DMP is disabled, componentInfo is null here. This line then throws
            // NullPointerException, which the catch below logs as a failed change and rethrows.
            NdRmaProjectEndpointsHelper.logChanges(sessionInfo, null, oldComponentName, componentInfo.getComponentName(),
                    oldComponentDescription, componentInfo.getComponentDescription(), true, "UpdateWorkspace");

            return componentInfo;
        } catch (Exception e) {
            // A failure is audited with whatever was collected before the error. The old values
            // stay "" if the failure happened before they were captured.
            NdRmaProjectEndpointsHelper.logChanges(sessionInfo, null, oldComponentName,
                    componentInfo != null ? componentInfo.getComponentName() : null,
                    oldComponentDescription,
                    componentInfo != null ? componentInfo.getComponentDescription() : null, false, "UpdateWorkspace");
            throw new NdRMAException(e);
        }
    }

    private static void validateComponentName(String name) throws NdDecisionModelerRequestValidationException {

        if (name != null) {
            // Leading and trailing whitespace is ignored for validation. The untrimmed value is
            // still what gets sent to DMP.
            name = name.trim();
        }
        String errorMessage = null;
        if (name == null || name.length() == 0) {
            errorMessage = NdStrings.getString("BlankComponentName");
        }

        if (errorMessage == null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                // Allowed characters are Unicode letters, digits, underscore and space separator
                // characters. Tabs and punctuation, including '-' and '.', are rejected.
                if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_' && !Character.isSpaceChar(c)) {
                    errorMessage = NdStrings.getString("ComponentNameHasInvalidCharacters");
                    break;
                }
            }
        }

        if (errorMessage != null) {
            throw new NdDecisionModelerRequestValidationException(errorMessage);
        }
    }

    /**
     * The status code alone decides the body. Any status other than 200 sends apiError, which may
     * be null, for example when the status was set without an error.
     */
    private Response buildComponentInfoResponse(NdDecisionModelerComponentInfoV1 componentInfo, Status restStatusCode, APIError apiError) {
        Response response;
        if (Status.OK.equals(restStatusCode)) {
            response = Response.status(restStatusCode)
                    .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                    .entity(componentInfo)
                    .build();
        } else {
            response = Response.status(restStatusCode)
                    .type("application/vnd.com.fico.blaze.internal.v1_0+json")
                    .entity(apiError)
                    .build();
        }
        return response;
    }


    /**
     * Gets the URLs of the FICO Drive UI shim script and of the FICO Drive data API.
     *
     * @param context  The HttpServletRequest object for the requester.
     * @param response The HttpServletResponse object for the requester.
     * @return a Response with the FICO Drive URLs, or an error response
     */
    @GET
    @Path("env-properties/ficodrive")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Gets the URL paths for FICO drive resources", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns FICO drive URLs", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaBlazeFICODriveResponseV1.class))}),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "env-properties")
    public Response getFICODrive(@Context HttpServletRequest context, @Context HttpServletResponse response) {
        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        // The two URLs start as null, so a missing or blank base URL shows up as a null field in
        // the response and not as a malformed link.
        String ficoDriveServiceProviderURL, ficoDriveServiceInstanceURL, ficoDriveShimJSURL = null, ficoDriveServiceURL = null;
        Response res = null;
        Status restStatusCode;
        APIError apiError = null;
        try {
            boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                    MediaType.APPLICATION_JSON);

            if (acceptHeaderRequirementMet) {
                NdRmaBlazeFICODriveResponseV1 ndRmaBlazeFICODriveResponseV1 = new NdRmaBlazeFICODriveResponseV1();
                // Outside DMP the response is still 200, with both URLs left unset.
                if (dmpContext != null) {
                    // The URLs are only set when running within a DMP context.

                    ficoDriveServiceProviderURL = dmpContext.getFicoDriveServiceProviderURL();

                    if (ficoDriveServiceProviderURL != null && ficoDriveServiceProviderURL.trim().length() > 0) {
                        ficoDriveShimJSURL = ficoDriveServiceProviderURL + "/resources/fico-drive-shim.js";
                    }

                    ficoDriveServiceInstanceURL = dmpContext.getFicoDriveServiceInstanceURL();

                    if (ficoDriveServiceInstanceURL != null && ficoDriveServiceInstanceURL.trim().length() > 0) {
                        ficoDriveServiceURL = ficoDriveServiceInstanceURL + "/api/drive";
                    }

                    ndRmaBlazeFICODriveResponseV1.setUiUrl(ficoDriveShimJSURL);
                    ndRmaBlazeFICODriveResponseV1.setDataUrl(ficoDriveServiceURL);
                }

                res = Response.status(Status.OK).entity(ndRmaBlazeFICODriveResponseV1).build();

            } else {
                super.log("The Accept header for request with URL " + context.getRequestURL() + " is not valid.");
                res = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
            }
        } catch (Throwable e) {
            String errorMsg = e.getMessage();
            super.log("A server error occurred when URL " + context
                    .getRequestURL() + " was requested: " + errorMsg + ".", e);
            restStatusCode = Status.INTERNAL_SERVER_ERROR;
            apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, errorMsg, null);
            res = Response.status(restStatusCode).entity(apiError).build();
        }

        return res;
    }

    /**
     * Gets dm environment variable value
     * <p>
     * Response contains environment variable value obtained from Decision Modeler container
     * endpoint, contains a path parameter containing the name of environment variable (e.g. managerurl)
     *
     * @param context      The HttpServletRequest object for the requester.
     * @param response     The HttpServletResponse object for the requester.
     * @param propertyName The property name.
     * @return A Response object instance containing the following fields.
     * <ul>
     * <li><strong>type</strong>: "text/vnd.com.fico.blaze.internal.v1_0+plain", "application/json" or "application/vnd.com.fico.blaze.internal.v1_0+json"</li>
     * <li><strong>entity</strong>: raw string value or JSON representation of requestd environment variable.</li>
     * </ul>
     */

    @GET
    @Path("env-properties/{propertyId}")
    @Produces({MediaType.TEXT_PLAIN, "text/vnd.com.fico.blaze.internal.v1_0+plain", MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Gets DM environment variable value", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns env variable value as raw string", content = {@Content(mediaType = "text/vnd.com.fico.blaze.internal.v1_0+plain")}),
            @ApiResponse(responseCode = "404", description = "Data for the requested variable does not exists"),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than text/plain or text/vnd.com.fico.blaze.internal.v1_0+plain or application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "env-properties")
    public Response getDMPEnvProperty(@Context HttpServletRequest context, @Context HttpServletResponse response,
                                      @PathParam("propertyId") String propertyName) {
        Response res = null;
        APIError apiError = null;
        String valueToReturn = null;
        String contextURL = context.getRequestURL().toString();
        Status restStatusCode;
        NdArray supportedProperties = new NdArray(new Object[]{"nd.rulesFiredInfoEnabled",
                "managerurl", "selectedcomponentdetails", "refreshdmptokenurl", "islcmenabled", "isrmaxenabled"}, true);
        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(context, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON) || _rmaRestUtil.hasValidAcceptHeader(context, "text/vnd.com.fico.blaze.internal.v1_0+plain",
                MediaType.TEXT_PLAIN);
        if (acceptHeaderRequirementMet) {
            // Only property names in this list are served. Any other name returns 404 with no body
            // before any lookup happens.
            if (supportedProperties.lookup(propertyName) == -1) {
                super.log("The environment property '" + propertyName + "' requested with URL " + contextURL + " is not supported.");
                res = Response.status(Status.NOT_FOUND).build();
            } else {
                try {
                    if ("managerurl".equals(propertyName)) {
                        valueToReturn = NdDMPUtil.getEnvProperty("DMP_MANAGER_URL");
                    } else if ("islcmenabled".equals(propertyName)) {
                        valueToReturn = String.valueOf(NdDMPUtil.isLcmEnabled());
                    } else if ("isrmaxenabled".equals(propertyName)) {
                        valueToReturn = String.valueOf(NdDMPUtil.isRmaxEnabled());
                    } else if ("selectedcomponentdetails".equals(propertyName)) {
                        valueToReturn = fetchSelectedComponentDetails();
                    } else if ("refreshdmptokenurl".equals(propertyName)) {
                        valueToReturn = NdDMPUtil.getEnvProperty("DMP_MANAGER_URL");
                        if (valueToReturn != null && valueToReturn.trim().length() > 0) {
                            URL dmpUrl;
                            try {
                                dmpUrl = new URL(valueToReturn);
                                valueToReturn = dmpUrl.getProtocol() + "://" + dmpUrl.getHost() + "/com.fico.fusion/rest/user";
                            } catch (IOException e) {
                                // A malformed manager URL yields this marker string with status
                                // 200, not an error response.
                                valueToReturn = "refreshdmptokenurl.failed";
                            }

                        }
                    } else {
                        // This branch handles only "nd.rulesFiredInfoEnabled", the one supported
                        // name without special handling. It is read directly as an environment
                        // property.
                        valueToReturn = NdDMPUtil.getEnvProperty(propertyName);
                    }
                    // A null value, such as an unset environment property or a failed component
                    // details fetch, still returns 200 with an empty entity.
                    res = Response.status(Status.OK).entity(valueToReturn).build();
                } catch (Throwable e) {
                    String errorMsg = e.getMessage();
                    super.log("A server error occurred when URL " + contextURL + " was requested: " + errorMsg + ".", e);
                    restStatusCode = Status.INTERNAL_SERVER_ERROR;
                    apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, errorMsg, null);
                    res = Response.status(restStatusCode).entity(apiError).build();
                }
            }
        } else {
            super.log("The Accept header for request with URL " + contextURL + " is not valid.");
            res = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }

        return res;
    }


    @SuppressWarnings("Duplicates")
    private String fetchSelectedComponentDetails() {
        String response = null;
        try {
            NdDMPContext context = NdDMPUtil.getDMPContext();
            DMPClient client = new DMPClient();
            ObjectMapper objectMapper = this.createLenientObjectMapper();
            Hashtable<String, Object> selectedComponentDetails = new Hashtable<>();
            String componentDetails = client.get(
                    NdDMPUtil.getEnvProperty("DMP_MANAGER_URL")
                            + "/rest/dmp/runtime/components/" + context.getComponentUUID());
            Component currentDmpComponent = objectMapper.readValue(componentDetails, Component.class);
            List<ComponentInstance> componentInstances = currentDmpComponent.getInstances();
            String designUrl = "";
            // If several instances have env "design", the last one wins. With none, the URL below
            // is relative, and the fetch fails and returns null.
            for (ComponentInstance componentInstance : componentInstances) {
                if (componentInstance.getEnv().equals("design")) {
                    designUrl = componentInstance.getUrl();
                }
            }
            // designUrl is expected to end with '/', because the path is appended without a
            // separator.
            String projectDetailsUrl = designUrl + "rest/blaze/dm/projects/deployments-info";
            client.addHeader("Accept", "application/json");
            selectedComponentDetails.put("viewprojectLinks", client.get(projectDetailsUrl));
            response = NdJacksonObjectMapper.getInstance().writeValueAsString(selectedComponentDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @SuppressWarnings("Duplicates")
    private ObjectMapper createLenientObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // The component model is parsed leniently, so unknown fields and unknown enum values from
        // the DMP response do not fail the parse.
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * Get zip entries
     * <p>
     * Returns the names of zip entries that are eligible for extraction and assets that
     * are not within the configured allowed file extensions list or whose entry size exceeds the limit
     * when the zip content is stored on the cloud.
     * <p>
     * FICO Drive is the resource manager for the cloud.
     *
     * @param request  The HttpServletRequest object for the requester.
     * @param response The HttpServletResponse object for the requester.
     * @return A Response object instance containing the following fields.
     * <ul>
     * <li><strong>status code</strong>: 200, 406, and 500.</li>
     * <li><strong>content type</strong>: "application/vnd.com.fico.blaze.internal.v1_0+json" for 200, 406, and 500 (Cloud).</li>
     * <li><strong>response text</strong>: JSON array with two lists of zip entries (a valid list and an invalid list) for 200,
     * or Cloud error text for 500.</li>
     * </ul>
     */
    @POST
    @Path("/fico-drive/resources")
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Gets zip entries", requestBody = @RequestBody(content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
            schema = @Schema(example = "{ \"ficoDriveResource\": \"http://s3.amazon.com/linktofile\", \"zipFileExtensions\": [\"fsml\", \"pmml\"] }",
                    requiredProperties = {"ficoDriveResource", "zipFileExtensions"}))))

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns a list of valid and invalid zip entries from the uploaded file",
                    content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                            schema = @Schema(implementation = NdRmaFICODriveZipEntriesResponseV1.class))}),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "fico-drive")
    public Response obtainZipEntries(@Context HttpServletRequest request, @Context HttpServletResponse response, String requestBody) {
        Response res = null;
        Map<String, Object> requestBodyMap = null;
        String ficoDriveResource;
        InputStream inputStream = null;
        ArrayList<String> permittedFileExtensions;
        Status restStatusCode = Status.OK;
        APIError apiError = null;
        boolean acceptHeaderRequirementMet = _rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON);

        if (acceptHeaderRequirementMet) {
            try {
                if (requestBody != null) {
                    requestBodyMap = NdJacksonObjectMapper.getInstance().readValue(requestBody, new TypeReference<Map<String, Object>>() {
                    });
                }
                // When requestBody is null, requestBodyMap stays null. This line then throws
                // NullPointerException, which the outer catch turns into a 500 response.
                ficoDriveResource = (String) requestBodyMap.get("ficoDriveResource");
                // The unchecked cast depends on Jackson's default mapping of a JSON array to an
                // ArrayList inside an untyped Map. A non-array value causes a ClassCastException
                // and a 500 response.
                permittedFileExtensions = (ArrayList<String>) requestBodyMap.get("zipFileExtensions");
                NdRmaFICODriveZipEntriesResponseV1 zipEntries;
                try {
                    inputStream = NdFicoDriveUtil.getFicoDriveResourceStream(ficoDriveResource);
                    zipEntries = validateZipEntries(inputStream, permittedFileExtensions);
                    res = Response.status(restStatusCode).entity(zipEntries).build();
                } catch (Exception ex) {
                    String errorMsg = ex.getMessage();
                    super.log("A server error occurred when URL " + request
                            .getRequestURL() + " was requested: " + errorMsg + ".", ex);
                    restStatusCode = Status.INTERNAL_SERVER_ERROR;
                    apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, errorMsg, null);

                    res = Response.status(restStatusCode).entity(apiError).build();
                }

            } catch (Throwable e) {
                String errorMsg = e.getMessage();
                super.log("A server error occurred when URL " + request.getRequestURL()
                        + " was requested: " + errorMsg + ".", e);
                restStatusCode = Status.INTERNAL_SERVER_ERROR;
                apiError = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, errorMsg, null);
                res = Response.status(restStatusCode).entity(apiError).build();
            } finally {
                // The stream is closed here, after both the inner and outer catches have run, so
                // it is released on every path including the error paths. closeSafely is given a
                // null stream when the request fails before the resource is opened.
                NdIOUtil.closeSafely(inputStream);
            }
        } else {
            super.log("The Accept header for request with URL " + request.getRequestURL() + " is not valid.");
            res = _rmaRestUtil.unAcceptableHeaderResponse(internalServerErrorCode, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
        }

        return res;
    }


    // Helper methods for obtainZipEntries

    /**
     * Validates the zip entries of a given allowed file extensions for the application.
     *
     * @param zipStream            is IOStream of the zip file that needs to be validated for permitted file types, empty entries, and file size.
     * @param allowedFileExtension the file extensions which are allowed to exist in the zip file.
     * @return validList contains the valid zip entries and invalidList the invalid entries with a reason associated for the invalidation.
     * @throws IOException if the zip stream cannot be read
     */
    private NdRmaFICODriveZipEntriesResponseV1 validateZipEntries(InputStream zipStream, ArrayList<String> allowedFileExtension) throws IOException {
        NdRmaFICODriveZipEntriesResponseV1 ndRmaFICODriveZipEntriesResponseV1 = new NdRmaFICODriveZipEntriesResponseV1();
        String[] allowedFileExts;
        List<NdRmaFICODriveValidZipEntryV1> validZipEntries = new ArrayList<NdRmaFICODriveValidZipEntryV1>();
        List<NdRmaFICODriveInvalidZipEntryV1> invalidZipEntries = new ArrayList<NdRmaFICODriveInvalidZipEntryV1>();

        ZipInputStream zis = null;
        // Each zip file must have a permitted file type. Start with a validation of permitted file types.
        allowedFileExts = allowedFileExtension.toArray(new String[allowedFileExtension.size()]);

        // If allowed max file size is set, use accordingly, otherwise use the default
        String maxSizeinString = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
        // MAX_UPLOAD_FILE_SIZE is given in megabytes. A value of 50 gives 52428800 bytes. A value
        // that is not a number makes parseInt throw, and the caller turns that into a 500
        // response. A value above 2047 overflows the int multiplication and produces a negative or
        // wrapped limit.
        int maxEntrySize = (maxSizeinString != null) ?  Integer.parseInt(maxSizeinString) * bytesPerMegabyte : defaultMaxUploadBytes;

        try {
            zis = new ZipInputStream(zipStream);
            ZipEntry zipEntry = null;
            long entrySize;
            String entryName;

            while ((zipEntry = zis.getNextEntry()) != null) {
                // Directory entries and macOS archive metadata (__MACOSX paths, and .DS_Store only
                // at the archive root) are skipped. They appear in neither the valid list nor the
                // invalid list.
                if (!zipEntry.isDirectory() && zipEntry.getName().indexOf("__MACOSX") == -1 && !zipEntry.getName().equals(".DS_Store")) {
                    entryName = zipEntry.getName();
                    // The size recorded in a zip entry may be missing (-1), so the size is taken from the bytes read,
                    // counting stops once the maximum entry size has been exceeded
                    entrySize = countEntryBytes(zis, maxEntrySize);

                    // Validate the file extension of a zip entry
                    boolean isValidExtension = NdRmaFileUploadValidator.validateFileNameExtension(entryName, allowedFileExts);
                    boolean isValidSize = NdRmaFileUploadValidator.validateFileSize(entrySize, maxEntrySize);
                    if (isValidExtension && isValidSize) {
                        validZipEntries.add(new NdRmaFICODriveValidZipEntryV1(entryName, entrySize));
                    } else if (!isValidExtension) {
                        invalidZipEntries.add(new NdRmaFICODriveInvalidZipEntryV1(entryName, "invalidFileType"));
                    } else if (entrySize == 0) {
                        invalidZipEntries.add(new NdRmaFICODriveInvalidZipEntryV1(entryName, "emptyFile"));
                    } else if (!isValidSize) {
                        invalidZipEntries.add(new NdRmaFICODriveInvalidZipEntryV1(entryName, "invalidFileSize"));
                    }

                }
            }
        } finally {
            NdIOUtil.closeSafely(zis);
        }

        ndRmaFICODriveZipEntriesResponseV1.setValidEntries(validZipEntries);
        ndRmaFICODriveZipEntriesResponseV1.setInvalidEntries(invalidZipEntries);

        return ndRmaFICODriveZipEntriesResponseV1;

    }

    /**
     * Counts the bytes of the current entry, stopping as soon as the count exceeds the limit.
     */
    private static long countEntryBytes(InputStream in, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // The limit is checked before each read, so the count can pass the limit by at most one
        // buffer (8192 bytes). For example, with a 100 MB limit reading stops somewhere between
        // 104857601 and 104865792 bytes. The caller only needs to know that the size is over the
        // limit, so the rest of the entry is never read. ZipInputStream.getNextEntry skips any
        // unread bytes when it moves to the next entry.
        while (total <= limit && (read = in.read(buffer)) != -1) {
            total += read;
        }
        return total;
    }


    /**
     * Gets the deployment status of the component.
     * <p>
     * In runtime mode the status summary is built from the deployed projects; otherwise
     * the content of the decision status file is returned.
     *
     * @param request  the http request
     * @param response the http response
     * @return status as String
     */
    @GET
    @Path("/service-status")
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    @Operation(summary = "Determines whether the component is ready for 'commit'.", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns the deployment status of the component.", content = {@Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = String.class))}),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/vnd.com.fico.blaze.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "server error", content = {@Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))})
    })
    @Tag(name = "service-status")
    public Response serviceStatusV1(@Context HttpServletRequest request, @Context HttpServletResponse response) {

        // Core request processing variables
        Status responseStatusCode = Status.OK;

        Response res = null;
        String message = "";
        super.log("In 'service-status' endpoint.");

        try {
            String statusJson;
            // In runtime mode the status is computed from the deployed projects. Otherwise the
            // precomputed decision status file is returned as it is.
            if (NdDMPUtil.isRuntimeMode()) {
                List<NdDecisionModelerProjectInfoV1> projectNameForDeployedRestServices = NdRmaEndpointsUtil.getDeployedProjects(restSupport, context, request, response);
                NdDMPDeploymentStatusInfo deploymentStatusInfo = new NdDMPDeploymentStatusInfo(projectNameForDeployedRestServices);
                statusJson = deploymentStatusInfo.healthSummary();

            } else {
                File componentConfig = NdDMPComponentJsonConstants.DECISION_STATUS_FILE;
                // The file bytes are decoded with the platform default charset.
                statusJson = new String(NdIOUtil.readAllBytes(componentConfig));
            }
            res = Response.status(Status.OK).type("application/vnd.com.fico.blaze.v1_0+json").entity(statusJson).build();

        } catch (IOException e) {
            responseStatusCode = Status.INTERNAL_SERVER_ERROR;
            message = NdStrings.getString("UnexpectedJsonException");
            super.log(message, e);

            APIError apiError1 = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, e.getMessage(), null);
            res = Response.status(responseStatusCode).type("application/vnd.com.fico.blaze.v1_0+json").entity(apiError1).build();
            this.context.log(message, e);

        } catch (Exception e) {
            responseStatusCode = Status.INTERNAL_SERVER_ERROR;
            super.log(e.getMessage(), e);
            String errorMsg = NdWrappedExceptionSupport.getMessage(e);
            APIError apiError2 = _rmaRestUtil.getApiErrorObj(internalServerErrorCode, errorMsg, null);
            res = Response.status(responseStatusCode).type("application/vnd.com.fico.blaze.v1_0+json").entity(apiError2).build();
            this.context.log(errorMsg, e);
        }

        super.log("Completed service-status endpoint.");
        return res;
    }
}
