/*
 * Exposes REST endpoints that export a decision-table asset, or one of its sub-instances, as a zip
 * holding a CSV file and a properties file, and that import CSV content into it. POST appends and
 * PUT replaces. Each request first validates the Accept and Content-Type headers and parses the
 * optional sub-instance suffix. It then checks project permission, opens an RMA session and
 * project, resolves the asset id to a location and checks item authorization. Helpers fail with
 * typed exceptions and record the blamed request field in the shared errorTarget field; the
 * endpoint's catch and finally blocks turn these into a status code and a JSON error body. Import
 * also checks versioning and lock state, parses and sanity-checks the CSV, and wraps the edit in
 * an implicit check-out and check-in, with optional audit and lifecycle notifications.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaProjectInfoFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaProjectConnection;
import com.quarilix.rma.NdRmaPromProjectProvider;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdIdReference;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableModifiedException;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImCSVTarget;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImConstants;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatInfo;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImImportException;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.util.APIError;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdIdUtils;
import com.quarilix.util.data.csv.NdCsvParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ListIterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.NotAcceptableException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.NotSupportedException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.NoContentException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.slf4j.Logger;

/**
 * All three endpoints share one path template and are told apart only by HTTP method. Implementing
 * the constants interface puts its constants in scope without qualification.
 */
@Path("/blaze/projects/")
public class NdDecTableExImEndpoints extends NdRmaEndpointsBase implements NdDecTableExImConstants {

	/**
	 * Injected by JAX-RS and passed to restSupport each time a session is obtained.
	 */
	@Context protected ServletContext context;
	/**
	 * Used only to obtain an RMA session bound to a project, for both export and import.
	 */
	private final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

	/**
	 * Captured once when the instance is created; getUserName reads the user id from it when DMP
	 * is enabled.
	 */
	private final NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
	/**
	 * Returned to the base class by getSupplementatlLogger and used here to log export, properties
	 * and permission errors.
	 */
	static final Logger logger7 = NdDMPUtil.getLogger(NdDecTableExImEndpoints.class);

	/**
	 * Checks the Accept and Content-Type headers and builds the APIError objects placed in error
	 * responses.
	 */
	protected final NdRestUtil _rmaRestUtil = new NdRestUtil();
	
	/**
	 * True if DMP is enabled.
	 */
	private final boolean dmpEnabled = NdDMPUtil.isDMPEnabled();
	
	/**
	 * Holds the uid path of the sub-instance last resolved by getDecTableModel or
	 * updateDecTableInst. updateDecTableInst appends it to the display path that is used for lock
	 * checks and lifecycle notifications.
	 */
	String subInstanceUidPath = "";
	/**
	 * Names the request field blamed for the current failure, such as "assetID", "file" or a
	 * header name. Helpers set it just before throwing, and the endpoints copy it into the
	 * APIError target when it is non-empty.
	 */
	String errorTarget = "";
	/**
	 * Set to true by updateDecTableInst when the import or the save throws. Its finally block
	 * reads it to choose between check-in and cancel check-out, and to pick the lifecycle
	 * notification.
	 */
	boolean importFailed = false;
	
	/**
	 * The JAX-RS Application is only handed on to the base class.
	 */
	protected NdDecTableExImEndpoints(@Context final Application application) {
		super(application);
	}
	
	/**
	 * Supplies this class's logger to the base class.
	 */
	@Override
	protected Logger getSupplementatlLogger() {
		return logger7;
	}

	
	/**
	 * Serves GET on an asset, optionally followed by a sub-instance suffix such as "/Rules/2". On
	 * success it returns a streaming zip; otherwise it returns a JSON error body. The checks run
	 * in order: headers, suffix, CSV format, permission, session, project, location and
	 * authorization, and the first failure decides the status.
	 */
	@GET
	@Path("{projectID}/assets/{assetsId}{subInstancePath : .*}")
	@Produces({"multipart/vnd.com.fico.blaze.v1_0+form-data"})
	public Response exportDecTable(@Context final HttpServletRequest request,
			@Context final HttpServletResponse response,
			 @Context UriInfo uriInfo,
			 @PathParam("projectID") final String projectID,
			 @PathParam("assetsId") final String assetsID,
			 @PathParam("subInstancePath") final String subInstancePath,
			 @HeaderParam("Fico-Csvdata-Format") @DefaultValue("DEFAULT") final String csvDataFormat){
		
		Throwable throwable = null;
		APIError errObject = null; 
			  
		// Stays OK only when no exception reaches a catch block; the finally block then returns
		// responseObj unchanged.
		Status statusCode = Status.OK;
		Response responseObj = null;
		String actualEntityID ="";
		NdRmaSession session = null;
		String username = null;

		// Start of the timing that is logged in the finally block.
		long startTime = System.currentTimeMillis();
		
		try {
		// header which specifies the requested response body type. Currently supported response body value is -multipart/vnd.com.fico.blaze.v1_0+form-data
		checkAcceptHeader(request,"multipart/vnd.com.fico.blaze.v1_0+form-data");
		
		// header which specifies the format of the request body content. Currently supported format is - application/json
		checkContentTypeHeader(request,"application/json");

		//decompose the subInstancePath into uidPath of the sub instance. 
		String uidPath = parseSubInstancePath(subInstancePath);
		
		// Only the exact strings "DEFAULT" and "SPLIT CELL" are accepted. The comparison is
		// case-sensitive, so "default" gives 400 with the format header as target.
		if( !( (csvDataFormat.equals("DEFAULT") || csvDataFormat.equals("SPLIT CELL")) ) )
			{
			errorTarget = "Fico-Csvdata-Format";
			throw new NdDecTableExImImportException("The value of csvDataFormat can be DEFAULT or SPLIT CELL only.");
			}
		
		// Yields an empty string when no user can be determined, so the messages below may show an
		// empty name.
		username = getUserName(request);
		
        // true asks for read permission. In standalone mode checkPermission always returns true,
        // so this only rejects requests under DMP.
        if(!checkPermission(projectID, true))
        	 {
        	 throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to read " +
 	        		"contents of project with Id {1} .", new Object[] {username,projectID }));
        		}
		
		// Under DMP the session identity comes from the platform; otherwise the username and
		// password headers are passed to the session factory.
		if (dmpEnabled) {
		session = restSupport.getRmaSessionWithProject(this.context,request, response,true,null, null, null,false);
		} else {
		session = restSupport.getRmaSessionWithProject(this.context,request, response,true,request.getHeader("Fico-Rma-Username"), request.getHeader("Fico-Rma-Password"), null,false);
		}
	
		// openProject2 throws NotFoundException, which becomes 404, when the id matches no
		// project.
		NdRmaProject rmaProject = openProject2(session, projectID,username,true);
		
		// Read before the lookup because export refuses new or checked-out entries only in
		// version-controlled repositories.
		boolean isVersionControlled = session.getRepository().isVersionControlled();
		
			
		// false marks the id as an asset id, so a failed resolution sets errorTarget to "assetID".
		NdLocation location = resolveLocation(rmaProject,assetsID,false);
			
		// Authorization is enforced here only when DMP is disabled and LCM is enabled; otherwise
		// this call does nothing.
		checkAuthorization(rmaProject,assetsID,username,true,location,session.getSessionProperties().isLCMEnabled());
			

