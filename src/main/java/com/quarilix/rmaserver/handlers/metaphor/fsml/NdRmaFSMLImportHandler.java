/*
 * Serves FSML model import requests. execute checks the session, reads the required command and
 * folder parameters, and fetches the session's import context for every command except the
 * file-restrictions query. It then dispatches on the command name to import, list terms or
 * strategies, validate input/output choices, report upload limits, or discard the context. Results
 * go out as JSON inside a CDATA section of an XML response element, or as exceptions recorded on
 * the action, and the uploaded file path session property is cleared afterwards.
 * handleImportDecisionTreeFiles separately turns uploaded tree files, unpacking single-entry zips,
 * into a JSON status report.
 */
package com.quarilix.rmaserver.handlers.metaphor.fsml;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdFSMLImportContext;
import com.quarilix.rma.NdRmaImportContext;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAnalyticModelImportHandler;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdAnalyticModelImportManager;
import com.quarilix.rmaserver.resources.NdFSMLTreeImportManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fico.decmethod.DecisionMethod;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.fsml.FSMLDecMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdRmaFSMLImportHandler extends NdAnalyticModelImportHandler implements NdRmaFSMLConstants
{
	@Override
	public Document execute(NdActionRequest req) throws NdRmaServerException
	{
		NdAction action = req.getAction();
		
		NdRmaSession rmaSession = getRmaSession(req);
		
		// When the session check fails, the response document is returned as it stands and no
		// parameter is read.
		if(!isSessionValid(req, rmaSession)) return action.getDocumentForResponse();
		
		rmaSession.getProject();
		
		// Both lookups sit outside the try, so anything getRequiredParameter throws here leaves
		// execute directly, without reaching the catches or the finally cleanup.
		String importFolderLocation = MetaphorDecTableHelper.getRequiredParameter( action, REQUEST_PARAMETER_IMPORT_FOLDER_LOCATION );
		String commandName          = MetaphorDecTableHelper.getRequiredParameter( action, REQUEST_PARAMETER_COMMAND_NAME );

		try
		{			
			rmaSession.getSessionProperties();
			
			NdRmaImportContext importContext = null;
			
			// The file-restrictions query needs no import context; every other command, including
			// discard and unrecognised names, looks it up first.
			if ( !COMMAND_FSML_GET_FILE_RESTRICTIONS.equals(commandName) ) {
				importContext = getImportContext(action, rmaSession);
			}
			if ( COMMAND_FSML_IMPORT.equals(commandName) )
			{			
				// Get the import context id
				String importContextID = MetaphorDecTableHelper.getRequiredParameter(action, JSON_FSML_IMPORT_CONTEXT);
				JSONObject importResult = null;

				// Any exception from the import or the folder refresh, including the
				// invalid-context error from getImportResult, is reduced to a generic localized
				// failure and logged. If only the refresh fails, importResult is already set and
				// is still written below.
				try
				{
					importResult = getImportResult(importContext, importContextID, importFolderLocation);
					
					//refresh the folder
					NdRmaSearchHelper searchHelper = new NdRmaSearchHelper ( rmaSession );
					searchHelper.handleFolder(importFolderLocation);
				}
				catch (Exception e)
				{
					action.addResponseException(new Exception(NdStrings.get("FSMLImportFailure")));
					action.log("Error importing FSML", e);
				}
				 
				// A null or empty result writes nothing; a result carrying an error key becomes a
				// response exception instead of data.
				if ( importResult != null && importResult.length() != 0)
				{
					if ( importResult.has("error") )
					{
						try
						{
							action.addResponseException(new Exception(importResult.getString("error")));
						}
						catch (JSONException  ex)
						{
							throw new NdRmaServerException(ex);
						}
					}
					else writeJsonResponse(action, importResult, JSON_FSML_TERMS_DATA);
				}
			}     
			else if ( COMMAND_FSML_GET_TERMS.equals(commandName) )
			{                      
				JSONObject jsonData = getTermsJson(importContext);
				writeJsonResponse(action, jsonData, JSON_FSML_TERMS_DATA);
			}                     
			else if ( COMMAND_FSML_GET_STRATEGIES.equals(commandName) )
			{         
				JSONObject jsonData = getStrategiesJson(importContext);
				writeJsonResponse(action, jsonData, JSON_FSML_STRATEGY_DATA);
			}                  
			else if ( COMMAND_FSML_VALIDATE_INPUT_OUTPUT.equals(commandName) )
			{
				String termsInput  = MetaphorDecTableHelper.getRequiredParameter( action, JSON_FSML_TERM_INPUT );
				String termsOutput = action.getRequestParameter( JSON_FSML_TERM_OUTPUT );
				ArrayList<String> validationWarnings = validateInputOutput(importContext, termsInput, termsOutput, importFolderLocation , rmaSession);
				
				// Each warning is recorded as a response exception, so a single warning keeps the
				// status from becoming success; this needs validateInputOutput to return a
				// non-null list.
				for(int i = 0; i < validationWarnings.size(); i++)
				{
					action.addResponseException(new Exception(validationWarnings.get(i)));
				}
			}
			else if (COMMAND_FSML_GET_FILE_RESTRICTIONS.equals(commandName))
			{
				String jsonData = "";
				// The session property must be an Integer in megabytes. A missing value raises a
				// NullPointerException and any other type a ClassCastException, and neither is
				// caught by the handlers below.
				int maxSize = ((Integer) rmaSession.getSessionProperties().getSessionProperty("MAX_FSML_MODEL_SIZE")).intValue();
		        Hashtable hashtable = getValidationCriteria(maxSize);
		        
		        try
				{
		        	// Jackson writes the Hashtable as a JSON object with the two keys, such as
		        	// allowedFileExtensions ["fsml","xml","zip"] and maxFileSize 52428800 for a 50
		        	// MB limit.
		        	jsonData = NdJacksonObjectMapper.getInstance().writeValueAsString(hashtable) ;
				}
				catch (JsonProcessingException e) {
					throw new NdRmaServerException(e);
				}
		        
				// Built inline rather than through writeJsonResponse, which takes a JSONObject;
				// the response is a data element holding a json-data child with the CDATA text.
				Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
				Element rootElement = doc.createElement("data");
				Element returnElement = doc.createElement("json-data");
			  
				returnElement.appendChild(doc.createCDATASection(jsonData));
				rootElement.appendChild(returnElement);
				doc.appendChild(rootElement);
				action.setResponseData(rootElement);
			}
			else if( COMMAND_FSML_DISCARD_IMPORT_CONTEXT.equals(commandName) )
			{
				handleDiscardImportContext(action, rmaSession);
			}
	
			// Reached only when no exception was thrown. Status becomes success only if no branch
			// recorded a response exception.
			if ( !action.hasResponseExceptions() )
			{
				action.setResponseStatus( "success" );
			}
		}
		catch (NdRmaServerException rsex)
		{
			action.addResponseException(rsex);
		}
		catch (NdRMAException ex)
		{
			action.addResponseException(ex);
		}
		finally
		{
			try
			{
				// Runs on every path through the try; a failure to clear the path is ignored so it
				// cannot replace the response.
				rmaSession.getSessionProperties().setSessionProperty("UploadedFilePath","");
			}
			catch(NdRMAException e){}		
		}
		return action.getDocumentForResponse();
	}
	
	/*
	 * Get the JSON Object and write the data to response.
	 */
	private void writeJsonResponse(NdAction action, JSONObject jsonData, String rootTagName) throws NdRmaServerException
	{
		// Produces a single element named by rootTagName whose only child is a CDATA section
		// holding the JSON text, and sets that element as the response data.
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element rootElement = doc.createElement(rootTagName);
		doc.appendChild(rootElement);
		rootElement.appendChild(doc.createCDATASection(jsonData.toString()));
		
		action.setResponseData(doc.getDocumentElement());
	}
	
	public Hashtable getValidationCriteria(int maxSize)
	{
	    // Maximum size is converted from megabytes to bytes, e.g. 10 becomes 10 * 1024 * 1024 =
	    // 10485760.
	    Hashtable validationCriteria = new Hashtable();
	
	    validationCriteria.put("allowedFileExtensions" , new String[] { "fsml" , "xml", "zip"} );
	    validationCriteria.put("maxFileSize" , new Integer(maxSize * 1024 * 1024));
	            
	    return validationCriteria;
	}
	
	/*
	 * Get the import result.
	 */
	private JSONObject getImportResult(NdRmaImportContext importContext, String importContextID, String importLoc) throws NdRmaServerException
	{
		JSONObject jsonData = null;
		
		// The session's context must be an FSML import context for the cast to succeed; a null
		// context is reported as an invalid import context id.
		if ( importContext != null )
		{
			try
			{
				jsonData = ((NdFSMLImportContext) importContext).importModel(importContextID, importLoc);
			}
			catch (JSONException  ex)
			{
				throw new NdRmaServerException(ex);
			}
		}
		else	
		throw new NdRmaServerException(NdStrings.get("InvalidImportContextID"));
		
		return jsonData;
	}
	
	/*
	 * get the terms 
	 */
	private JSONObject getTermsJson(NdRmaImportContext importContext) throws NdRmaServerException
	{
		// Starts empty, so a context without a decision method yields {} and no terms array.
		JSONObject jsonData = new JSONObject();
		
		if ( importContext != null )
		{
			try
			{
				DecisionMethod dm = ((NdFSMLImportContext) importContext).getDecisionMethod();
				
				if ( dm != null )
				{
					// Each decision key becomes one term, and its categorical values are looked up
					// by key name through the FSML decision method.
					List<DecisionKey> dkList = dm.getDecisionArea().getDecisionKeyList();
					
					JSONArray termArray = new JSONArray();
					
					JSONObject jsonTerm;
					DecisionKey decisionKey;
			        String values[];
			        String strValues = "";
			        
					for(int i = 0; i < dkList.size(); i++)
					{
						jsonTerm = new JSONObject();
						decisionKey = dkList.get(i);
						values = ((FSMLDecMethod) dm).getLevelCategoricalValues(decisionKey.getName());
						
						// Joins the values with commas and no trailing separator, e.g. Low and
						// High give Low,High; an empty array leaves an empty string.
						for( int j = 0; j < values.length; j++ )
						{
							strValues += (values[j] + (( j  < (values.length - 1) ) ? ( "," ) : ("") ));
						}
						 					
						jsonTerm.put(JSON_FSML_NAME , decisionKey.getName());
						jsonTerm.put(JSON_FSML_TYPE , decisionKey.getType().getName());
						jsonTerm.put(JSON_FSML_VALUES, strValues);
						jsonTerm.put(JSON_FSML_DESCRIPTION, decisionKey.getLongName());
	
						termArray.put(jsonTerm);
							
						strValues = "";
					}
					
					jsonData.put( JSON_FSML_TERMS , termArray );		
				}
			}
			catch ( JSONException ex)
			{
				throw new NdRmaServerException(ex);
			}
		
		}
		else
		throw new NdRmaServerException(NdStrings.get("InvalidImportContextID"));
		
		return jsonData;
	}
	
	/*
	 * get the strategies from the model
	 */
	private JSONObject getStrategiesJson(NdRmaImportContext importContext) throws NdRmaServerException
	{
		JSONObject jsonData = null;
		
		if ( importContext != null )
		{
			try
			{
				jsonData = ((NdFSMLImportContext) importContext).getStrategies();
			}
			catch (JSONException ex)
			{
				throw new NdRmaServerException(ex);
			}
		}
		else
		throw new NdRmaServerException(NdStrings.get("InvalidImportContextID"));

		return jsonData;
	}
	
	/*
	 * validate the selected Input Output.
	 */
	private ArrayList<String> validateInputOutput(NdRmaImportContext importContext, String termsInput, String termsOutput, String importLoc, NdRmaSession rmaSession) throws NdRmaServerException, NdRMAException
	{
		ArrayList<String> errs = null;
		 
		// Delegates the check of the chosen terms to the import context, passing the folder and
		// session; a null context raises the invalid-id error instead.
		if ( importContext != null )
		{
			errs = ((NdFSMLImportContext) importContext).validateInputOutput(termsInput, termsOutput, importLoc, rmaSession);
		}
		else 
		throw new NdRmaServerException(NdStrings.get("InvalidImportContextID"));
		 
		return errs;				
	}
	/**
	 * Handle importing decision tree/trees file for decision tree import manager
	 * @param manager
	 *            - NdFSMLTreeImportManager
	 * @return returns complete status report in string form
	 * @throws NdRmaServerException
	 */
	public String handleImportDecisionTreeFiles(NdFSMLTreeImportManager manager, NdRmaProject rmaProject,
			String outputFolderLoc, Vector validFiles, Vector invalidFiles,
			Hashtable[] zipFileInfos) throws NdRmaServerException
	{

		// These stay null when the manager is missing or no file is usable, so the report holds
		// only the not-imported list, or is {} when that list is empty too.
		String importStatus = null;
		JsonNode jsonTree =  null;
		String[] messages = null;

		if (manager != null)
		{

			if (validFiles.size() > 0)
			{
				// Each validFiles entry is an Object[] of name and input stream, and zipFileInfos
				// is indexed alongside validFiles, so the entry at the same index describes that
				// zip.
				Vector files4ZipExtraction = new Vector();
				for (int i = 0; i < validFiles.size(); i++)
				{
					//zip files are replaced by their valid entries
					Object[] objFile = (Object[]) validFiles.elementAt(i);
					String curFileName = (String) objFile[0];
					if(curFileName.endsWith(".zip"))
					{
						Object[] infoArr = NdRmaFileUploadValidator.getValidandInvalidFilesFromZip(
							curFileName, (InputStream) objFile[1],
							(ArrayList) zipFileInfos[i].get("zipFileInfo"));
						Vector validZipFiles = (Vector)infoArr[0];
						Vector invalidZipFiles = (Vector)infoArr[1];
						
	                    //only zip files which have exactly one valid entry are imported
						if(validZipFiles.size() != 1)
						{
							// A zip with zero valid entries or more than one is recorded as not
							// imported, with the reason code invalidEntries.
							invalidFiles.add(new String[] { curFileName, "invalidEntries" });
						}
						else
						{
							for (int k = 0; k < validZipFiles.size(); k++)
								files4ZipExtraction.add((Object[])validZipFiles.get(k));
						}
					}
					else
						files4ZipExtraction.add(objFile);
				}				
				
				if (files4ZipExtraction.size() != 0)
				{
					String[] treeNames = new String[files4ZipExtraction.size()];				
					InputStream[] streamObjects = new InputStream[files4ZipExtraction.size()];

					for (int i = 0; i < files4ZipExtraction.size(); i++)
					{
						Object[] objFile = (Object[]) files4ZipExtraction.elementAt(i);
						treeNames[i] = (String) objFile[0];
						streamObjects[i] = (InputStream) objFile[1];
					}

					// The project must be the implementation class, which supplies the template
					// project that receives the trees.
					NdPromProject proProject = ((NdRmaProjectImpl) rmaProject).getPromProject();

					NdFSMLImportContext importcontext = 
			                (NdFSMLImportContext) manager.createImportContext(
			                    treeNames, streamObjects);
					
					// Any exception from importTrees is replaced by a one-file FAIL report that
					// names the first tree and carries the context id, so there is always a status
					// string to parse below.
					try
					{
						importStatus = importcontext.importTrees(proProject);
					}
					catch(Exception e)
					{
						// fallback status report when the import fails
						importStatus = "{\"importStatus\":{\"files\":[{\"fileName\":" + JSONObject.quote(treeNames[0]) + 
										",\"status\":\"FAIL\", \"message\":\"" +
										NdStrings.get("FailedImport") +
										"\"}]} , \"importContextId\" : " + importcontext.getContextId() + "}";
					}
					finally
					{					
						// Releases the context whether or not the import succeeded; getMessages is
						// still called afterwards, so the messages have to stay readable after
						// release.
						importcontext.releaseResources();
					}
					
					try {
						jsonTree = NdJacksonObjectMapper.getInstance().readTree(importStatus);
						messages = importcontext.getMessages();
					} catch (JsonProcessingException e) {
						throw new NdRmaServerException(e);
					} catch (IOException e) {
						throw new NdRmaServerException(e);
					}
				}
			}
		}

		if (jsonTree == null)
		{
			jsonTree = NdJacksonObjectMapper.getInstance().createObjectNode(); 
		}

		// Attaches a message array only when a status exists, at least one message is present, and
		// characters 1 to 4 of the status text are not FAIL. The cast needs the parsed root to be
		// a JSON object.
		if(importStatus != null && !importStatus.substring(1,5).equals("FAIL") && messages != null && messages.length > 0){
			JsonNode msgElement = ( (ObjectNode)jsonTree ).putArray("message");

			if(messages != null) {
				for (int i = 0; i < messages.length; i++){
					( (ArrayNode)msgElement ).add(messages[i]);
				}
			}
		}
		// Each rejected file, whether passed in by the caller or a zip without exactly one valid
		// entry, becomes an object with fileName and errorReason taken from its two-element String
		// array.
		if (invalidFiles.size() > 0)
		{
			JsonNode invalidFilesElement = ( (ObjectNode)jsonTree ).putArray("filesNotImported");
			  
			for (int i = 0; i < invalidFiles.size(); i++)
			{
				ObjectNode element = NdJacksonObjectMapper.getInstance().createObjectNode(); 
				String[] filesNotImported = (String[]) invalidFiles.elementAt(i);
				element.put("fileName", filesNotImported[0]);
				element.put("errorReason", filesNotImported[1]);
				( (ArrayNode)invalidFilesElement).add(element);
			}
		}
		return jsonTree != null ? jsonTree.toString() : "" ;
	}

	@Override
	protected NdAnalyticModelImportManager getAnalyticModelImportManager(
			NdRmaSession rmaSession)
	{
		NdAnalyticModelImportManager manager = null;
		// The manager comes from the session's resource manager factory; if that property is
		// absent or of another type, null is returned.
		Object obj = rmaSession .getSessionProperties() .getSessionProperty("RMA_RESOURCE_MANAGER");
		
		if ( obj instanceof NdRmaResourceManagerFactory )
		{
			manager = (NdAnalyticModelImportManager) ((NdRmaResourceManagerFactory) obj) .getFSMLTreeImportManager();
		}
		
		return manager;
	}
}
