/*
 * Serves JPMML-based PMML import requests. execute checks the session, requires the PMML executor
 * to be installed and licensed, and then dispatches on the commandName parameter to create
 * entities, return an import summary, file restrictions or created folders, or discard a context.
 * JSON results are wrapped in CDATA inside XML response elements. License state is kept in static
 * fields shared by every instance and request; initLicenseCheck fills them at first use and again
 * after a day. handleImportPMMLFiles takes upload entries, expands zip archives, imports exactly
 * one model through a JpmmlImportContext, and returns that context's JSON result with rejected
 * files added. Any exception during dispatch is recorded on the action and clears the session's
 * UploadedFilePath.
 */
package com.quarilix.rmaserver.handlers.modelimport.jpmml;

import com.quarilix.objects.jpmml.JpmmlExecutorLicense;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.ImportContext;
import com.quarilix.rma.JpmmlImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAnalyticModelImportHandler;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.resources.NdJPMMLImportManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.LicenseException;
import com.quarilix.util.NdUtilsHelper;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static com.quarilix.rmaserver.handlers.modelimport.NdRmaImportModelCmdConstants.*;

/**
 * Supports the use of JPMML to import PMML into the repository.
 */
public class NdRmaJPMMLImportHandler extends NdAnalyticModelImportHandler implements NdRmaJPMMLConstants {

    /**
     * Static license state shared across all requests: whether a check ran, when it ran in epoch
     * milliseconds, and the exception it recorded, if any. Only initLicenseCheck assigns these
     * fields.
     */
    private static boolean licenseChecked = false;
    private static long licenseCheckTime = 0;
    private static LicenseException licenseError = null;

    /**
     * The loop body runs at most once. Its breaks act as early exits, so an invalid session skips
     * all work and falls through to return the action's response document.
     */
    @Override
    public Document execute(NdActionRequest req) throws NdRmaServerException {
		NdAction action = req.getAction();
		NdRmaSession rmaSession = getRmaSession(req);
		while (true) {
			if (!isSessionValid(req, rmaSession)) {
				break;
			}
            // The install check comes before the license check, so a missing executor is reported
            // as not installed, never as an invalid license.
            if (!JpmmlExecutorLicense.isInstalled()) {
                return notInstalledResponse(action);
            }

            //if the license check needs to be performed, then do it.
            if (!licenseChecked || isLicenseCheckStale()) {
                // This runs on the first request and whenever the last check is more than a day
                // old. In between, every request reuses the stored result.
                initLicenseCheck();
            }

            // licenseInvalidResponse reads licenseError's message, and it is only reached when
            // licenseError is set.
            if (!isLicenseValid()) {
                return licenseInvalidResponse(action);
            }

            // The command name is read after the license gates, so an unlicensed request gets the
            // license response whatever command it names.
            String commandName = MetaphorDecTableHelper.getRequiredParameter(action, REQUEST_PARAMETER_COMMAND_NAME);
			try {
				rmaSession.getSessionProperties();

                ImportContext ctx = null;

                // ctx stays null for check-license and file-restriction requests. createEntities
                // rejects a null ctx, and getImportSummary casts it without checking.
                if (!(COMMAND_JPMML_CHECK_LICENSE.equals(commandName)) && !(COMMAND_JPMML_GET_FILE_RESTRICTIONS.equals(commandName))) {
                    ctx = getImportContext(action, rmaSession);
                }

                // A command name that matches no branch sets no response data, but it still gets
                // status success below.
                if (COMMAND_JPMML_CREATE_ENTITIES.equals(commandName)) {
                    createEntities(ctx, rmaSession);
                } else if (COMMAND_JPMML_GET_IMPORT_SUMMARY.equals(commandName)) {
                    getImportSummary(action, ctx, rmaSession);
                } else if (COMMAND_JPMML_GET_FILE_RESTRICTIONS.equals(commandName)) {
                    String jsonData = "";
                    // The session's maximum PMML executor model size is unboxed into an int. If
                    // the property is absent, unboxing null throws NullPointerException, and the
                    // generic catch below records it.
                    Hashtable criteria = getValidationCriteria((Integer) rmaSession.getSessionProperties().getSessionProperty("MAX_PMML_EXECUTOR_MODEL_SIZE"));
                    try {
                        jsonData = NdJacksonObjectMapper.getInstance().writeValueAsString(criteria);
                    } catch (JsonProcessingException e) {
                        throw new NdRmaServerException(e);
                    }
                    // Response shape: data containing json-data containing CDATA of the criteria
                    // JSON.
                    Document d = NdXMLParserFactory.getNewInstanceDOMDocument();
                    Element e = d.createElement(DATA_ELEMENT);
                    Element je = d.createElement(JSON_DATA_ELEMENT);
                    je.appendChild(d.createCDATASection(jsonData));
                    e.appendChild(je);
                    d.appendChild(e);
                    action.setResponseData(e);
                } else if (COMMAND_GET_CREATED_FOLDERS.equals(commandName)) {
                    getCreatedFolders(action, rmaSession);
                } else if (COMMAND_DISCARD_IMPORTED_JPMML_MODEL_CONTEXT.equals(commandName)) {
                    handleDiscardImportContext(action, rmaSession);
                }

                // Success is set only when no branch recorded an exception on the action.
                if (!action.hasResponseExceptions()) {
                    action.setResponseStatus("success");
                }

			} catch (NdRmaServerException e) {
				// Every failure path records the exception on the action and blanks the uploaded
				// file path, so a later request does not pick up the file from the failed attempt.
				action.addResponseException(e);
                resetUploadedFilePath(rmaSession);
			} catch (NdRomException e) {
				action.addResponseException(e);
                resetUploadedFilePath(rmaSession);
			} catch (IOException e) {
				action.addResponseException(e);
                resetUploadedFilePath(rmaSession);
			} catch (Exception e) {
				action.addResponseException(e);
                resetUploadedFilePath(rmaSession);
			}
			// This unconditional break ends the single pass on both the success path and the error
			// path.
			break; //process ends here, break from the loop
		}
		return action.getDocumentForResponse();
	}