		// Builds the response object, but the zip bytes are written later, when the container
		// streams the body.
		responseObj = buildExportResponse(session,rmaProject, location,csvDataFormat,username,response,uidPath,isVersionControlled);

	    	 
			
		} catch (NoContentException | NdDecTableModifiedException e) {
			// An empty table (zero rows or columns) becomes 204, and buildResponse is given a null
			// entity.
			statusCode = Status.NO_CONTENT;
		} catch (ServletException | IOException | NdMetaphorModelException | NdRomException | NdRMAException | NdMetaphorWarningException e) {
			// The provisional 500 is replaced by mapException's result, which can be 401, 403 or
			// 500 depending on the message and cause.
			statusCode = Status.INTERNAL_SERVER_ERROR;
			// true selects the "read" wording for authorization errors.
			Object[] error = mapException(e, projectID, request,true);
			statusCode = (Status)error[0];
			errObject = (APIError)error[1];
		}catch (NotFoundException e)
			{
				// An unresolved project, asset or sub-instance path ends up here as 404.
				statusCode = Status.NOT_FOUND;
				errObject = buildApiError("DM-DTEXIM-entity-not-found",e.getMessage());
			} catch(NdDecTableExImImportException e)
				{
					// Raised for bad URL suffixes, bad format values and bad uploads, all as 400.
					statusCode = Status.BAD_REQUEST;
					errObject = buildApiError("DM-DTEXIM-bad-request",e.getMessage());	
				} catch(ProcessingException e)
					{
						// Helpers use ProcessingException for versioning and lock conflicts (new
						// instance, checked-out entry, locked table), reported as 409.
						statusCode = Status.CONFLICT;
						errObject = buildApiError("DM-DTEXIM-conflict",e.getMessage());	
					} catch (ForbiddenException e) {
							statusCode = Status.FORBIDDEN;
							errObject = buildApiError("DM-DTEXIM-forbidden",e.getMessage());	
						} catch (MethodNotImplementedException e) {
							// Thrown when the asset is not an instance or not a decision table,
							// reported as 501.
							statusCode = Status.NOT_IMPLEMENTED;
							errObject = buildApiError("DM-DTEXIM-not-implemented",e.getMessage());
						} catch (NotAcceptableException e) {
							statusCode = Status.NOT_ACCEPTABLE;
							errObject = buildApiError("DM-DTEXIM-invaild-accept-header",e.getMessage());	
						} catch (NotSupportedException e) {
							statusCode = Status.UNSUPPORTED_MEDIA_TYPE;
							errObject = buildApiError("DM-DTEXIM-invaild-content-type-header",e.getMessage());
						} catch (Exception e) {
							// Any other exception becomes 500 with its own message passed through.
							statusCode = Status.INTERNAL_SERVER_ERROR;
							errObject = buildApiError("DM-DTEXIM-internal-server-error",e.getMessage());
						} finally {
						// Runs on every path, so the elapsed time is logged for both success and
						// failure.
						long endTime = System.currentTimeMillis();
						long elapsedTime = endTime - startTime;
						log("Dectable Export rest endpoint took "+elapsedTime);		
	       	    
						// Because this finally block returns, the method always returns a
						// Response, and any exception raised inside a catch block is discarded.
						if (statusCode.equals(Response.Status.OK))
							return  responseObj;
						else
						 {
							// A target is attached only when an error object exists and a helper
							// recorded a field.
							if (errObject != null && !errorTarget.isEmpty()) {
								errObject.setTarget(errorTarget);
							}
							// Errors always use the JSON media type, even though the success body
							// is multipart.
							return buildResponse(statusCode,"application/vnd.com.fico.blaze.v1_0+json",errObject);
						 }
						}		 
	}

	/**
	 * POST appends the uploaded rows; it delegates with append=true.
	 */
	@POST
	@Path("{projectID}/assets/{assetsId}{subInstancePath:.*}")
	@Produces({"application/vnd.com.fico.blaze.v1_0+json"})
	public Response appendDecTableContent(@Context final HttpServletRequest request,@Context final HttpServletResponse response,@Context UriInfo uriInfo,  @FormDataParam("file") final InputStream uploadedInputStream,
			@FormDataParam("file") final FormDataContentDisposition fileDetails, @FormDataParam("checkinComment") @DefaultValue("") final String checkinComment, @PathParam("projectID") final String projectID,@PathParam("assetsId") final String assetsID,@PathParam("subInstancePath") final String subInstancePath,@HeaderParam("Fico-Csvdata-Format") @DefaultValue("DEFAULT") final String csvDataFormat)
	{
		Response importResponse = null;
		// The shared import path does all the validation, mapping and versioning.
		importResponse = importDecTableContent(request,response, uploadedInputStream, fileDetails,projectID,assetsID,true,csvDataFormat,subInstancePath, checkinComment);
		return importResponse;
	}
	
	/**
	 * PUT replaces the table content; it delegates with append=false.
	 */
	@PUT
	@Path("{projectID}/assets/{assetsId}{subInstancePath:.*}")
	@Produces({"application/vnd.com.fico.blaze.v1_0+json"})
	public Response replaceDecTableContent( @Context final HttpServletRequest request,@Context final HttpServletResponse response,  @Context UriInfo uriInfo,@FormDataParam("file") final InputStream uploadedInputStream,
			@FormDataParam("file") final FormDataContentDisposition fileDetails, @FormDataParam("checkinComment") @DefaultValue("") final String checkinComment, @PathParam("projectID") final String projectID,@PathParam("assetsId") final String assetsID,@PathParam("subInstancePath") final String subInstancePath,@HeaderParam("Fico-Csvdata-Format") @DefaultValue("DEFAULT") final String csvDataFormat){
		Response importResponse = null;
		importResponse = importDecTableContent(request,response, uploadedInputStream, fileDetails,projectID,assetsID,false,csvDataFormat,subInstancePath, checkinComment);
		return importResponse;
	}
	
	/**
	 * Looks up and reloads the entry, builds the CSV text and export properties in memory, and
	 * returns a 200 response whose StreamingOutput writes both into a zip only when the container
	 * sends the body.
	 */
	private Response buildExportResponse(NdRmaSession session,final NdRmaProject rmaProject, final NdLocation location,
			final String csvDataFormat, final String username,
			final HttpServletResponse response,
			String uidPath, boolean isVersionControlled)
			throws NdRMAException, NotFoundException,
			NdMetaphorModelException, NdRomException,
			NdMetaphorWarningException, IOException, NoContentException,
			ProcessingException, MethodNotImplementedException {
		
		long startTime = System.currentTimeMillis();
		Response responseObj;
		final String instanceFicoDisplayPath = location.toString();
		NdRmaEntry entry= null;
		
		// Any failure of the lookup is reported as a missing asset, giving 404 with target
		// "assetID".
		try {
			entry = rmaProject.lookupEntryByLocation(location);
			}catch(Exception ex) {
			errorTarget = "assetID";
			throw new NotFoundException("Decision table with provided assetId not found.");
			}
		
		// In a version-controlled repository, entries created locally by this user and entries
		// that are checked out are refused with 409.
		if(isVersionControlled)
			{
			if(NdRmaSessionSupport.isLocallyCreatedByThisUser(entry))
				throw new ProcessingException("Export/Import is not allowed for new instance");
			// Throws ProcessingException when the entry's lock info shows it is checked out.
			checkEntryCheckedIn(entry);
			}
		
		String ficoDisplayPath ="";
		String projectStorageName = "";
		// Reloading makes the export read the stored content rather than content already cached in
		// the session.
		if(entry != null) {
			NdRmaSessionSupport.getEntryAsEditableFile(entry).reloadContent();
		}
		else {
			errorTarget = "assetID";
			throw new NotFoundException("Decision table with provided assetId not found.");
		}
		
		// May throw 501 (not a decision table), 404 (unknown sub-instance path) or 204 (empty
		// table).
		NdDecTableModel dectable = getDecTableModel(entry,uidPath);
		
		final String entryName = entry.getDisplayName();
		final String parentProjectName = rmaProject.getDisplayName();
		// Display path segments are joined with "/", for example ["Folder","Sub"] becomes
		// "Folder/Sub".
		final String parentProjectDirectoryName = String.join("/", rmaProject.getDisplayPath()); 
		// Export uses append=false; the chosen formatter turns the model into a grid of cell
		// strings.
		String[][] decTableExportData = getFormatInfo(csvDataFormat,false).getFormatter(dectable).exportFromDecTable();
		// Rows and cells are joined with a comma separator into a single CSV string.
		final String decTableExportAsString = NdDecTableExImCSVTarget.string2DArrayToCSV(decTableExportData, ",");
		final Properties exportProperties = new Properties();
		// Records provenance and format details, which are written as the second zip entry.
		populateExportProperties(exportProperties,parentProjectName, instanceFicoDisplayPath, parentProjectDirectoryName,csvDataFormat, username);
		
		// Runs later on the container's thread. IOExceptions are only logged, because the 200
		// status is already decided by the time this executes.
		final StreamingOutput out = new StreamingOutput() {
			
			public void write(OutputStream outputStream) {
				
			// Wraps the response stream directly, so closing the zip stream also closes the
			// container's output stream.
			final ZipOutputStream zipOut = new ZipOutputStream(outputStream);
				try {
					// The CSV entry is encoded as UTF-8 and named after the entry, for example
					// "Rates.csv".
					writeZipEntry(zipOut,entryName+".csv",decTableExportAsString.getBytes(StandardCharsets.UTF_8));
					// The properties entry shares the base name, for example "Rates.properties".
					writeZipEntry(zipOut,entryName+".properties",propertiesToBytes(exportProperties));
					zipOut.flush();
					// finish writes the zip central directory; without it the archive would not be
					// readable.
					zipOut.finish();
			} catch (IOException e) {
					logger7.error("Error while exporting decision table",e);
				}finally{
					try {
					 	// Closed in finally so the stream is released even when writing fails.
					 	zipOut.close();
						}catch(IOException e)
						{
					logger7.error("Error while exporting decision table",e);
					}
				}
			}
		// Each entry is DEFLATED, written in full, flushed and closed before the next putNextEntry
		// call.
		private void writeZipEntry(final ZipOutputStream zipOut,final String name,final byte[] bytes) throws IOException{
				ZipEntry zipEntry = new ZipEntry(name);
				zipEntry.setMethod(ZipEntry.DEFLATED);
				zipOut.putNextEntry(zipEntry);
				zipOut.write(bytes);
				zipOut.flush();
				zipOut.closeEntry();
			} 
	};
	
	// A plain builder is kept in case creating the cookie fails below.
	ResponseBuilder responseBuilder = Response.ok(out);
	
		try {
			// A JSESSIONID cookie with an empty value and max-age 0 tells the client to drop its
			// session cookie.
			NewCookie cookie = new NewCookie("JSESSIONID", "", null, null, null, 0, false);
			responseBuilder = Response.ok(out).cookie(cookie);
		}catch(Exception e){
			responseBuilder = Response.ok(out);
		}

	// The download name is the entry display name plus ".zip", for example "Rates.zip".
	responseBuilder.header("Content-Disposition", "attachment; filename=" +entryName+".zip");
	responseBuilder.type("multipart/vnd.com.fico.blaze.v1_0+form-data");
	
	long endTime = System.currentTimeMillis();
	long elapsedTime = endTime - startTime;
	// The logged time covers only building the response, not streaming the zip.
	log("Dectable Export rest endpoint took exportDataCsvFunction "+elapsedTime);		
	
	responseObj = responseBuilder.build();
	return responseObj;
	}

	/**
	 * Serializes the properties to bytes. Java versions before 16 use the deprecated
	 * Properties.save, which writes ISO-8859-1; later versions use store through a UTF-8 writer.
	 * Encoding or IO errors are only logged, and whatever bytes were buffered are returned.
	 */
	final byte[] propertiesToBytes(final Properties properties) {
		final ByteArrayOutputStream propertyContent = new ByteArrayOutputStream();
		final String description = "This properties file was created by the Decision Table export process.";
		// The Java version check selects which serialization branch runs.
		if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_16)) {
		properties.save(propertyContent, description);
		} else {
		try {
		final OutputStreamWriter wr = new OutputStreamWriter(propertyContent, "UTF8");
		properties.store(wr, description);
		wr.flush();
		propertyContent.flush();
		} catch (final UnsupportedEncodingException e) {
			logger7.error("Exception while creating Properties files for DecTable export",e);
		} catch (final IOException e) {
			logger7.error("Exception while creating Properties files for DecTable export",e);
		}
		}
		// With an empty buffer after a failure this returns a zero-length array, never null.
		return propertyContent.toByteArray();
		}
	
	/**
	 * A mismatch throws NotAcceptableException, which the endpoints map to 406.
	 */
	private void checkAcceptHeader(final HttpServletRequest request, final String mediaType){
		if(! _rmaRestUtil.hasValidAcceptHeader(request,mediaType)){
		 throw new NotAcceptableException("Unsupported Accept Request Header");
		}
	}
	
	/**
	 * A mismatch throws NotSupportedException, which the endpoints map to 415.
	 */
	private void checkContentTypeHeader(final HttpServletRequest request, final String mediaType){
		if( ! _rmaRestUtil.hasValidContentTypeHeader(request,mediaType)){
			throw new NotSupportedException("Unsupported Content-Type Request Header");
		}
		
	}
		
	/**
	 * Turns the URL suffix into a uid path. "" gives "", "/Rules" gives "Rules" and "/Rules/3"
	 * gives "Rules[3]". "/Rules/x" fails with target "subInstance Index". "/A/1/2" has a numeric
	 * second segment but three parts, so it fails with target "subInstancePath".
	 */
	private String parseSubInstancePath(String subInstancePath) throws NdDecTableExImImportException {
	String uidPath = subInstancePath;
	String uriPathParam[];
	if(!subInstancePath.isEmpty()) {
		// Drops the leading "/" that the path template leaves in front of the suffix.
		subInstancePath = subInstancePath.substring(1);
		uriPathParam = subInstancePath.split("/");
		
		// One segment is used as is; two segments need a purely numeric index, which becomes a
		// bracketed suffix.
		if(uriPathParam.length == 1 )
			uidPath = uriPathParam[0];
		else if (uriPathParam.length == 2 && uriPathParam[1].matches("[0-9]+"))
			uidPath = uriPathParam[0]+"["+uriPathParam[1]+"]";
		else {
			// Only the second segment decides which field is blamed.
			if(! uriPathParam[1].matches("[0-9]+") )
				errorTarget = "subInstance Index";
			else
				errorTarget = "subInstancePath";

			throw new NdDecTableExImImportException("Url is incorrect.Please check the URL.");	
			}
		
		}
	return uidPath;
	}
		
	
	/**
	 * Fills the export properties with fixed keys. The ACN path, target path and GUID are left
	 * empty, the format version is "1.0", the target is CSV and append is "false". The date uses
	 * SimpleDateFormat's default pattern for the default locale.
	 */
	private void populateExportProperties(final Properties props,final String projStorageName, final String instancePath,
			final String projectDirName, final String expFormat, final String user) {
		final SimpleDateFormat sdf = new SimpleDateFormat();
		String exportDate = sdf.format(new Date());
		props.put("DT_EXIM_ACN_FILE_PATH","");
		props.put("DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION", instancePath);
		props.put("DT_EXIM_PROJECT_FOLDER_LOCATION", projectDirName);
		props.put("DT_EXIM_PROJECT_STORAGE_NAME", projStorageName);
		props.put("DT_EXIM_TARGET_FILE_PATH", "");
		props.put("DT_EXIM_DECISION_TABLE_INSTANCE_GUID", "");
		props.put("DT_EXIM_FORMAT_VERSION", "1.0");
		props.put("DT_EXIM_FORMAT_TYPE", expFormat);
		props.put("DT_EXIM_TARGET", "CSV");
		props.put("DT_EXIM_TASK_TYPE", "Export");
		props.put("DT_EXIM_EXPORT_USER", user);
		props.put("DT_EXIM_EXPORT_DATETIME", exportDate);
		// For example: Exported by "user1" on '<formatted date>'.
		props.put("DT_EXIM_EXPORT_COMMENTS", "Exported by \"" + user + "\" on '" + exportDate + "'");
		props.put("DT_EXIM_APPEND", "false");
		}
		
	/**
	 * Shared body of POST and PUT. It validates the headers, suffix, permission and upload, reads
	 * the CSV, opens the session and project, checks authorization and calls updateDecTableInst.
	 * Exceptions are mapped to statuses the same way as in export.
	 */
	private Response importDecTableContent(final HttpServletRequest request,final HttpServletResponse response, final InputStream uploadedInputStream,
			final FormDataContentDisposition fileDetails, final String projectID,final String assetsID, final boolean append, final String csvDataFormat, final String subInstancePath, final String checkinComment) {
		Response responseObj = null;
		
		Throwable throwable = null;

		APIError errObject = null;
		// Filled by updateDecTableInst with a message and, for versioned repositories, the new
		// version id.
		NdDecTableExImEndpointResponseV1 responseBody = new NdDecTableExImEndpointResponseV1();
		Status statusCode = Status.OK;
		
		NdRmaSession session = null;
		NdRmaProject rmaProject = null;		
		String username =  null;

		long startTime = System.currentTimeMillis();
		
		try {
		// header which specifies the requested response body type. Currently supported response body value is - application/vnd.com.fico.blaze.v1_0+json
		checkAcceptHeader(request,"application/vnd.com.fico.blaze.v1_0+json");
		
		// header which specifies the format of the request body. Currently supported format is - multipart/form-data
		checkContentTypeHeader(request,"multipart/form-data");
		
		//decompose the subInstancePath into uidPath of the sub instance. 
		String uidPath = parseSubInstancePath(subInstancePath);
		
		username = getUserName(request);
		
        // false asks for write permission; under DMP this uses the validator's write check.
        if(!checkPermission(projectID, false)){
        	 throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to write/change " +
	        		"contents of project with Id {1} .", new Object[] {username,projectID }));
        	}
		
		// Checks the file name, extension, Content-Length and format value before any bytes are
		// read.
		validateUploadFile(uploadedInputStream, request, fileDetails,csvDataFormat);
		
		// Decodes the upload as UTF-8 and keeps it in memory as one string with "\n" line endings.
		String decTableCSVData  = readStream(uploadedInputStream);	
		// A second size check on the decoded character count against 100 MiB (104,857,600). It
		// catches uploads whose Content-Length was missing (-1) and so passed the first check.
		if (decTableCSVData.length() > 100 * 1024 * 1024) {
			errorTarget = "file";
			throw new NdDecTableExImImportException("Uploaded file exceeds the max limit of 100 mb.");
		}
				
		// Session credentials are chosen the same way as in export.
		if (dmpEnabled) {
		session = restSupport.getRmaSessionWithProject(this.context, request, response,true,null, null, null,false);
		} else {
		session = restSupport.getRmaSessionWithProject(this.context,request, response,true,request.getHeader("Fico-Rma-Username"), request.getHeader("Fico-Rma-Password"), null,false);
		}
			
		rmaProject = openProject2(session, projectID,username,false);
		
		NdLocation location = resolveLocation(rmaProject,assetsID,false);
		
		boolean lcmEnabled = session.getSessionProperties().isLCMEnabled();
		// The username header is passed only for the wording of any forbidden message.
		checkAuthorization(rmaProject,assetsID, request.getHeader("Fico-Rma-Username"),false,location,lcmEnabled);
		
		// Performs the versioning checks, parsing, sanity check, edit, save and check-in, and
		// fills responseBody.
		updateDecTableInst(rmaProject, assetsID, decTableCSVData, append, csvDataFormat,session.getRepository().isVersionControlled(),uidPath,lcmEnabled,responseBody,checkinComment,session);
			
		} catch (NoContentException | NdDecTableModifiedException e) {
			// An empty target table gives 204 with a null entity.
			statusCode = Status.NO_CONTENT;
		} catch (ServletException | IOException | NdMetaphorModelException | NdRomException | NdRMAException | NdMetaphorWarningException e) {
			statusCode = Status.INTERNAL_SERVER_ERROR;
			// false selects the "write/change" wording for authorization errors.
			Object[] error = mapException(e, projectID, request, false);
			statusCode = (Status)error[0];
			errObject = (APIError)error[1];
		} catch (NotFoundException e)
			{
				statusCode = Status.NOT_FOUND;
				errObject = buildApiError("DM-DTEXIM-entity-not-found",e.getMessage());
			}catch(NdDecTableExImImportException e)
				{
					statusCode = Status.BAD_REQUEST;
					errObject = buildApiError("DM-DTEXIM-bad-request",e.getMessage());	
				}catch(ProcessingException e)
					{
						statusCode = Status.CONFLICT;
						errObject = buildApiError("DM-DTEXIM-conflict",e.getMessage());	
					} catch (ForbiddenException e) {
						statusCode = Status.FORBIDDEN;
						errObject = buildApiError("DM-DTEXIM-forbidden",e.getMessage());	
					} catch (MethodNotImplementedException e) {
						statusCode = Status.NOT_IMPLEMENTED;
						errObject = buildApiError("DM-DTEXIM-not-implemented",e.getMessage());
					} catch (NotAcceptableException e) {
						statusCode = Status.NOT_ACCEPTABLE;
						errObject = buildApiError("DM-DTEXIM-invaild-accept-header",e.getMessage());	
					} catch(NotSupportedException e) {
						statusCode = Status.UNSUPPORTED_MEDIA_TYPE;
						errObject = buildApiError("DM-DTEXIM-invaild-content-type-header",e.getMessage());
					} catch (Exception e) {
						statusCode = Status.INTERNAL_SERVER_ERROR;
						errObject = buildApiError("DM-DTEXIM-internal-server-error",e.getMessage());
					} finally {
					long endTime = System.currentTimeMillis();
					long elapsedTime = endTime - startTime;
					log("Dectable Import rest endpoint took "+elapsedTime);

					// Unlike export, the target is attached before the status is tested; the
					// result is the same because success has no errObject.
					if (errObject != null && !errorTarget.isEmpty()) {
						errObject.setTarget(errorTarget);
					}

					// On success the response body carries the import message and, when versioned,
					// the latest version id.
					if (statusCode.equals(Response.Status.OK)) {
						return buildResponse(statusCode,"application/vnd.com.fico.blaze.v1_0+json",responseBody);
				 } else {
						return buildResponse(statusCode,"application/vnd.com.fico.blaze.v1_0+json",errObject);
				 }
				}
	   }
	
	/**
    * Enforce authorization logic.
    * @param dMIP Decision Model Information Provider
    * @param projectId
    * @param user
    * @param isRead
    * Throws ForbiddenException if needed.
    */
	private void checkAuthorization(final NdRmaProject dMIP,
			final String projectId, final String user,final boolean isRead,final NdLocation location,final boolean lcmEnabled) throws ForbiddenException {
	// Only when DMP is off and LCM is on does this cast the project to NdRmaPromProjectProvider
	// and ask the prom authorization manager. The projectId argument actually receives the asset
	// id, which matches the "assetId" wording of the messages.
	if (!dmpEnabled && lcmEnabled) {
		final NdPromProject promProject = ((NdRmaPromProjectProvider)dMIP).getPromProject();
		Object request = null;
		if(isRead) {
		    request = NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(promProject);
		} else {
		    request = NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(promProject);
		}
		// Cast through Object so the compiler accepts the conversion to the concrete manager type,
		// which exposes _isOperationAuthorized.
		final NdDefaultAuthorizationManager authMgr = (NdDefaultAuthorizationManager) (Object) promProject.getRomConnectionContext().getPromAuthorizationManager();
			// The manager receives the item location, the request's class name (which tells read
			// from write) and the project location.
			if (!authMgr._isOperationAuthorized(location.toString(), request.getClass().getName(), dMIP.getLocation().toString())) {
				if(isRead) {
	        	 throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to read " +
	 	        		"contents of instance with assetId {1} .", new Object[] {user,projectId }));
	         } else {
	         throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to write/change " +
		        		"contents of instance with assetId {1} .", new Object[] {user,projectId }));
	         }
	        }
	}   
 } 
	   /**
	    * Maps the exception to the HttpStatus code based in the type and returns APIError object with appropriate code and message.
	    * @param e
	    * @param projectId
	    * @param request
	    * @param isRead
	    * @return The mapped HttpStatus code Object[0] and mapped APIError object Object[1].
	    */
	private Object [] mapException(final Exception e, final String projectId, final HttpServletRequest request, final boolean isRead) {
		// A null message is treated as empty so the contains checks cannot throw.
		final String message = e.getMessage() != null ? e.getMessage() : "";
		Status statusCode = Status.INTERNAL_SERVER_ERROR;
		APIError errObject = null;
		// Under DMP every mapped exception becomes a generic 500, whatever its message.
		if(!dmpEnabled)
		{
			 // Messages are matched against localized strings in order: bad password or unknown
			 // user, then blank user name, then blank password, each giving 401.
			 if (message.contains(com.quarilix.rmaserver.security.admin.auth.java.NdStrings.lookupString("InvalidUserPassword")) 
						|| message.contains(com.quarilix.rmaserver.security.admin.auth.java.NdStrings.lookupString("UserNotFound"))) {	
					statusCode = Status.UNAUTHORIZED;
					errObject = buildApiError("Unauthorized","Invalid username/password.");
				 }  else if(message.contains(com.quarilix.rmaserver.handlers.NdStrings.getString("EmptyUserName"))) {
					 statusCode = Status.UNAUTHORIZED;
					 errObject = buildApiError("Unauthorized","The user name field is blank. Please enter a valid user name.");
					 // The blank-name case blames the username header.
					 errorTarget = "Fico-Rma-Username";
				 } else if(message.contains(com.quarilix.rmaserver.handlers.NdStrings.getString("EmptyPassword"))) {
					 statusCode = Status.UNAUTHORIZED;
					 errObject = buildApiError("Unauthorized","The password field is blank. Please enter a valid password."); 
					 // The blank-password case blames the password header.
					 errorTarget = "Fico-Rma-Password";
				 } else if (e instanceof NdWrappedException && ((NdWrappedException)e).getSourceThrowable() instanceof NdPromAuthorizationException) {
						statusCode = Status.FORBIDDEN;
						Object[] messageArr = {getUserName(request),projectId};
						String messageTemplate = "User {0} does not have the required authorization to write/change contents of project with Id {1} .";
						if(isRead) {
							messageTemplate = "User {0} does not have the required authorization to read contents of project with Id {1} .";
						}
						errObject = buildApiError("DM-DTEXIM-forbidden",NdMessageFormat.format(
								messageTemplate, messageArr));
				 } else {
					 // Anything else is reported as 500 with a generic message, hiding the
					 // original text.
					 statusCode = Status.INTERNAL_SERVER_ERROR;
					 errObject = buildApiError("DM-DTEXIM-internal-server-error","Internal server error.");
					 }
		} else {
				statusCode = Status.INTERNAL_SERVER_ERROR;
				errObject = buildApiError("DM-DTEXIM-internal-server-error","Internal server error.");
			}
		// Element 0 is the Status and element 1 the APIError; callers cast them back in that
		// order.
		return new Object[]{statusCode, errObject};	
}
		
	/**
	 * Requires a stream and a file name. It then checks in order the extension ("csv",
	 * case-insensitive), the Content-Length against 100 MiB and the format value. Each failure is
	 * a 400 with target "file" or the format header.
	 */
	private void validateUploadFile(final InputStream uploadedInputStream, final HttpServletRequest request, final FormDataContentDisposition fileDetails, final String csvDataFormat)
			throws IOException, NdDecTableExImImportException  {
	final int RMA_MAX_UPLOAD_FILE_SIZE = 100* 1024 * 1024; // 100 mb
	String fileExt = "";
	if(uploadedInputStream != null && fileDetails.getFileName() != null) {	
		fileExt= getFileExtension(fileDetails.getFileName());
		// Servlet getContentLength returns -1 when the length is unknown, so such uploads pass
		// this check and are caught after reading.
		int uploadedFileSize = request.getContentLength();
	
	if(!fileExt.toLowerCase().equals("csv"))
		{
		errorTarget = "file";
		throw new NdDecTableExImImportException("Please upload a csv file only.");
		}
	 if (uploadedFileSize > RMA_MAX_UPLOAD_FILE_SIZE) {
		 errorTarget = "file";
		 throw new NdDecTableExImImportException("Uploaded file exceeds the max limit of 100 mb.");	
		 }
	if( !( (csvDataFormat.equals("DEFAULT") || csvDataFormat.equals("SPLIT CELL")) ) )
		{
		errorTarget = "Fico-Csvdata-Format";
		throw new NdDecTableExImImportException("The value of csvDataFormat can be DEFAULT or SPLIT CELL only.");
		}
	} 
	else  {
		// A missing stream or file name is reported as no upload.
		errorTarget = "file";
		throw new NdDecTableExImImportException("No file uploaded.Please upload a CSV file.");
		}

	}
	
	/**
	 * Returns the text after the last dot only when that dot is not the first character.
	 * "data.CSV" gives "CSV", "a.b.csv" gives "csv", and ".csv" or "data" give "".
	 */
	private String getFileExtension(final String name){
		if ((name).lastIndexOf('.') > 0) {
	        return name.substring(name.lastIndexOf('.') + 1);
	    } else {
	        return "";
	    }
	}

	
	/**
	 * Wraps the utility with no details argument.
	 */
	private APIError buildApiError(final String errorKey , final String message){
		return  _rmaRestUtil.getApiErrorObj(errorKey , message ,null);
	}
		
	/**
	 * Adds the same cookie that clears the session as export does, and falls back to a response
	 * without it if creating the cookie throws.
	 */
	private Response buildResponse(final Status statusCode, final String mediaType, final Object responseEntity) {
		try {
			NewCookie cookie = new NewCookie("JSESSIONID", "", null, null, null, 0, false);
			ResponseBuilder responseBuilder = Response.status(statusCode).type(mediaType)
			.cookie(cookie).entity(responseEntity);
			return responseBuilder.build();
		} catch (Exception e) {
			return Response.status(statusCode).type(mediaType).entity(responseEntity).build();
		}
}
	
	/**
	 * Converts the id to a reference id and resolves it with the project's template reference
	 * resolver. A null project or an unresolved id throws 404 with target "projectID" or
	 * "assetID", for example "Invalid assetID X .".
	 */
	private NdLocation resolveLocation(final NdRmaProject rmaProject, final String id, final boolean isProjectId ) throws NotFoundException {
    NdPromProject promProject = null;
    NdLocation tempLocation = null;
    
    if(rmaProject != null) {
              	promProject = ((NdRmaProjectConnection)rmaProject).getPromProject();
				tempLocation = promProject.getTemplateManager().getReferenceResolver().resolveReference(new NdIdReference(NdIdUtils.toReferenceId(id)));
    }
    if (tempLocation == null)
		{
    	 if(isProjectId)
    		errorTarget = "projectID";
    	 else
    		errorTarget = "assetID";
    	 
		throw new NotFoundException(NdMessageFormat.format("Invalid {0} {1} .", new Object[] {errorTarget,id}));
		}
	return tempLocation;
}
    
    /**
 	* Enforce permission logic.
 	* @param projectId
 	* @param isRead
 	* @return true if user has permission to perform operation.
 	* @throws NdRMAException
 	*/
 private boolean checkPermission(final String projectId, final boolean isRead) throws NdRMAException {
	
	boolean hasPermission = false;
	
	// Standalone mode grants every request. Under DMP the validator decides, and any failure
	// inside it becomes an NdRMAException, which the endpoints map to 500.
	if( !dmpEnabled ) {
		//It is standalone.
		return true;
	}		
		try {
			NdDMPProjectPermissionValidator validator = NdDMPProjectPermissionValidator.getInstance();
			if(isRead) {
				hasPermission =  validator.hasReadPermission(projectId);
			} else {
				hasPermission =  validator.hasWritePermission(projectId);
			}			

		} catch (Exception e) {
			logger7.error("Error while checking permission for decsiontable Export/Import.", e);
			throw new NdRMAException("Error while checking permission for decsiontable Export/Import.");
		}
		
		return hasPermission;
}
 
  /**
   * Get the userName  from username header or from DMP context
   * @param request
   * @return User name if found. If not found then an empty string is returned.
   */
