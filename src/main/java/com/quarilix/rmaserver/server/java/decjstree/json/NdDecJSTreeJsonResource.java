/*
 * Serves a decision-tree editor over REST under two path variants, "tree" and "tree-beta", which
 * differ only in how the session and the upload context are obtained. Load finds the tree view in
 * the session, reads its leveled DAG and converts it to a JSON model. Save parses the request by
 * hand, passes its strings through an HTML input cleaner, rebuilds a DAG and persists it. The
 * other endpoints convert a tree to another format, generate sample data, and upload, validate,
 * register or remove CSV datasets, which are tracked by context ids in two session properties.
 * setCurrentView must run before any code that reads currentView.
 */
package com.quarilix.rmaserver.server.java.decjstree.json;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaImportContext;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSubInstanceEntry;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaSaveResourcesReport;
import com.quarilix.rmaserver.resources.NdRmaTransientFileResourceManager;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonActionModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDagModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDecisionKeysModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonLinkModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonMetaDataModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonNodeModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonRequestWrapperModel;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaRestApiBase;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaRestApiSaveResourceContext;
import com.quarilix.rmax.NdRmaxServerContext;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeFSMLImportAPI;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeModel;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeProfiler;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.decmethod.dag.DAGNode;
import com.fico.decmethod.dag.Level;
import com.fico.decmethod.dag.LeveledDAG;
import com.fico.decmethod.expression.DecisionKey;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
import javax.ws.rs.core.Response.Status;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RMA server implementation of the decision tree REST resource.
 */
@Path("/blaze/{blazeversion : tree|tree-beta}")
public class NdDecJSTreeJsonResource extends NdRmaRestApiBase {

    private static final String TREE_VERSION = "tree";
    /**
     * Only this value is compared, in isBetaVersion; because the path template allows just two
     * values, any request that is not "tree-beta" takes the classic session path.
     */
    private static final String TREE_BETA_VERSION = "tree-beta";

    /**
     * Receives every error, debug dump and timing line written by this resource; none of them goes
     * through a separate logger.
     */
    @Context
    ServletContext servletContext;

    @Context
    ServletConfig servletConfig;

    /**
     * The servlet request, to obtain the session information from.
     */
    @Context
    HttpServletRequest httpRequest;

    /**
     * Injected from the path template, whose regular expression limits it to "tree" or
     * "tree-beta"; it decides how getRmaSession finds the session and how saveCsvData builds its
     * save context.
     */
    @PathParam("blazeversion")
    String blazeVersion;


    /**
     * JAX-RS passes in the Application; the base class keeps whatever it needs from it.
     */
    public NdDecJSTreeJsonResource(@Context Application app) {
        super(app);
    }

    /**
     * Shared helper for the Accept header check and for building the APIError bodies returned by
     * the versioned endpoints.
     */
    protected final NdRestUtil _rmaRestUtil = new NdRestUtil();

    // ------------------------------------------------ Private ----
    private String treeId;
    /**
     * Created lazily by addLogMessages and read by flushLogMessages; while it is null there is
     * nothing to report and flushLogMessages returns an empty string.
     */
    private ArrayList logMessages;

    /**
     * Written only by setCurrentView; toJsonModel, saveTreeData and nextAvailableIdJson
     * dereference it without a null check, so each depends on setCurrentView having run earlier in
     * the same request.
     */
    private NdRmaView currentView;

    /**
     * Read once when the class is initialised, so changing the system property later has no effect
     * until the class is loaded again; it switches on the debug files, the model dumps and the
     * stack-trace error bodies.
     */
    private static final boolean debugMode =
            NdSystemProperties.isRMADebugModeEnabled();

    /**
     * Used as the error code in every APIError these endpoints build, including the 406 and
     * session-timeout answers, not only for internal failures.
     */
    private static final String INTERNAL_ERROR_CODE = "RMA-Blaze-Application-Util-Internal-Server-Error";

    // ---------------------------------------------------------------
    // ---------------------------------------------------- Load -----

