/*
 * Runs business-term commands against the project behind an action's view and writes the results
 * or errors into that action's response. fetchAllTermsets builds a Termsets element with one
 * Termset child per term set of the project. Each child carries the term set's display name and
 * location as attributes. The handler picks which method runs from the request's command code.
 */
package com.quarilix.rmaserver.handlers.businessterms;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBusinessTermSetInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdBusinessTermsCommandExecutor {

	public void fetchAllTermsets(NdRmaSession session, NdAction action) throws NdRmaServerException{
		// The view entry is cast to NdRmaProject, so the view id must name a project view or a
		// ClassCastException follows.
		NdRmaProject rmaProject = (NdRmaProject)(session.getView(action.getViewId()).getViewEntry());
		
		// The new document only serves to create elements; the root element is never appended to
		// it.
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		try{
			Element rootElement = doc.createElement(NdBusinessTermsConstants.TERMSETS_ROOT_ELEMENT);
		
			// The project is asked for its term set instances with the flag true. An empty array
			// still yields a Termsets element with no children.
			NdRmaBusinessTermSetInstance businessTermSetInstances[] = rmaProject.getBusinessTermSetInstances(true);
			for(int i = 0; i < businessTermSetInstances.length; ++i){
				Element termsetElement = doc.createElement(NdBusinessTermsConstants.TERMSET_ELEMENT);
				termsetElement.setAttribute(NdBusinessTermsConstants.TERMSET_DISPLAYNAME_ATTR, ((NdRmaBusinessTermSetInstance)businessTermSetInstances[i]).getFile().getDisplayName());
				termsetElement.setAttribute(NdBusinessTermsConstants.TERMSET_LOCATION_ATTR, ((NdRmaBusinessTermSetInstance)businessTermSetInstances[i]).getFile().getLocation().toString());
				rootElement.appendChild(termsetElement);
			}
			// Response data is set only after every term set is read. An NdRMAException from the
			// loop skips this and records the exception in the response instead.
			action.setResponseData(rootElement);
		
			
		} catch (NdRMAException excp){
			//Not rethrown; the exception is reported in the response
			action.addResponseException(excp);
		}
	}
	
	
	
	public void createTermset(NdRmaSession session, NdAction action){
	}
	
	
	
	public void deleteTermset(NdRmaSession session, NdAction action){
	}
	
	
	
	public void createUserAttribute(NdRmaSession session, NdAction action){
	}
	
	
	
	public void deleteUserAttribute(NdRmaSession session, NdAction action){
	}
	
	
	
	public void updateUserAttribute(NdRmaSession session, NdAction action){
	}
	
}
