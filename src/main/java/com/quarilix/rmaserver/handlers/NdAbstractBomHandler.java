package com.quarilix.rmaserver.handlers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.explorer.ExplorerLock;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides the functionality needed to handle BOMs.
 * 
 * 
 */
public abstract class NdAbstractBomHandler extends NdAbstractProjectActionHandler {

   /**
    * The three type fields belong to each handler instance (one per request); setTypes() sets
    * them at the start of each execute, and the finders read this handler's own values.
    */
   protected String bomSubtype;
   protected String bomListType;
   protected String bomType;
   
   /**
    * Holds the partial BOM list built when classes were undefined, so the error path in execute
    * can return it with the error status; it is cleared once it has been handed over.
    */
   private Element pendingErrorResponse;

   public abstract void setTypes();
   protected abstract void createRmaBom(Element bomListNode, NdRmaBom bom)
         throws NdXPathException, NdRMAException;
   protected abstract void appendUnaddedClassList(Element parentNode,
         NdRmaSession session)
         throws NdRMAException;
   protected abstract int addUndefinedClassResponseData(Element bomListNode,
         NdRmaBom bom, NdRMAException e)
         throws NdRMAException;

   @Override
   public Document execute(NdActionRequest request)
		throws NdRmaServerException {
		NdRmaSession session = getRmaSession(request);
		NdAction action = request.getAction();

		// Validate session and return if null session
		if (!isSessionValid(request, session)) {
			return action.getDocumentForResponse();
		}

		NdRmaProject project = null; // bom's project - take care while disposing
		NdRmaBom[] boms = new NdRmaBom[0];
		NdRmaProject sessionProject = null;
		NdRmaView view = session.getView(action.getViewId());
                Object responseData = null;
                // Must run before any lookup below, since bomSubtype, bomType and bomListType
                // drive which BOMs are fetched and how the response is named.
                setTypes(); 
		try {
			session.getRepository();
			// Only in the case of bom created by user from web client.
			// Else it will always be one of the
			// default BOMs and we don't need to create bom instance everytime.
			boolean bomInCached = false;

			session.getSessionProperties();

			NdRmaViewProperties viewProp = view.getViewProperties();

			boolean acquiredLock = false;
			sessionProject = session.getProject();

			try {

				// Held across the lookup, the response build and the cache removal, so the cached
				// BOM read from the view is removed under the same lock; acquiredLock ensures the
				// finally releases only a lock actually taken.
				ExplorerLock.acquireLock();
				acquiredLock = true;
                                 
				if (action.getRequestParameter( "projectLocation" ) != null) {
					// Return the BOMs of the project at the given location
					String projectLoc = ((String) action
							.getRequestParameter("projectLocation"));
					NdLocation projlocation=NdLocationFactory.createLocation(projectLoc);
					if (projectLoc != null) {
						/*
						 * Retrieve the user input [BOM's Project name parameter
						 * from web client] project info DMP project / commom
						 * project - get the corresponding project ref from
						 * repository
						 */
						NdRmaProject openProject = session.getRepository().openProject(projlocation);
                                                // Kept so the outer finally disposes this project;
                                                // the session's own project is never assigned here
                                                // and so is never disposed.
                                                project=openProject;
						  boms = openProject.getBoms(bomSubtype);
					}
				}

				else if (action.getRequestParameter("projectName") != null) {
					// With projectName the value itself is ignored and the session's project
					// supplies the BOMs.
					boms = sessionProject.getBoms(bomSubtype);
				} else {
					if (action.getRequestParameter(bomType) != null) {
						// Find the BOM by its location in the session's project.
				        NdRmaBom bom = findBomByLocation((String)action.getRequestParameter(bomType), sessionProject);
						
						if (bom != null) {
							boms = new NdRmaBom[1];
							boms[0] = bom;						
						}
					} else {
						// Without any locating parameter, the BOM comes from the view's custom
						// properties, and bomInCached is set even when none is found, so the cache
						// entry for bomType is always cleared afterwards.
						NdRmaBom bom = (NdRmaBom) viewProp.getCustomProperties()
								.get(bomType);
						if (bom != null) {
							boms = new NdRmaBom[1];
							boms[0] = bom;
						}
						bomInCached = true;
					}
				}

				responseData = createRmaBomResponse(boms, session);
				if (bomInCached) {
                                    // Runs only after the response is built, since removal may
                                    // delete the BOM's file entry.
                                    removeBomInCache(viewProp, sessionProject, request);
                                }
                                 
			} catch (InterruptedException exception) {
				throw new NdRmaServerException(exception);
			} finally {
				if (acquiredLock) {
					ExplorerLock.releaseLock();
				}

			}
                        if (responseData != null) {
				action.setResponseData((Element) responseData);
			}
			action.setResponseStatus("success");
		} catch (Exception e) {
			// Error handling
			action.setResponseExceptions(new Exception[] { e });
			action.setResponseStatus("error");
			// Set only by createRmaBomResponse when some classes were undefined; any other failure
			// leaves the response data unset.
			if (pendingErrorResponse != null) {
				action.setResponseData(pendingErrorResponse);
				pendingErrorResponse = null;
			}
		} finally {	
			// project is null unless projectLocation was given.
			NdRmaServiceSupport.projectDispose(project);
		}
		return action.getDocumentForResponse();
	}

