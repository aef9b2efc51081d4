/*
 * Serves search commands from an action request. After the session is checked, it reads the
 * command code and either reports whether the repository is a file-based workspace or runs a
 * full-text query against the search index. A search is limited to the project's directory
 * prefixes and, on a version-controlled repository, also to a filter built from the connection
 * user. When filtering applies, hits whose entries the session cannot load are dropped. The
 * remaining hits get type codes and are returned as JSON inside a CDATA section of a data element.
 */
package com.quarilix.rmaserver.handlers.search;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryFilterManagerImpl;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.i18n.NdStrings;
import com.quarilix.rmaserver.search.NdIndexManager;
import com.quarilix.rmaserver.search.NdIndexQuery;
import com.quarilix.rmaserver.search.NdIndexSearcher;
import com.quarilix.rmaserver.search.NdSearchFactory;
import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NdRmaSearchHandler handles the search commands
 */
public class NdRmaSearchHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {

	/**
	 * Set at the start of every execute call. _executeRepositorySupported, _executeSearch and
	 * _getSubFolderQuery read it, so they depend on execute having run first on this instance.
	 */
	private NdRmaSession session = null;
	public static final String CONTENT_TYPE_OTHER_STRING = "Other";
	public static final String CONTENT_TYPE_FIXED_STRING = "Fixed";
	public static final String CONTENT_TYPE_TEMPLATE_STRING = "Template";
	public static final String CONTENT_TYPE_INSTANCE_STRING = "Instance";
	public static final String CONTENT_TYPE_PARAMETERIZED_STRING = "Parameterized";

	private static final String REPOSITORY_FOLDER_PROPERTY = "com_quarilix_repository_repositoryfolder";
    /**
     * Maps content type labels to codes 0 through 4. Only the Instance code, 3, is read, to fill
     * contentTypeInt on each search hit.
     */
    private static  Map contentTypeCodes = new HashMap();
    /**
     * Set by _executeSearch before _getSubFolderQuery and the factory calls use it to choose the
     * index implementation.
     */
    private String indexType = null;
	private NdLogger logger = NdSearchUtils.getConsoleLogger(this.getClass().getName());

	static{
		contentTypeCodes.put(CONTENT_TYPE_OTHER_STRING, new Integer(0));
		contentTypeCodes.put(CONTENT_TYPE_FIXED_STRING, new Integer(1));
		contentTypeCodes.put(CONTENT_TYPE_TEMPLATE_STRING, new Integer(2));
		contentTypeCodes.put(CONTENT_TYPE_INSTANCE_STRING, new Integer(3));
		contentTypeCodes.put(CONTENT_TYPE_PARAMETERIZED_STRING, new Integer(4));
	}


	public NdRmaSearchHandler() {
		super();
	}

	@Override
	public Document execute(NdActionRequest actionRequest) throws
		NdRmaServerException {

		session = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();

		if (!isSessionValid(actionRequest, session)) {
			return action.getDocumentForResponse();
		}

		String opName = action.getRequestParameter("CommandCodeParam");

		// Null, empty and whitespace-only codes raise an exception rather than setting an error
		// status.
		if (opName == null || opName.trim().length() == 0) {
			throw new NdRmaServerException("MissingRequestParameter");
		}

		// Matching ignores case, and a code other than these two changes nothing, so the response
		// document is returned as it is.
		if (opName.equalsIgnoreCase("search")) {
			_executeSearch(action);
		}else if(opName.equalsIgnoreCase("repositorySupportedCommand")){
			_executeRepositorySupported(action);
		}

		//Return response document
		return action.getDocumentForResponse();
	}

	/**
	 * The status ends as success only when the repository reports a file-based workspace,
	 * otherwise it stays error. No response data is added.
	 */
	protected void _executeRepositorySupported(NdAction action)
			throws NdRmaServerException {
				boolean repositorySupported = session.getRepository().isFileBasedWorkspace();
				action.setResponseStatus("error");
				if (repositorySupported) {
					action.setResponseStatus("success");
				}
	}

