/*
 * Serves GET requests under /blaze/decision-models/ that return the JSON content of one decision
 * model. The instancePath query value is resolved against the project of the caller's RMA session.
 * Project, lookup and conversion run in sequence inside a single try block. Any exception on that
 * path is turned into a {"error": message} object sent with status 200, so callers must check the
 * body rather than the status to detect failure.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImConstants;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;

@Path( "/blaze/decision-models/" )
public class NdDecisionModelResource extends NdRmaEndpointsBase implements NdDecTableExImConstants {
  /**
   * Handed to the base class through getSupplementatlLogger.
   */
  private static final Logger logger8 = NdDMPUtil.getLogger( NdDecisionModelResource.class );

  @Context protected ServletContext context;

  /**
   * Created per resource instance and used only to obtain the RMA session for the current request.
   */
  private final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

  /**
   * The injected Application is passed straight to the base class constructor.
   */
  protected NdDecisionModelResource( @Context Application application ) {
    super( application );
  }

  @Override
  protected Logger getSupplementatlLogger() {
    return logger8;
  }

  @GET
  @Produces (MediaType.APPLICATION_JSON)
  public Response getModelContent(@Context HttpServletRequest request,
                                                     @Context HttpServletResponse response,
                                                     @Context UriInfo uriInfo,
                                                     @QueryParam ("instancePath") String instancePath )
    throws Exception {
    try {
      NdRmaProject rmaProject = restSupport.getRmaSession(context, request, response, true).getProject();

      // The cast assumes the session project is an NdRmaProjectImpl; if it is not, the
      // ClassCastException lands in the catch below and becomes an error body.
      NdRmaProjectImpl vProject = ( NdRmaProjectImpl )rmaProject;
      NdPromProject project = vProject.getPromProject();
      // May be null when the path is empty, unknown or points at something that is not an
      // instantiation element; that null is passed on to toJson unchanged.
      NdInstantiationElement element = lookupInstantiationElement( project, instancePath );
      Object modelContentJson = NdDecisionModelSupport.toJson( element );

      Response.ResponseBuilder responseBuilder = Response.status( Response.Status.OK ).type( MediaType.APPLICATION_JSON ).entity( modelContentJson );
      return responseBuilder.build();

    } catch( Exception exp ) {
      // Catches every exception from session lookup through JSON conversion, so this method only
      // throws if building the error response itself fails.
      exp.printStackTrace();
      ObjectMapper props = new ObjectMapper();
      ObjectNode errorObject = props.createObjectNode();
      errorObject.put( "error", exp.getMessage() );
      // Status is OK even on failure; the only failure signal is the "error" key in the body.
      Response.ResponseBuilder responseBuilder = Response.status( Response.Status.OK ).type( MediaType.APPLICATION_JSON ).entity( errorObject );
      return responseBuilder.build();
    }
  }

  /**
   * Returns null instead of throwing in every failure case. For example, an instancePath of ""
   * skips the lookup entirely, and a path that resolves to a folder-like entry that is not an
   * NdPromItem also yields null.
   */
  private static NdInstantiationElement lookupInstantiationElement( NdPromProject project, String instancePath ) {
    if ( ( instancePath != null ) && ( instancePath.length() > 0 ) ) {
      try {
        // An NdRomException from creating the location or from the lookup is swallowed and
        // reported as null, the same as a path that was not found.
        NdPromEntry entry = project.lookupEntryByAbsoluteLocation( NdLocationFactory.createLocation( instancePath ) );
        if ( entry instanceof NdPromItem ) {
          NdPromItem item = ( NdPromItem )entry;
          NdPromItemStorageContent element = item.getItemStorageContent();
          // Only item content that is an NdInstantiationElement is returned; any other kind of
          // stored content yields null.
          if ( element instanceof NdInstantiationElement ) {
            NdInstantiationElement dtElement = ( NdInstantiationElement )element;
            return dtElement;
          }
        }
      } catch( NdRomException exp ) {
        return null;
      }
    }
    return null;
  }
}
