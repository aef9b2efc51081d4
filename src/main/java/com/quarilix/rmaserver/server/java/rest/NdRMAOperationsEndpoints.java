/*
 * Serves GET /blaze/operations/{operationId}, which reports the status of a background operation.
 * The Accept header is checked first, and a request it rejects gets a 406. Otherwise
 * resolveBackgroundStatus asks the shared background listener for the cached status and, for
 * lifecycle and project statuses, fetches a fresh one from the matching helper using the same id.
 * An unknown id gives 404, a validation exception gives 400, and any other throwable gives 500.
 * buildResponse then sends either the status or an APIError, always typed with the vendor JSON
 * media type.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectLifecylcleStatusV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectStatusV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectBackgroundStatusListener;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectLCMEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;

@Path( "/blaze/operations/" )
public class NdRMAOperationsEndpoints extends NdRmaEndpointsBase {
  @Context protected ServletContext context;
  /**
   * Returned to the base class by getSupplementatlLogger.
   */
  private static final Logger logger9 = NdDMPUtil.getLogger( NdRMAOperationsEndpoints.class );
  private final NdRestUtil restUtil = new NdRestUtil();
  /**
   * The single error code put into every APIError this class builds, whether for 404, 400, 500 or
   * 406.
   */
  private static String operationErrorCode = "RMA-Operations-Internal-Server-Error";

  protected NdRMAOperationsEndpoints( @Context Application application ) {
    super( application );
  }

  @Override
  protected Logger getSupplementatlLogger() {
    return logger9;
  }

  @Produces( { MediaType.APPLICATION_JSON, "application/vnd.com.example.blaze.internal.v1_0+json" } )
  @GET
  @Path( "{operationId}" )
  @Operation( summary = "Gets the background status of given operationId", description = "" )
  @ApiResponses( value = { @ApiResponse( responseCode = "200", description = "returns the background status of given operationId",
          content = @Content( mediaType = "application/vnd.com.example.blaze.internal.v1_0+json", schema = @Schema( implementation = NdRmaRestAPIAsyncBackgroundStatus.class ) ) ),
      @ApiResponse( responseCode = "401", description = "Unauthorized or Invalid access token" ),
      @ApiResponse( responseCode = "403", description = "description: User doesn't have required permission" ),
      @ApiResponse( responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.example.blaze.internal.v1_0+json" ),
      @ApiResponse( responseCode = "500", description = "server error", content = @Content( mediaType = "application/vnd.com.example.blaze.internal.v1_0+json", schema = @Schema( implementation = APIError.class ) ) ) } )
  @Tag( name = "operations" )
  public Response getRMARestAPIAsyncOperationStatusV1( @Context HttpServletRequest httpRequest,
                                                       @Context HttpServletResponse httpResponse, 
                                                       @Context UriInfo info,
                                                       @PathParam ("operationId") String operationId ) {  
    // status starts at OK and changes only when the id is not found or resolution throws;
    // buildResponse uses it to decide between the entity and the error.
    Object responseEntity = null;
    APIError error = null;
    NdRmaRestAPIAsyncBackgroundStatus projectBackgroundStatus = null;
    Response.Status status = Response.Status.OK;
    
    // Only requests whose Accept header passes hasValidAcceptHeader with the vendor type and
    // application/json continue; all others get the 406 branch below.
    if (restUtil.hasValidAcceptHeader(httpRequest, "application/vnd.com.example.blaze.internal.v1_0+json", MediaType.APPLICATION_JSON)) {
      try {
        projectBackgroundStatus = resolveBackgroundStatus( operationId );
        // A null result means either that no listener exists or that it holds nothing for this id;
        // the caller cannot tell which.
        if ( projectBackgroundStatus == null ) {
          status = Response.Status.NOT_FOUND;
          error = restUtil.getApiErrorObj(operationErrorCode, null, NdStrings.formatWithOne( "CouldNotFindOperationId", operationId ));
        } 
      } catch (Throwable ex) {     
        // Catching Throwable means even Errors become a response. Only
        // NdDecisionModelerRequestValidationException maps to 400; everything else maps to 500
        // with the throwable's message.
        status = ( ex instanceof NdDecisionModelerRequestValidationException ) ? Response.Status.BAD_REQUEST : 
          Response.Status.INTERNAL_SERVER_ERROR;
        error = restUtil.getApiErrorObj(operationErrorCode, ex.getMessage(), null);    
        Response.status( status ).type( "application/vnd.com.example.blaze.internal.v1_0+json" )
          .entity( error ).build();
      }
      // After an exception projectBackgroundStatus is still null, but buildResponse ignores the
      // entity whenever status is not OK.
      responseEntity = projectBackgroundStatus;
      return buildResponse( responseEntity, status, error );
    } else {
      log( "Inside getRMARestAPIAsyncOperationStatusV1 Accept header is not valid." );
      return restUtil.unAcceptableHeaderResponse(operationErrorCode, Response.Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON );
    }
  }
  
  /**
   * Uses the cached listener status only to decide which helper to ask. For example, if the
   * listener holds an NdProjectStatusV1 for id "42", the result is
   * NdRmaProjectEndpointsHelper.getProjectStatus("42") rather than the cached object. Statuses of
   * any other subtype are returned exactly as cached, and the helper calls may throw
   * NdRMAException.
   */
  private NdRmaRestAPIAsyncBackgroundStatus resolveBackgroundStatus( String operationId ) throws NdRMAException {
    NdRmaRestAPIAsyncBackgroundStatus projectBackgroundStatus = lookupBackgroundStatus( operationId );

    if ( projectBackgroundStatus != null ) {

      if ( projectBackgroundStatus instanceof NdProjectLifecylcleStatusV1 ) {
        // The lifecycle check comes first, so an object that is both a lifecycle status and a
        // project status is resolved through the LCM helper.
        return NdRmaProjectLCMEndpointsHelper.getProjectLifecycleActionStatusByTaskId( operationId );
      } else if ( projectBackgroundStatus instanceof NdProjectStatusV1 ) {
        return NdRmaProjectEndpointsHelper.getProjectStatus( operationId );
      }
    }

    return projectBackgroundStatus;
  }

  /**
   * Returns null when the listener from NdRmaProjectEndpointsHelper is absent or has no status for
   * the id.
   */
  private static NdRmaRestAPIAsyncBackgroundStatus lookupBackgroundStatus( String operationId ) {
    NdRmaProjectBackgroundStatusListener projectBackgroundListener = NdRmaProjectEndpointsHelper.getRmaProjectBackgroundListener();
    if ( projectBackgroundListener != null ) {
      NdRmaRestAPIAsyncBackgroundStatus ret = projectBackgroundListener.getRmaRestAPIBackgrounStatus( operationId );
      if ( ret != null ) {
        return ret;
      }
    }
    return null;
  }
  
  /**
   * Sends the entity only for 200 and the APIError for every other status; both cases use the
   * vendor media type, not plain application/json.
   */
  private Response buildResponse(Object entity, Response.Status status, APIError error) {
    Response response;
    
    if (Response.Status.OK.equals(status)) {
      response = Response.status( status ).type( "application/vnd.com.example.blaze.internal.v1_0+json" )
        .entity( entity ).build();
    } else {
      response = Response.status( status ).type( "application/vnd.com.example.blaze.internal.v1_0+json" )
        .entity( error ).build();
    }
    
    return response;
  }
}
