/*
 * Serves the SAS program import commands of a server action: execute hands the request to
 * dispatchCommand, which checks the session, reads CommandCodeParam and runs the matching handler.
 * Most handlers look up an import context by ImportContextIdParam in the session's SAS program
 * import manager and call it. They return JSON as a CDATA section inside a json-data element under
 * a data element, which becomes the action's response data. handleImportSASFiles is public and is
 * not reached through dispatch; it unpacks zip uploads, runs an import and merges the rejected
 * files into the result JSON.
 */
package com.quarilix.rmaserver.handlers.modelimport;

import com.quarilix.rma.NdFileImportContext;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdSASProgramImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAnalyticModelImportHandler;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdSASProgramImportManager;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the commands of the SAS program import.
 */
public class NdImportSASProgramHandler extends NdAnalyticModelImportHandler {

	/**
	 * Executes the requested command and returns the response document.
	 * 
	 * @param actionRequest
	 * @throws NdRmaServerException
	 */
	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {

		// Any Throwable from dispatch, including runtime errors such as a NumberFormatException
		// from a malformed context id, is caught here. The action is then marked as an error and
		// the failure is logged, so a response document is still returned.
		NdAction action = actionRequest.getAction();
		try {
			dispatchCommand(actionRequest);
		} catch (Throwable t) {
			action.setResponseStatus("error");
			action.setResponseExceptions(new Throwable[] { t });
			String errorMsg = "Exception occurred during action execution[action id=" + action.getId() + "]";
			actionRequest.getServletContext().log(errorMsg, t);
		}

		return action.getDocumentForResponse();
	}

	/**
	 * Runs the command named by the command code parameter and sets the response status.
	 * 
	 * @param actionRequest
	 * @throws Throwable
	 */
	private void dispatchCommand(NdActionRequest actionRequest) throws Throwable {
		NdAction action = actionRequest.getAction();
		NdRmaSession session = getRmaSession(actionRequest);
		// An invalid session ends dispatch before any status is set here; what the response then
		// carries is left to isSessionValid.
		if (!isSessionValid(actionRequest, session)) {
			return;
		}

		String commandCode = getRequiredParameter(action, "CommandCodeParam");

		// Only NdRmaServerException is turned into a response exception; other exceptions leave
		// this method and reach the catch in execute.
		try {
			if ("CMD_CREATE_IMPORT_CONTEXT".equals(commandCode)) {
				createImportContext2(action, session);
			} else if ("CMD_GET_SAS_FILE_RESTRICTIONS".equals(commandCode)) {
				getSasFileRestrictions(action, session);
			} else if ("CMD_GET_SAS_PROGRAM_IMPORT_SUMMARY".equals(commandCode)) {
				getImportSummary(action, session);
			} else if ("CMD_CREATE_SAS_PROGRAM_ENTITIES".equals(commandCode)) {
				createSasProgramEntities(action, session);
			} else if ("CMD_DISCARD_IMPORTED_SAS_PROGRAM_CONTEXT".equals(commandCode)) {
				handleDiscardImportContext(action, session);
			} else if ("CMD_CHECK_SAS_PROGRAM_FOLDER_EXISTS".equals(commandCode)) {
				checkProgramFolderExists(action, session);
			} else if ("CMD_GET_SAS_PROGRAM_FOLDER".equals(commandCode)) {
				getProgramFolder(action, session);
			} else if ("CMD_CHECK_FOR_EXISTING_ENTITIES".equals(commandCode)) {
				checkForExistingEntities(action, session);
			} else if ("CMD_OBTAIN_SAS_RB_FILES".equals(commandCode)) {
				// An unknown command code matches no branch, does nothing, and is still reported
				// as success below.
				obtainSasRbFiles(action, session);
			}
		} catch (NdRmaServerException e) {
			action.addResponseException(e);
		}

		// Status is first set to error and upgraded only when no exception was recorded, either
		// here or earlier by the handler. A handler that set success itself is still overridden to
		// error if an exception is present.
		action.setResponseStatus("error");
		if (!action.hasResponseExceptions()) {
			action.setResponseStatus("success");
		}
	}