   /**
    * Matches on the full location string of the BOM file; returns null when no BOM of the current
    * subtype matches.
    */
   protected NdRmaBom findBomByLocation(String location,
         NdRmaProject project)
         throws NdRMAException {
      NdRmaBom bom = null;
      NdRmaBom[] boms = project.getBoms(bomSubtype);
      for (int i = 0; i < boms.length; i++) {
			if (boms[i].getFile().getLocation().toString()
					.equals(location)) {
				bom = boms[i];
				break;
			}
      }
      return bom;
   }

   /**
    * The Common DM folder BOM wins and ends the scan; the Decision Executor BOM is only a
    * fallback, and the last such match is kept.
    */
   protected NdRmaBom findDefaultDMJavaBomEntry(NdRmaProject project)
         throws NdRMAException {
      String swapBusinessDMLocation = "/Common DM Project Folder/Default Java Business Object Model";
      String swapExecutionLocation = "/Decision Executor Folder/Default Java Business Object Model";

      NdRmaBom dmBom = null;
      NdRmaBom executionBom = null;
      NdRmaBom[] boms = project.getBoms(bomSubtype);
      for (int i = 0; i < boms.length; i++) {
			if (boms[i].getFile().getLocation().toString()
					.equals(swapBusinessDMLocation)) {
				dmBom = boms[i];
				break;
			}

			if (boms[i].getFile().getLocation().toString()
					.equals(swapExecutionLocation)) {
				executionBom = boms[i];
			}
      }
      return dmBom != null ? dmBom : executionBom;
   }


   /*
    * Remove the cached bom from the view properties, deleting its file entry
    * when it was added to the session's project.
    */
   protected void removeBomInCache(NdRmaViewProperties viewProp,
         NdRmaProject sessionProject,
         NdActionRequest request) {
		try {
			Hashtable properties = viewProp.getCustomProperties();
			NdRmaBom bom = (NdRmaBom) properties.get(bomType);
			if (bom != null) {
				// The file entry is deleted only when it sits in a directory and its project is
				// the session's project; the location check uses reference equality, not equals.
				if (bom.getFile().getParentDirectory() != null) {
					if (bom.getFile().getProject().getLocation() == sessionProject
							.getLocation()) {
						/*
						 * Then means bomRef created in current session, and
						 * since the file entry is added to session's project,
						 * releasing.
						 */
						bom.getFile().getParentDirectory().deleteEntry(
								bom.getFile());
					}
				}
			}
			// The cache entry is removed whether or not a file was deleted; any failure is logged
			// to the servlet context and not rethrown.
			properties.remove(bomType);
		} catch (Exception e) {
			request.getServletContext().log(e.getMessage(), e);
		}
   }

   protected Element createRmaBomResponse(NdRmaBom[] boms, NdRmaSession session)
		throws NdXPathException, NdRMAException {

	Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
	Element bomListNode = document.createElement(bomListType);
	
	document.appendChild(bomListNode);
        int unknownClassCount = 0;
	for (int j = 0; j < boms.length; j++) {
		NdRmaBom bom = boms[j];
                try {
                    // A failure on one BOM does not stop the others; each failure adds its count
                    // of undefined classes instead.
                    createRmaBom(bomListNode, bom);
                }
                catch (NdRMAException rmaEx) {
                   unknownClassCount += addUndefinedClassResponseData(bomListNode, bom, rmaEx);
                }
	}
	if (unknownClassCount > 0) {
           // The partial list is stored before throwing so execute can send it back with the
           // error; with a count of 0 the list is completed and returned normally.
           pendingErrorResponse = document.getDocumentElement();
           throw new NdRMAException(
                 NdStrings.formatWithTwo("UndefinedClassError", 
                 Integer.valueOf(unknownClassCount),
                 bomSubtype));
        }
   
        appendUnaddedClassList(bomListNode, session);
	
        return document.getDocumentElement();
	}
}
