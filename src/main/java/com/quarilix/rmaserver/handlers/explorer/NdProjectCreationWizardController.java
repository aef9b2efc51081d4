/*
 * Receives a multipart upload of an XML schema BOM file for the session's current project,
 * optionally replacing the BOM already there, and answers with an XML document. Both GET and POST
 * run processRequest while holding ExplorerLock. processRequest parses the raw body by hand into
 * file contents keyed by file name and plain form fields. It then creates the BOM through
 * NdRmaBomFactory, stores it in the view's custom properties and writes the result. Failures
 * during BOM handling are written as an error document rather than thrown.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaBomFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.handlers.NdActionConstants;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdProjectCreationWizardController extends NdDefaultHttpServerComponent implements NdActionConfigurationConstants, NdRmaServerConstants, NdActionConstants
{
  private static final String contentTypeHeader = "Content-Type:";
  private static final String filenameParam = "filename=\"";
  private static final String backslash = "\\";
  private static final String quote = "\"";
  private static final String nameParam = "name=";
  private static final String contentDispositionHeader = "Content-Disposition:";
  private static final String crlf = "\r\n";
  /**
   * Count of previously uploaded BOMs found in the current request. It is reset to 0 at the start
   * of each request and read by _createErrorResponse.
   */
  private int uploadedBomCount;

  public NdProjectCreationWizardController()
  {
  }

  /**
   * The lock is released only if it was acquired, so an interrupt while waiting does not release a
   * lock this thread never held; the interrupt is rethrown as a server exception.
   */
  public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException, IOException
  {
    boolean lockAcquired = false;
    try
    {
      ExplorerLock.acquireLock();
      lockAcquired = true;

      processRequest(request, response, session);
    }
    catch (InterruptedException ie)
    {
      throwHttpServerException(ie);
    }
    finally
    {
      if (lockAcquired)
      {
        ExplorerLock.releaseLock();
      }
    }
  }

  /**
   * Same locking as processHttpPost.
   */
  public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException, IOException
  {
    boolean lockAcquired = false;
    try
    {
      ExplorerLock.acquireLock();
      lockAcquired = true;

      processRequest(request, response, session);
    }
    catch (InterruptedException ie)
    {
      throwHttpServerException(ie);
    }
    finally
    {
      if (lockAcquired)
      {
        ExplorerLock.releaseLock();
      }
    }
  }

  public void log(String msg)
  {
    getContext().log(msg);
  }


  public void log(String msg, Throwable t)
  {
    getContext().log(msg, t);
  }

  private void processRequest(NdHttpRequest request, NdHttpResponse response, NdHttpSession session) throws NdHttpServerComponentException, IOException
  {
    Document resultDom = null;
    NdHttpServletContext context = getContext();
    NdAjaxActionRequest actionRequest = new NdAjaxActionRequest(request, session, context);
    NdRmaSession rmaSession = (NdRmaSession)actionRequest.getAttribute("com.quarilix.rma.rmaSession");
    uploadedBomCount = 0;

    String requestBody = null;
    try
    {
      requestBody = request.getRequestBody();
    }
    catch (IOException e)
    {
      log(e.getMessage(), e);
      throw new NdHttpServerComponentException(e);
    }
    // The first line of the body is the multipart boundary. A body with no CRLF makes substring
    // throw here, outside the error handling below.
    String bodyDelimiter = requestBody.substring(0, requestBody.indexOf("\r\n"));
    String[] requestParams = splitByDelimiter(requestBody, bodyDelimiter);
    Hashtable bomContentMap = new Hashtable();
    Hashtable paramsMap = new Hashtable();
    String key = null;
    for (int i = 0; i < requestParams.length; i++)
    {
      // File parts are tested first because their Content-Disposition line also contains name=.
      // Example: filename="C:\data\Orders.xsd" yields Orders.xsd after cutting at the last
      // backslash and at the closing quote, and then the key Orders.
      if (requestParams[i].indexOf("filename=\"") > -1)
      {
        String filename = requestParams[i].substring(requestParams[i].indexOf("filename=\"") + "filename=\"".length());
        filename = filename.substring(0, filename.indexOf("\r\n"));
        filename = filename.substring(filename.lastIndexOf("\\") + 1, filename.indexOf("\""));
        // The content starts after the Content-Type line and the blank line that follows it, and
        // the trailing CRLF before the next boundary is cut off.
        int contentTypePos = requestParams[i].indexOf("Content-Type:");
        int crlfPos = requestParams[i].indexOf("\r\n", contentTypePos);
        int contentPos = crlfPos + "\r\n".length();
        crlfPos = requestParams[i].indexOf("\r\n", contentPos);
        contentPos = crlfPos + "\r\n".length();
        String bomContent = requestParams[i].substring(contentPos);
        bomContent = bomContent.substring(0, bomContent.lastIndexOf("\r\n"));
        // key keeps only the last file part's name, so that part becomes the BOM created below
        // even if several files were sent.
        key = filename;
        int extensionPos = key.indexOf(".xsd");
        if (extensionPos >= 0)
        {
          key = key.substring(0, extensionPos);
        }
        bomContentMap.put(key, bomContent);

      }
      else if (requestParams[i].indexOf("name=") > -1)
      {
        // skip the opening quote after name= and drop the closing quote
        String name = requestParams[i].substring(requestParams[i].indexOf("name=") + "name=".length() + 1);
        name = name.substring(0, name.indexOf("\r\n") - 1);
        // The value is the line after the blank line that follows Content-Disposition: for
        // name="viewId", a blank line and then v42, the map gets viewId mapped to v42.
        int dispPos = requestParams[i].indexOf("Content-Disposition:");
        int crlfPos = requestParams[i].indexOf("\r\n", dispPos);
        int valuePos = crlfPos + "\r\n".length();
        crlfPos = requestParams[i].indexOf("\r\n", valuePos);
        valuePos = crlfPos + "\r\n".length();
        crlfPos = requestParams[i].indexOf("\r\n", valuePos);
        String value = requestParams[i].substring(valuePos, crlfPos);
        paramsMap.put(name, value);
      }
    }

    try
    {
      NdRmaProject rmaProj = rmaSession.getProject();
      Hashtable customProperties = rmaSession.getView((String)paramsMap.get("viewId")).getViewProperties().getCustomProperties();
      // Replacement happens only when the replaceBom field is exactly "replace".
      boolean replaceBom = paramsMap.get("replaceBom") != null && ((String)paramsMap.get("replaceBom")).equals("replace");

      // Before deleting, replacement requires at most one uploaded BOM in the project returned by
      // getPromRulesProject and a file part in this request. Otherwise a localized message is
      // thrown and nothing is deleted.
      if (replaceBom)
      {
        NdPromRulesProject phMapProject = (NdPromRulesProject)((NdRmaProjectImpl)rmaProj).getPromRulesProject();
        uploadedBomCount = DmpUploadChecks.countUploadedBoms(phMapProject);
        if (uploadedBomCount > 1)
        {
          throw new NdRMAException(NdStrings.getString("FoundMultipleUploadedBOMsInTheProject"));
        }
        if (key == null)
        {
          throw new NdRMAException(NdStrings.getString("NoUploadedBOMFile"));
        }
        try
        {
          NdRmaBomFactory.deleteXmlBom(rmaSession, rmaProj);
        }
        catch (NdRMAException e)
        {
          throw new NdRMAException(NdStrings.getString("ReplaceExistingBOMFailed"), e);
        }
      }
      // With no file part, key is null, and when not replacing that null key and its null content
      // are passed on to newXmlBom.
      NdRmaBom xmlBom = NdRmaBomFactory.newXmlBom(rmaSession, rmaProj, key, (String)bomContentMap.get(key), replaceBom);
      customProperties.put("xmlBom", xmlBom);
      resultDom = _createAddedBomResponse(xmlBom);
      writeXmlResponse(response, resultDom);
    }
    catch (Exception e)
    {
      log(e.getMessage(), e);
      resultDom = _createErrorResponse(e);
      writeXmlResponse(response, resultDom);
    }
  }

  private boolean isSessionUsable(NdRmaSession rmaSession)
  {
    if ((rmaSession != null) && (rmaSession.hasRepository()))
    {
      return true;
    }
    return false;
  }

  private void writeTextResponse(NdHttpResponse response, String result) throws IOException
  {
    response.setContentType("text/html;charset=utf-8");
    NdHttpResponseWriter out = response.getWriter();
    out.print(result);
    out.flush();
    out.close();
  }

  /**
   * Serializes the whole document to a string before touching the response, so a serializer
   * failure leaves the response unwritten; the writer is closed after writing.
   */
  private void writeXmlResponse(NdHttpResponse response, Document doc) throws IOException
  {
    StringWriter sw = new StringWriter();
    NdXMLDOMSerializer serializer = new NdXMLDOMSerializer(sw, "UTF-8");
    serializer.writeDocument(doc);
    response.setContentType("text/xml;charset=utf-8");
    NdHttpResponseWriter out = response.getWriter();
    out.print(sw.toString());
    out.flush();
    out.close();
  }

  /**
   * Splits on each occurrence of the delimiter, and returns the whole string as a single element
   * when there is no match. After a match only one character is skipped, so every piece after the
   * first starts with the rest of the delimiter. The parsing above searches inside each piece with
   * indexOf, so that leading text does not change its result.
   */
  private static String[] splitByDelimiter(String stringToSplit, String delimiter)
  {
    Vector stringVector = new Vector();
    String remainingString = stringToSplit;
    int delPos = remainingString.indexOf(delimiter);
    while (delPos > -1)
    {
      stringVector.addElement(remainingString.substring(0, delPos));
      remainingString = remainingString.substring(delPos + 1);
      delPos = remainingString.indexOf(delimiter);
    }
    stringVector.addElement(remainingString);
    String[] returnArray = new String[stringVector.size()];
    stringVector.copyInto(returnArray);
    return returnArray;
  }

  /**
   * Returns an xmlBomList root with one xmlBom child that holds the file's display name as text,
   * its location and externalBom="false", or an empty list when bom is null.
   */
  public Document _createAddedBomResponse(NdRmaBom bom) throws NdXPathException, NdRMAException
  {
    Document bomDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
    Element bomElement = bomDocument.createElement("xmlBomList");
    bomDocument.appendChild(bomElement);
    if (bom != null)
    {
      NdLocation location = bom.getFile().getLocation();
      Element bomNode = bomDocument.createElement("xmlBom");
      NdXPathUtils.setNodeValue(bomNode, bom.getFile().getDisplayName());
      bomNode.setAttribute("location", location.toString());
      bomNode.setAttribute("externalBom", (new Boolean(false)).toString());
      bomElement.appendChild(bomNode);
    }
    return bomDocument;
  }

  /**
   * The count element is added only when the count exceeds one. In processRequest that happens
   * only on the multiple-uploaded-BOMs error, because that check throws at once.
   */
  public Document _createErrorResponse(Exception e)
  {
    Document errorDom = NdXMLParserFactory.getNewInstanceDOMDocument();
    Element errorElem = errorDom.createElement("error_action");
    errorDom.appendChild(errorElem);
    NdXPathUtils.setNodeValue(errorElem, e.getLocalizedMessage());
    if (uploadedBomCount > 1)
    {
      Element uploadedBomCountElement = errorDom.createElement(NdDaasConstants.PREVIOUS_UPLOADED_BOM_COUNT);
      NdXPathUtils.setNodeValue(uploadedBomCountElement, String.valueOf(uploadedBomCount));

      errorElem.appendChild(uploadedBomCountElement);
    }
    return errorDom;
  }
}
