/*
 * Answers a template-picker request by turning the project's template tree into an XML list of
 * entry elements. execute stores the action, session and project in fields, then for the
 * "get_templates" action id calls buildTemplatesResponse. That method creates a fresh DOM document
 * in the document field and has addTreeEntries walk the tree recursively into it. The fields are
 * filled per call and read by the helpers, so the helpers work only after execute has set them and
 * the document has been created.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaTreeStructureInfo;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdTemplatePickerHandler extends NdAbstractActionHandler
{

   /**
    * Filled by execute on each request; buildTemplatesResponse and the element builders read these
    * fields instead of taking them as parameters.
    */
   NdAction action = null;
   NdRmaSession rmaSession = null;
   NdRmaProject project = null;
   /**
    * Starts as null and is created by buildTemplatesResponse; every createElement call in the
    * element builders goes through it, so those builders fail with a NullPointerException if they
    * run before it is set.
    */
   Document document = null;

   @Override
   public Document execute(NdActionRequest request) throws NdRmaServerException
   {
      // Stored before the session check because the early return below still needs the action to
      // produce a response document.
      this.action = request.getAction();
      this.rmaSession = getRmaSession(request);
      // With an invalid session the handler returns the action's response document without reading
      // the project.
      if (!isSessionValid(request, rmaSession))
         return action.getDocumentForResponse();
      project = rmaSession.getProject();
      String actionID = request.getActionId();
      try
      {
         // Any other action id falls through and returns the response document with no data or
         // status added by this handler.
         if (actionID.equals("get_templates"))
            buildTemplatesResponse();

      } catch (NdRMAException e)
      {
         // An NdRMAException from building the response is recorded on the action and the status
         // set to "error"; an NdRmaServerException is not caught here and propagates out of
         // execute.
         action.setResponseExceptions(new NdRMAException[] { e });
         action.setResponseStatus("error");
      }
      return action.getDocumentForResponse();
   }

   /**
    * Appends tree info for a described directory to a given parent element.
    * 
    * @param parent Parent element (directory)
    * @param treeStructureInfoObj Directory describing attributes
    */
   private void addTreeEntries(Element parent, NdRmaTreeStructureInfo treeStructureInfoObj)
   {

      // Only the children of the given node are emitted, never the node itself. A directory child
      // becomes an entry holding location and displayName followed by its own children's entries.
      // A file child becomes a flat entry with location, displayName, schemaType, schemaSubType
      // and contentType, the numbers written with Integer.toString. For a root with directory A
      // containing file f, the result is entry(A: location, displayName, entry(f: five fields)).
      for (NdRmaTreeStructureInfo child : treeStructureInfoObj.getChildren())
         if (child.getDirectoryFlag())
         {
            // if the child is a directory, add its location and display name then recursively add content
            Element directory = document.createElement("entry");
            Element location = document.createElement("location");
            NdXPathUtils.setNodeValue(location, child.getLocation().toString());

            Element displayName = document.createElement("displayName");
            NdXPathUtils.setNodeValue(displayName, child.getDisplayName());

            directory.appendChild(location);
            directory.appendChild(displayName);
            // The directory entry is attached before the recursive call, and the nested entries
            // are appended inside it, so the XML nesting mirrors the directory tree.
            parent.appendChild(directory);
            addTreeEntries(directory, child);
         } else
         {
            // child is a file add entry to XML
            Element entry = document.createElement("entry");
            parent.appendChild(entry);

            Element location = document.createElement("location");
            NdXPathUtils.setNodeValue(location, child.getLocation().toString());

            Element displayName = document.createElement("displayName");
            NdXPathUtils.setNodeValue(displayName, child.getDisplayName());

            Element schemaType = document.createElement("schemaType");
            NdXPathUtils.setNodeValue(schemaType, Integer.toString(child.getType()));

            Element schemaSubType = document.createElement("schemaSubType");
            NdXPathUtils.setNodeValue(schemaSubType, Integer.toString(child.getSubType()));

            Element contentType = document.createElement("contentType");
            NdXPathUtils.setNodeValue(contentType, Integer.toString(child.getContentType()));

            entry.appendChild(location);
            entry.appendChild(displayName);
            entry.appendChild(schemaType);
            entry.appendChild(schemaSubType);
            entry.appendChild(contentType);
         }

   }

   /**
    * Sets response for get templates request.
    * 
    * @throws NdRMAException
    * @throws NdRmaServerException
    */
   @SuppressWarnings("unchecked")
   private void buildTemplatesResponse() throws NdRMAException, NdRmaServerException
   {
      // The tree is fetched before the document is replaced, so a failure here leaves the document
      // field as it was.
      NdRmaTreeStructureInfo templatesTreeStructureInfo = NdRmaServiceSupport.getTemplatesTreeStructureInfo(project);
      Element listElement = null;
      document = NdXMLParserFactory.getNewInstanceDOMDocument();
      listElement = document.createElement("list");
      // The list element becomes the document root; the response data is this element, not the
      // document.
      document.appendChild(listElement);
      // load Templates tree into the XML
      this.addTreeEntries(listElement, templatesTreeStructureInfo);
      this.action.setResponseData(listElement);
      this.action.setResponseStatus("success");
   }

   /**
    * Appends an entry to a given parent element with details from the given Template.
    * 
    * @param template Template data to append.
    * @param parent Element accepting the entry.
    * @throws NdRMAException
    */
   private void appendTemplateEntry(NdRmaTemplate template, Element parent) throws NdRMAException
   {
      // Builds the same five-field entry as a file entry in addTreeEntries, but reads every value
      // from the template's file. It uses the document field, so buildTemplatesResponse must have
      // created it first.
      Element entry = document.createElement("entry");
      parent.appendChild(entry);

      Element fileLocation = document.createElement("location");
      NdXPathUtils.setNodeValue(fileLocation, template.getFile().getLocation().toString());

      Element displayName = document.createElement("displayName");
      NdXPathUtils.setNodeValue(displayName, template.getFile().getDisplayName());

      Element fileType = document.createElement("schemaType");
      NdXPathUtils.setNodeValue(fileType, Integer.toString(template.getFile().getType()));

      Element fileSubType = document.createElement("schemaSubType");
      NdXPathUtils.setNodeValue(fileSubType, Integer.toString(template.getFile().getSubType()));

      Element fileContentType = document.createElement("contentType");
      NdXPathUtils.setNodeValue(fileContentType, Integer.toString(template.getFile().getContentType()));

      entry.appendChild(fileLocation);
      entry.appendChild(displayName);
      entry.appendChild(fileType);
      entry.appendChild(fileSubType);
      entry.appendChild(fileContentType);
   }

}