	/**
	 * Creates a new SAS program import context and returns its JSON with a status.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void createImportContext2(NdAction action, NdRmaSession session) throws NdRmaServerException {
		String jsonStr = "";

		ObjectNode rootObj = null;

		String requestFormat = null;
		// The session property RMA_RESOURCE_MANAGER must hold an NdRmaResourceManagerFactory, or
		// this cast fails.
		NdRmaResourceManagerFactory rmaResourceManagerFactory = (NdRmaResourceManagerFactory) session.getSessionProperties()
					.getSessionProperty("RMA_RESOURCE_MANAGER");

		Object sasImportManager = rmaResourceManagerFactory.getSASProgramImportManager();
		// When the factory's SAS manager is not an NdAnalyticModelImportManager, nothing is
		// created and no response data is set.
		if (sasImportManager instanceof NdAnalyticModelImportManager) {
			// requestFormat is still null at this point, so null is passed as the format array.
			NdSASProgramImportContext importContext = (NdSASProgramImportContext) ((NdSASProgramImportManager) getAnalyticModelImportManager(session)).createImportContext(requestFormat == null ? null : new String[] {requestFormat},
					null);
			jsonStr = importContext.getResultJson();

			// A context with no result JSON gets a fresh object with status FAIL. Otherwise the
			// context's JSON is parsed and status OK is added to it, so the client always finds a
			// status key.
			if (jsonStr == null)
			{
				rootObj = (ObjectNode) NdJacksonObjectMapper.getInstance().createObjectNode();
				rootObj.put("status", "FAIL");
			} else {
				try {
					// The cast needs the result JSON to be an object; a JSON array would fail here
					// and reach execute's catch.
					rootObj = (ObjectNode) NdJacksonObjectMapper.getInstance().readTree(jsonStr);
				} catch (JsonProcessingException e) {
					throw new NdRmaServerException(e.getMessage());
				} catch (IOException e) {
					throw new NdRmaServerException(e.getMessage());
				}
				rootObj.put("status", "OK");
			}

			jsonStr = rootObj.toString().toString();

			Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element dataEl = responseDoc.createElement("data");
			Element jsonDataEl = responseDoc.createElement("json-data");
			CDATASection cData = responseDoc.createCDATASection(jsonStr);
			jsonDataEl.appendChild(cData);
			dataEl.appendChild(jsonDataEl);
			responseDoc.appendChild(dataEl);
			action.setResponseData(dataEl);
		}
	}

	/**
	 * Returns the allowed file extensions and the maximum file size as JSON.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void getSasFileRestrictions(NdAction action, NdRmaSession session) throws NdRmaServerException {
		String jsonStr = "";
		// MAX_SAS_PROGRAM_SIZE must be a non-null Integer in megabytes; getValidationCriteria
		// converts it to bytes.
		int maxSASPgmSize = ((Integer) session.getSessionProperties().getSessionProperty("MAX_SAS_PROGRAM_SIZE"))
				.intValue();
		// Load validation criteria
		Hashtable validationCriteria = getValidationCriteria(maxSASPgmSize);

		try {
			// Jackson writes the Hashtable as a JSON object, for example
			// {"allowedFileExtensions":["sas","sas7bdat","zip"],"maxFileSize":10485760} for a 10
			// MB limit.
			jsonStr = NdJacksonObjectMapper.getInstance().writeValueAsString(validationCriteria);
		} catch (JsonProcessingException e) {
			throw new NdRmaServerException(e);
		}

		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataEl = responseDoc.createElement("data");
		Element jsonDataEl = responseDoc.createElement("json-data");
		CDATASection cData = responseDoc.createCDATASection(jsonStr);
		jsonDataEl.appendChild(cData);
		dataEl.appendChild(jsonDataEl);
		responseDoc.appendChild(dataEl);
		action.setResponseData(dataEl);		
	}

	/**
	 * Imports the uploaded SAS files, unpacking zip files, and returns the import result as JSON.
	 * 
	 * @param sasImportMgr
	 * @param project
	 * @param uploadedFiles
	 * @param invalidFiles
	 * @param arrayZipFiles
	 * @param importParams
	 * @return
	 * @throws NdRmaServerException
	 */
	@SuppressWarnings("unchecked")
	public String handleImportSASFiles(NdAnalyticModelImportManager sasImportMgr, NdRmaProject project, Vector uploadedFiles,
			Vector invalidFiles, Hashtable[] arrayZipFiles, Hashtable importParams) throws NdRmaServerException {
		// Each uploadedFiles entry is an Object[] of file name and InputStream. arrayZipFiles is
		// indexed in step with it, so arrayZipFiles[i] must exist for every zip at position i.
		// invalidFiles receives Object[] pairs of name and reason, and is also the caller's list,
		// so entries the caller put there earlier are reported too.
		String jsonStr = null;
		String targetDir = (String) importParams.get("targetDir");
		if (sasImportMgr != null) {
			if (uploadedFiles.size() > 0) {
				Vector validFiles = new Vector();
				for (int i = 0; i < uploadedFiles.size(); i++) {
					Object[] fileObj = (Object[]) uploadedFiles.elementAt(i);
					// Only names ending in lowercase .zip are unpacked; every other upload is
					// passed to the import unchanged.
					if (((String) fileObj[0]).endsWith(".zip")) {
						// The validator splits the zip entries into valid and invalid lists using
						// the entry information stored for this upload under zipFileInfo.
						Object[] validInvalidFiles = NdRmaFileUploadValidator.getValidandInvalidFilesFromZip((String) fileObj[0], (InputStream) fileObj[1], (ArrayList) arrayZipFiles[i].get("zipFileInfo"));
						Vector zipValidFiles = (Vector) validInvalidFiles[0];
						Vector zipInvalidFiles = (Vector) validInvalidFiles[1];
						for (int j = 0; j < zipValidFiles.size(); j++) {
							validFiles.add((Object[])zipValidFiles.get(j));
						}
						// For example, b.zip with one good .sas entry and one rejected entry adds
						// the good entry to validFiles and records only the rejected entry, as
						// zipEntryNotFound. A zip with no valid entry at all is also recorded
						// under its own name as invalidEntries.
						if (zipValidFiles.size() == 0) {
							invalidFiles.add(new Object[] {(String) (fileObj[0]), "invalidEntries"});
						}
						for (int j = 0; j < zipInvalidFiles.size(); j++) { 
							Object[] invFileObj = (Object[]) zipInvalidFiles.get(j);
							invalidFiles.add(new Object[] {(String) invFileObj[0], "zipEntryNotFound"});
						}
					}
					else	{
						validFiles.add(fileObj);
					}
				}
				if (validFiles.size() != 0) {
					// The two arrays are filled in the same order, so filesArray[i] names the
					// stream in msFiles[i].
					String[] filesArray = new String[validFiles.size()];
					InputStream[] msFiles = new InputStream[validFiles.size()];
					for (int i = 0; i < validFiles.size(); i++) { 
						Object[] fileObj = (Object[])validFiles.elementAt(i);
						filesArray[i] = (String) fileObj[0];
						msFiles[i] = (InputStream) fileObj[1];
					}
					Hashtable msImportParams = buildImportParams(importParams);
					NdSASProgramImportContext importContext = null;
					String importCxtId = (String) msImportParams.get("ImportContextIdParam");
					String storeLocn = null;
					// A non-empty ImportContextIdParam reuses an existing context and must parse
					// as an int. An unknown id throws, while a missing or empty id creates a new
					// context.
					if (importCxtId != null && importCxtId.length() > 0) {
						importContext = (NdSASProgramImportContext) (Object) sasImportMgr.getImportContext(Integer.parseInt(importCxtId));
						if (importContext == null) {
							throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
						}
					} else {
						importContext = (NdSASProgramImportContext) sasImportMgr.createImportContext(null, null);
					}	
	
					storeLocn = (null == null ? null : NdDMPUtil.getConfigProperty("DMP_DATA_DIR"));
	
					NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass().getName());
					// Names, streams and logger must be set before prepareImport, and
					// prepareImport must come before runImport.
					try {
						importContext.setFileNames(filesArray);
						importContext.setInputStreams(msFiles);	
						importContext.setLogger(logger);
						importContext.prepareImport(project, targetDir, msImportParams, storeLocn);
						importContext.runImport();
					} catch (NdRMAException e) {
						throw new NdRmaServerException(e);
					} finally {
						importContext.releaseResources();
						NdApplicationContextProvider.loadDatabaseDriver();
					}
					// The result JSON is read only after a successful import, because a failure
					// has already thrown.
					jsonStr = importContext.getResultJson();
				}
			}
		}
		// Rejected files are listed under filesNotImported, each with fileName and errorReason.
		// This array is added to the import result, or to an empty object when no import ran, so a
		// request with only bad files still gets a JSON answer.
		if (invalidFiles.size() > 0) {
			ObjectNode responseObj = null;
			ArrayNode errorObj = null;
			errorObj = (ArrayNode) NdJacksonObjectMapper.getInstance().createArrayNode();
			ObjectNode nextObj = null;
			Object[] fileObj;
			for (int i = 0; i < invalidFiles.size(); i++) {
				nextObj = (ObjectNode) NdJacksonObjectMapper.getInstance().createObjectNode();
				fileObj = (Object[]) invalidFiles.elementAt(i);
				nextObj.put("fileName", (String) fileObj[0]);
				nextObj.put("errorReason", (String) fileObj[1]);						
				errorObj.add(nextObj);
			}
			if (jsonStr == null) {
				responseObj = NdJacksonObjectMapper.getInstance().createObjectNode();
			} else {
				try {
					responseObj = (ObjectNode) NdJacksonObjectMapper.getInstance().readTree(jsonStr);
				} catch (JsonProcessingException e) {
					throw new NdRmaServerException(e.getMessage());
				} catch (IOException e) {
					throw new NdRmaServerException(e.getMessage());
				}
			}
			responseObj.put("filesNotImported", errorObj);
			jsonStr = responseObj.toString();
		}