    /**
     * Sets UploadedFilePath to an empty string. An NdRMAException from doing so is swallowed, so
     * the exception already recorded stays the one reported.
     */
    private void resetUploadedFilePath(NdRmaSession session) {
		try {
			session.getSessionProperties().setSessionProperty("UploadedFilePath","");
		} catch (NdRMAException e) {
			// ignored
		}
	}

    /**
     * Wraps the given JSON object in a CDATA section of a jpmmlModelData element and sets it as response data.
     */
    private void setModelDataResponse(NdAction action, JSONObject json) throws NdRmaServerException {
        // d.getDocumentElement() is e, since e is the only child appended to d.
        Document d = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element e = d.createElement(JSON_JPMML_MODEL_DATA);
        d.appendChild(e);
        e.appendChild(d.createCDATASection(json.toString()));
        action.setResponseData(d.getDocumentElement());
    }

    /**
     * Validates the JpmmlImportContext and lets the search helper handle its folder location, if any.
     *
     * @param ctx The JpmmlImportContext object
     * @param session The NdRmaSession associated with the request.
     */
    private void createEntities (ImportContext ctx, NdRmaSession session) throws IOException, NdRomException, NdRmaServerException {
        // A null context is reported with the localized InvalidImportContextID message.
        if (ctx == null) {
            throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID") );
        }
        String folderLocation;
        try {
            ((JpmmlImportContext)ctx).validate();
            // A null folder location skips the search helper entirely. Validation runs first, so a
            // validation failure means the folder is never handled.
            folderLocation = ((JpmmlImportContext)ctx).getFolderLocation();
            if (folderLocation != null) {
                NdRmaSearchHelper sh = new NdRmaSearchHelper(session);
                sh.handleFolder(folderLocation);
            }
        } catch (NdRMAException e) {
            // NdRMAException from validation or folder handling is rethrown as
            // NdRmaServerException, so execute records it like any other server error.
            throw new NdRmaServerException(e);
        }
    }

