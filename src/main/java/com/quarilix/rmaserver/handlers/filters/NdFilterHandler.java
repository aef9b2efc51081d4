/*
 * Serves the filter actions of the server: listing the project's filter instances grouped by
 * template, listing usable filter templates, creating a filter from a template, and setting or
 * clearing the project's entry inclusion filter. execute resolves the session, view and project
 * into instance fields, then dispatches on the action id to one private method. That method builds
 * a small DOM fragment from the shared responseDocument and hands it to the action as response
 * data with a status. The helpers read those fields, so they only work after execute has set them
 * for the current request. NdRMAException from every helper except createNewFilter reaches
 * execute's catch and becomes an error response; createNewFilter records its own failures.
 */
package com.quarilix.rmaserver.handlers.filters;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdFilterHandler extends NdAbstractActionHandler
{
    /**
     * Written by execute and read by the private helpers, instead of being passed to them as
     * arguments.
     */
    NdAction             action           = null;
    NdRmaSession         rmaSession       = null;
    NdRmaProject         project          = null;
    NdRmaView            view             = null;
    /**
     * Owns the elements built for the current response; each listing or entry method replaces it
     * first, and buildTemplateGroup creates its elements from it so they can sit beside entries
     * made earlier from the same document.
     */
    Document             responseDocument = null;

    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException
    {
        action = request.getAction();

        rmaSession = getRmaSession(request);
        // An invalid session returns the action's response document at once, before any view or
        // project is resolved.
        if (!isSessionValid(request, rmaSession))
            return action.getDocumentForResponse();

        // With no view id the session's own project is used and view stays null, so
        // create_new_filter then skips implicit check-in and the view refresh.
        String viewId = action.getViewId();
        if (viewId == null || viewId.trim().equals(""))
                   project = rmaSession.getProject();  // in case no view is defined in request
               else
               {
                   // With a view id, the project comes from the view's entry rather than from the
                   // session.
                   view = rmaSession.getView(viewId);
                   project = view.getViewEntry().getProject();
               }

        String actionId = request.getActionId();
        
        try
        {
            // Action ids are compared exactly; an id that matches none of the five branches sets
            // no data and no status, and the action's document is returned as it stands.
            if (actionId.equals("get_filters"))
                listFilters();
            else
            if (actionId.equals("get_filter_templates"))
                listFilterTemplates();
            else
            if (actionId.equals("create_new_filter"))
                createNewFilter();
            else
            if (actionId.equals("apply_filter"))
                applyFilter(action.getRequestParameter(NdFilterConstants.FILTER_LOCATION));
            else
            if (actionId.equals("clear_filter"))
                clearFilter();            
        } catch (NdRMAException ex)
        {
            // The NdRMAException is reported inside the response with status error rather than
            // thrown, so the caller still gets a document.
            action.setResponseExceptions(new NdRMAException[]
                                                            { ex });
            action.setResponseStatus("error");
        }
        return action.getDocumentForResponse();
    }

    private void clearFilter() throws NdRMAException, NdRmaServerException
    {
        // Passing null as the inclusion filter leaves the project with no inclusion filter set.
        project.getEntryFilterManager().setEntryInclusionFilter(null);
        action.setResponseStatus("success");
    }
    
    private void applyFilter(String filterLocation) throws NdRMAException, NdRmaServerException
    {
        // The location is first resolved as a path in the session; the project's filter instances
        // are scanned only if that yields null.
        NdRmaEntry filter = NdRmaSessionSupport.getEntryByPath(this.rmaSession, filterLocation);
        if (filter == null)
        {
            // fall back to searching the project's filter instances by location
            NdRmaInstance[] filterInstances = project.getFilterInstances(false);
            for (int i=0;i<filterInstances.length;i++)
            {
                // Both sides are trimmed before comparing, and the loop does not stop at a match,
                // so when several instances share a location the last one wins.
                if (filterLocation.trim().equals(filterInstances[i].getFile().getLocation().toString().trim()))
                    filter = filterInstances[i].getFile();
            }
        }
        responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element filterElement = responseDocument.createElement("entry");
        Element filterName = responseDocument.createElement("displayName");
        NdXPathUtils.setNodeValue(filterName, filter.getDisplayName());
        
        Element location = responseDocument.createElement("location");
        NdXPathUtils.setNodeValue(location, filterLocation);
        
        // The filter is installed by the location string as sent, so a location matched only after
        // trimming is passed on untrimmed, and the reply echoes that same string.
        project.getEntryFilterManager().setEntryInclusionFilter(filterLocation);        
        filterElement.appendChild(filterName);
        filterElement.appendChild(location);
        // The entry element is created by responseDocument but never appended to it; only the
        // element itself goes to the action.
        action.setResponseData(filterElement);
        action.setResponseStatus("success");
    }

    private void listFilterTemplates() throws NdRMAException, NdRmaServerException
    {
        // Only templates whose file can be fetched are listed, the same set that decides
        // canCreateNewFilters in listFilters.
        List templatesList = getUsableTemplates();
        
        Object[] templates = templatesList.toArray();

        responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element templateListElement = responseDocument.createElement("list");
        responseDocument.appendChild(templateListElement);
        for (int i = 0; i < templates.length; i++)
        {
            NdRmaTemplate filterTemplate = (NdRmaTemplate)templates[i];
            Element templateElement = responseDocument.createElement("entry");

            Element fileLocation = responseDocument.createElement("location");
            NdXPathUtils.setNodeValue(fileLocation, filterTemplate.getFile().getLocation().toString());

            Element displayName = responseDocument.createElement("displayName");
            NdXPathUtils.setNodeValue(displayName, filterTemplate.getDisplayName());

            templateElement.appendChild(fileLocation);
            templateElement.appendChild(displayName);
            templateListElement.appendChild(templateElement);
        }
        action.setResponseData(templateListElement);
        action.setResponseStatus("success");
    }

    private void listFilters() throws NdRmaServerException, NdRMAException
    {
        NdRmaInstance[] filterInstances = project.getFilterInstances(false);
        // Maps each template to the entry elements built for its instances; keys rely on the
        // template objects' equals and hashCode.
        Hashtable templateInstances = new Hashtable();
        // Created only when a templateless instance appears, so the unknown group is left out when
        // every instance has a template.
        List ungroupedInstances = null;
        
        responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element filterListElement = responseDocument.createElement("list");
        // The attribute is the string true or false depending on whether getUsableTemplates finds
        // at least one template, so each listing also runs a full template lookup.
        filterListElement.setAttribute(NdFilterConstants.CAN_CREATE_NEW_FILTERS, getUsableTemplates().size() > 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        responseDocument.appendChild(filterListElement);

        List templatelessInstances = new ArrayList();
        for (int i = 0; i < filterInstances.length; i++)
        {
            NdRmaEntryVersioningInfo vInfo = filterInstances[i].getFile()
                    .getVersioningInfo();
            // Instances with no versioning info are listed; versioned ones are listed unless
            // marked locally deleted.
            if (vInfo == null
                    || !vInfo.getVersioningStatusInfo().isLocallyDeleted())
            {
                Element filterElement = responseDocument
                        .createElement("entry");

                Element fileLocation = responseDocument
                        .createElement("location");
                NdXPathUtils.setNodeValue(fileLocation, filterInstances[i]
                        .getFile().getLocation().toString());

                Element displayName = responseDocument
                        .createElement("displayName");
                NdXPathUtils.setNodeValue(displayName, filterInstances[i]
                        .getFile().getDisplayName());

                Element type = responseDocument.createElement("schemaType");
                // Type, subtype and content type are sent as decimal strings.
                NdXPathUtils.setNodeValue(type, new Integer(filterInstances[i]
                        .getFile().getType()).toString());

                Element subType = responseDocument
                        .createElement("schemaSubType");
                NdXPathUtils.setNodeValue(subType, new Integer(filterInstances[i]
                        .getFile().getSubType()).toString());

                Element contentType = responseDocument
                        .createElement("contentType");
                NdXPathUtils.setNodeValue(contentType, new Integer(filterInstances[i]
                                .getFile().getContentType()).toString());

                Element entryIsLink = responseDocument
                        .createElement("isLink");
                NdXPathUtils.setNodeValue(entryIsLink, Boolean.TRUE.toString());

                filterElement.appendChild(fileLocation);
                filterElement.appendChild(displayName);
                filterElement.appendChild(type);
                filterElement.appendChild(subType);
                filterElement.appendChild(contentType);
                filterElement.appendChild(entryIsLink);
                    NdRmaTemplate template = filterInstances[i].getTemplate();
    
                if (template != null)
                {
                    List templateGroup = (List)templateInstances.get(template);
                    if (templateGroup == null)
                        templateGroup = new ArrayList();
                    templateGroup.add(filterElement);
                    // Putting the list back matters only when it was just created; for an existing
                    // group it stores the same list again.
                    templateInstances.put(template, templateGroup); 
                } else
                {
                    if (ungroupedInstances == null) ungroupedInstances = new ArrayList();
                    ungroupedInstances.add(filterElement);
                }
            }
        }
        // Hashtable enumeration order is not defined, so template groups follow the table's order,
        // not the instance array; inside a group, entries keep the order of filterInstances.
        // Example: A with template T1, B with none, C with T1 gives a T1 group holding A then C,
        // followed by the unknown group holding B.
        Enumeration templateKeys = templateInstances.keys();
        for (;templateKeys.hasMoreElements();)
        {
            NdRmaTemplate theTemplate = (NdRmaTemplate)templateKeys.nextElement();
            Element groupElement = buildTemplateGroup(theTemplate.getDisplayName(), (List)templateInstances.get(theTemplate));
            filterListElement.appendChild(groupElement);
        }
        if (ungroupedInstances != null)
        {
            // Templateless instances come after every template group, under the TEMPLATE_UNKNOWN
            // display name.
            Element groupElement = buildTemplateGroup(NdFilterConstants.TEMPLATE_UNKNOWN, ungroupedInstances);
            filterListElement.appendChild(groupElement);
        }
        action.setResponseData(filterListElement);
        action.setResponseStatus("success");

    }
    
    private List getUsableTemplates() throws NdRMAException
    {
        NdRmaTemplate[] templates;
        List templatesList;
        // The result is narrowed below to templates whose file can be fetched.
        templates = NdRmaSessionSupport.getFilterTemplatesUnfiltered(this.project, true);
        templatesList = new ArrayList();
        for (int i=0;i<templates.length;i++)
        {
            try
            {
                // getFile throws for templates whose file is not available
                templates[i].getFile();
                templatesList.add(templates[i]);
            } catch (NdAssertionException e)
            {
                // if we get here, just don't add the entry and keep going
            }
        }
        // An empty list, not null, comes back when no template qualifies; listFilters relies on
        // its size.
        return templatesList;
    }
    
    private Element buildTemplateGroup(String templateName, List templateGroup)
    {
        // A group is itself an entry element with displayName and imageName, followed by its
        // member entries as further children; all must come from responseDocument, since a DOM
        // node cannot be appended to an element of another document.
        Element groupElement = responseDocument.createElement("entry");
        Element displayName = responseDocument.createElement("displayName");
        NdXPathUtils.setNodeValue(displayName, templateName);
        Element imageName = responseDocument.createElement("imageName");
        NdXPathUtils.setNodeValue(imageName, NdFilterConstants.TEMPLATE_IMG_NAME);
        groupElement.appendChild(displayName);
        groupElement.appendChild(imageName);
        for (int i=0;i<templateGroup.size();i++)
        {
            groupElement.appendChild((Element)templateGroup.get(i));
        }
        return groupElement;
    }
    
    /**
     * The returned Document is not used by execute; because NdRMAException is caught here, it
     * never reaches execute's error branch.
     */
    private Document createNewFilter() throws NdRmaServerException
    {
        String filterName = action.getRequestParameter(NdFilterConstants.NEW_FILTER_NAME);
        String templateLocation = action.getRequestParameter(NdFilterConstants.FILTER_TMPL_LOCATION);        
        String targetFolderLocation = action.getRequestParameter(NdFilterConstants.NEW_FILTER_FOLDER_LOCATION);

        try
        {
        	rmaSession.captureRecoveryState();
            NdRmaEntry theTargetEntry = NdRmaSessionSupport.getEntryByPath(this.rmaSession, targetFolderLocation);
            NdRmaDirectory targetFolder = null;
            // A folder path is used as given; any other entry is replaced by its parent directory,
            // so pointing at an existing file creates the filter beside it.
            if (theTargetEntry instanceof NdRmaDirectory)
                targetFolder = (NdRmaDirectory)theTargetEntry;
            else
                targetFolder = (NdRmaDirectory)theTargetEntry.getParentDirectory();

            // The template is looked up unfiltered in the session's project, not in the view's
            // project chosen by execute, from a location built out of the raw request string.
            NdRmaEntry templateEntry = NdRmaSessionSupport
                    .lookupEntryByLocationUnfiltered(rmaSession.getProject(),
                            NdLocationFactory.createLocation(templateLocation));   
            
            // The not-found message comes from NdStrings and is handled by the catch below like
            // any other NdRMAException.
            if (templateEntry == null)
                throw new NdRMAException(NdStrings.lookup("SelectedTemplateNotFoundInProject"));

            // generateInstance creates the instance named filterName inside targetFolder; only its
            // file entry is kept.
            NdRmaEntry entry = NdRmaSessionSupport.getEntryAsTemplate(
                    templateEntry).generateInstance(targetFolder, filterName).getFile();

            // The new file is saved before check-in, indexing and favourites, which all work on
            // the saved entry.
            NdRmaSessionSupport.getEntryAsEditableFile(entry).save();
            // Implicit check-in depends on the view; a request without a view id skips it.
            if (view != null && view.getViewProperties().isImplicitlyVersioned())
                entry = NdRmaSessionSupport.handleImplicitCheckIn(entry,
                        "IMPLICIT VERSIONING: New File Creation");

            // The search helper is told of the save by the entry's location string.
            new NdRmaSearchHelper(rmaSession).handleSave(entry.getLocation()
                    .toString());

            // When favourites are enabled, the new filter's location is added under Recent.
            if (NdUserFavoritesHelper.isFavoritesEnabled(rmaSession))
                NdUserFavoritesHelper.addFavoriteEntry(rmaSession, entry
                        .getLocation().toString(), "Recent");            
            if (this.view != null)
                this.view.refresh();
            sendEntryResponse(entry);
            return action.getDocumentForResponse();
        } catch (NdRMAException e)
        {
            // The failure is wrapped in NdRmaServerException and set as the response's exceptions;
            // no status is set here, unlike in execute's own error branch.
            NdRmaServerException handlerException = new NdRmaServerException(e);
            action.setResponseExceptions(new Exception[]
                    { handlerException });
            return action.getDocumentForResponse();
        }
    }

    private void sendEntryResponse(NdRmaEntry entry) throws NdRMAException, NdRmaServerException
    {
        // A fresh document is built whose root is the entry element, and that same element is also
        // the response data.
        responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        Element miEntry = responseDocument.createElement("entry");
        responseDocument.appendChild(miEntry);

        Element miEntryLoc = responseDocument.createElement("location");
        NdXPathUtils.setNodeValue(miEntryLoc, entry.getLocation().toString());
                // parentEntryLocation is taken from the final entry, after any implicit check-in.
                Element miParentEntryLoc = responseDocument
                        .createElement("parentEntryLocation");
                NdXPathUtils.setNodeValue(miParentEntryLoc, entry
                        .getParentDirectory().getLocation().toString());

                Element displayName = responseDocument
                        .createElement("displayName");
        NdXPathUtils.setNodeValue(displayName, entry.getDisplayName());
        miEntry.appendChild(miEntryLoc);
        miEntry.appendChild(miParentEntryLoc);
        miEntry.appendChild(displayName);
        action.setResponseData(miEntry);
        action.setResponseStatus("success");
    }
}