    /**
     * Loads the decision tree data from the persistence system.
     *
     * @param requestString - load_tree_data command
     * @return a NdJsonDagModel instance with the tree contents
     */
    @POST
    @Produces("application/json")
    @Path("/load")
    public NdJsonDagModel load(String requestString) {
        try {
            // For a load command the wrapper carries only the command id and tree id; a null body
            // returns a wrapper without either, because parseRequest checks the command only after
            // its null test.
            NdJsonRequestWrapperModel request = parseRequest(requestString);

            // Besides reading the DAG, this call sets currentView, which toJsonModel on the next
            // line needs for the entry and node path.
            LeveledDAG dag = loadLeveledDag(request.getTreeId());

            NdJsonDagModel jsonDagModel = toJsonModel(dag);
            // Writes TreeLoad.json to the temp directory only when debug mode is on; any failure
            // is logged and does not affect the response.
            writeJsonDebugFile(jsonDagModel, "Load");

            return jsonDagModel;
        } catch (WebApplicationException wAE) {
            // WebApplicationExceptions raised below, such as the session-timeout or unknown-view
            // errors from setCurrentView, must pass through unchanged; without this clause the
            // generic Exception branch would replace their status and text.
            throw wAE;
        } catch (NdMetaphorModelException mE) {
            // The model exception's message is used as a message key, so the body text is whatever
            // NdStrings returns for it, subject to the debug rules in buildWebException.
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, mE.getMessage(), mE);
        } catch (Exception ex) {
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "InternalError", ex);
        } catch (Error er) {
            // Errors are turned into the same 500 as checked failures, so the client gets a
            // response instead of a broken connection.
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "InternalError", er);
        }

    }


    // --------------------------------------------------------------
    // --------------------------------------------------- Save -------

    /**
     * Saves the decision tree data to the persistence system.
     *
     * @param requestString - save_tree_data command
     * @return Http Response with the success message, or the gathered log messages on failure
     */
    @POST
    @Consumes("application/json")
    @Path("/save")
    public Response save(String requestString) {
        // Runs before parsing, so in debug mode a request later rejected by the input cleaner is
        // still written to TreeSave.json, as long as it is well-formed JSON.
        try {
            writeRequestDebugFile(requestString, "Save");

            NdJsonRequestWrapperModel request = parseRequest(requestString);

            String responseString = "";
            Status status;
            // Must come before saveTreeData, which reads the entry and node path from currentView;
            // note that the request was already parsed and cleaned, so invalid content is rejected
            // even when the session has expired.
            setCurrentView(request.getTreeId());

            // saveTreeData returns false when the save support logged problems or when persisting
            // the DAG failed; in the first case the gathered messages become the response body.
            if (saveTreeData(request.getTreeDataModel())) {

                status = Status.OK;
                responseString = NdStrings.getString("SaveSuccessful");

            } else {
                status = Status.INTERNAL_SERVER_ERROR;
                // The body is each collected log message followed by a newline, sent with status
                // 500 as plain text.
                responseString = flushLogMessages();
            }

            return Response.status(status).entity(responseString).build();

        } catch (WebApplicationException wAE) {
            throw wAE;
        } catch (Exception ex) {
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "InternalError", ex);
        } catch (Error er) {
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "InternalError", er);
        }
    }


    // --------------------------------------------------------------
    // --------------------------------------------------- TestCoverage

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("/stats")
    public String loadTreeStats(String requestString) {
        // Evaluates a tree against the registered profiling CSV; the stream and profiler are
        // declared outside the try so the catch block can reuse them to explain a failure.
        InputStream csvConent = null;
        NdDecJSTreeProfiler profiler = null;
        try {
            String csvConentAsString = "";
            NdRmaSession rmaSession = getRmaSession();
            // Thrown inside the try, so the first catch rethrows it untouched instead of sending
            // it through the CSV diagnosis.
            if (rmaSession == null) {
                throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "SessionTimeOut", null);
            }
            NdRmaSessionProperties props =
                    rmaSession.getSessionProperties();

            String resourceConextId = "";
            try {
                // The id was stored as a string by validateOrAddDataset's addDataProfiling
                // command; if it is absent, Integer.valueOf(null) throws NumberFormatException and
                // the request ends with 204 and the resourceContextId key.
                resourceConextId = (String) props.getSessionProperty("DTreeDatasetContextId");
                NdRmaImportContext ctxt = getImportContext(rmaSession, Integer.valueOf(resourceConextId));
                csvConent = ctxt.getInputStreams()[0];
            } catch (Exception e) {
                // Any failure to reach the dataset's first stream, including a
                // WebApplicationException from getImportContext, is rewrapped here with status
                // 204.
                throw errorWithMessageKey(Response.Status.NO_CONTENT, "resourceContextId", e);
            }

            profiler = new NdDecJSTreeProfiler(props.getUserTimeZone(), props.getUserLocale());
            // The profiler receives the raw request text and the dataset stream and its string
            // result is returned as the JSON body.
            return profiler.evaluate(requestString, csvConent);

        } catch (WebApplicationException wAE) {
            // Keeps the session-timeout and missing-dataset answers from being replaced by the
            // diagnosis in the next branch.
            throw wAE;
        } catch (Exception ex) {
            //it might fail because of outdated csv => read and report the error
            NdDecJSTreeProfiler.CsvResultData csvValidData = null;
            // Recovery path: the request's "tree" member is read back and the same CSV stream is
            // checked against it, so the client gets the specific mismatch messages rather than a
            // bare failure.
            try {
                JSONObject reqObj = new JSONObject(requestString);
                String tree = reqObj.get("tree").toString();
                NdRmaSession rmaSession = null;
                // profiler is still null only when the failure came before it was built, so a new
                // one is made from the session's time zone and locale.
                if (profiler == null) {
                    rmaSession = getRmaSession();
                    if (rmaSession == null) {
                        throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "SessionTimeOut", null);
                    }
                    NdRmaSessionProperties props =
                            rmaSession.getSessionProperties();
                    profiler = new NdDecJSTreeProfiler(props.getUserTimeZone(), props.getUserLocale());
                }
                csvValidData = profiler.getValidCsvData(tree, csvConent);
            } catch (Exception e) {
                // A failure while diagnosing gives a 500 whose text is the InternalError message;
                // since isInvalid is true, the exception message is appended even outside debug
                // mode.
                throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR, NdStrings.getString("InternalError"), e, true);
            }
            // For FAIL results the messages are joined with "|", replacing the first one with the
            // OutdatedCSVFile text; for messages ["a","b","c"] the loop builds
            // "<OutdatedCSVFile>|b|c|", with a trailing separator.
            if (csvValidData.status == NdDecJSTreeProfiler.CsvResultData.Status.FAIL) {
                String msg = "";
                for (int i = 0; i < csvValidData.messages.length; i++) {
                    if (i == 0) msg += NdStrings.getString("OutdatedCSVFile") + "|";
                    else msg += csvValidData.messages[i] + '|';
                }
                Exception ex1 = new Exception(msg);
                // An empty msg with isInvalid true makes the body exactly the joined text when
                // debug mode is off.
                throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR, "", ex1, true);
            } else {
                Exception ex1 = new Exception(NdStrings.getString("OutdatedCSVFile"));

                // When the CSV checks out, the original exception's message is reported instead,
                // again as a 500.
                throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR, "", ex, true);

            }
        } catch (Error er) {
            // Errors skip the CSV diagnosis and yield the generic InternalError answer.
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "InternalError", er);
        }
    }

    /**
     * Converts tree JSON from the request body to the format named in the query; only "fsml" is
     * handled, any other value gets 400 with a message.
     */
    @POST
    @Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Get tree based on format parameter", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns a JSON with the tree contents", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaDecisionTreeConvertToFormatResponseV1.class))),
            @ApiResponse(responseCode = "400", description = "Invalid request - if the format is not supported", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaDecisionTreeConvertToFormatResponseV1.class))),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),

    })
    @Path("/as")
    public Response convertToFormat(@Context HttpServletRequest request, @QueryParam(value = "format") String format, String treeContent) {
        Response finalResp = null;
        NdRmaDecisionTreeConvertToFormatResponseV1 dtResponse = null;
        // Checked before any work: the Accept header must allow the vendor media type or
        // application/json, otherwise the answer is 406 with an APIError body.
        if (!_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON)) {
            servletContext.log("The Accept header for request with URL " + request.getRequestURL() +
                    " is not valid.");

            finalResp = _rmaRestUtil.unAcceptableHeaderResponse(INTERNAL_ERROR_CODE, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);

        } else {

            try {

                String message = "";

                // format comes from the query string; when it is missing, format is null, equals
                // throws NullPointerException and the catch below answers 500 rather than 400.
                if (format.equals("fsml")) {
                    writeRequestDebugFile(treeContent, "convertToFSML");

                    // The conversion object is built per request and returns the FSML text, which
                    // is placed in the response's first field with an empty message.
                    NdDecJSTreeFSMLImportAPI obj = new NdDecJSTreeFSMLImportAPI();
                    String fsml = obj.convertDecJSTreeToFSML(treeContent);

                    dtResponse = new NdRmaDecisionTreeConvertToFormatResponseV1(fsml, "");

                    finalResp = Response.status(Status.OK).entity(dtResponse).build();
                } else {
                    // The client-supplied format is inserted into the FormatNotSupported text and
                    // returned as the message, with the first field left empty.
                    message = NdStrings.formatOne("FormatNotSupported", format);

                    dtResponse = new NdRmaDecisionTreeConvertToFormatResponseV1("", message);
                    Status status = Status.BAD_REQUEST;
                    finalResp = Response.status(status).entity(dtResponse).build();
                }


            } catch (Throwable t) {

                servletContext.log("A server error occurred when URL " + request.getRequestURL() +
                        " was requested: " + t.getMessage() + ".", t);

                // Logs the throwable with its stack, then answers 500 with "<InternalError>:
                // <message>"; when the throwable has no message, string concatenation inserts the
                // text "null".
                String catMsg = NdStrings.getString("InternalError") + ": " +t.getMessage();
                APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, catMsg, null);
                finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();

            }
        }
        return finalResp;
    }

    /**
     * Generates sample data for the tree in the body; the format query value is passed straight to
     * the profiler, which decides what it accepts.
     */
    @POST
    @Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Get sample data based on format parameter", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns a JSON with the tree contents", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaDecisionTreeGenerateSampleDataResponseV1.class))),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
    })
    @Path("/data-sample")
    public Response generateDataSampleFile(@Context HttpServletRequest request, @QueryParam(value = "format") String format, String treeContent) {
        Response finalResp = null;
        NdRmaDecisionTreeGenerateSampleDataResponseV1 dsResponse = null;
        if (!_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON)) {
            servletContext.log("The Accept header for request with URL " + request.getRequestURL() +
                    " is not valid.");

            finalResp = _rmaRestUtil.unAcceptableHeaderResponse(INTERNAL_ERROR_CODE, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);

        } else {

            try {
                // Unlike saveCsvData, which uses 408, a missing session here is reported as 500
                // with the SessionTimeOut text.
                NdRmaSession rmaSession = getRmaSession();
                if (rmaSession == null) {
                    String errorMsg = NdStrings.getString("SessionTimeOut");
                    APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, errorMsg, null);
                    finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
                } else {
                    NdRmaSessionProperties props =
                            rmaSession.getSessionProperties();
                    // The profiler is built from the session's time zone and locale and given the
                    // raw body and the format value.
                    NdDecJSTreeProfiler profiler = new NdDecJSTreeProfiler(props.getUserTimeZone(), props.getUserLocale());
                    String sampleData = profiler.createSampleData(treeContent, format);

                    // The profiler's string is wrapped as is; any exception from it ends in the
                    // 500 branch below.
                    dsResponse = new NdRmaDecisionTreeGenerateSampleDataResponseV1(sampleData);

                    finalResp = Response.status(Status.OK).entity(dsResponse).build();
                }


            } catch (Throwable t) {

                servletContext.log("A server error occurred when URL " + request.getRequestURL() +
                        " was requested: " + t.getMessage() + ".", t);

                String catMsg = NdStrings.getString("InternalError")+ ": " + t.getMessage();
                APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, catMsg, null);
                finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();

            }
        }
        return finalResp;
    }

    /**
     * Removes a profiling dataset's import context; it shares its path with validateOrAddDataset
     * and is told apart only by the DELETE method.
     */
    @DELETE
    @Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Delete profiling data", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "Does not return content"),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
    })
    @Path("/data/{resourceContextId}")
    public Response deleteDataset(@Context HttpServletRequest request, String treeContent, @PathParam("resourceContextId") String resourceId) throws Exception {
        Response finalResp = null;

        if (!_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON)) {
            servletContext.log("The Accept header for request with URL " + request.getRequestURL() +
                    " is not valid.");

            finalResp = _rmaRestUtil.unAcceptableHeaderResponse(INTERNAL_ERROR_CODE, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);

        } else {

            try {
                NdRmaSession rmaSession = getRmaSession();

                if (rmaSession == null) {
                    String errorMsg = NdStrings.getString("SessionTimeOut");
                    APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, errorMsg, null);
                    finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
                } else {
                    NdRmaSessionProperties props =
                            rmaSession.getSessionProperties();
                    // The currently registered profiling dataset id, stored as a string; it is
                    // null when none is registered.
                    String id = (String) props.getSessionProperty("DTreeDatasetContextId");


                    // rId stays 0 when the path id is not a number, because the parse failure is
                    // swallowed.
                    int rId = 0;
                    try {
                        rId = Integer.valueOf(resourceId);
                    } catch (Exception e) {


                    }

                    // A non-numeric, zero or negative path id, or one equal to the registered id,
                    // targets the registered dataset and clears its property. With path "abc" and
                    // registered "7", context 7 is removed and the property cleared; with path "5"
                    // and registered "7", only context 5 is removed; with path "0" and nothing
                    // registered, resourceId becomes null and nothing is removed.
                    if (rId <= 0 || resourceId.equals(id)) {
                        resourceId = id;
                        props.removeSessionProperty("DTreeDatasetContextId");
                    }

                    // removeDatasetContext ignores ids that do not parse as integers, so the null
                    // and non-numeric cases above do nothing here.
                    removeDatasetContext(rmaSession, resourceId);

                    // 204 is returned whether or not an import context was actually removed.
                    finalResp = Response.status(Status.NO_CONTENT).build();
                }

            } catch (Throwable t) {

                servletContext.log("A server error occurred when URL " + request.getRequestURL() +
                        " was requested: " + t.getMessage() + ".", t);

                String catMsg = NdStrings.getString("InternalError") + ": " +t.getMessage();
                APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, catMsg, null);
                finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();

            }

        }
        return finalResp;
    }

    /**
     * Handles two commands named in the body: addDataProfiling registers the path id as the
     * profiling dataset, validateDataProfiling checks that dataset against a tree and returns the
     * result.
     */
    @POST
    @Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Validate profiling data", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns validated dataset content", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaDecisionTreeValidateProfilingDataResponseV1.class))),
            @ApiResponse(responseCode = "204", description = "No Content for adding dataset"),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),

    })
    @Path("/data/{resourceContextId}")
    public Response validateOrAddDataset(@Context HttpServletRequest request, String treeContent, @PathParam("resourceContextId") String resourceId) throws Exception {
        Response finalResp = null;
        NdRmaDecisionTreeValidateProfilingDataResponseV1 vdResponse = null;
        if (!_rmaRestUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON)) {
            servletContext.log("The Accept header for request with URL " + request.getRequestURL() +
                    " is not valid.");

            finalResp = _rmaRestUtil.unAcceptableHeaderResponse(INTERNAL_ERROR_CODE, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);

        } else {

            try {
                NdRmaSession rmaSession = getRmaSession();
                // The body is read as a flat map of string values, so the tree must be sent as a
                // JSON string; parsing happens before the session check, so a malformed body is a
                // 500 even without a session.
                ObjectMapper obj = NdJacksonObjectMapper.getInstance();
                Map<String, String> param = obj.readValue(treeContent,
                        new TypeReference<Map<String, String>>() {
                        });

                if (rmaSession == null) {
                    String errorMsg = NdStrings.getString("SessionTimeOut");
                    APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, errorMsg, null);
                    finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
                } else {
                    NdRmaSessionProperties props =
                            rmaSession.getSessionProperties();
                    String id = (String) props.getSessionProperty("DTreeDatasetContextId");
                    // A body without a "command" entry makes get return null, and the
                    // NullPointerException ends in the 500 branch.
                    if (param.get("command").equals("addDataProfiling")) {
                        // Replaces any earlier registration: with registered "3" and path "8",
                        // context 3 is removed and the property becomes "8"; registering the same
                        // id again removes nothing.
                        if (id != null && !id.equals(resourceId)) {
                            removeDatasetContext(rmaSession, id);
                        }
                        props.setSessionProperty("DTreeDatasetContextId", resourceId);


                        finalResp = Response.status(Status.NO_CONTENT).build();
                    } else if (param.get("command").equals("validateDataProfiling")) {
                        // If the parse fails, the retry below throws the same
                        // NumberFormatException, so a non-numeric id ends in 500; a path id of "0"
                        // passes both parses and looks up context 0.
                        int contextId = 0;
                        try {
                            contextId = Integer.valueOf(resourceId);
                        } catch (Exception e) {

                        }
                        if (contextId == 0) contextId = Integer.valueOf(resourceId);
                        // When the context cannot be found, getImportContext throws a 204
                        // WebApplicationException, but the Throwable catch below turns it into a
                        // 500 with its message.
                        NdRmaImportContext ctxt = getImportContext(rmaSession, contextId);
                        // Takes the first stream and file name only, so the import context must
                        // hold at least one file.
                        InputStream isd = ctxt.getInputStreams()[0];
                        String filename = ctxt.getFileNames()[0];

                        String treeJson = param.get("tree");
                        NdDecJSTreeProfiler profiler = new NdDecJSTreeProfiler(props.getUserTimeZone(), props.getUserLocale());
                        NdDecJSTreeProfiler.CsvResultData resERp = profiler.getValidCsvData(treeJson, isd);
                        // A second property records the last dataset that validated OK, separate
                        // from the registered profiling dataset.
                        String idAddVars = (String) props.getSessionProperty("DTreeValidationDatasetContextId");
                        // On OK, the previous validation dataset is removed unless it is the
                        // registered profiling dataset or the one just checked, then the new id is
                        // recorded; otherwise the rows are dropped so only messages are returned,
                        // and the checked context is removed unless it is the registered dataset.
                        if (resERp.status == NdDecJSTreeProfiler.CsvResultData.Status.OK) {
                            if (idAddVars != null && !idAddVars.equals(id) && !idAddVars.equals(resourceId)) {
                                removeDatasetContext(rmaSession, idAddVars);
                            }
                            props.setSessionProperty("DTreeValidationDatasetContextId", resourceId);
                        } else {
                            resERp.data = null;
                            if (!resourceId.equals(id)) {
                                removeDatasetContext(rmaSession, resourceId);
                            }
                        }
                        // The file name from the import context overwrites whatever the profiler
                        // put in the result.
                        resERp.fileName = filename;
                        vdResponse = new NdRmaDecisionTreeValidateProfilingDataResponseV1(resERp.status.toString(), resERp.messages, resERp.data, resERp.fileName, resERp.totalRecordCount);

                        finalResp = Response.status(Status.OK).entity(vdResponse).build();
                    } else {
                        // An unknown command gets 400 with no body.
                        finalResp = Response.status(Status.BAD_REQUEST).build();
                    }
                }

            } catch (Throwable t) {

                servletContext.log("A server error occurred when URL " + request.getRequestURL() +
                        " was requested: " + t.getMessage() + ".", t);

                String catMsg = NdStrings.getString("InternalError") + ": " + t.getMessage();
                APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, catMsg, null);
                finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();

            }
        }
        return finalResp;
    }

    /**
     * Uploads CSV files from a multipart form and returns the save report; the beta path reuses
     * the existing session, the classic path sets up its own.
     */
    @POST
    @Path("/data/resource")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces({"application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Operation(summary = "Upload profiling data", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Returns a JSON with the tree contents", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaDecisionTreeUploadProfilingDataResponseV1.class))),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
    })
    public Response saveCsvData(@Context HttpServletRequest httpRequest,
                                @Context HttpServletResponse httpResponse,
                                @FormDataParam("uploadFiles") FormDataBodyPart formPart,
                                @FormDataParam("uploadParams") String params) {
        Response finalResp = null;

        if (!_rmaRestUtil.hasValidAcceptHeader(httpRequest, "application/vnd.com.fico.blaze.internal.v1_0+json",
                MediaType.APPLICATION_JSON)) {
            servletContext.log("The Accept header for request with URL " + httpRequest.getRequestURL() +
                    " is not valid.");

            finalResp = _rmaRestUtil.unAcceptableHeaderResponse(INTERNAL_ERROR_CODE, Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);

        } else {

            NdRmaRestApiSaveResourceContext context = null;
            // Taken before any work so the finally block can log how long the whole request took,
            // including failures.
            long startTime = System.currentTimeMillis();
            try {
                // The beta variant finds the session through the server context and builds the
                // save context on it; the classic variant lets the base class build both from the
                // HTTP request and response.
                if (isBetaVersion()) {
                    NdRmaSession rmaSession = getRmaSession();

                    context = setupSaveResourceContext(rmaSession, null);
                } else {
                    context = setupRmaSessionAndSaveContext(httpRequest, httpResponse, null);
                }

                // A context without a session is answered with 408 and the SessionTimeOut text.
                if (context.getRmaSession() != null) {

                    // The returned context replaces the old one; it now carries the file
                    // properties and streams built from the upload parameters and the uploaded
                    // part.
                    context = configureResourcesToSaveContext(context, params, formPart);

                    NdRmaSaveResourcesReport report = saveCsvResources(context);

                    String response = report.getResponse();

                    // The report's response is JSON text that is read into the upload response
                    // type; a null or blank response is treated as a 500 failure.
                    if (response != null && response.trim().length() > 0) {

                        NdRmaDecisionTreeUploadProfilingDataResponseV1 dtResponse = NdJacksonObjectMapper.getInstance().readValue(response, NdRmaDecisionTreeUploadProfilingDataResponseV1.class);
                        if (context.getInvalidFicoDriveResources() != null) {
                            Object[] invalidResources = context.getInvalidFicoDriveResources().toArray();
                            // Arrays.copyOf with String[].class throws ArrayStoreException if any
                            // listed resource is not a String, which would end in the 500 branch.
                            dtResponse.setInvalidFicoDriveResources(Arrays.copyOf(invalidResources, invalidResources.length, String[].class));

                        }

                        finalResp = Response.status(Status.OK).entity(dtResponse).build();
                    } else {
                        APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, NdStrings.getString("InternalError"), null);
                        finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
                    }

                } else {
                    APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, NdStrings.getString("SessionTimeOut"), null);
                    finalResp = Response.status(Status.REQUEST_TIMEOUT).entity(error).build();
                }

            } catch (Throwable t) {

                servletContext.log("A server error occurred when URL " + httpRequest.getRequestURL() +
                        " was requested: " + t.getMessage() + ".", t);

                String catMsg = NdStrings.getString("InternalError") + ": " + t.getMessage();
                APIError error = _rmaRestUtil.getApiErrorObj(INTERNAL_ERROR_CODE, catMsg, null);
                finalResp = Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();

            } finally {

                // Runs on every outcome and logs the duration under a fixed label, whichever path
                // variant was called.
                long endTime = System.currentTimeMillis();
                long durationMillis = endTime - startTime;
                servletContext.log("POST '/tree/data/csv' took: " + durationMillis + " ms.");

                // In finally, so on the classic path with DMP enabled the temporary session is
                // invalidated even after a failure; the beta path keeps its session.
                if (NdDMPUtil.isDmpEnabled() && (!isBetaVersion())) {
                    NdRmaRESTSupport restSupport =
                            new NdRmaRESTSupport();
                    restSupport.invalidateTempSession(httpRequest);
                }
            }

        }
        return finalResp;
    }


    private NdRmaSaveResourcesReport saveCsvResources(NdRmaRestApiSaveResourceContext context) throws NdRmaServerException {

        // The two arrays are parallel, one property table per uploaded stream, and are handed to
        // the resource manager together.
        Hashtable[] fileProps = context.getFilePropsArray();
        InputStream[] streams = context.getFileStreamArray();

        NdRmaResourceManagerFactory factory = context.getResourceMgr();
        NdRmaSession rmaSession = context.getRmaSession();

        Hashtable auxInfo = new Hashtable();

        // The resourceType hint is added only when at least one file was uploaded; with none, the
        // manager gets an empty table.
        if (fileProps.length > 0) {
            auxInfo.put("resourceType", "csv");
        }

        // The CSVs are saved into the session's project through the CSV resource manager of the
        // context's factory.
        return factory.getCSVResourceManager().saveResources(rmaSession.getProject(), fileProps, streams, auxInfo);

    }

    /**
     * The factory is read from the session property RMA_RESOURCE_MANAGER and its CSV manager is
     * cast to the transient-file manager; a missing factory, a failed cast or a lookup failure all
     * become a 204 WebApplicationException with the resourceContextId key.
     */
    private NdRmaImportContext getImportContext(NdRmaSession rmaSession, int id) {
        try {
            NdRmaResourceManagerFactory resFactory =
                    (NdRmaResourceManagerFactory) rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
            NdRmaTransientFileResourceManager res = (NdRmaTransientFileResourceManager) resFactory.getCSVResourceManager();
            NdRmaImportContext ctxt = (NdRmaImportContext) res.getImportContext(id);
            return ctxt;
        } catch (Exception e) {
            throw errorWithMessageKey(Response.Status.NO_CONTENT, "resourceContextId", e);
        }
    }

    /**
     * Ids that do not parse as integers, including null, are skipped silently; failures during
     * removal still come back from removeDatasetContextById as a 204 WebApplicationException.
     */
    private void removeDatasetContext(NdRmaSession rmaSession, String id) {

        try {
            int ctxId = Integer.valueOf(id);
            removeDatasetContextById(rmaSession, ctxId);

        } catch (NumberFormatException e) {
            // not a numeric context id: nothing to remove
        }

    }

    /**
     * Uses the same factory lookup and cast as getImportContext, so the same failures map to the
     * same 204 exception.
     */
    private void removeDatasetContextById(NdRmaSession rmaSession, int id) {
        try {
            NdRmaResourceManagerFactory resFactory = (NdRmaResourceManagerFactory) rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
            NdRmaTransientFileResourceManager res = (NdRmaTransientFileResourceManager) resFactory.getCSVResourceManager();
            res.removeImportContext(id);
        } catch (Exception e) {
            throw errorWithMessageKey(Response.Status.NO_CONTENT, "resourceContextId", e);
        }
    }


    private boolean isBetaVersion() {
        // Constant-first comparison, so a null path value counts as the classic variant.
        return TREE_BETA_VERSION.equals(blazeVersion);
    }

    /**
     * Uses the injected request field; getSession() creates an HTTP session when none exists, so a
     * request without one gets a null RMA session here and callers report SessionTimeOut.
     */
    private NdRmaSession getRmaSession() {
        NdRmaSession rmaSession = null;
        if (isBetaVersion()) {
            rmaSession = NdRmaxServerContext.getDefaultRmaSessionInRmax(httpRequest.getSession());
        } else {
            // Check the session
            rmaSession = (NdRmaSession) httpRequest.getSession().getAttribute("com.quarilix.rma.rmaSession");
        }
        return rmaSession;
    }

    /**
     * Sets the current view to the view with the given id.
     *
     * @param coreTreeId the id of the tree view
     */
    private void setCurrentView(String coreTreeId) {

        // Both failures are 500s: SessionTimeOut when there is no session, ServiceRequestNotFound
        // when the session has no view for the id; outside debug mode buildWebException reduces
        // both bodies to the InternalError text.
        NdRmaSession rmaSession = getRmaSession();
        if (rmaSession == null) {
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "SessionTimeOut", null);
        }
        currentView = rmaSession.getView(coreTreeId);
        if (currentView == null) {
            throw errorWithMessageKey(Response.Status.INTERNAL_SERVER_ERROR, "ServiceRequestNotFound", null);
        }

    }

    /**
     * Loads the tree data from persistence
     */
    private LeveledDAG loadLeveledDag(String coreTreeId) throws NdMetaphorModelException, NdRMAException {
        // Sets currentView as a side effect, which the caller's toJsonModel relies on.
        setCurrentView(coreTreeId);

        NdRmaEntry rmaEntry = null;

        // The DAG is read from the view's entry at the view's node path.
        LeveledDAG dag = NdRmaServiceSupport.getLeveledDAG(
                currentView.getViewEntry(),
                currentView.getViewNodePath());

        return dag;

    }

    /**
     * Converts a LeveledDAG instance to a NdJsonDagModel object
     *
     * @param dag the DAG instance loaded from persistence
     * @return the corresponding JSON model instance
     */
    private NdJsonDagModel toJsonModel(LeveledDAG dag) {
        // The load support gets the same entry and node path the DAG was read from, so the JSON
        // model matches the stored tree.
        NdDecJsTreeLoadServiceSupport support = new NdDecJsTreeLoadServiceSupport();
        support.setRmaEntry(currentView.getViewEntry());
        support.setNodePath(currentView.getViewNodePath());
        NdJsonDagModel jsonDAG = support.getJSON(dag);
        logModel(jsonDAG, "LOAD");
        return jsonDAG;
    }

    /**
     * Returns true if in debug mode
     *
     * @return true if in debug mode
     */
    private boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Prints the input model
     *
     * @param jsonDAG the model to print
     * @param opn     the operation name
     */
    private void logModel(NdJsonDagModel jsonDAG, String opn) {
        // Does nothing unless debug mode is on; otherwise it lists the names of actions, decision
        // keys and nodes and each link as "from -> to", skipping any array that is null.
        if (!isDebugMode()) {
            return;
        }
        StringBuffer b = new StringBuffer(200);
        b.append("\n: " + opn);
        b.append("\n: Actions =================== ");
        if (jsonDAG.getActions() != null) {
            for (int i = 0; i < jsonDAG.getActions().length; i++) {
                b.append("\nActions [" +
                        i +
                        "] = " +
                        jsonDAG.getActions()[i].getName());
            }
        }
        b.append("\n: Decision keys =================== ");
        if (jsonDAG.getDecisionKeys() != null) {
            for (int i = 0; i < jsonDAG.getDecisionKeys().length; i++) {
                b.append("\nDec Keys [" +
                        i +
                        "] = " +
                        jsonDAG.getDecisionKeys()[i].getName());
            }
        }

        b.append("\n: Nodes =================== ");
        if (jsonDAG.getNodes() != null) {
            for (int i = 0; i < jsonDAG.getNodes().length; i++) {
                b.append("\nNodes [" +
                        i +
                        "] = " +
                        jsonDAG.getNodes()[i].getName());
            }
        }
        b.append("\n: Links =================== ");
        if (jsonDAG.getLinks() != null) {
            for (int i = 0; i < jsonDAG.getLinks().length; i++) {
                b.append("\nLinks [" +
                        i +
                        "] = " +
                        jsonDAG.getLinks()[i].getFrom() + " -> " + jsonDAG.getLinks()[i].getTo());
            }
        }
        servletContext.log(b.toString());
    }

    /**
     * Internal method to print its input dag
     *
     * @param dag a LeveledDAG instance
     */
    private void logDag(LeveledDAG dag) {
        // Both returns come before any work, so outside debug mode or with no DAG nothing is built
        // or logged.
        if (dag == null) {
            return;
        }
        if (!isDebugMode()) {
            return;
        }
        Object node = null;
        String nodeName;
        String levelName;
        StringBuffer b = new StringBuffer(200);
        b.append("\n=================== DAG: Levels =================== ");
        if (dag.getLevels() != null) {
            Iterator levels = dag.getLevels().iterator();
            Level level;
            for (int i = 0; levels.hasNext(); i++) {
                level = (Level) levels.next();
                levelName = "";
                // Root levels are labelled "root", condition and action levels by their name; any
                // other kind of level gets an empty label.
                if (level.isRootLevel()) {
                    levelName = "root";
                } else if (level.isConditionLevel()) {
                    levelName = level.getName();
                } else if (level.isActionLevel()) {
                    levelName = level.getName();
                }
                b.append("\nLevels[" + i + "] = " + levelName);
                // Each level's nodes are listed with a tab indent under that level's line,
                // numbered from 0 within the level.
                Iterator levelNodes = level.getNodes().iterator();
                b.append("\n\t=================== DAG: Nodes =================== ");
                for (int j = 0; levelNodes.hasNext(); j++) {
                    node = levelNodes.next();
                    nodeName = ((DAGNode) node).getName();
                    b.append("\n\tNodes[" + j + "] = " + nodeName);
                }
            }
        }
        servletContext.log(b.toString());
    }


    /**
     * Saves the decision tree data to persistence.
     * A LeveledDAG instance is created from the input JSON model.
     *
     * @param jsonDecisionTree a NdJsonDagModel object from which the LeveledDAG instance is to be created
     * @return true if no errors occurred while saving the tree data
     * @throws NdRMAException
     */
    private boolean saveTreeData(NdJsonDagModel jsonDecisionTree)
            throws NdRMAException {

        logModel(jsonDecisionTree, "SAVE");
        // A request without tree data counts as a successful save and nothing is written.
        if (jsonDecisionTree == null) {
            return true;
        }

        NdRmaEntry rmaEntry = null;
        String nodePath = "";
        rmaEntry = currentView.getViewEntry();
        nodePath = currentView.getViewNodePath();

         // For a sub-instance, the save targets the parent view's entry at the sub-instance path
         // instead of the view's own entry and path.
         if (rmaEntry instanceof NdRmaSubInstanceEntry) {
            NdRmaSubInstanceEntry rmaCE = (NdRmaSubInstanceEntry) rmaEntry;
            nodePath = rmaCE.getSubInstancePath();
            rmaEntry = currentView.getParentView().getViewEntry();
        }
        // Two models are read for the same entry and path with different flags: mdl supplies the
        // context and receives new keys, mbeta supplies the existing action and decision keys.
        NdDecJSTreeModel mdl = NdRmaServiceSupport.getDecJsTreeModel(rmaEntry, nodePath, false, true);
        NdDecJSTreeModel mbeta = NdRmaServiceSupport.getDecJsTreeModel(rmaEntry, nodePath, true, true);
        DecisionKey[] actionKeys =
                (DecisionKey[]) mbeta.getActionArea().getDecisionKeyList().toArray(new DecisionKey[0]);
        DecisionKey[] decisionKeys =
                (DecisionKey[]) mbeta.getDecisionArea().getDecisionKeyList().toArray(new DecisionKey[0]);

        NdDecJsTreeSaveServiceSupport support =
                new NdDecJsTreeSaveServiceSupport(
                        mdl.getContext());

        support.setRmaEntry(rmaEntry);
        // The DAG is built from the JSON model against the existing keys; the support's two
        // dictionaries then hold the keys that are added to mdl below.
        LeveledDAG dag = support.getDAG(jsonDecisionTree, actionKeys, decisionKeys);
        Enumeration dk = support.getDictionary().keys();
        while (dk.hasMoreElements()) {
            // A key that the model rejects is skipped, so one failing key does not stop the rest
            // from being added.
            try {
                mdl.addConditionDecisionKey((DecisionKey) dk.nextElement());
            } catch (NdMetaphorModelException mE) {
            }
        }
        Enumeration ak = support.getActionDictionary().keys();
        while (ak.hasMoreElements()) {
            try {
                mdl.addActionDecisionKey((DecisionKey) ak.nextElement());
            } catch (NdMetaphorModelException mE) {
            }
        }
        // mdl is saved before the support log is checked, so the added keys are persisted even
        // when the DAG save below is skipped.
        mdl.save();
        logDag(dag);


        boolean result;
        // Any logged message makes the result false and is queued for the response body; only a
        // clean build saves the DAG at the resolved entry and path.
        if (support.getLog().size() > 0) {
            result = false;
            addLogMessages(support.getLog());
        } else {
            result = NdRmaServiceSupport.saveLeveledDAG(
                    dag, rmaEntry, nodePath);
        }
        return result;
    }

    /**
     * Builds a pair with the next available Id: {"nextAvailableId","value"}
     *
     * @return a string that represents the next available Id
     * @throws NdRMAException
     */
    private String nextAvailableIdJson()
            throws NdRMAException {
        // Builds the JSON text by concatenation with the id as a quoted string; a stored next id
        // of 42 gives {"nextAvailableId":"142"} after the offset.
        String json;
        String nId = "nextAvailableId";
        String q = "\"";
        String pair = ":";
        String o = "{";
        String c = "}";

        long nextAvailableId =
                NdRmaServiceSupport.getDAGNextId(
                        currentView.getViewEntry(),
                        currentView.getViewNodePath());
        // offset the next id by 100
        nextAvailableId += 100;
        json = o + q + nId + q + pair + q + nextAvailableId + q + c;
        return json;
    }

    /**
     * Builds a JSON model instance from the given string.
     * This method assumes the JSON string has the following attributes:
     * cmdId - The command id
     * treeId - The id of the decision tree to load/save
     * treeDataModel - the NdJsonDagModel instance with
     * actions - an array of Action parameters
     * decisionKeys - an array of DecisionKey parameters
     * nodes - an array of Node parameters
     * links - an array of Link parameters
     *
     * @param jsonString the request string
     * @return a NdJsonRequestWrapperModel instance
     * @throws JSONException
     */
    private NdJsonRequestWrapperModel parseRequest(String jsonString)
            throws JSONException {
        NdJsonRequestWrapperModel requestWrapper = new NdJsonRequestWrapperModel();
        // Set to null explicitly so load requests, and requests with a null body, carry no tree
        // data.
        requestWrapper.setTreeDataModel(null);
        String cmdId = null;
        // A null body returns before the command check, so the wrapper has neither command id nor
        // tree id.
        if (jsonString == null) {
            return requestWrapper;
        }
        String treeDataModel = null;

        JSONObject requestObj = new JSONObject(jsonString);

        // Read the command id
        cmdId = getStringOrNull(requestObj, "cmdId");
        String treeId = null;
        // Only these two commands are accepted; anything else, including a missing cmdId, is a 500
        // WebApplicationException that load and save rethrow unchanged.
        if (cmdId != null &&
                (cmdId.equals("load_tree_data") ||
                        cmdId.equals("save_tree_data"))) {
            requestWrapper.setCmdId(cmdId);
        } else {
            throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR,
                       NdStrings.formatOne("SecurityError", "Invalid command"),
                    null, false);
        }
        // read the tree id
        requestWrapper.setTreeId(getStringOrNull(requestObj, "treeId"));

        // For save, the next step reads "treeDataModel" with get, which throws JSONException when
        // the member is missing, and the save endpoint turns that into a 500.
        if (cmdId.equals("load_tree_data")) { // the tree id is all we need here
            return requestWrapper;
        }

        // Read the treeDataModel
        treeDataModel =
                requestObj.get("treeDataModel").toString();

        // parse the treeDataModel
        NdJsonDagModel treeDataModelInstance =
                parseTreeDataModel(treeDataModel);
        // The parsed model has already passed every input-cleaner check, since a rejected value
        // throws inside parseTreeDataModel.
        requestWrapper.setTreeDataModel(treeDataModelInstance);

        return requestWrapper;
    }


    /**
     * Builds a NdJsonDagModel object from the given string "treeDataModel".
     *
     * @param treeDataModelString the string containing the data tree json model
     * @return a NdJsonDagModel instance containing the parameters read from the string
     * @throws JSONException
     */
    private NdJsonDagModel parseTreeDataModel(String treeDataModelString)
            throws JSONException {
        // Each section is read as JSON text and parsed again by its own method, in the order
        // actions, keys, nodes, links; a failure in any section aborts the whole request.
        NdJsonDagModel model = new NdJsonDagModel();
        JSONObject treeDataModelObj = new JSONObject(treeDataModelString);
        String actionsString = null;
        String decisionKeysString = null;
        String nodesString = null;
        String linksString = null;

        // read the actions string
        actionsString = getStringOrNull(treeDataModelObj, "actions");
        // read the decision keys string
        decisionKeysString = getStringOrNull(treeDataModelObj, "decisionKeys");
        // read the nodes string
        nodesString = getStringOrNull(treeDataModelObj, "nodes");
        // read the links
        linksString = getStringOrNull(treeDataModelObj, "links");

        //  parse the actions string to build the array of actions
        NdJsonActionModel[] actions = parseActions(actionsString);
        //  parse the decisionKeys string to build the array of decisionKeys
        NdJsonDecisionKeysModel[] decisionKeys = parseDecisionKeys(decisionKeysString);
        //  parse the nodes string to build the array of nodes
        NdJsonNodeModel[] nodes = parseNodes(nodesString);
        //  parse the links string to build the array of  links
        NdJsonLinkModel[] links = parseLinks(linksString);

        model.setActions(actions);
        model.setDecisionKeys(decisionKeys);
        model.setNodes(nodes);
        model.setLinks(links);
        return model;
    }

    /**
     * Reads the actions string to build the array of actions
     *
     * @param actionsStr the string containing the actions data
     * @return the array of actions
     * @throws JSONException
     */
    private NdJsonActionModel[] parseActions(String actionsStr)
            throws JSONException {
        NdJsonActionModel[] actions = null;
        String key = null;
        String name = null;
        String actionId = null;

        // Every element is turned into text and parsed as an object, so a non-object element makes
        // the request fail; the key, name and id are stored as read, without the cleaner.
        JSONArray actionsArray = new JSONArray(actionsStr);
        actions = new NdJsonActionModel[actionsArray.length()];
        for (int i = 0; i < actionsArray.length(); i++) {
            JSONObject action = new JSONObject(actionsArray.get(i).toString());
            NdJsonActionModel actionModel = new NdJsonActionModel();
            key = getStringOrNull(action, "key");
            name = getStringOrNull(action, "name");
            actionId = getStringOrNull(action, "actionId");

            actionModel.setKey(key);
            actionModel.setName(name);
            actionModel.setActionId(actionId);

            actions[i] = actionModel;
        }
        return actions;
    }

    /**
     * Reads the decision keys string to build the array of decisionKeys
     *
     * @param decisionKeysStr the string containing the decision key data
     * @return an array containing the decision keys
     * @throws JSONException
     */
    private NdJsonDecisionKeysModel[] parseDecisionKeys(String decisionKeysStr)
            throws JSONException {
        NdJsonDecisionKeysModel[] decisionKeys = null;
        // This empty array is replaced two lines below by one sized to the input.
        decisionKeys = new NdJsonDecisionKeysModel[0];
        String displayName = null;
        String layerIdx = null;
        String type = null;
        String constraints = null;
        String name = null;
        String path = null;
        String layerId = null;

        JSONArray decisionKeysArray = new JSONArray(decisionKeysStr);
        decisionKeys = new NdJsonDecisionKeysModel[decisionKeysArray.length()];
        for (int i = 0; i < decisionKeysArray.length(); i++) {
            JSONObject decisionKey =
                    new JSONObject(decisionKeysArray.get(i).toString());
            NdJsonDecisionKeysModel decisionKeysModel =
                    new NdJsonDecisionKeysModel();
            // displayName goes through the cleaner, while layerIdx and type are stored as read.
            displayName = getValidatedString(decisionKey, "displayName");
            layerIdx = getStringOrNull(decisionKey, "layerIdx");
            type = getStringOrNull(decisionKey, "type");

            // An array of constraints is cleaned element by element, a single value is cleaned and
            // wrapped, and a missing member leaves constraints unset; "constraints":["a","b"]
            // gives two entries, "constraints":"x" gives ["x"].
            if (getStringOrNull(decisionKey, "constraints") !=null){
                if (decisionKey.get("constraints") instanceof JSONArray){
                    constraints = getStringOrNull(decisionKey, "constraints");
                    decisionKeysModel
                            .setConstraints(getValidatedArray(new JSONArray(constraints)));
                }else{
                    constraints = getValidatedString(decisionKey, "constraints");
                    decisionKeysModel
                            .setConstraints(new String[]{constraints});
                }
            }

            // The name is cleaned and has its dots turned into underscores by getValidatedName.
            name = getValidatedName(decisionKey, "name");
            path = getValidatedString(decisionKey, "path");
            // A missing path is stored as the four-letter string "null", not as a null reference.
            if(path == null) {
                path = "null";
            }
            layerId = getStringOrNull(decisionKey, "layerId");

            decisionKeysModel.setDisplayName(displayName);
            decisionKeysModel.setLayerIdx(layerIdx);
            decisionKeysModel.setType(type);

            decisionKeysModel.setName(name);
            decisionKeysModel.setPath(path);
            decisionKeysModel.setLayerId(layerId);

            decisionKeys[i] = decisionKeysModel;
        }
        return decisionKeys;
    }

    /**
     * Reads the nodes string to build the array of nodes
     *
     * @param nodesStr the string containing node data
     * @return an array of nodes with metadata
     * @throws JSONException
     */
    private NdJsonNodeModel[] parseNodes(String nodesStr) throws JSONException {
        NdJsonNodeModel[] nodes = null;
        String name = null;
        String key = null;
        String displayName = null;
        String metaDataString = null;
        String layerIdx = null;
        String isAction = null;
        String leftInclusive = null;
        String leftValue = null;
        String rightInclusive = null;
        String rightValue = null;
        String values = null;

        JSONArray nodesArray = new JSONArray(nodesStr);
        nodes = new NdJsonNodeModel[nodesArray.length()];
        for (int i = 0; i < nodesArray.length(); i++) {
            JSONObject node = new JSONObject(nodesArray.get(i).toString());
            NdJsonNodeModel nodeModel = new NdJsonNodeModel();
            key = getStringOrNull(node, "key");
            name = getStringOrNull(node, "name");
            displayName = getStringOrNull(node, "displayName");

            // A JSON null reads back as the text "null" through getStringOrNull, so it is mapped
            // to null here and the node gets no metadata.
            metaDataString =
                    "null".equals(getStringOrNull(node, "metaData")) ? null : getStringOrNull(node, "metaData");
            layerIdx = getStringOrNull(node, "layerIdx");
            isAction = getStringOrNull(node, "isAction");
            leftInclusive = getStringOrNull(node, "leftInclusive");
            leftValue = getStringOrNull(node, "leftValue");
            rightInclusive = getStringOrNull(node, "rightInclusive");
            rightValue = getStringOrNull(node, "rightValue");

            values = getStringOrNull(node, "values");

            nodeModel.setKey(key);
            nodeModel.setName(name);
            nodeModel.setDisplayName(displayName);

            if (metaDataString != null) {
                JSONObject metaData = new JSONObject(metaDataString);
                // If both are present, the expression wins and srl is ignored; a JSON null in
                // either counts as absent.
                String expression = "null".equals(getStringOrNull(metaData, "expression")) ? null : getStringOrNull(metaData, "expression");
                String srl = "null".equals(getStringOrNull(metaData, "srl")) ? null : getStringOrNull(metaData, "srl");

                NdJsonMetaDataModel metaDateModel = new NdJsonMetaDataModel();
                if (expression != null) {
                    metaDateModel.setExpression(expression);
                } else if (srl != null) {
                    metaDateModel.setSrl(srl);
                }
                // Boolean.valueOf gives false for null or any text other than "true" in any letter
                // case, so missing flags are false.
                metaDateModel.setIsDefault(
                        Boolean.valueOf(
                                getStringOrNull(metaData, "isDefault")));
                metaDateModel.setIsNegated(
                        Boolean.valueOf(
                                getStringOrNull(metaData, "isNegated")));
                metaDateModel.setIsEquality(
                        Boolean.valueOf(
                                getStringOrNull(metaData, "isEquality")));
                nodeModel.setMetaData(metaDateModel);
            }

            nodeModel.setLayerIdx(layerIdx);
            // The same rule applies to the action and inclusive flags: only "true" in any case
            // sets them.
            nodeModel.setIsAction(Boolean.valueOf(isAction));
            nodeModel.setLeftInclusive(Boolean.valueOf(leftInclusive));
            nodeModel.setLeftValue(leftValue);
            nodeModel.setRightInclusive(Boolean.valueOf(rightInclusive));
            nodeModel.setRightValue(rightValue);
            // Values are set only when present and not a JSON null, and each element must pass the
            // cleaner unchanged.
            if(values != null && !"null".equals(values)) {
                nodeModel.setValues(getValidatedArray(new JSONArray(values)));
            }
            // The display name is unescaped before the name checks, so verifyNodeName compares
            // unescaped forms.
            if (nodeModel.getDisplayName()!=null)
                nodeModel.setDisplayName(unescapeHtml(nodeModel.getDisplayName()));
            // Key "100" marks a node whose name is passed through the input cleaner but never
            // checked against its range. getKey() must be non-null here, or this
            // throws a NullPointerException that load/save turn into a 500.
            if (nodeModel.getKey().equals("100")){
                nodeModel.setName(validateInput(nodeModel.getName()));
            }else if (nodeModel.getValues() == null &&
                        nodeModel.getIsAction()== false) {
                // A range node, one with no values that is not an action, has its name unescaped
                // and then rebuilt from its range, except for the literal "Any other value"; name
                // "10 &lt;=..&lt; 20" becomes "10 <=..< 20" and matches left 10, right 20.
                nodeModel.setName(unescapeHtml(nodeModel.getName()));
                if (!nodeModel.getName().equals("Any other value"))
                    verifyNodeName(nodeModel);
            }else {
               // Value-list and action nodes have their names passed through the cleaner, and any
               // change rejects the request.
               nodeModel.setName(validateInput(nodeModel.getName()));

            }

            nodes[i] = nodeModel;
        }
        return nodes;
    }

    /**
     * Reads the links string to build the array of links
     *
     * @param linksStr the string containing link data
     * @return an array with the link parameters
     * @throws JSONException
     */
    private NdJsonLinkModel[] parseLinks(String linksStr) throws JSONException {
        NdJsonLinkModel[] links = null;
        String from = null;
        String to = null;

        // Link endpoints are copied as read, with no cleaning or check that the nodes exist.
        JSONArray linksArray = new JSONArray(linksStr);
        links = new NdJsonLinkModel[linksArray.length()];
        for (int i = 0; i < linksArray.length(); i++) {
            JSONObject link = new JSONObject(linksArray.get(i).toString());
            NdJsonLinkModel linkModel = new NdJsonLinkModel();
            from = getStringOrNull(link, "from");
            to = getStringOrNull(link, "to");
            linkModel.setFrom(from);
            linkModel.setTo(to);

            links[i] = linkModel;
        }
        return links;
    }

    private String getStringOrNull(JSONObject src,
                                   String key) {
        // A missing key makes get throw JSONException and yields null; a present JSON null returns
        // the text "null", since get never returns null, which is why callers compare against
        // "null".
        String result = null;
        try {
            Object o = src.get(key);
            if (o != null) {
                result = o.toString();
            }
        } catch (JSONException e) {
            // just return null
        }
        return result;
    }
      private String[] toStringArray(JSONArray array) {
        // If getString fails at some index, the entries from there on stay null and the partial
        // array is returned; validateInput later passes those nulls through.
        String[] result = new String[array.length()];
        try {
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getString(i);
            }
        } catch (JSONException e) {
            //just return what we've got
        }
        return result;
    }


    /**
     * Adds the given array of strings to the log messages.
     *
     * @param logs an ArrayList instance
     */
    private void addLogMessages(ArrayList logs) {
        // Messages are appended in the order given and kept across calls on the same instance.
        if (logMessages == null) {
            logMessages = new ArrayList();
        }
        for (int i = 0; i < logs.size(); i++) {
            logMessages.add(logs.get(i));
        }
    }

    /**
     * Prints and returns all the log messages gathered in logMessages.
     *
     * @return the string containing the log messages.
     */
    private String flushLogMessages() {
        // Joins every message with a trailing newline, logs the result and returns it; the list
        // itself is left as it is.
        if (logMessages == null) {
            return "";
        }
        String result = "";
        for (int i = 0; i < logMessages.size(); i++) {
            result += logMessages.get(i) + "\n";
        }
        servletContext.log(result);
        return result;
    }

    /**
     * Builds a WebApplicationException instance.
     * Logs the exception and returns the stack trace if applicable.
     *
     * @param status the HTTP status
     * @param msg    the key for the error message
     * @param ex     the throwable param that caused the error
     */
    private WebApplicationException errorWithMessageKey(
            Status status,
            String msg, Throwable ex) {
        // Passes isInvalid as false, so outside debug mode the body is always the InternalError
        // text, whatever the key; the keyed message appears only in debug mode.
        return buildWebException(status, NdStrings.getString(msg), ex, false);
    }

    /**
     * Builds a WebApplicationException
     * Logs the exception and returns the stack trace if applied.
     *
     * @param status    HTTP status
     * @param msg       The error message
     * @param ex        The throwable param that caused the error
     * @param isInvalid whether the exception message is reported instead of the stack trace
     */
    private WebApplicationException buildWebException(Status status,
                                                      String msg,
                                                      Throwable ex,
                                                      boolean isInvalid) {
        Response response = null;
        WebApplicationException webException = null;
        // An absent cause gives an empty message and a null stack trace.
        String exMsg = (ex != null) ? ex.getMessage() : "";
        String exStack = (ex != null) ? NdWrappedExceptionSupport.getStackTrace(ex) : null;
        if (debugMode) {
            // In debug mode isInvalid picks the exception message over the stack trace, and the
            // caller's text is placed in front of it; the cause is attached to the exception only
            // in this branch.
            String message = isInvalid ? exMsg : exStack;


            if (msg.length() > 0) {
                message = msg + '\n' + " Exception:\n" + message;
            }
            if (message.trim().length() == 0) {
                message = NdStrings.getString("InternalError");
            }
            response =
                    Response.status(status).entity(message).build();
            if (ex != null) {
                webException = new WebApplicationException(ex, response);
            } else {
                webException = new WebApplicationException(response);
            }

        } else {
            // Outside debug mode the body is built only for isInvalid calls, as the caller's text
            // plus the exception message; otherwise it falls back to the InternalError text.
            String message = "";
            if (isInvalid) {
                message = exMsg;
                if (msg.length() > 0) {
                    message = msg + '\n' + " Exception:\n" + message;
                }
            }
            if (message.trim().length() == 0) {
                message = NdStrings.getString("InternalError");
            }
            response =
                    Response.status(status).entity(message).build();
            webException = new WebApplicationException(response);
        }

        // Both the body text and the exception with its stack are logged before the exception is
        // returned to be thrown.
        servletContext.log(webException.getResponse().getEntity().toString());
        servletContext.log(NdWrappedExceptionSupport.getMessage(webException), webException);
        return webException;
    }

    /**
     * Returns a cleaned value
     *
     * @param value the original value as received from the client
     * @return the cleaned value
     */
    private String validateInput(String value)
            throws NdSecurityValidationException {
        if (value == null) {
            return null;
        }

        // Unescaping comes first so that entities the client escaped are compared in their raw
        // form. For example "a &amp;lt; b" becomes "a &lt; b", which the cleaner then sees.
        String unescapedValue = unescapeHtml(value);

        // prevents Cross Site Scripting attack
        String cleanedValue = "";
        // If the cleaner throws, cleanedValue stays empty, so any non-empty value fails the
        // comparison below and is rejected.
        try {
            cleanedValue =
                    NdSecurityValidatorFactory.getValidator().getCleanInputHTML(unescapedValue);
        } catch (NdSecurityValidationException ne) {

        }

        // Any change the cleaner makes rejects the whole request with a 500 whose ValueChanged
        // text includes the original value, shown even outside debug mode because isInvalid is
        // true.
        if (!unescapedValue.equals(cleanedValue)) {
            throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR,
                    NdStrings.formatOne("ValueChanged", value),
                    new NdSecurityValidationException(NdStrings.formatOne("ValueChanged", value)),
                    true);
        }

        // Callers receive the unescaped form, so the stored text holds raw characters rather than
        // entities.
        return cleanedValue;
    }

    /**
     * Returns an array of validated values from the input array
     *
     * @param values the original array of values
     * @return the array of validated values
     * @throws NdSecurityValidationException
     */
    private String[] validateInputs(String[] values)
            throws NdSecurityValidationException {
        // The result has the same length as the input; the first rejected element aborts the whole
        // array.
        String[] cValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            cValues[i] = validateInput(values[i]);
        }
        return cValues;
    }

    /**
     * Returns a validated value for the specified key
     *
     * @param object the JSON object to read from
     * @param key    the key to find the value
     * @return the validated value
     */
    private String getValidatedString(JSONObject object,
                                      String key)
            throws NdSecurityValidationException {
        String value = getStringOrNull(object, key);
        return validateInput(value);
    }

     /**
     * Returns a validated value for the specified key, with dots replaced by underscores
     *
     * @param object the JSON object to read from
     * @param key    the key to find the value
     * @return the validated value
     */
    private String getValidatedName(JSONObject object,
                                      String key)
            throws NdSecurityValidationException {
        String namevalue = getStringOrNull(object, key);
        namevalue =  validateInput(namevalue);
        // Dots are replaced only when the first one is not at index 0: "a.b.c" becomes "a_b_c",
        // while ".a.b" keeps its dots; a null name is returned as null.
        if(namevalue != null && namevalue.indexOf(".") > 0 && namevalue.indexOf(".")>0){
            namevalue = namevalue.replace('.', '_');
        }

        return namevalue;
    }


    /**
     * Returns a validated array from the given JSON array
     *
     * @param listOfValuesObj the JSON array
     * @return the validated array
     */
    private String[] getValidatedArray(JSONArray listOfValuesObj)
            throws NdSecurityValidationException {
        // Conversion comes first, so any entries left null by toStringArray pass through
        // validateInputs as null.
        String[] listOfValues = toStringArray(listOfValuesObj);
        return validateInputs(listOfValues);
    }

    /**
     * Unescapes the reversed HTML entities used to prevent attacks
     *
     * @param value the value to un-escape
     * @return the restored string
     */
    private String unescapeHtml(String value) {
        // The order matters. "&amp;" is replaced first, so "&amp;lt;" ends up as "<" after the
        // next step. This is a double unescape. value must be non-null.
        return value
                .replaceAll("&amp;", "&")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&#39;", "'");
    }

    /**
     * Checks that the name of the node matches the name built from its range.
     *
     * @param nodeModelInstance a NdJsonNodeModel instance
     * @throws NdSecurityValidationException
     */
    private void verifyNodeName(NdJsonNodeModel nodeModelInstance)
            throws NdSecurityValidationException {
        // A renamed node's name must still pass the cleaner unchanged; its range check below
        // always succeeds, because buildNodeName returns the name itself.
        if (!nodeModelInstance.getName().equals(nodeModelInstance.getDisplayName())) {
            validateInput(nodeModelInstance.getName());
        }
        String gName = buildNodeName(nodeModelInstance);
        // A mismatch is a 500 with the SecurityError text; since isInvalid is false, outside debug
        // mode the client sees only the InternalError text.
        if (!gName.equals(nodeModelInstance.getName())) {
            throw buildWebException(Response.Status.INTERNAL_SERVER_ERROR,
                                    NdStrings.formatOne("SecurityError", nodeModelInstance.getName()),
                                    new NdSecurityValidationException(NdStrings.formatOne("SecurityError", nodeModelInstance.getName())),
                                    false);
        }
    }

    /**
     * Returns the name for a node according to the following rules:
     * <p/>
     * if the name differs from the name displayed, then
     * the original name is retained
     * <p/>
     * otherwise creates a name from the range, with the pattern:
     * <left_value> <=..< <right_value>
     *
     * @param nodeModel the node from where the name will be created
     * @return the new or original name as defined in the rules above.
     */
    private String buildNodeName(NdJsonNodeModel nodeModel) {
        String gName = "";
        // A renamed node keeps its own name, so it is not checked against its range. Only nodes
        // whose name equals their display name are checked against their range.
        if (!nodeModel.getName().equals(nodeModel.getDisplayName())) {
            gName = nodeModel.getName();
        } else {
            // The left side is checked first: left "-infinity" and right "5" gives "< 5", left "5"
            // and right "infinity" gives ">= 5", and when both are infinite the result is "<
            // infinity".
            if (nodeModel.getLeftValue().equals("-infinity")) {
                gName = "< " + nodeModel.getRightValue();
            } else if (nodeModel.getRightValue().equals("infinity")) {
                gName = ">= " + nodeModel.getLeftValue();
            } else {
                gName =
                        nodeModel.getLeftValue() + " <=..< " + nodeModel.getRightValue();

            }
        }
        return gName;
    }

    /**
     * Returns the path of the debug JSON file for the given operation.
     *
     * @param tag Save or Load operation as a string
     * @return path string for the appropriate json file
     */
    private String debugFilePath(String tag) {
        // Get the temp dir for the file locations
        String tmpDir =
                NdSystemProperties.getSystemProperty("java.io.tmpdir");
        // Build the file path for the current tree
        String fpath;
        // The file name depends only on the tag, such as TreeLoad.json, TreeSave.json or
        // TreeconvertToFSML.json, so each write replaces the last one for that tag, whichever
        // request made it.
        if (tmpDir == null) {
            fpath = "Tree" + tag + ".json";
        } else {
            fpath = tmpDir + File.separator + "Tree" + tag + ".json";
        }
        servletContext.log("Writing JSON output to " + fpath);
        return fpath;
    }

    private void writeJsonDebugFile(NdJsonDagModel jsonTree, String tag) {
        if (!isDebugMode()) {
            return;
        }
        // A fresh Jackson mapper serialises the model through its getters; failures are only
        // logged, so debug output never changes the response.
        ObjectMapper m = new ObjectMapper();
        try {
            m.writeValue(new File(debugFilePath(tag)), jsonTree);
        } catch (Exception ex) {
            servletContext.log("Exception logging json to file " + ex.getMessage());
        }
    }

    private void writeRequestDebugFile(String jsonTree, String tag) {
        if (!isDebugMode()) {
            return;
        }
        FileWriter fw = null;
        try {
            // The request is parsed again before writing, so text that is not a JSON object is
            // logged as an exception and no file is written.
            JSONObject jsonO = new JSONObject(jsonTree);
            fw = new FileWriter(new File(debugFilePath(tag)));
            jsonO.write(fw);
        } catch (Exception ex) {
            servletContext.log("Exception logging json to file " + ex.getMessage());
        } finally {
            // The writer is closed in finally even when the write fails; errors on close are
            // ignored.
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception ex) {
            }
        }
    }

}