    /**
     * Sets the summary of the import as JSON data in the response.
     *
     * @param action
     * @param ctx The JPMMLImportContext for the job
     * @param session
     */
    private void getImportSummary(NdAction action, ImportContext ctx, NdRmaSession session) throws NdRmaServerException {
        String summary = "";

        // The id parameter only gates whether a summary is read, and the summary itself comes from
        // the ctx that execute already resolved. If there is no id, the CDATA holds an empty
        // string.
        String ctxId = getRequiredParameter(action, IMPORT_CONTEXT_ID_PARAM);
        if (ctxId != null) {
            try {
                summary = ((JpmmlImportContext)ctx).getSummary().toString();
            } catch (NdRMAException e) {
                throw new NdRmaServerException(e);
            }
        }
    	// Same data, json-data and CDATA shape as the file-restrictions response.
    	Document d = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element e = d.createElement(DATA_ELEMENT);
        Element je = d.createElement(JSON_DATA_ELEMENT);
        je.appendChild(d.createCDATASection(summary));
        e.appendChild(je);
        d.appendChild(e);
        action.setResponseData(e);
    }

    /**
     * Sets the folders created by the import process as JSON data in the response.
     *
     * @param action
     * @param session
     */
    private void getCreatedFolders(NdAction action, NdRmaSession session) throws NdRmaServerException {
        String ctxId = null;
        String[] createdFolders = null;
        String folderJson = "";
        // The context is looked up again by id, parsed with Integer.parseInt, through the JPMML
        // import manager. A non-numeric id throws NumberFormatException, which execute's generic
        // catch records.
        ctxId = getRequiredParameter(action, IMPORT_CONTEXT_ID_PARAM);
                if (ctxId != null) {
                    NdAnalyticModelImportManager importMgr = getAnalyticModelImportManager(session);
                    if (importMgr != null) {
                        JpmmlImportContext ctx = (JpmmlImportContext)importMgr.getImportContext(Integer.parseInt(ctxId));
                        if (ctx == null) {
                            // An id that names no context is reported with the same
                            // InvalidImportContextID message that createEntities uses.
                            throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
                        }
                        createdFolders = ctx.getCreatedFolders();
                    }
                }
      	
        // The serialized result is an object with the single key createdFolders, holding the
        // context's folder name array.
        Hashtable ht = new Hashtable();
        ht.put(CREATED_FOLDERS,createdFolders);
        try {
        	folderJson = NdJacksonObjectMapper.getInstance().writeValueAsString(ht);
        } catch (JsonProcessingException e) {
            throw new NdRmaServerException(e);
        }
        Document d = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element e = d.createElement(DATA_ELEMENT);
        Element je = d.createElement(JSON_DATA_ELEMENT);
        je.appendChild(d.createCDATASection(folderJson));
        e.appendChild(je);
        d.appendChild(e);
    	action.setResponseData(e);
    	
    }