		// An empty string is returned when no import ran and no file was rejected.
		return (jsonStr != null ? jsonStr.toString() : "");
	}

	/**
	 * Returns the import summary of the given import context.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void getImportSummary(NdAction action, NdRmaSession session) throws NdRmaServerException {
		String jsonStr = "";

		// A non-numeric id makes parseInt throw a NumberFormatException, which is not caught here
		// and ends in execute's catch. A missing session manager leaves jsonStr empty, so an empty
		// CDATA section is returned.
		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				if (importContext == null) {
					throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
				}
				try {
					jsonStr = ((NdSASProgramImportContext) (Object) importContext).getImportSummary().toString();
				} catch (NdRMAException e) {
					throw new NdRmaServerException(e);
				}
			}
		}

		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataEl = responseDoc.createElement("data");
		Element jsonDataEl = responseDoc.createElement("json-data");
		CDATASection cData = responseDoc.createCDATASection(jsonStr);
		jsonDataEl.appendChild(cData);
		dataEl.appendChild(jsonDataEl);
		responseDoc.appendChild(dataEl);
		action.setResponseData(dataEl);		
	}	
	
	/**
	 * Creates the entities of the imported SAS program and refreshes the created folder.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void createSasProgramEntities(NdAction action, NdRmaSession session) throws NdRmaServerException {

		String createFolder = null;
		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		// The boolean read from OverwriteFolder is true only for the text true in any letter case;
		// any other value, or a missing one, gives false.
		createFolder = getRequiredParameter(action, "OverwriteFolder");
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				if (importContext == null) {
					throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
				}

				try {
					boolean createProgramFolder = false;
					if (createFolder != null) {
						createProgramFolder = Boolean.parseBoolean(createFolder);
					}
					((NdSASProgramImportContext) (Object) importContext).createEntities(createProgramFolder);
					// When entities were created in a new folder, that folder is passed to the
					// search helper so that searches pick up the new entries.
					String folderName = ((NdSASProgramImportContext) (Object) importContext).getCreatedFolderName();
					if (folderName != null) {
						NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
						searchHelper.handleFolder(folderName);
					}
				} catch (NdRMAException e) {
					throw new NdRmaServerException(e);
				}
			}
		}

	}
	
	/**
	 * Returns the program folder of the given import context as JSON.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void getProgramFolder(NdAction action, NdRmaSession session) throws NdRmaServerException {

		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		String[] createdFolders = null;
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				if (importContext == null) {
					throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
				}
				String progFolder = ((NdSASProgramImportContext) (Object) importContext).getProgramFolder();
				// The single folder is wrapped in an array under createdFolders. When no manager
				// is found, createdFolders stays null and is written as JSON null.
				createdFolders = new String[] { progFolder };
			}
		}

		String jsonStr = "";
		Hashtable programFolder = new Hashtable();

		programFolder.put("createdFolders", createdFolders);

		try {
			jsonStr = NdJacksonObjectMapper.getInstance().writeValueAsString(programFolder);
		} catch (JsonProcessingException e) {
			throw new NdRmaServerException(e);
		}

		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataEl = responseDoc.createElement("data");
		Element jsonDataEl = responseDoc.createElement("json-data");
		CDATASection cData = responseDoc.createCDATASection(jsonStr);
		jsonDataEl.appendChild(cData);
		dataEl.appendChild(jsonDataEl);
		responseDoc.appendChild(dataEl);
		action.setResponseData(dataEl);		
	}
	
	/**
	 * Returns the program folder name and whether it already exists as JSON.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void checkProgramFolderExists(NdAction action, NdRmaSession session) throws NdRmaServerException {

		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		String progFolder = null;
		boolean folderExists = false;
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				// Unlike the other lookups, an unknown context does not throw here; the reply is
				// then folderName null and folderExists false.
				if (importContext != null) {
					NdSASProgramImportContext sasProgramImportContext = (NdSASProgramImportContext) (Object) importContext;
					try {
						progFolder = sasProgramImportContext.getProgramFolderName();
						folderExists = sasProgramImportContext.programFolderExists();
					} catch (NdRMAException e) {
						throw new NdRmaServerException(e);
					}
				}
			}
		}

		String jsonStr = "";
		Hashtable programFolder = new Hashtable();

		programFolder.put("folderName", progFolder);
		// Jackson writes the Hashtable as a JSON object with the keys folderName and folderExists.
		programFolder.put("folderExists", new Boolean(folderExists));

		try {
			jsonStr = NdJacksonObjectMapper.getInstance().writeValueAsString(programFolder);
		} catch (JsonProcessingException e) {
			throw new NdRmaServerException(e);
		}

		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataEl = responseDoc.createElement("data");
		Element jsonDataEl = responseDoc.createElement("json-data");
		CDATASection cData = responseDoc.createCDATASection(jsonStr);
		jsonDataEl.appendChild(cData);
		dataEl.appendChild(jsonDataEl);
		responseDoc.appendChild(dataEl);
		action.setResponseData(dataEl);		
	}
	
	/**
	 * Checks which entities of the imported SAS program already exist.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void checkForExistingEntities(NdAction action, NdRmaSession session) throws NdRmaServerException {

		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				if (importContext == null) {
					throw new NdRmaServerException(NdStrings.getString("InvalidImportContextID"));
				}
			
				String selectedFolder = getRequiredParameter(action, "targetDir");
				String pgmName = getRequiredParameter(action, "sasProgramName");
				// The program content passed to the check is always empty; the other values come
				// straight from request parameters.
				String programContent = "";
				String multiStep = getRequiredParameter(action,"isMultistep");

				String programFolderName = getRequiredParameter(action, "OverwriteFolder");
				String requestFormat = getRequiredParameter(action,"overwriteEntities");

				NdRmaProject project = session.getProject();
 
				Document responseDoc;	
				Element dataEl;
				try {
					// The context builds the whole JSON reply itself; this method only wraps it in
					// the response document.
					String response = ((NdSASProgramImportContext) (Object) importContext)
							.checkForExistingEntities(project, selectedFolder, pgmName, programContent,
									multiStep, programFolderName, requestFormat);
					responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
					dataEl = responseDoc.createElement("data");
					Element jsonDataEl = responseDoc.createElement("json-data");
					CDATASection cData = responseDoc.createCDATASection(response);
					jsonDataEl.appendChild(cData);
					dataEl.appendChild(jsonDataEl);
					responseDoc.appendChild(dataEl);
				} catch (NdRMAException e) {
					throw new NdRmaServerException(e);
				}
				action.setResponseData(dataEl);
				// The success set here is rechecked by dispatchCommand, which keeps it only while
				// no response exception exists.
				action.setResponseStatus("success");
			}
		}
	}	

	
	/**
	 * Returns the generated rule file and the SAS program file with their data.
	 * 
	 * @param action
	 * @param session
	 * @throws NdRmaServerException
	 */
	private void obtainSasRbFiles(NdAction action, NdRmaSession session) throws NdRmaServerException {

		String importContextId = getRequiredParameter(action, "ImportContextIdParam");
		if (importContextId != null) {
			NdAnalyticModelImportManager importManager = getAnalyticModelImportManager(session);
			if (importManager != null) {
				NdFileImportContext importContext = importManager.getImportContext(Integer.parseInt(importContextId));
				// An unknown context id gives no response data but still no exception.
				if (importContext != null) {
					NdSASProgramImportContext sasContext = (NdSASProgramImportContext) (Object) importContext;
					Document responseDoc;				
					Element dataEl;
					
					ArrayNode fileArray = null;
					ObjectNode rbFileObj = null;
					ObjectNode sasProgramObj = null;
					fileArray = (ArrayNode) NdJacksonObjectMapper.getInstance().createArrayNode();
				
					rbFileObj = (ObjectNode) NdJacksonObjectMapper.getInstance().createObjectNode();
					rbFileObj.put("fileName",sasContext.getRbFileName());
					rbFileObj.put("data", sasContext.getRbFileData());
				
					sasProgramObj = (ObjectNode) NdJacksonObjectMapper.getInstance().createObjectNode();
					sasProgramObj.put("fileName",sasContext.getSasProgramFileName());
					sasProgramObj.put("data",sasContext.getSasProgramData());
				
					// The array always holds two objects in a fixed order, the rule file first and
					// the SAS program second, each with fileName and data.
					fileArray.add(rbFileObj);
					fileArray.add(sasProgramObj);
				
					responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
					dataEl = responseDoc.createElement("data");
					Element jsonDataEl = responseDoc.createElement("json-data");
					CDATASection cData = responseDoc.createCDATASection(fileArray.toString());
					jsonDataEl.appendChild(cData);
					dataEl.appendChild(jsonDataEl);
					responseDoc.appendChild(dataEl);
					action.setResponseData(dataEl);
				}
			}
		}
	}	
	
	/**
	 * Returns the SAS program import manager of the session, or null if there is none.
	 * 
	 * @param session
	 * @return
	 */
	@Override
	protected NdAnalyticModelImportManager getAnalyticModelImportManager(NdRmaSession session) {
		NdAnalyticModelImportManager analyticModelImportManager = null;
		// Returns null when the session property is missing or is not a resource manager factory,
		// and callers skip their work in that case.
		Object resourceManagerFactory = session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
		if (resourceManagerFactory instanceof NdRmaResourceManagerFactory) {
			analyticModelImportManager = (NdAnalyticModelImportManager) ((NdRmaResourceManagerFactory) resourceManagerFactory).getSASProgramImportManager();
		}
		return analyticModelImportManager;
	}

	/**
	 * Builds the upload restrictions; the size limit is given in megabytes.
	 * 
	 * @param maxSASPgmSize
	 * @return
	 */
	public Hashtable getValidationCriteria(int maxSASPgmSize) {
		Hashtable validator = new Hashtable();
		
		String[] allowedFileExtensions = { "sas",  "sas7bdat", "zip" };
		validator.put("allowedFileExtensions", allowedFileExtensions);
	
		// Converts megabytes to bytes, for example 10 gives 10 * 1024 * 1024 = 10485760. The int
		// result is correct only up to 2047 MB, because 2048 MB would exceed Integer.MAX_VALUE.
		int maxUploadFileSize = maxSASPgmSize*1024*1024;
		validator.put("maxFileSize", new Integer(maxUploadFileSize));
		
		return validator;
	}

	/**
	 * Copies the request parameters into the parameters expected by the import context.
	 * 
	 * @param importParams
	 * @return
	 */
	private Hashtable buildImportParams(Hashtable importParams) {
		// Hashtable rejects null values, so every copied key must be present in importParams or
		// put throws a NullPointerException.
		Hashtable msImportParams = new Hashtable(7);
		msImportParams.put("ImportContextIdParam", importParams.get("ImportContextIdParam"));
		msImportParams.put("sasProgramName", importParams.get("sasProgramName"));
		msImportParams.put("prefix", importParams.get("prefix"));
		// generateUniqueNames is always false. The keys addToSubFolder and isMultistep are renamed
		// to addSubFolder and isMultiStep, as the import context expects.
		msImportParams.put("generateUniqueNames", "false");
		msImportParams.put("overwriteEntities", importParams.get("overwriteEntities"));
		msImportParams.put("addSubFolder", importParams.get("addToSubFolder"));
		msImportParams.put("isMultiStep", importParams.get("isMultistep"));

		return msImportParams;
	}

	/**
	 * Splits a string at each '|' character.
	 * 
	 * @param str
	 * @return
	 */
	private String[] splitPipeDelimited(String str) {
		// The first pass counts the pieces as the number of pipes plus one. The second pass cuts
		// between pipes, with the last piece running to the end of the string.
		int start = 0;
		int idx = 0;
		int count = 0;
		// For example, "a|b|" finds pipes at 1 and 3 and then none, so count is 3 and the result
		// is "a", "b" and an empty string. An empty input gives one empty string, and a null input
		// throws.
		while(idx >= 0) {
			idx = str.indexOf('|', start);
			start = idx + 1;
			count++;			
		}
		String[] resStrings = new String[count];
		
		start = 0;
		for (int i = 0; i < count; i++) {
			idx = str.indexOf('|', start);
			if (idx >= 0) {
				resStrings[i] = str.substring(start, idx);
			}
			else {
				resStrings[i] = str.substring(start);
			}
			start = idx + 1;
		}
		return resStrings;
	}
	
	
}
