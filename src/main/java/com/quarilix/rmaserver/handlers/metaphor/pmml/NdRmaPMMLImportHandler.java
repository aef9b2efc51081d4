package com.quarilix.rmaserver.handlers.metaphor.pmml;

import com.quarilix.rma.NdFileImportOperations;
import com.quarilix.rma.NdImportContext;
import com.quarilix.rma.NdPMMLImportContext;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAnalyticModelImportHandler;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.resources.NdPMMLScorecardImportManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.template.repository.NdRomException;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Background: Handler for handling commands of PMML import action. Returns
 * the models of an import context, applies edits (e.g. generation flags and
 * generation config) to the imported models and imports them into the
 * project.
 * </p>
 *
 *
 */
public class NdRmaPMMLImportHandler extends NdAnalyticModelImportHandler
		implements NdRmaPMMLConstants {

	/**
	 * Overridden method: to handle different commands of PMML action
	 */
	@Override
	public Document execute(final NdActionRequest request)
			throws NdRmaServerException {
		final NdAction pmmlAction = request.getAction();

		// Get rma Session
		final NdRmaSession rmaSession = getRmaSession(request);

		// Return action if session is not valid
		if (!isSessionValid(request, rmaSession)) {
			return pmmlAction.getDocumentForResponse();
		}

		// Get project and command name from request parameter
		rmaSession.getProject();
		final String commandName =
				MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
						REQUEST_PARAMETER_COMMAND_NAME);

		try {
			rmaSession.getSessionProperties();
			NdImportContext importContext = null;

			// if command is "get file restrictions", no import context is needed
			if (!(COMMAND_PMML_GET_FILE_RESTRICTIONS).equals(commandName)) {
				// Get the import context for this request
				importContext = getImportContext(pmmlAction, rmaSession);
			}

			// Case: import pmml model/file
			if (COMMAND_PMML_IMPORT.equals(commandName)) {
				importModels(importContext, rmaSession);

				// Case: get models data from import context
			} else if (COMMAND_PMML_GET_MODELS.equals(commandName)) {
				final JSONObject outputJson =
						getModelsJson(importContext, rmaSession);
				writeModelsResponse(pmmlAction, outputJson);

				// Case: edit model generation flag
			} else if (COMMAND_PMML_EDIT_MODEL_GENERATION.equals(commandName)) {
				// The edit commands do nothing when no import context is found, while getting
				// models throws instead.
				if (importContext != null) {
					editModelGeneration(importContext, pmmlAction);
				}

				// Case: edit generation config
			} else if (COMMAND_PMML_EDIT_GENERATION_CONFIG.equals(commandName)) {
				if (importContext != null) {
					editGenerationConfig(importContext, pmmlAction);
				}

				// Case: fetch file restrictions (allowed formats and size)
			} else if (COMMAND_PMML_GET_FILE_RESTRICTIONS.equals(commandName)) {
				String jsonData = "";
				// The session property is unboxed to int, so it must be present and an Integer or
				// this throws and the catch below records the failure.
				final int maxFileSize = (Integer)
						rmaSession.getSessionProperties().getSessionProperty("MAX_PMML_SCORECARD_MODEL_SIZE");
				final Hashtable validationCriteria = getValidationCriteria(maxFileSize);

				try {
					jsonData = NdJacksonObjectMapper.getInstance().writeValueAsString(validationCriteria);
				} catch (JsonProcessingException exc) {
					throw new NdRmaServerException(exc);
				}

				Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
				Element responseElem = responseDoc.createElement("data");

				Element jsonDataElem = responseDoc.createElement("json-data");
				jsonDataElem.appendChild(responseDoc.createCDATASection(jsonData));
				responseElem.appendChild(jsonDataElem);

				responseDoc.appendChild(responseElem);
				pmmlAction.setResponseData(responseElem);
			} else if (COMMAND_DISCARD_IMPORTED_PMML_SCORECARD_CONTEXT
					.equals(commandName)) {
				handleDiscardImportContext(pmmlAction, rmaSession);
			}

			// Success is set only when no exception was recorded, so a command that stored its own
			// error keeps its failure status.
			if (!pmmlAction.hasResponseExceptions()) {
				pmmlAction.setResponseStatus("success");
			}

		} catch (final NdRmaServerException rsExc) {
			pmmlAction.addResponseException(rsExc);
			clearUploadedFilePath(rmaSession);
		} catch (final NdRomException romExc) {
			pmmlAction.addResponseException(romExc);
			clearUploadedFilePath(rmaSession);
		} catch (final IOException ioExc) {
			pmmlAction.addResponseException(ioExc);
			clearUploadedFilePath(rmaSession);
		} catch (final Exception e) {
			pmmlAction.addResponseException(e);
			clearUploadedFilePath(rmaSession);
		}

		return pmmlAction.getDocumentForResponse();
	}

	/** Reset UploadedFilePath value in session properties to empty string*/
	private void clearUploadedFilePath(NdRmaSession rmaSession) {
		// Failures while clearing are ignored so that the original exception stays the one
		// reported.
		try {
			rmaSession.getSessionProperties().setSessionProperty("UploadedFilePath", "");
		} catch (NdRMAException exc) {
		}
	}

	/**
	 * Method writes the json object as CDATA response data of the action
	 *
	 * @param pmmlAction
	 *            - PMML Action
	 * @param outputJson
	 *            - json object to response data
	 *
	 * @throws NdRmaServerException
	 */
	private void writeModelsResponse(final NdAction pmmlAction,
			final JSONObject outputJson) throws NdRmaServerException {
		// Write response data element for json
		final Document modelDataDoc =
				NdXMLParserFactory.getNewInstanceDOMDocument();
		final Element modelDataElement =
				modelDataDoc.createElement(JSON_PMML_MODEL_DATA);
		modelDataDoc.appendChild(modelDataElement);

		modelDataElement.appendChild(modelDataDoc.createCDATASection(outputJson
				.toString()));
		pmmlAction.setResponseData(modelDataDoc.getDocumentElement());
	}

	/**
	 * Method imports models from PMML file(s) and process them
	 *
	 * @param importContext
	 *            - NdImportContext for PMML
	 * @param rmaSession
	 *            - NdRmaSession
	 *
	 * @throws IOException
	 * @throws NdRomException
	 */
	private void importModels(NdImportContext importContext,
			NdRmaSession rmaSession) throws IOException, NdRomException {
		((NdPMMLImportContext) importContext).performImport();

		final String importFolder =
				((NdPMMLImportContext) importContext).getImportFolder();
		if (importFolder != null) {
			final NdRmaSearchHelper rmaSearchHelper =
					new NdRmaSearchHelper(rmaSession);
			rmaSearchHelper.handleFolder(importFolder);
		}
	}

	/**
	 * Method gets models from PMML import context created. If context is empty
	 * throws exception
	 *
	 * @param importContext
	 *            - NdImportContext for PMML
	 * @param rmaSession
	 *            - NdRmaSession
	 *
	 * @return JSONObject
	 * @throws NdRmaServerException
	 */
	private JSONObject getModelsJson(NdImportContext importContext,
			NdRmaSession rmaSession) throws NdRmaServerException {
		JSONObject outputJson = null;
		if (importContext != null) {
			try {
				outputJson =
						((NdPMMLImportContext) importContext).toJson(rmaSession);
			} catch (JSONException exc) {
				throw new NdRmaServerException(exc);
			}
		} else {
			throw new NdRmaServerException(
					NdStrings.getString("InvalidImportContextID")); //$NON-NLS-1$
		}
		return outputJson;
	}

	/**
	 * Method: applies an edit from the request parameters to the imported
	 * model generation.
	 *
	 * @param importContext
	 *            - NdImportContext for PMML
	 * @param pmmlAction
	 *            - PMML Action
	 * @throws NdRmaServerException
	 */
	private void editModelGeneration(NdImportContext importContext,
			NdAction pmmlAction) throws NdRmaServerException {
		// The remaining parameters are read only when an entity type is present.
		final String entityType =
				MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
						REQUEST_PARAMETER_ENTITY_TYPE);
		if (entityType != null) {

			final String entityValue =
					MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
							REQUEST_PARAMETER_ENTITY_VALUE);
			final String subCommandName =
					MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
							REQUEST_PARAMETER_SUB_COMMAND_NAME);
			final String modelName =
					MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
							JSON_PMML_MODEL_NAME);
			final String entityName =
					MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
							REQUEST_PARAMETER_ENTITY_NAME);

			((NdPMMLImportContext) importContext).applyModelGeneration(
					entityType, entityValue, subCommandName, entityName,
					modelName);
		}
	}

	/**
	 * Method writes the updated generation config as json response data.
	 *
	 * @param importContext
	 *            - NdImportContext for PMML
	 * @param pmmlAction
	 *            - PMML Action
	 *
	 * @throws NdRmaServerException
	 * @throws JSONException
	 */
	private void editGenerationConfig(NdImportContext importContext,
			NdAction pmmlAction) throws NdRmaServerException, JSONException {
		final String entityType =
				MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
						REQUEST_PARAMETER_ENTITY_TYPE);
		// The entity value parameter is passed as the entity name of the generation config.
		final String entityName =
				MetaphorDecTableHelper.getRequiredParameter(pmmlAction,
						REQUEST_PARAMETER_ENTITY_VALUE);

		// Create json object and writes as data response
		final JSONObject outputJson =
				((NdPMMLImportContext) importContext).getGenerationConfig(
						entityType, entityName);
		writeModelsResponse(pmmlAction, outputJson);
	}

	/**
	 * Builds the JSON result of a scorecard import: zip uploads are expanded into their valid
	 * entries, the remaining files are imported and processed, and warnings and rejected files are
	 * added to the response.
	 */
	public String handleImportScorecardFiles(
			NdPMMLScorecardImportManager importManager,
			NdRmaProject rmaProject,
			String importFolder,
			Vector importFiles,
			Vector filesNotImported,
			Hashtable[] zipFilesInfo)
		throws NdRmaServerException {

		String[] filenames;
		InputStream[] filestreams;
		JsonNode responseData = null;
		String[] warnings = null;

		// Replace zip files by their valid entries
		if (importManager != null && importFiles.size() > 0) {
			Vector finalFiles = new Vector();
			for (int i = 0; i < importFiles.size(); i++) {
				// Each entry is an array of file name and input stream, and zipFilesInfo is
				// indexed in step with importFiles, so both must keep the same order.
				Object[] fileInfo = (Object[])importFiles.elementAt(i);
				String fileName = (String)fileInfo[0];
				if (fileName.endsWith(".zip")) {
					Object[] filesInfo =
						NdRmaFileUploadValidator.getValidandInvalidFilesFromZip(
							fileName, (InputStream)fileInfo[1], (ArrayList)zipFilesInfo[i].get("zipFileInfo"));
					Vector validZipEntries = (Vector)filesInfo[0];
					Vector invalidZipEntries = (Vector)filesInfo[1];

					for (int j=0; j<validZipEntries.size(); j++) {
						Object[] zipEntry = (Object[])validZipEntries.get(j);
						finalFiles.add(zipEntry);
					}

					// A zip with no valid entries is reported as a whole under its own name, in
					// addition to reporting each invalid entry.
					if (validZipEntries.size() == 0) {
						filesNotImported.add(new Object[] {fileName, "invalidEntries"});
					}

					for (int j=0; j<invalidZipEntries.size(); j++) {
						Object[] zipEntry = (Object[])invalidZipEntries.get(j);
						filesNotImported.add(new Object[] {(String)zipEntry[0], "zipEntryNotFound"});
					}

				} else {
					finalFiles.add(fileInfo);
				}
			}

			if (finalFiles.size() == 0) {
				// Don't create import context as no valid files found
			} else {

				filenames = new String[finalFiles.size()];
				filestreams = new InputStream[finalFiles.size()];
				for (int i = 0; i < finalFiles.size(); i++) {
					Object[] finalFileInfo = (Object[])finalFiles.elementAt(i);
					filenames[i] = (String)finalFileInfo[0];
					filestreams[i] = (InputStream)finalFileInfo[1];
				}

				NdPMMLImportContext importContext =
					(NdPMMLImportContext)importManager.createImportContext(filenames, filestreams);

				// The context is closed even when the import or processing fails, yet its result
				// stream and warnings are read after closing, so they must remain readable once
				// closed.
				try {
					importContext.importFiles(rmaProject, importFolder, createImportOptions());
					importContext.process();
				} catch (NdRMAException exc) {
					throw new NdRmaServerException(exc);
				} finally {
					importContext.close();
				}

				try {
					responseData = NdJacksonObjectMapper.getInstance().readTree(importContext.getResultStream());
					warnings = importContext.getWarnings();
				} catch (JsonProcessingException exc) {
					throw new NdRmaServerException(exc);
				} catch (IOException exc) {
					throw new NdRmaServerException(exc);
				}
			}
		}

		// A missing result is replaced by an empty object, so the cast below always finds an
		// ObjectNode and the final null check never applies.
		if (responseData == null) {
			responseData = NdJacksonObjectMapper.getInstance().createObjectNode();
		}

		//add warnings to the response data
		ArrayNode wrgArrayNode = ((ObjectNode)responseData).putArray("warnings");
		if (warnings != null) {
			for (int j=0; j<warnings.length; j++) {
				wrgArrayNode.add(warnings[j]);
			}
		}

		//add filesNotImported info to response data
		if (filesNotImported.size() > 0) {
			ArrayNode fniArrayNode =
				((ObjectNode)responseData).putArray("filesNotImported");
			for (int i = 0; i < filesNotImported.size(); i++) {
				ObjectNode fileInfoNode =
					NdJacksonObjectMapper.getInstance().createObjectNode();
				Object[] fileInfo = (Object[]) filesNotImported.elementAt(i);
				fileInfoNode.put("fileName", (String) fileInfo[0]);
				fileInfoNode.put("errorReason", (String) fileInfo[1]);
				fniArrayNode.add(fileInfoNode);
			}
		}

		return (responseData != null) ? responseData.toString() : "";
	}

	/**
	 * The import always overwrites existing entities and adds them to a subfolder; callers cannot
	 * change these options.
	 */
	private Hashtable createImportOptions() {
		Hashtable importOptions = new Hashtable();
		importOptions.put(NdFileImportOperations.OVERWRITE_ENTITIES, "true");
		importOptions.put(NdFileImportOperations.ADD_TO_SUBFOLDER, "true");
		return importOptions;
	}

	public Hashtable getValidationCriteria(int maxFileSize) {
		Hashtable validationCriteria = new Hashtable();
		String[] allowedExtensions = {"pmml", "xml", "zip"};
		validationCriteria.put("allowedFileExtensions", allowedExtensions);
		// The setting is in megabytes and is converted to bytes, e.g. 5 becomes 5*1024*1024 =
		// 5242880; the product is int arithmetic, so settings of 2048 or more overflow.
		Integer maxSizeInBytes = new Integer(maxFileSize*1024*1024);
		validationCriteria.put("maxFileSize", maxSizeInBytes);

		return validationCriteria;
	}

	@Override
	protected NdAnalyticModelImportManager getAnalyticModelImportManager(final NdRmaSession rmaSession) {
		NdAnalyticModelImportManager importManager = null;
		Object obj = rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
		if (obj instanceof NdRmaResourceManagerFactory) {
			importManager = (NdAnalyticModelImportManager)((NdRmaResourceManagerFactory)obj).getPMMLScorecardImportManager();
		}
		return importManager;
	}
}