    /**
     * validEntries holds Object[]{fileName, InputStream} pairs, and options[i] belongs to
     * validEntries[i]. Rejected files are added to notImported as {fileName, reason}. Import runs
     * only when exactly one file remains after zip expansion. For example, a.zip with two valid
     * entries plus b.pmml gives three files, and all three are reported as fileAmountExceeded.
     */
    public String handleImportPMMLFiles (NdJPMMLImportManager importMgr, NdRmaProject reqProject, String targetDirectory, Vector validEntries,Vector notImported, Hashtable[] options, Hashtable reqParams) throws NdRmaServerException {

        JsonNode rootNode = null;
        Vector v;
        String[] warnings = null;

        if (importMgr != null) {
            if (validEntries.size() > 0) {
                v = new Vector();
                for (int i = 0; i < validEntries.size(); i++) {
                    Object[] entry = (Object[])validEntries.elementAt(i);
                    String fname = (String)entry[0];
                    // A name ending in ".zip" is split by the upload validator into valid entries,
                    // which are imported, and invalid entries, which are reported. The zip's own
                    // stream is not added.
                    if (fname.endsWith(".zip")) {
                        Object[] res = NdRmaFileUploadValidator.getValidandInvalidFilesFromZip((String)entry[0],(InputStream)entry[1],(ArrayList)options[i].get(UPLOAD_ZIP_FILE_INFO));
                        Vector valid = (Vector)res[0];
                        Vector invalid = (Vector)res[1];
                        for (int j = 0; j < valid.size(); j++) {
                            v.add((Object[])valid.get(j));
                        }
                        // A zip with no valid entries is reported as invalidEntries under the
                        // zip's own name. Each invalid entry is also reported, as
                        // zipEntryNotFound.
                        if (valid.size() == 0) {
                            notImported.add(new Object[]{(String)entry[0],"invalidEntries"});
                        }
                        for (int j = 0; j < invalid.size(); j++) {
                            entry = (Object[])invalid.get(j);
                            notImported.add(new Object[]{(String)entry[0],"zipEntryNotFound"});
                        }
                    } else {
                        v.add(entry);
                    }
                }
                // When v is empty, for example when every zip entry was invalid, neither branch
                // runs and no import happens.
                if (v.size() == 1) {   //we only allow a single import set at a time with JPMML
                    int numValid = v.size();
                    String[] fileNames = new String[numValid];
                    InputStream[] isV = new InputStream[numValid];
                    for (int i = 0; i < numValid; i++) {
                        Object[] entry = (Object[]) v.elementAt(i);
                        fileNames[i] = (String) entry[0];
                        isV[i] = (InputStream) entry[1];
                    }
                    // Import options come from the request parameters, not from the per-file
                    // options array.
                    Hashtable htOptions = buildImportOptions(reqParams);


                    // The context receives parallel arrays of names and streams, which always have
                    // length one here.
                    JpmmlImportContext ctx = (JpmmlImportContext)importMgr.createImportContext(fileNames,isV);
                    try {
                        ctx.importModel(reqProject,targetDirectory,htOptions);
                        // finishImport runs only if importModel succeeds. dispose runs in every
                        // case, including when an NdRMAException is being wrapped.
                        ctx.finishImport();
                    } catch (NdRMAException e) {
                        throw new NdRmaServerException(e);
                    } finally {
                        ctx.dispose();
                    }
                    try {
                        // The context's JSON result is parsed into a tree so that arrays can be
                        // added. The cast to ObjectNode below requires that result to be a JSON
                        // object.
                        rootNode = NdJacksonObjectMapper.getInstance().readTree(ctx.getJsonResult());
                    } catch (JsonProcessingException e) {
                        throw new NdRmaServerException(e);
                    } catch (IOException e) {
                        throw new NdRmaServerException(e);
                    }

                }
                else if (v.size() > 1) {
                    //more than one file: none of them is imported
                    int numValid = v.size();
                    for (int i = 0; i < numValid; i++) {
                        Object[] entry = (Object[]) v.elementAt(i);
                        notImported.add(new Object[]{(String)entry[0],"fileAmountExceeded"});
                    }
                }
            }
        }
        // If no import happened, an empty object is used, so the caller still receives the
        // notImported entries.
        if (rootNode == null) {
            rootNode = NdJacksonObjectMapper.getInstance().createObjectNode();
        }
        // A warnings array is always added. Because warnings is never assigned, the array is
        // always empty.
        ArrayNode warningsNode = ((ObjectNode) rootNode).putArray("warnings");
        if(null != warnings) {
            for ( int i = 0; i < warnings.length; i++ ) {
                warningsNode.add ( warnings[i] );
            }
        }
        // filesNotImported is added only when something was rejected, and each entry holds
        // fileName and errorReason.
        if (notImported.size() > 0) {
            ArrayNode filesNode = ((ObjectNode) rootNode).putArray("filesNotImported");
            for (int i = 0; i < notImported.size(); i++) {
                ObjectNode entry = NdJacksonObjectMapper.getInstance().createObjectNode();
                Object[] f = (Object[])notImported.elementAt(i);
                entry.put("fileName",(String)f[0]);
                entry.put("errorReason",(String)f[1]);
                filesNode.add(entry);
            }
        }
        // rootNode is non-null by this point, so the empty-string branch is never taken.
        return rootNode != null ? rootNode.toString() : "";
    }