private String getUserName(final HttpServletRequest request) {
	String username = "";
	
	try {
	// Standalone mode uses the username header, or "" when it is absent. DMP mode uses the
	// context's user id, and stays "" when no context exists.
	if(!dmpEnabled) 
	   username = request.getHeader("Fico-Rma-Username") != null ? request.getHeader("Fico-Rma-Username") : username;
	else
		{
		if( dmpContext != null)
			username = dmpContext.getUserId();
		}
	}catch(Exception e) {
		// Failures are only logged and the empty default is returned.
		logger7.error("Error while checking permission for decsiontable export",e);
	}
	return username;
}

/**
 * Succeeds only when the versioning lock info shows the entry is not checked out; otherwise it
 * fails with 409.
 */
private void checkEntryCheckedIn( NdRmaEntry entry) throws NdRMAException, ProcessingException {
		if (!NdRepositorySupport.isNotCheckedOut(entry.getVersioningInfo().getVersioningLockInfo()))
			throw new ProcessingException("Operation failed. The decision table must be checked in to complete this operation.");
}

/**
 * An empty path means the whole entry, so it returns false without a lookup.
 */
private boolean isInstanceStoredSeparately2( NdRmaEntry entry, String subInstancePathfinal) throws NdRMAException {
	if(subInstancePathfinal.isEmpty())
		return false;
	return lookupInstanceNode(entry, subInstancePathfinal).isInstanceStoredSeparately();
}