	protected void _executeSearch(NdAction action) throws NdRmaServerException {

        // This must come before _getSubFolderQuery, which builds its prefix queries for this index
        // type.
        this.indexType = NdSearchUtils.getIndexType(session);

		String queryString = null;
		List results = new ArrayList();
		String indexLocation = NdSearchUtils.getIndexLocation(session);
		NdIndexManager manager = null;
		NdIndexQuery query = null;
		queryString = action.getRequestParameter("queryStr");

		// Without a queryStr parameter no search runs, and the response carries only the
		// no-results row.
		if(queryString != null){
			query = this._getSubFolderQuery();
		    manager =  NdSearchFactory.getIndexManager(this.indexType, indexLocation);
			// A missing index is treated as an empty result, not as an error.
			if ( manager.exists(indexLocation) ){
				NdIndexSearcher searcher = null;
				try {
					NdIndexQuery searchScopeQuery  = null;
					searcher = manager.getIndexSearcher();
					// A null connection user leaves the search without the versioning filter.
					if(_isVersioned(session)){
						String contextName  = session.getRepository().getRepositoryConnection().getUser();
						if ( contextName != null)
							searchScopeQuery = NdSearchFactory.getVersioningRepoFilter(this.indexType, contextName);
					}
					// If both the folder scope and the user filter exist, they are joined with
					// AND. If only one exists, it is used alone. If neither exists, the scope
					// stays null.
					if(query != null && searchScopeQuery != null)
                        	searchScopeQuery = NdSearchFactory.createBooleanQuery(this.indexType, query, searchScopeQuery, "AND");
                    else if(query != null)
                        	searchScopeQuery = query;

					results = searcher.runQueryString(queryString, searchScopeQuery);

                    //filter results
					NdRmaEntryFilterManagerImpl  manager1 = ( NdRmaEntryFilterManagerImpl )this.session.getProject().getEntryFilterManager();
					// Filtering runs when any project entry filter is applied, or when
					// authorization is enabled on a version-controlled repository.
					boolean  filterEnabled = session.getSessionProperties().isAuthorizationEnabled() && session.getRepository().isVersionControlled();
	                    if ( manager1.isAnyFilterApplied() || filterEnabled ){
	                        NdRmaEntry entry = null;
	                        Set hideabledEntryParentIds = new HashSet();

	                        // The loop walks backwards so that removing index i does not shift the
	                        // hits still to be visited.
	                        for( int i = results.size() -1 ; i >= 0 ;  i--){
								Map entryVals = (HashMap)results.get(i);
	                        	try{
									entry = null;
									String path = (String)entryVals.get("path");
									boolean isSSS = NdSearchUtils.isSSS(path);
									String id = path ;
									// A hit whose path NdSearchUtils.isSSS accepts is checked
									// through its parent instance path instead of its own path.
									if ( isSSS ) {
										id = NdSearchUtils.getParentInstancePath(path);
									}else if ( !path.startsWith("/"))
									{
										// Other relative paths get a leading slash, and the fixed
										// path is written back into the hit, so 'a/b' becomes
										// '/a/b' both for the lookup and in the response.
										id = "/" + path;
										entryVals.put("path", id);
									}
									// A parent already found to be unresolvable is not looked up
									// again. Its entry stays null, so its other children are
									// removed too.
									if ( (!isSSS) || (isSSS && !hideabledEntryParentIds.contains(id))  ){
										entry = NdRmaSessionSupport.getEntryByPath(session,id);
									}
									if( entry == null ){
									   	results.remove(i);
                                        if (isSSS )hideabledEntryParentIds.add(id);
								    }
	                        	}catch(Exception e){
	                        		action.addResponseException(e);
                                logger.severe(NdSearchUtils.convertTraceToStr(e));
	                        	}
	                        }
	                    }//End filtering results
				} catch (IOException ioe) {
					action.addResponseException(ioe);
                    logger.severe(NdSearchUtils.convertTraceToStr(ioe));
				} catch (Exception e) {
					action.addResponseException(e);
				}
				finally {
                        // The searcher is closed whether or not the query or the filtering failed.
                        if(searcher != null )searcher.close();
                }
			}
		}

		//construct JSON object
		//create the document object to send back to client
		Map searchResultWrapper = new HashMap();

		if(results != null && results.size() > 0){
			for(int i =0 ; i< results.size() ; i++){
				Map entryVals = (Map)results.get(i);
				String category = (String)entryVals.get("typeblaze");

				entryVals.put("content", "");
				// Hits in the SRL Ruleset Items category, matched ignoring case, get type code 15.
				// Every other category is mapped by NdPromProviderUtil.
				if(category != null && category.equalsIgnoreCase("SRL Ruleset Items"))
                   	entryVals.put("typeInt", new Integer(15));
				else
					entryVals.put("typeInt", NdPromProviderUtil.getTypeForCategory((String)entryVals.get("typeblaze")));
				entryVals.put("contentTypeInt",  contentTypeCodes.get(CONTENT_TYPE_INSTANCE_STRING));
        		entryVals.put("subTypeInt", NdPromProviderUtil.getSubTypeForCategory((String)entryVals.get("subtype")));
			}
		}else{
			// With no hits, the list holds one map whose only key is name, set to the localized
			// no-results text. The result list sent back is therefore never empty.
			Map entryValues = new HashMap();
			entryValues.put("name", NdStrings.getString("SEARCH_RESULTS_NONE"));
			results.add(entryValues);
		}


		// The JSON has the shape {"result": [...]}, with one object per remaining hit.
		searchResultWrapper.put("result", results);
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataElement = doc.createElement("data");
		Element jsonElement = doc.createElement("json-data");
		String jsonStr = "";
		// If serialization throws, jsonStr stays empty and an empty CDATA section is sent.
		try{
			ObjectMapper mapper = new ObjectMapper();
			jsonStr = mapper.writeValueAsString(searchResultWrapper);
		}catch(JsonProcessingException jpe){
			//should not happen
		}

		jsonElement.appendChild(doc.createCDATASection(jsonStr));

		dataElement.appendChild(jsonElement);
		doc.appendChild(dataElement);
		action.setResponseData(dataElement);


		//Section end: construct JSON object

		action.setResponseStatus("error");
		// Any exception recorded during the search sets the status to error, including per-hit
		// failures that did not stop processing.
		if (!action.hasResponseExceptions()) {
			action.setResponseStatus("success");
		}

    }

    protected boolean _isVersioned(NdRmaSession session){
		  return session.getRepository().isVersionControlled();
	}

	 /**
	  * Builds an OR of prefix queries on the path field, one per project directory location after
	  * normalizePath, so two directories give prefix A OR prefix B. With no directories it returns
	  * null, which leaves the search without a folder scope. An NdRMAException is logged rather
	  * than thrown, and the method then returns whatever query it had built so far.
	  */
	 protected NdIndexQuery _getSubFolderQuery(){
        NdIndexQuery result = null;

        try{
            NdRmaDirectory[] pDirs = session.getProject().getDirectories(false);
            String pDir = null;
            List queries = new ArrayList();
            if(pDirs != null && pDirs.length > 0){
                for(int i = 0 ; i < pDirs.length ; i++){
                    pDir = NdSearchUtils.normalizePath(pDirs[i].getLocation().toString());
                    result = NdSearchFactory.createPrefixQuery(this.indexType, "path", pDir);
                    queries.add(result);
                }
                result = NdSearchFactory.createBooleanQuery(this.indexType, queries, "OR");
            }
        }catch(NdRMAException rmae){
           logger.severe(NdSearchUtils.convertTraceToStr(rmae));
        }
        return result;
    }
}//class