    /**
     * The overwrite flag is copied from the request parameter, while add-to-subfolder is always
     * "true" whatever UPLOAD_IS_ADD_TO_SUBFOLDER says.
     */
    private Hashtable buildImportOptions(Hashtable options) {
        Hashtable htOptions = new Hashtable();
        htOptions.put(JpmmlImportContext.OPTION_OVERWRITE_ENTITIES,options.get(UPLOAD_IS_OVERWRITE_ENTITIES));
        htOptions.put(JpmmlImportContext.OPTION_ADD_TO_SUBFOLDER,"true");
        return htOptions;
    }

    /**
     * Megabytes are converted to bytes, for example 10 becomes 10 * 1024 * 1024 = 10485760. At
     * 2048 or more the int product overflows, since 2048 * 1048576 = 2^31.
     */
    public Hashtable getValidationCriteria(int maxFileSizeMb) {
        Hashtable ht = new Hashtable();
        ht.put("allowedFileExtensions",new String[]{"pmml","xml","zip"});
        ht.put("maxFileSize",new Integer(maxFileSizeMb * 1024 * 1024));
        return ht;
    }

    @Override
    protected NdAnalyticModelImportManager getAnalyticModelImportManager(NdRmaSession session) {
        NdAnalyticModelImportManager mgr = null;
        Object factory = session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
        if (factory instanceof NdRmaResourceManagerFactory) {
            mgr = (NdAnalyticModelImportManager) ((NdRmaResourceManagerFactory)factory).getJPMMLImportManager();
        }
        return mgr;
    }

    /**
     * NdUtilsHelper.configure runs only when checkLicense throws nothing. Whatever the outcome,
     * the check is marked done and timestamped, which stops it repeating for a day.
     */
    private void initLicenseCheck() {
        try {
            LicenseException.checkLicense();
            NdUtilsHelper.configure(16);
        } catch (LicenseException e) {
            licenseError = e;
        }
        licenseChecked = true;
        licenseCheckTime = new Date().getTime();
    }

    // the license check is repeated after one day
    private boolean isLicenseCheckStale() {
        // 86400000 ms is 24 * 60 * 60 * 1000. The check counts as stale only when strictly more
        // time than that has passed since it ran.
        return ((new Date()).getTime() - licenseCheckTime) > (86400000);
    }

    /**
     * Valid means a check has run and it recorded no exception.
     */
    private boolean isLicenseValid() {
        return (licenseChecked && (licenseError == null));
    }

    private Document licenseInvalidResponse(NdAction action) throws NdRmaServerException {
        String errCode;

        // Expiry is recognized by the case-sensitive substring "expired" in the exception message.
        // Any other message maps to the invalid-license key.
        boolean expired = (licenseError.getMessage().indexOf("expired") != -1);
        if (expired) {
            errCode = PMML_EXECUTOR_LICENSE_EXPIRED;
        } else {
            errCode = PMML_EXECUTOR_LICENSE_INVALID;
        }
        //add code to NdAction as response data of type <license-error>
        action.setResponseStatus("license_invalid");
        Element lError = NdXMLParserFactory.getNewInstanceDOMDocument().createElement("license-error");
        NdXPathUtils.setNodeValue(lError,errCode);
        action.setResponseData(lError);
        return action.getDocumentForResponse();
    }

    private Document notInstalledResponse(NdAction action) throws NdRmaServerException {
        // A not-installed result is reported with the generic status "error", unlike the
        // "license_invalid" status used for license failures.
        action.setResponseStatus("error");
        Element res = NdXMLParserFactory.getNewInstanceDOMDocument().createElement("error-node");
        NdXPathUtils.setNodeValue(res,PMML_EXECUTOR_FEATURE_NOT_INSTALLED);
        action.setResponseData(res);
        return action.getDocumentForResponse();
    }

}