private NdAbstractInstanceNode lookupInstanceNode(NdRmaEntry entry,

		String subInstancePathfinal) throws NdRMAException {
	// Resolves the node by display path within the entry's instance and casts it to the abstract
	// node type.
	return (NdAbstractInstanceNode)NdRmaSessionSupport.getEntryAsInstance(entry).lookupInstanceElementNodeByDisplayPath(subInstancePathfinal);
}
	
/**
 * Builds the lock key as the location, plus "." and the uid path when there is one, and asks the
 * LCM helper whether it is locked in this repository.
 */
private void checkNotLocked(NdLocation location, NdRmaProject rmaProject, String uidPath) throws NdRMAException, ProcessingException {
	String locationStr = location.toString();
	if(!uidPath.isEmpty())
		locationStr = locationStr + "." + uidPath;
	
		//check if instance is locally locked or not only if LCM enabled
		boolean isLocked = NdLcmHelper.isLocked(locationStr, rmaProject.getLocation().toString(), NdLcmUtils.getRepositoryName(rmaProject.getRepository()));
		if (isLocked)
			throw new ProcessingException("Operation failed. The decision table is in locked state.");
}

private NdRmaProject openProject2(final NdRmaSession session, String projectID, String username, boolean isRead) throws NdRMAException, IOException, NotFoundException {
    NdRmaProject rmaProject = null;
    NdLocation location = null;
    NdProjectInfo pinfo = null;
    boolean projectFound = false;

    // Under DMP the project is found through the project-info tracker by id.
    if (dmpEnabled) {
    		NdDecisionModelerProjectInfoV1 projectInfo = null;
    		projectInfo = NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).lookupProjectById(projectID);

    		// Both an unknown project and a project with deployment disabled are reported as 404.
    		if (projectInfo == null || (projectInfo != null && !projectInfo.isDeploymentEnabled() ) ) {
    			    		errorTarget = "projectID";
			    			throw new NotFoundException(NdMessageFormat.format("Project with Id {0} not found.",new Object[] {projectID}));
			    		}	    
    	
    		
    		projectFound = true;
            location = NdLocationFactory.createLocation(projectInfo.getProjectPath());

            rmaProject = session.getRepository().openProject(location);
    } else if (session.getProject() == null) {
            location = findProjectByGuid(session, projectID, username, isRead);

        if (location != null) {
            projectFound = true;
            rmaProject = session.getRepository().openProject(location);
            session.setProject(rmaProject);
        }

    } else {
            // With a project already bound, the id is first resolved as a reference inside that
            // project; if that fails, the GUID search is tried.
            try {
                location = resolveLocation(session.getProject(), projectID, true);
            } catch(NotFoundException ignore) {
                location = findProjectByGuid(session,projectID,username,isRead);
            }
            if (location != null) {
                projectFound = true;
                rmaProject = session.getRepository().openProject(location);
            }
    }
    // Reached with projectFound false when the GUID search returned null.
    if (! projectFound)
    {
        errorTarget = "projectID";
        throw new NotFoundException(NdMessageFormat.format("Project with Id {0} not found.",new Object[] {projectID}));
    }
    return rmaProject;
}
       
    
    /**
     * Walks the configured projects, loads each one's info and returns the location of the first
     * whose GUID equals projectId. If no project matches and loading any project threw
     * NdRMAException, it throws 403 with read or write wording. Otherwise it returns null.
     */
    private NdLocation findProjectByGuid(final NdRmaSession rmaSession, final String projectId, final String user, final boolean isRead) {
        NdLocation projLoc = null;
        boolean accessDenied = false;
        
        ListIterator<?> iter = rmaSession.getSessionProperties().getConfiguredRMAProjectList().listIterator();

        while (iter.hasNext()) {
        final NdProjectInfo pinfo = (NdProjectInfo) iter.next();
        projLoc = NdLocationFactory.createLocation(pinfo.getLocation());
		try {
	        final NdRmaProjectInfo rmapInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(rmaSession.getRepository(), projLoc,
	        		rmaSession.getSessionProperties().isLCMEnabled());
	        if(projectId.equals(rmapInfo.getGUID())) {
	        	 projLoc = rmapInfo.getLocation();
	        	return projLoc;
	        	}
		} catch (NdRMAException e) {
	             // The loop keeps going after a failure so a later project can still match.
	             accessDenied = true;
	    	}
        }
        if (accessDenied) {
	             if(isRead) {
	     	        	 throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to read " +
	     	 	        		"contents of project with Id {1} .", new Object[] {user,projectId }));		
	            }	else	{
	        		 throw new ForbiddenException(NdMessageFormat.format("User {0} does not have the required authorization to write/change " +
        	        		"contents of project with Id {1} .", new Object[] {user,projectId }));
	             	   }
        }
        return null;
    }
    
	/**
	 * Reads line by line and appends "\n" after each line. "a,b\r\nc,d" becomes "a,b\nc,d\n", so a
	 * final newline is always present.
	 */
	private String readStream (final InputStream uploadedInputStream) throws IOException {
		String decTableCSVData = "";
		StringBuffer fileBuffer = new StringBuffer();
     /* Read the stream and store the content in buffer */
   	
    	String fileContent = null;
    	BufferedReader reader = new BufferedReader(new InputStreamReader(uploadedInputStream, StandardCharsets.UTF_8));
    	 while ((fileContent = reader.readLine()) != null) { 
    	   fileBuffer.append(fileContent + "\n");     	   
    	 }
    	 decTableCSVData = fileBuffer.toString();	 
		return decTableCSVData;
	}
	
	
	/**
	 * Resolves and looks up the entry and, in versioned repositories, refuses new, checked-out or
	 * locked entries. It then reloads the entry, builds the model, cleans, parses and
	 * sanity-checks the CSV, checks out, imports and saves, and finally checks in or cancels the
	 * check-out.
	 */
	public void updateDecTableInst(NdRmaProject rmaProject, String assetsID, String decTableCSVData,  boolean append,
			String csvDataFormat,  boolean isVersionControlled, String uidPath, boolean lcmEnabled, NdDecTableExImEndpointResponseV1 responseBody, String checkinComment, NdRmaSession session) throws NdRMAException, NdMetaphorModelException, NdRomException, NdMetaphorWarningException, NotFoundException, NdDecTableExImImportException, ProcessingException, MethodNotImplementedException, NoContentException {

		NdLocation location = resolveLocation(rmaProject,assetsID,false);
		
		NdRmaEntry entry = rmaProject.lookupEntryByLocation(location);
		String instanceFicoDisplayPath = location.toString();
		boolean isSubInstance = false; 
		// Unlike export, a lookup failure here propagates as is; only a null entry is turned into
		// 404.
		if (entry == null)
		{
			errorTarget = "assetID";
			throw new NotFoundException("Decision table with provided assetId not found.");
		}
			
		// The versioning and lock checks run only for version-controlled repositories.
		if(isVersionControlled) {
		if(NdRmaSessionSupport.isLocallyCreatedByThisUser(entry))
			throw new ProcessingException("Export/Import is not allowed for new instance");
		// When the sub-instance lives in its own file, the check-in and lock checks and the edit
		// all target that file instead of the parent entry.
		if(isInstanceStoredSeparately2(entry, uidPath)) {
			NdAbstractInstanceNode checkInNode = lookupInstanceNode(entry, uidPath);
			subInstanceUidPath = checkInNode.getUidPath();
			NdRmaEntry entrySubInst = checkInNode.getInstanceStoredSeparatelyFile();
			checkEntryCheckedIn(entrySubInst);
			if(lcmEnabled)
				checkNotLocked(location,rmaProject,subInstanceUidPath);
			// For example "Proj/Table" plus "." and the sub-instance uid path; this string is used
			// in the lifecycle notifications.
			instanceFicoDisplayPath+="."+subInstanceUidPath;
			entry = entrySubInst;
		}
		else {
			checkEntryCheckedIn(entry);
			if(lcmEnabled)
				checkNotLocked(location,rmaProject,"");
			}
		}
		
		//Reload the file to get the latest copy
		final NdRmaEditableFile editableFile = NdRmaSessionSupport.getEntryAsEditableFile(entry);
		// Reloads so the import starts from the latest stored copy.
		editableFile.reloadContent();
			
				
		// An empty existing table throws NoContentException, so the import answers 204 without
		// changing anything.
		NdDecTableModel dectable = getDecTableModel(entry,uidPath);
				
		// append sets append-only mode, which the formatter uses when importing.
		NdDecTableExImFormatInfo formatInfo = getFormatInfo(csvDataFormat,append);
		String[][] parsedDecTable2DArray =  null;
		
		// The CSV text passes through the security validator's HTML cleaning before parsing, so
		// the cells parsed are the cleaned ones.
		decTableCSVData = NdSecurityValidatorFactory.getValidator().getCleanInputHTML(decTableCSVData);
		// Parsing happens before any check-out, so a malformed file leaves the entry untouched.
		parsedDecTable2DArray = NdCsvParser.parseString(decTableCSVData);
		//do a sanity check before importing to preserve the file content
		new NdDecTableExImCSVTarget(null,null,formatInfo,dectable,null).importSanityCheck(parsedDecTable2DArray, false); 
				
		// Check-out, audit, edit and save are grouped so that any failure sets importFailed before
		// the finally block runs.
		try {
	         // do versioning stuff here
			if(isVersionControlled) {
	         // Checks out the entry (or the separate sub-instance file) so it can be changed.
	         NdRmaSessionSupport.handleImplicitCheckOut(entry);
	         
	         	// The audit records a check-out against the current tip version and notifies LCM.
	         	if(NdAuditHelper.isAuditEnabled(session)){
	         		session.getSessionProperties().setProjectLocationAsString(rmaProject.getLocation().toString());
	         		NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
					auditTO.setInstanceName(entry.getDisplayName());
					final String prevVersionId = NdLcmUtils.getTipVersionId(entry);
					isSubInstance = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry);
					auditTO.setInstancePath(entry.getLocation().toString());
					auditTO.setCurrentVersionId(prevVersionId);
					auditTO.setSubInstance(isSubInstance);
					auditTO.setSuccess(true);
					NdLcmHelper.handleCheckOut(session, instanceFicoDisplayPath, prevVersionId, isSubInstance);
					NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
	         }
	         
			}
			// Edits are bracketed by startEditing and stopEditing, and save persists them to the
			// editable file.
			dectable.startEditing();
			formatInfo.getFormatter(dectable).importToDecTable(parsedDecTable2DArray);
			dectable.stopEditing();
			editableFile.save();
		}catch(NdDecTableExImImportException e) {
			importFailed = true;
			throw new NdDecTableExImImportException(e.getMessage());
			}catch(Exception e) {
				importFailed = true;
				throw new NdRMAException("Internal server error.");
			}finally {			
				
			// For versioned repositories this always ends the check-out: check-in with the comment
			// on success, cancel otherwise. Working version ids are read before and after.
			if(isVersionControlled) {
			String oldVersionId  = editableFile.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			
			if(!importFailed) {
				NdRmaSessionSupport.handleImplicitCheckIn(entry,checkinComment);
			} else {
				NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
			}
			 
			String newVersionId =  editableFile.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			
			// The audit entry is logged with the check-in subtype even when the check-out was
			// cancelled; only the LCM call differs.
			if(NdAuditHelper.isAuditEnabled(session)) {
				NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
				auditTO.setInstanceName(entry.getDisplayName());
				auditTO.setInstancePath(entry.getLocation().toString());
				auditTO.setOldVersionId(oldVersionId);
				auditTO.setCurrentVersionId(newVersionId);
				auditTO.setSubInstance(isSubInstance);
				auditTO.setSuccess(true);
				auditTO.setDeleted(false);
				auditTO.setCommandComments(checkinComment);
				NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, auditTO);
				
				if(!importFailed) {
				NdLcmHelper.handleCheckIn(session, instanceFicoDisplayPath, newVersionId, false, isSubInstance);
				} else {
				NdLcmHelper.handleCancelCheckOut(session,instanceFicoDisplayPath,false, newVersionId);
				}
			}
			// The version id after check-in or cancel is returned to the client.
			responseBody.setLatestInstanceVersion(newVersionId);	
			}
			// Runs in finally, so it also runs on failure, but the exception then propagates and
			// the endpoint returns an error body instead.
			responseBody.setMessage("Import Successful");
		
			}	
	}
	
	/**
	 * "DEFAULT" maps to DEFAULT_FORMAT and any other value to SPLIT_CELL_FORMAT; callers have
	 * already limited the value to the two accepted strings.
	 */
	public NdDecTableExImFormatInfo getFormatInfo(final String csvDataFormat,final boolean append) {
		NdDecTableExImFormatInfo formatInfo = new NdDecTableExImFormatInfo();
		formatInfo.setExImFormatAttributes();
		if(csvDataFormat.equals("DEFAULT"))
			formatInfo.setExImFormatType("DEFAULT_FORMAT");
		else
			formatInfo.setExImFormatType("SPLIT_CELL_FORMAT");
		formatInfo.setAppendOnly(append);
		return formatInfo;
	}

	/**
	 * Gets the entry as an instance (failure gives 501) and, for entry-backed instantiations,
	 * optionally looks up the sub-instance (not found gives 404). A non-decision-table gives 501,
	 * and an empty table gives 204. It returns null when the instance is not entry-backed or its
	 * content is not an instantiation.
	 */
	public NdDecTableModel getDecTableModel(final NdRmaEntry entry, final String subInstancePathfinal)
			throws NdRMAException, NdMetaphorModelException, NdMetaphorWarningException, NdRomException, MethodNotImplementedException, NdDecTableModifiedException, NotFoundException, NoContentException {
		NdDecTableModel dtModel = null;
		NdInstantiationElement decTable = null;
		final NdRmaInstance instance;
		try{
		instance = NdRmaSessionSupport.getEntryAsInstance(entry);
		}catch(Exception e) {
			errorTarget = "assetID";
			throw new MethodNotImplementedException("Export/Import operation for provided assetId is not supported.");	
		}
		if(instance instanceof EntryInstanceProvider) {
				final NdPromItemContent itemContent = ((EntryInstanceProvider)instance).getItemReference().getItem().getItemContent();
				if(itemContent instanceof NdInstantiation) {
				decTable = (NdInstantiationElement)itemContent;
				if(!subInstancePathfinal.isEmpty())
					{
					decTable =  decTable.lookup(subInstancePathfinal);
					if(decTable == null)
						{
						errorTarget = "subInstancePath";
						throw new NotFoundException(NdMessageFormat.format("Decision table with sub instance path {0} not found.",new Object[] {subInstancePathfinal}));
						}
					// Stores the resolved uid path of the sub-instance in the shared field.
					subInstanceUidPath =  decTable.getUidPath();
					}
				// Applies to the sub-instance when one was requested, otherwise to the whole
				// instantiation.
				if(!NdMetaphorSupport.isDecisionTableInstance(decTable) ) {
					errorTarget = "assetID";
					throw new MethodNotImplementedException("Export/Import operation for provided assetId is not supported.");
					}
				dtModel = NdDecTableModelFactory.createDecTableModel();
				NdDecTableModelFactory.setDecTableInstance(dtModel, decTable);
			}

		}
		if(dtModel != null){
			// Zero rows or zero columns is reported as NoContentException, which the endpoints map
			// to 204.
			if(dtModel.getRowCount() == 0 || dtModel.getColumnCount() == 0){
				throw new NoContentException("");
			}
		}
		return dtModel;
	}
	
	/**
	 * Inner class used to signal unsupported assets; both endpoints map it to 501.
	 */
	public class MethodNotImplementedException extends Exception{
		public MethodNotImplementedException(String message) {
			super(message);
		}	
	}
}
