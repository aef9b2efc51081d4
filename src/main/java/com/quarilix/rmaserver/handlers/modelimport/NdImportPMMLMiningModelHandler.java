/*
 * Handles the server side of importing PMML mining model files. It reads a command code from the
 * request and then does one of these: reports the upload restrictions, returns an import context's
 * summary, commits that context, or lists the folders it created. handleImportMiningModelFiles
 * unpacks uploaded zips, runs one import of all valid files and reports the files it rejected. The
 * summary, commit and created-folder commands look up an existing import context by its numeric id
 * through the PMML import manager held in the session. Each reply is a DOM element named data
 * holding one json-data CDATA section, and the action's status is set from whether any exception
 * was recorded.
 */
package com.quarilix.rmaserver.handlers.modelimport;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdFileImportOperations;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAnalyticModelImportHandler;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.resources.NdPMMLMiningModelImportManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdImportPMMLMiningModelHandler extends NdAnalyticModelImportHandler
{
    /**
     * Turns every failure from dispatching into an error status with the throwable attached and a
     * servlet log entry, so the caller gets the action's response document instead of an
     * exception. This includes runtime errors such as a non-numeric context id.
     */
    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException
    {
        NdAction action;

        action = request.getAction();

        try
        {
            dispatchCommand(request);
        }
        catch (Throwable ex)
        {
            action.setResponseStatus("error");
            action.setResponseExceptions(
                new Throwable[] { ex });
            request.getServletContext().log("Exception occurred during action execution" +
                "[action id=" + action.getId() + "]", ex);
        }
        return action.getDocumentForResponse();
    }

    /**
     * Routes on the CommandCodeParam value. An invalid session returns before any status is set. A
     * command that matches no branch sets no response data and ends with success.
     */
    private void dispatchCommand(NdActionRequest request) throws Throwable
    {
        NdAction action;
        NdRmaSession session;
        String command;

        action = request.getAction();
        session = getRmaSession(request);
        if (!isSessionValid(request, session))
        {
            return;
        }
        command = getRequiredParameter(action, "CommandCodeParam");
        try
        {
            if ("CMD_GET_PMML_MINING_MODEL_FILE_RESTRICTIONS".equals(command))
            {
                writeFileRestrictions(action, session);
            }
            else if ("CMD_GET_PMML_MINING_MODEL_IMPORT_SUMMARY".equals(command))
            {
                writeImportSummary(action, session);
            }
            else if ("CMD_CREATE_PMML_MINING_MODEL_ENTITIES".equals(command))
            {
                createMiningModelEntities(action, session);
            }
            else if ("CMD_DISCARD_IMPORTED_PMML_MINING_MODEL_CONTEXT".equals(command))
            {
                handleDiscardImportContext(action, session);
            }
            else if ("CMD_GET_CREATED_FOLDERS".equals(command))
            {
                writeCreatedFolders(action, session);
            }
        }
        catch (NdRmaServerException ex)
        {
            // Server exceptions from a command are recorded on the action instead of propagating,
            // so the status check below sees them; any other throwable escapes to execute.
            action.addResponseException(ex);
        }

        // Status starts as error and becomes success only when the action holds no response
        // exceptions.
        action.setResponseStatus("error");
        if (!action.hasResponseExceptions())
        {
            action.setResponseStatus("success");
        }
    }

    /**
     * Serialises the allowed extensions and the size limit in bytes into JSON, under the keys
     * allowedFileExtensions and maxFileSize.
     */
    private void writeFileRestrictions(NdAction action, NdRmaSession session)
        throws NdRmaServerException
    {
        String json;
        Hashtable restrictions;
        Document doc;
        Element dataElement;
        Element jsonElement;

        json = "";

        // The MAX_PMML_MINING_MODEL_SIZE session property must hold an Integer in megabytes; it is
        // unboxed to int for the call.
        restrictions = getValidationCriteria((Integer)session.getSessionProperties().getSessionProperty("MAX_PMML_MINING_MODEL_SIZE"));
        try
        {
            json = NdJacksonObjectMapper.getInstance().writeValueAsString(restrictions);
        }
        catch (JsonProcessingException ex)
        {
            throw new NdRmaServerException(ex);
        }
        // The data element becomes the root of a fresh DOM document before it is handed to the
        // action. The JSON sits in CDATA so its quotes need no escaping.
        doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        dataElement = doc.createElement("data");
        jsonElement = doc.createElement("json-data");
        jsonElement.appendChild(doc.createCDATASection(json));
        dataElement.appendChild(jsonElement);
        doc.appendChild(dataElement);
        action.setResponseData(dataElement);
    }

    /**
     * Expands the uploads into one flat list of name and stream pairs, runs a single import of
     * them into the target folder, and returns the import result JSON with a filesNotImported
     * array added. Each importVector entry is an Object[] of name and InputStream. fileSpecs must
     * line up with importVector by index, because fileSpecs[i] supplies the zipFileInfo list for
     * entry i. notImportedVector is appended to in place, so the caller also sees the rejected
     * names.
     */
    public String handleImportMiningModelFiles(
        NdPMMLMiningModelImportManager importManager,
        NdRmaProject targetProject, String targetFolder,
        Vector importVector, Vector notImportedVector,
        Hashtable[] fileSpecs) throws NdRmaServerException
    {
        int i;
        Object[] params;
        InputStream[] inputStreams;
        NdFileImportOperations importContext;
        JsonNode importJSON;
        ObjectNode errorInfoJSON;
        ArrayNode errorArrayNode;
        String importSummary;
        Vector validEntriesVector;
        Vector inValidEntriesVector;
        Object[] strEntry;
        Vector validFilePathVector;
        Object[] validandInvalidFilesObj;

        importJSON = null;
        // With no manager or no uploads, no import runs and the result is built only from
        // notImportedVector.
        if (importManager != null && importVector.size() > 0)
        {
            validFilePathVector = new Vector();

            for (i = 0; i < importVector.size(); i++)
            {
                strEntry = (Object[])importVector.elementAt(i);

                // Only names ending in lowercase .zip are unpacked; every other entry is passed
                // through unchanged.
                if (((String)strEntry[0]).endsWith(".zip"))
                {
                    validandInvalidFilesObj =
                        NdRmaFileUploadValidator.getValidandInvalidFilesFromZip((String)strEntry[0], (InputStream)strEntry[1],
                            (ArrayList)fileSpecs[i].get("zipFileInfo"));
                    // The validator returns two vectors, valid entries first and invalid ones
                    // second. Each entry is an Object[] whose first element is its name; a valid
                    // entry's second element is its stream.
                    validEntriesVector = (Vector)validandInvalidFilesObj[0];
                    inValidEntriesVector = (Vector)validandInvalidFilesObj[1];

                    for (int index = 0; index < validEntriesVector.size(); index++)
                    {
                        validFilePathVector.add((Object[])validEntriesVector.get(index));
                    }

                    // A zip without any valid entry is reported as not imported.
                    if (validEntriesVector.size() == 0)
                    {
                        notImportedVector.add(new Object[] { (String)strEntry[0], "invalidEntries" });
                    }
                    // Example: a.zip with no valid entries and two invalid ones adds three
                    // records. The first is a.zip with invalidEntries, then each entry name with
                    // zipEntryNotFound.
                    for (int index = 0; index < inValidEntriesVector.size(); index++)
                    {
                        Object[] fileInfo = (Object[])inValidEntriesVector.get(index);
                        notImportedVector.add(new Object[] { (String)fileInfo[0], "zipEntryNotFound" });
                    }
                }
                else
                {
                    validFilePathVector.add(strEntry);
                }
            }

            // If no valid file remains, no import context is created and the summary holds only
            // filesNotImported.
            if(validFilePathVector.size() != 0)
            {
                int validFileCount = validFilePathVector.size();
                String[] inputFileNames = new String[validFileCount];
                inputStreams = new InputStream[validFileCount];
                for (i = 0; i < validFileCount; i++)
                {
                    params = (Object[])validFilePathVector.elementAt(i);
                    inputFileNames[i] = (String)params[0];
                    inputStreams[i] = (InputStream)params[1];
                }

                // Names and streams go in as parallel arrays of equal length, so position i of one
                // matches position i of the other.
                importContext = (NdFileImportOperations)importManager.
                    createImportContext(inputFileNames, inputStreams);
                try
                {
                    importContext.setRequiredColumns(new int[] {
                        12});
                    importContext.setOptionalColumns(new int[] {
                        5});
                    // startImport comes before runImport. The options ask for folders to be
                    // created, duplicates ignored and strict validation turned off.
                    importContext.startImport(targetProject, targetFolder,
                        buildImportOptions());
                    importContext.runImport();
                }
                catch (NdRMAException ex)
                {
                    throw new NdRmaServerException(ex);
                }
                finally
                {
                    // The context is closed whether or not the import failed. A failure rethrows
                    // as a server exception, so the result below is read only after a completed
                    // run.
                    importContext.close();
                }
                try
                {
                    // Parsing the result text into a tree lets the list of files not imported be
                    // added as an extra field.
                    importJSON = NdJacksonObjectMapper.
                        getInstance().readTree(importContext.getImportResult());
                }
                catch (JsonProcessingException ex)
                {
                    throw new NdRmaServerException(ex);
                }
                catch (IOException ex)
                {
                    throw new NdRmaServerException(ex);
                }
            }
        }

        if (importJSON == null)
        {
            // An empty object stands in when no import ran, so filesNotImported can still be
            // attached.
            importJSON = NdJacksonObjectMapper.getInstance().createObjectNode();
        }

        if (notImportedVector.size() > 0)
        {
            // putArray replaces any filesNotImported field already present in the import result.
            // Each record becomes an object with fileName and errorReason.
            errorArrayNode = ((ObjectNode)importJSON).putArray("filesNotImported");

            for (i = 0; i < notImportedVector.size(); i++)
            {
                errorInfoJSON = NdJacksonObjectMapper.getInstance().createObjectNode();
                params = (Object[])notImportedVector.elementAt(i);
                errorInfoJSON.put("fileName", (String)params[0]);
                errorInfoJSON.put("errorReason", (String)params[1]);
                errorArrayNode.add(errorInfoJSON);
            }
        }

        importSummary = "";
        if (importJSON != null)
        {
            importSummary = importJSON.toString();
        }
        return importSummary;
    }

    /**
     * Returns the summary text of the import context named by ImportContextIdParam. If there is no
     * PMML import manager in the session, the reply carries an empty json-data section.
     */
    private void writeImportSummary(NdAction action, NdRmaSession session)
        throws NdRmaServerException
    {
        String json;
        String importContextID;
        Document doc;
        Element dataElement;
        Element jsonElement;

        json = "";
        importContextID = getRequiredParameter(action, "ImportContextIdParam");
        if (importContextID != null)
        {
            NdAnalyticModelImportManager manager = getAnalyticModelImportManager(session);
            if (manager != null)
            {
                NdFileImportContext importContext = manager.getImportContext(
                    Integer.parseInt(importContextID));
                if (importContext == null)
                {
                    // An unknown id becomes a server exception, which dispatchCommand records on
                    // the action.
                    throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
                }
                try
                {
                    // Casting through Object allows the conversion whatever the declared types.
                    // The context object must actually implement NdFileImportOperations, or a
                    // ClassCastException is thrown.
                    json = ((NdFileImportOperations)(Object)importContext).
                        getImportSummary().toString();
                }
                catch (NdRMAException ex)
                {
                    throw new NdRmaServerException(ex);
                }
            }
        }
        doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        dataElement = doc.createElement("data");
        jsonElement = doc.createElement("json-data");
        jsonElement.appendChild(doc.createCDATASection(json));
        dataElement.appendChild(jsonElement);
        doc.appendChild(dataElement);
        action.setResponseData(dataElement);
    }

    /**
     * Commits the pending import for the given context id, then passes its target folder to the
     * search helper. It sets no response data, so the reply carries only the status.
     */
    private void createMiningModelEntities(NdAction action, NdRmaSession session)
        throws NdRmaServerException
    {
        String importContextID;

        importContextID = getRequiredParameter(action, "ImportContextIdParam");
        if (importContextID != null)
        {
            NdAnalyticModelImportManager manager = getAnalyticModelImportManager(session);
            if (manager != null)
            {
                NdFileImportContext importContext = manager.getImportContext(
                    Integer.parseInt(importContextID));
                if (importContext == null)
                {
                    throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
                }
                try
                {
                    ((NdFileImportOperations)(Object)importContext).commitImport();
                    // The target folder is read after the commit and skipped when it is null.
                    String targetFolder = ((NdFileImportOperations)(Object)importContext).getTargetFolder();
                    if(targetFolder != null)
                    {
                        NdRmaSearchHelper helper = new NdRmaSearchHelper(session);
                        helper.handleFolder(targetFolder);
                    }
                }
                catch (NdRMAException ex)
                {
                    throw new NdRmaServerException(ex);
                }
            }
        }
    }

    /**
     * Replies with a JSON object whose createdFolders key lists the folders that the import
     * context reports having created.
     */
    private void writeCreatedFolders(NdAction action, NdRmaSession session)
        throws NdRmaServerException
    {
        String[] createdFolders;
        String importContextID;
        String json;
        Hashtable data;
        Document doc;
        Element dataElement;
        Element jsonElement;

        createdFolders = null;
        importContextID = getRequiredParameter(action, "ImportContextIdParam");
        if (importContextID != null)
        {
            NdAnalyticModelImportManager manager = getAnalyticModelImportManager(session);
            if (manager != null)
            {
                NdFileImportContext importContext = manager.getImportContext(
                    Integer.parseInt(importContextID));
                if (importContext == null)
                {
                    throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
                }
                createdFolders = ((NdFileImportOperations)(Object)importContext).getCreatedFolders();
            }
        }
        json = "";
        data = new Hashtable();
        data.put("createdFolders", createdFolders);
        try
        {
            json = NdJacksonObjectMapper.getInstance().writeValueAsString(data);
        }
        catch (JsonProcessingException ex)
        {
            throw new NdRmaServerException(ex);
        }
        doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        dataElement = doc.createElement("data");
        jsonElement = doc.createElement("json-data");
        jsonElement.appendChild(doc.createCDATASection(json));
        dataElement.appendChild(jsonElement);
        doc.appendChild(dataElement);
        action.setResponseData(dataElement);
    }

    public Hashtable getValidationCriteria(int MAX_FILE_SIZE)
    {
        Hashtable validationCriteria;

        validationCriteria = new Hashtable();
        validationCriteria.put("allowedFileExtensions", new String[] {
                               "pmml" ,
                               "xml",
                               "zip" });

        // Example: MAX_FILE_SIZE 5 gives 5 * 1024 * 1024 = 5242880 bytes.
        validationCriteria.put("maxFileSize", new Integer(MAX_FILE_SIZE * 1024 * 1024)); // megabytes to bytes

        return validationCriteria;
    }

    /**
     * The option values are the strings true and false, not Booleans. A fresh table is built for
     * each import.
     */
    private Hashtable buildImportOptions()
    {
        Hashtable opt;

        opt = new Hashtable();
        opt.put(NdFileImportOperations.OPT_CREATE_FOLDERS, "true");
        opt.put(NdFileImportOperations.OPT_IGNORE_DUPLICATES, "true");
        opt.put(NdFileImportOperations.OPT_STRICT_VALIDATION, "false");
        return opt;
    }

    private static class ImportIndexHolder
    {
        public int index;

        public ImportIndexHolder(int value)
        {
            index = -1;
        }
    }

    /**
     * Returns null unless the session's RMA_RESOURCE_MANAGER property is a resource manager
     * factory; a missing property also fails the instanceof check. The callers here treat null as
     * nothing to look up.
     */
    @Override
    protected NdAnalyticModelImportManager getAnalyticModelImportManager(NdRmaSession session)
    {
        NdAnalyticModelImportManager analyticModelImportManager;

        analyticModelImportManager = null;
        Object resMgrFactory = session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
        if (resMgrFactory instanceof NdRmaResourceManagerFactory)
        {
            analyticModelImportManager = (NdAnalyticModelImportManager)((NdRmaResourceManagerFactory)resMgrFactory).getPMMLMiningModelImportManager();
        }
        return analyticModelImportManager;
    }
}
