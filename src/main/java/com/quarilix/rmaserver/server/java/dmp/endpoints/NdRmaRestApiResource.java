/*
 * Exposes four multipart POST endpoints under /blaze/models that import model files (PMML, FSML,
 * JPMML and SAS programs) into a project. Each endpoint hands the request, the response, the
 * projectPath query value, the raw uploadParams string and the uploadFiles part to the inherited
 * saveResources, together with a lambda. That lambda gets a context holding file property tables,
 * file streams, a resource-manager factory, the upload parameter map and the session. It picks an
 * import manager (by modelType, except for SAS) and fills an import-context Hashtable with the
 * resource type, target folder and a size limit read from a session property. It then attaches to
 * each zip file the section list named for it in zipFileInfo and returns the manager's report, or
 * null when nothing matched.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdIRmaResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaSaveResourcesReport;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("/blaze/models")
public class NdRmaRestApiResource extends NdRmaRestApiBase {

	public NdRmaRestApiResource(@Context Application context) {
		super(context);
	}

	protected final NdRestUtil _rmaRestUtil = new NdRestUtil();
	protected final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

	private final static String fsmlImportResponseExample = "{"
			+ "\"message\": [\"warnings (if any) from the import process\"]," + "\"filesNotImported\": ["
			+ "{ \"fileName\": \"Name of the file (if any)\", \"errorReason\": \"Error reason\" }" + "],"
			+ "\"importStatus\": { \"files\": [" + "{\"fileName\": \"File name\", \"status\": \"OK or FAIL\", \"message\": \"Message if import failure\"}"
			+ "] }," + "\"importContextId\": 123}";

	private final static String pmmlImportResponseExample = "{" + "\"warnings\": [\"warnings (if any) from the import process\"]," + "\"filesNotImported\": ["
			+ "{ \"fileName\": \"Name of the file (if any)\", \"errorReason\": \"Error reason\" }" + "]," + "\"importStatus\": { \"files\": ["
			+ "{\"fileName\": \"File name\", \"zipEntryName\": \"Entry name from zip file (if any)\", \"status\": \"OK or FAIL\", \"message\": \"Message if import failure\"}"
			+ "] }," + "\"importContextId\": 123}";

	private final static String sasImportResponseExample = "{" + "\"importStatus\":" + "{"
			+ "\"message\":\"Error message if any error\"," + "\"logs\":[\"Operation logs if any error\"]," + "\"status\":\"OK or CONVERSION_FAILED\"" + "}, " + "\"importContextId\" : 123"
			+ "}";

	private final static String pmmlRequestExample = "{"
			+ "\"modelType\":\"decisiontree or miningmodel or scorecard\"," + "\"targetDir\":\"/Target/Folder\"," + "\"zipFileInfo\": { \"name of a file\": [\"File descriptor entries\"] },"  +"\"ficoDriveResources\":[\"FICO Drive URLs\"]"
			+ "}";

	private final static String jpmmlRequestExample = "{"
			+ "\"overwriteEntities\":\"true\"," + "\"modelType\":\"decisiontree\"," + "\"targetDir\":\"/Target/Folder\"," + "\"zipFileInfo\": { \"name of a file\": [\"File descriptor entries\"] },"  +"\"ficoDriveResources\":[\"FICO Drive URLs\"]"
			+ "}";

	private final static String sasRequestExample = "{" + "\"targetDir\":\"/Target/Folder\"," + "\"sasProgramName\":\"02-expression.sas\"," + "\"ImportContextIdParam\":\"4\","
			+ "\"prefix\":\"prefix-string\"," + "\"overwriteEntities\":\"false\"," + "\"addToSubFolder\":\"true\"," + "\"isMultistep\":\"true\"," + "\"zipFileInfo\": { \"name of a file\": [\"File descriptor entries\"] },"+"\"ficoDriveResources\":[\"FICO Drive URLs\"]"
			+ "}";

	private final static String notAcceptableMessage = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json";

	/**
	 * POST /blaze/models/pmml accepts a multipart form with the uploaded files in the uploadFiles
	 * part and a parameter string in uploadParams; projectPath comes from the query string.
	 */
	@POST
	@Produces({ "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json" })
	@Consumes("multipart/form-data")
	@Operation(summary = "Upload PMML to a project", description = "", requestBody = @RequestBody(content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = pmmlRequestExample))))
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Descriptor of the PMML import status", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = pmmlImportResponseExample, requiredProperties = { "message", "filesNotImported", "importStatus", "importContextId" }))),
			@ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"), @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
			@ApiResponse(responseCode = "404", description = "Resource is not available"), @ApiResponse(responseCode = "406", description = notAcceptableMessage),
			@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))) })
	@Tag(name = "models")
	@Path("/pmml")
	public Response savePMMLResource(final @Context HttpServletRequest httpRequest, final @Context HttpServletResponse httpResponse,
			final @FormDataParam("uploadFiles") FormDataBodyPart fileInfo, final @FormDataParam("uploadParams") String stringParams,
			final @QueryParam("projectPath") String projectPath) {
		// The lambda runs inside saveResources and its return value is the report that method
		// receives; everything about the request beyond what the context exposes is handled there.
		return saveResources(httpRequest, httpResponse, projectPath, stringParams, fileInfo, context -> {
			final Hashtable<String, Object>[] filePropsArray = context.getFilePropsArray();
			final InputStream[] fileStreamArray = context.getFileStreamArray();
			final NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
			final Map<String, Object> uploadParamsMap = context.getUploadParamsMap();
			final NdRmaSession rmaSession = context.getRmaSession();

			// A fresh Hashtable per request, so no import settings carry over between calls.
			final Hashtable<String, Object> importContext = new Hashtable<>();
			// Stays null unless uploadParamsMap is present and modelType is exactly "miningmodel"
			// or "scorecard"; any other value, including a missing one, skips both branches.
			NdRmaSaveResourcesReport res = null;
			if (uploadParamsMap != null) {

				// miningmodel
				if ("miningmodel".equals(uploadParamsMap.get("modelType"))) {
					final NdIRmaResourceManager pmmlMiningMgr = resourceMgr.getPMMLMiningModelImportManager();
					// The import context is filled only when at least one file property table
					// exists; with zero files the manager still runs, but with an empty context.
					if (filePropsArray.length > 0) {
						importContext.put("resourceType", "pmml");
						importContext.put("modelType", "miningmodel");
						importContext.put("targetDir", uploadParamsMap.get("targetDir"));
						// Hashtable rejects null values, so a missing targetDir parameter or an
						// unset MAX_PMML_MINING_MODEL_SIZE property makes put throw
						// NullPointerException.
						importContext.put("maxFileSizeInMB", rmaSession.getSessionProperties().getSessionProperty("MAX_PMML_MINING_MODEL_SIZE"));
					}

					// The file property tables are changed in place before the manager call, which
					// must follow this loop so each zip entry already carries its section list.
					// Null entries are skipped, not removed.
					for (int i = 0; i < filePropsArray.length; i++) {
						if (filePropsArray[i] != null) {
							final String fileName = (String) filePropsArray[i].get("fileName");
							if (fileName != null && fileName.endsWith(".zip")) {
								// The cast checks only that the value is a HashMap at runtime. The
								// key and list element types are not verified here, and a
								// zipFileInfo value of another type throws ClassCastException.
								@SuppressWarnings("unchecked")
								final HashMap<String, ArrayList<String>> zipFileSectionMap = (HashMap<String, ArrayList<String>>) uploadParamsMap.get("zipFileInfo");
								// The zip section list is looked up by the exact uploaded file
								// name, so a key in the "zipFileInfo" request map must match the
								// "fileName" property character for character. A zip file with no
								// matching key gets an empty section list here.
								filePropsArray[i].put("zipFileInfo", zipFileSections(zipFileSectionMap, fileName));
							}
						}
					}

					// The whole arrays go to the manager unchanged in length, including null slots
					// and non-zip files, together with the session's current project.
					res = pmmlMiningMgr.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, importContext);
				}
				// scorecard
				else if ("scorecard".equals(uploadParamsMap.get("modelType"))) {
					// Same flow as the mining-model branch, but with the scorecard manager and its
					// own size property.
					final NdIRmaResourceManager pmmlScorecardMgr = resourceMgr.getPMMLScorecardImportManager();
					if (filePropsArray.length > 0) {
						importContext.put("resourceType", "pmml");
						importContext.put("modelType", "scorecard");
						importContext.put("targetDir", uploadParamsMap.get("targetDir"));
						// The size limit key differs per model type. Here it is
						// MAX_PMML_SCORECARD_MODEL_SIZE, so scorecards and mining models can have
						// separate caps.
						importContext.put("maxFileSizeInMB", rmaSession.getSessionProperties().getSessionProperty("MAX_PMML_SCORECARD_MODEL_SIZE"));
					}

					for (int i = 0; i < filePropsArray.length; i++) {
						if (filePropsArray[i] != null) {
							final String fileName = (String) filePropsArray[i].get("fileName");
							// The suffix test is case-sensitive: "model.zip" gets a section list,
							// while "model.ZIP" is passed on without one.
							if (fileName != null && fileName.endsWith(".zip")) {
								@SuppressWarnings("unchecked")
								final HashMap<String, ArrayList<String>> zipFileSectionMap = (HashMap<String, ArrayList<String>>) uploadParamsMap.get("zipFileInfo");
								filePropsArray[i].put("zipFileInfo", zipFileSections(zipFileSectionMap, fileName));
							}
						}
					}

					// If the file array is empty, this still calls the manager, which then
					// receives an importContext with no entries.
					res = pmmlScorecardMgr.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, importContext);
				}
			}
			return res;
		});
	}

	/**
	 * POST /blaze/models/fsml uses the same multipart parts and query parameter as the PMML
	 * endpoint but routes to the FSML tree import manager.
	 */
	@POST
	@Produces({ "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json" })
	@Consumes("multipart/form-data")
	@Operation(summary = "Upload FSML to a project", description = "", requestBody = @RequestBody(content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = pmmlRequestExample))))
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Descriptor of the FSML import status", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = fsmlImportResponseExample, requiredProperties = { "warnings", "filesNotImported", "importStatus", "importContextId" }))),
			@ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"), @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
			@ApiResponse(responseCode = "404", description = "Resource is not available"), @ApiResponse(responseCode = "406", description = notAcceptableMessage),
			@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))) })
	@Tag(name = "models")
	@Path("/fsml")
	public Response saveFSMLResource(final @Context HttpServletRequest httpRequest, final @Context HttpServletResponse httpResponse,
			final @FormDataParam("uploadFiles") FormDataBodyPart fileInfo, final @FormDataParam("uploadParams") String stringParams,
			final @QueryParam("projectPath") String projectPath) {
		return saveResources(httpRequest, httpResponse, projectPath, stringParams, fileInfo, context -> {
			final Hashtable<String, Object>[] filePropsArray = context.getFilePropsArray();
			final InputStream[] fileStreamArray = context.getFileStreamArray();
			final NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
			final Map<String, Object> uploadParamsMap = context.getUploadParamsMap();
			final NdRmaSession rmaSession = context.getRmaSession();

			final Hashtable<String, Object> importContext = new Hashtable<>();
			NdRmaSaveResourcesReport res = null;
			// Only modelType "decisiontree" triggers an import. Any other value, or a null map,
			// makes the lambda return null.
			if (uploadParamsMap != null && "decisiontree".equals(uploadParamsMap.get("modelType"))) {
				final NdIRmaResourceManager fsmlMgr = resourceMgr.getFSMLTreeImportManager();
				if (filePropsArray.length > 0) {
					// resourceType is "fsml" while modelType stays "decisiontree", so the manager
					// sees both the format and the model kind.
					importContext.put("resourceType", "fsml");
					importContext.put("modelType", "decisiontree");
					importContext.put("targetDir", uploadParamsMap.get("targetDir"));
					// As with PMML, a null targetDir or a null MAX_FSML_MODEL_SIZE value would
					// make Hashtable.put throw.
					importContext.put("maxFileSizeInMB", rmaSession.getSessionProperties().getSessionProperty("MAX_FSML_MODEL_SIZE"));
				}
				// Mirrors the PMML zip handling: each non-null zip entry gets its named sections,
				// or an empty list when zipFileInfo has none for it.
				for (int i = 0; i < filePropsArray.length; i++) {

					if (filePropsArray[i] != null) {
						final String fileName = (String) filePropsArray[i].get("fileName");
						if (fileName != null && fileName.endsWith(".zip")) {
							@SuppressWarnings("unchecked")
							final HashMap<String, ArrayList<String>> zipFileSectionMap =  (HashMap<String, ArrayList<String>> )uploadParamsMap.get("zipFileInfo");
							filePropsArray[i].put("zipFileInfo", zipFileSections(zipFileSectionMap, fileName));
						}
					}
				}

				// The returned report is handed back to saveResources as the lambda's result.
				res = fsmlMgr.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, importContext);
			}

			return res;

		});
	}

	/**
	 * POST /blaze/models/jpmml follows the same pattern as the other endpoints, using the JPMML
	 * import manager.
	 */
	@POST
	@Produces({ "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json" })
	@Consumes("multipart/form-data")
	@Operation(summary = "Upload JPMML to a project", description = "", requestBody = @RequestBody(content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = jpmmlRequestExample))))
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Descriptor of the JPMML import status", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = pmmlImportResponseExample, requiredProperties = { "warnings", "filesNotImported", "importStatus", "importContextId" }))),
			@ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"), @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
			@ApiResponse(responseCode = "404", description = "Resource is not available"), @ApiResponse(responseCode = "406", description = notAcceptableMessage),
			@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))) })
	@Tag(name = "models")
	@Path("/jpmml")
	public Response saveJPMMLResource(final @Context HttpServletRequest httpRequest, final @Context HttpServletResponse httpResponse,
			final @FormDataParam("uploadFiles") FormDataBodyPart fileInfo, final @FormDataParam("uploadParams") String stringParams,
			final @QueryParam("projectPath") String projectPath) {
		return saveResources(httpRequest, httpResponse, projectPath, stringParams, fileInfo, context -> {

			final Hashtable<String, Object>[] filePropsArray = context.getFilePropsArray();
			final InputStream[] fileStreamArray = context.getFileStreamArray();
			final NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
			final Map<String, Object> uploadParamsMap = context.getUploadParamsMap();
			final NdRmaSession rmaSession = context.getRmaSession();

			final Hashtable<String, Object> importContext = new Hashtable<>();
			NdRmaSaveResourcesReport res = null;
			// This branch runs only when modelType equals "jpmml"; the comparison is exact and
			// case-sensitive.
			if (uploadParamsMap != null && "jpmml".equals(uploadParamsMap.get("modelType"))) {
				final NdIRmaResourceManager jpmmlMgr = resourceMgr.getJPMMLImportManager();
				if (filePropsArray.length > 0) {
					importContext.put("resourceType", "jpmml");
					importContext.put("modelType", "jpmml");
					importContext.put("targetDir", uploadParamsMap.get("targetDir"));
					// overwriteEntities is forwarded as whatever object the parameter map holds,
					// with no conversion to a boolean here. It must be present, because Hashtable
					// rejects null values.
					importContext.put("overwriteEntities", uploadParamsMap.get("overwriteEntities"));
					// The cap comes from MAX_PMML_EXECUTOR_MODEL_SIZE, separate from the PMML
					// import limits above.
					importContext.put("maxFileSizeInMB", rmaSession.getSessionProperties().getSessionProperty("MAX_PMML_EXECUTOR_MODEL_SIZE"));
					
				}
				
				// Zip entries are matched to zipFileInfo keys by their exact file name before the
				// manager runs.
				for (int i = 0; i < filePropsArray.length; i++) {

					if (filePropsArray[i] != null) {
						final String fileName = (String) filePropsArray[i].get("fileName");
						if (fileName != null && fileName.endsWith(".zip")) {
							@SuppressWarnings("unchecked")
							final HashMap<String, ArrayList<String>> zipFileSectionMap = (HashMap<String, ArrayList<String>>) uploadParamsMap.get("zipFileInfo");
							filePropsArray[i].put("zipFileInfo", zipFileSections(zipFileSectionMap, fileName));
						}
					}
				}

				// The JPMML manager receives the same arrays as every other endpoint; only the
				// import context differs.
				res = jpmmlMgr.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, importContext);
			}
			return res;

		});
	}

	/**
	 * POST /blaze/models/sasprogram imports SAS programs. Unlike the other endpoints, it does not
	 * look at modelType.
	 */
	@POST
	@Produces({ "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json" })
	@Consumes("multipart/form-data")
	@Operation(summary = "Upload SAS to a project", description = "", requestBody = @RequestBody(content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = sasRequestExample))))
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Descriptor of the SAS import status", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(example = sasImportResponseExample, requiredProperties = { "warnings", "filesNotImported", "importStatus", "importContextId" }))),
			@ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"), @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
			@ApiResponse(responseCode = "404", description = "Resource is not available"), @ApiResponse(responseCode = "406", description = notAcceptableMessage),
			@ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))) })
	@Tag(name = "models")
	@Path("/sasprogram")
	public Response saveSASResource(final @Context HttpServletRequest httpRequest, final @Context HttpServletResponse httpResponse,
			final @FormDataParam("uploadFiles") FormDataBodyPart fileInfo, final @FormDataParam("uploadParams") String stringParams,
			final @QueryParam("projectPath") String projectPath) {
		return saveResources(httpRequest, httpResponse, projectPath, stringParams, fileInfo, context -> {
			final Hashtable<String, Object>[] filePropsArray = context.getFilePropsArray();
			final InputStream[] fileStreamArray = context.getFileStreamArray();
			final NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
			final Map<String, Object> uploadParamsMap = context.getUploadParamsMap();
			final NdRmaSession rmaSession = context.getRmaSession();

			final Hashtable<String, Object> importContext = new Hashtable<>();
			NdRmaSaveResourcesReport res = null;
			// A non-null parameter map is the only condition, so every SAS upload with parameters
			// reaches the SAS program import manager.
			if (uploadParamsMap != null) {
				final NdIRmaResourceManager sasMgr = resourceMgr.getSASProgramImportManager();
				if (filePropsArray.length > 0) {
					importContext.put("resourceType", "sasprogram");
					// Each of these seven parameters is copied as is into a Hashtable. All of them
					// must be present in uploadParams, because a null value makes put throw
					// NullPointerException. For example, a request that omits "prefix" fails at
					// that line.
					importContext.put("ImportContextIdParam", uploadParamsMap.get("ImportContextIdParam"));
					importContext.put("targetDir", uploadParamsMap.get("targetDir"));
					importContext.put("sasProgramName", uploadParamsMap.get("sasProgramName"));
					importContext.put("prefix", uploadParamsMap.get("prefix"));
					importContext.put("overwriteEntities", uploadParamsMap.get("overwriteEntities"));
					importContext.put("addToSubFolder", uploadParamsMap.get("addToSubFolder"));
					importContext.put("isMultistep", uploadParamsMap.get("isMultistep"));
					// The SAS size cap is read from MAX_SAS_PROGRAM_SIZE and, like the other
					// values, must not be null.
					importContext.put("maxFileSizeInMB", rmaSession.getSessionProperties().getSessionProperty("MAX_SAS_PROGRAM_SIZE"));
				}
				
				// Same zip section attachment as the model endpoints; non-zip files such as a
				// plain .sas file are left untouched.
				for (int i = 0; i < filePropsArray.length; i++) {
					if (filePropsArray[i] != null) {
						final String fileName = (String) filePropsArray[i].get("fileName");
						if (fileName != null && fileName.endsWith(".zip")) {
							@SuppressWarnings("unchecked")
							final HashMap<String, ArrayList<String>> zipFileSectionMap = (HashMap<String, ArrayList<String>>) uploadParamsMap.get("zipFileInfo");
							filePropsArray[i].put("zipFileInfo", zipFileSections(zipFileSectionMap, fileName));
						}
					}
				}

				// The manager receives the project, both arrays and the SAS-specific context; its
				// report becomes the lambda's result.
				res = sasMgr.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, importContext);

			}
			return res;

		});
	}

	// The section list the upload names for a zip file; empty when the upload names none.
	private static ArrayList<String> zipFileSections(HashMap<String, ArrayList<String>> zipFileSectionMap, String fileName) {
		// Returns the list stored under the exact file name, or an empty list when the map is null
		// or has no such key. The file property tables are Hashtables, which reject null values,
		// so returning an empty list keeps the put in the callers from throwing. For example, with
		// zipFileInfo {"a.zip": ["s1"]}, "a.zip" yields ["s1"] and "b.zip" yields [].
		ArrayList<String> sections = zipFileSectionMap != null ? zipFileSectionMap.get(fileName) : null;
		return sections != null ? sections : new ArrayList<String>();
	}
}
