package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaComparisonQueryResultFactory;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;

import org.w3c.dom.Document;

/**
 * XmlComparisonQueryResultGenerator generates XML document that contains
 * comparison query result.
 */
public class XmlComparisonQueryResultGenerator extends EditorXmlBuilder implements
        NdXmlComparisonQueryResultSupport {

    /**
     * These fields carry state between calls: buildComparisonQueryResultXml or
     * compareHistoryVersion set the result and renderer that the visual diff methods later reuse.
     */
    private Document resultXml = null;
    private NdRmaComparisonQueryResult comparisonQueryResult = null;
    private ComparisonResultXmlWriter visualDiffRenderer = null;
    private static final boolean DEBUG_MODE = false;


    /**
     * Overloaded constructor. 
     * @param session Rma session that the entry view operates under
     * @param viewName Name of the view being serviced
     */
    public XmlComparisonQueryResultGenerator(NdRmaSession session, String viewName)
    {
        super(session, viewName);    
    }
    
    
    /**
     * Method generates comparison query result XML document.
     * @return (Document) Current entry XML document including comparison query results.
     * @throws NdRmaServerException
     */
    public Document generateComparisonQueryResultXML() throws NdRmaServerException
    {
        return buildComparisonQueryResultXml(false);
    }    
    

    /**
     * Method generates comparison query result XML document suitable for toc entry.
     * @return (Document) Current entry XML document including comparison query results
     * @throws NdRmaServerException
     */
    public Document generateComparisonQueryResultXMLForTOC() throws NdRmaServerException
    {
        return buildComparisonQueryResultXml(true);
    }
    
    
    /**
     * Method compares specific versions of the selected instance.
     * @param metaphorRepositoryLocationUri History location of the comparison query instance 
     * @param ieName Name of the instance element being compared
     * @param ieUid Uid of the instance element being compared
     * @param leftVersionNumber Number of the leftside version
     * @param rightVersionNumber Number of the rightside version
     * @param entryParameter Template introspection parameter that overrides currently used parameter for the entry template
     * @param leftTemplateOverride Template introspection parameter that overrides 
     *                             currently used parameter for the left side display
     * @param rightTemplateOverride Template introspection parameter that overrides 
     *                              currently used parameter for the right side display
     * @return (NdRmaComparisonQueryResult) query results
     * @throws NdRmaServerException
     * @throws NdRMAException
     */
    public NdRmaComparisonQueryResult compareHistoryVersion(String metaphorRepositoryLocationUri,
    														String ieName, String ieUid,
    														String leftVersionNumber, String rightVersionNumber,
    														Document entryParameter, 
    														Document leftTemplateOverride,
    														Document rightTemplateOverride) 
    	throws NdRmaServerException, NdRMAException
    {
        checkContext();
        
        // Only a significant element name triggers the source check; otherwise ieName and ieUid
        // pass through unchanged.
        if (NdRmaServiceSupport.isValueSignificant(ieName)) {
            // We have a selected instance element, check if it also has source info
            NdAbstractInstanceNode selectedNode = (NdAbstractInstanceNode) 
                NdRmaSessionSupport.getEntryAsInstance(
                                    getProject().lookupEntryByLocation(
                                                    NdLocationFactory.createLocation(
                                                                            metaphorRepositoryLocationUri
                                                    )
                                    )).lookupInstanceElementNode(ieUid, ieName, false);            
            
            // An element with no defined source, or a null source info, cannot be compared on its
            // own, so the selection is dropped and the whole instance is compared.
            if (!(selectedNode.hasSourceDefined() && selectedNode.getSourceInfo() != null)) {
                // No source info: clear preselection and proceed with full comparison.
                ieName = null;
                ieUid = null;
            }
        }
    	
    	// Overwrites any result from an earlier call on this generator.
    	comparisonQueryResult = NdRmaComparisonQueryResultFactory.
    								createRmaComparisonQueryResult(
    												getProject(),
    												metaphorRepositoryLocationUri,
    												ieName, ieUid,
    												leftVersionNumber,
    												rightVersionNumber
    								);

		NdRmaSession session = getSession();
		
		// On a null result no renderer is built and null is returned, leaving visualDiffRenderer
		// as whatever an earlier call left.
		if (comparisonQueryResult != null) {
    		comparisonQueryResult.prepareVisualDiffForHistoryVersionComparison();
        	visualDiffRenderer = 
                new ComparisonResultXmlWriter(getProject(), comparisonQueryResult, getViewName());
        	
        	visualDiffRenderer.appendTargetIntrospections(
									session, getViewName(),
									metaphorRepositoryLocationUri,
									ieName, ieUid,
									leftVersionNumber,
									rightVersionNumber,
									entryParameter,
									leftTemplateOverride,
									rightTemplateOverride
						);			
		}
		       	
    	return comparisonQueryResult;
    }
    

    /**
     * @see com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupport#generateVisualDiffResults(java.lang.String, java.lang.String, org.w3c.dom.Document, org.w3c.dom.Document, org.w3c.dom.Document)
     */
    public void generateVisualDiffResults(String ieName, String ieUid,
                                          Document entryParameter,
                                          Document leftTemplateOverride, 
                                          Document rightTemplateOverride) 
        throws NdRmaServerException
    {
        // When neither the current result nor the current entry supplies a comparison query
        // instance, nothing is rendered.
        if (getComparisonQueryInstance() == null) {
            return;
        }
        
        try {
            NdRmaSession session = getSession();
            // The result falls back to the one buildComparisonQueryResultXml stored in the
            // session; the renderer is rebuilt so it matches that result rather than a stale one.
            if (comparisonQueryResult == null) {
                // We have been called w/o preexisting result set, try to retrieve from session.
                comparisonQueryResult = 
                     (NdRmaComparisonQueryResult) session.getSessionProperties().getSessionProperty(
                                                       "com.quarilix.rma.comparisonQueryInstanceResult"
                                                     );                
                visualDiffRenderer =
                    new ComparisonResultXmlWriter(getProject(), comparisonQueryResult, getViewName());
            }
            
            // Create the visual diff data structures               
            comparisonQueryResult.prepareVisualDiffForComparisonQueryInstance(ieName, ieUid);
            visualDiffRenderer.appendComparisonIntrospections(session,
                                                       getViewName(),
                                                       ieName, ieUid,
                                                       entryParameter, 
                                                       leftTemplateOverride, 
                                                       rightTemplateOverride
                                                      );
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }        
    }


    /**
     * @see com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupport#generateVisualDiffCompareVersionResults(java.lang.String, java.lang.String, org.w3c.dom.Document, org.w3c.dom.Document, org.w3c.dom.Document, com.quarilix.rma.NdRmaComparisonQueryResult, java.lang.String, java.lang.String)
     */
    public void generateVisualDiffCompareVersionResults(String ieName, String ieUid,
                                                        Document entryParameter,
                                                        Document leftTemplateOverride, 
                                                        Document rightTemplateOverride,
                                                        NdRmaComparisonQueryResult comparisonResultBackup,
                                                        String oldVersion, String defaultVersion) 
        throws NdRmaServerException
    {
        try {
            // The caller's backup replaces the current result for good, not just for this call.
            comparisonQueryResult = comparisonResultBackup;
            
            // Capture the result state before preparing the version comparison; restored afterwards
            comparisonQueryResult.captureRecoveryState();
            comparisonQueryResult.
            prepareVisualDiffForVersionsComparison(ieName, ieUid, oldVersion, defaultVersion);

            visualDiffRenderer = 
                new ComparisonResultXmlWriter(getProject(), comparisonQueryResult, getViewName());
            
            visualDiffRenderer.appendComparisonIntrospections(getSession(),
                                                       getViewName(),
                                                       ieName, ieUid,
                                                       entryParameter, 
                                                       leftTemplateOverride, 
                                                       rightTemplateOverride
                                                       );

            // Restore runs only on success; if preparing or rendering throws, the captured state
            // is not restored.
            comparisonQueryResult.restoreRecoveryState();
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }        
    }
    
    
   /**
    * Getter method for comparison query metaphor instance
    * @return (NdRmaComparisonQueryInstance) Comparison query instance of the current repository entry
    * @throws NdRmaServerException
    */
    private NdRmaComparisonQueryInstance getComparisonQueryInstance() 
        throws NdRmaServerException 
    {
        // A result that already carries a query instance takes precedence over the current entry.
        if (comparisonQueryResult != null) {
            NdRmaComparisonQueryInstance queryInstance = 
                comparisonQueryResult.getRmaComparisonQueryInstance();
            
            if (queryInstance != null) {
                // Instance already set for result generation
                return queryInstance;
            }
        }
        
        try {
            // No instance currently set, use the current entry
            NdRmaQueryInstance queryInstance = 
                NdRmaSessionSupport.getEntryAsQueryInstance(getEntry());
            
            if (queryInstance.isComparisonQueryInstance()) {
                return (NdRmaComparisonQueryInstance) queryInstance; 
            }
        }
        catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        // Reached when the entry is a query instance but not a comparison one.
        return null;
    }

    
    /**
     * generatePartialResults is true for the TOC variant and false for the full document.
     */
    private Document buildComparisonQueryResultXml(boolean generatePartialResults) 
        throws NdRmaServerException 
    {
        checkContext();
        resultXml = getDocument();
        
        // Without an entry document nothing is generated and the session is left untouched.
        if (resultXml == null) {
            return null;    
        }

        NdRmaComparisonQueryInstance comparisonQueryInstance = getComparisonQueryInstance();
        comparisonQueryResult =
            NdRmaComparisonQueryResultFactory.createRmaComparisonQueryResult(
                                                getProject(), 
                                                comparisonQueryInstance
            );
        
        // Generate the document... 
        if (comparisonQueryResult != null) {
            visualDiffRenderer =
                new ComparisonResultXmlWriter(getProject(), comparisonQueryResult, getViewName());
            
            visualDiffRenderer.writeComparisonQueryResult(resultXml, getSession(), 
                                                            generatePartialResults);
        }
        
        // DEBUG_MODE is a compile-time false, so this block never runs; the appended space only
        // makes the string easy to inspect in a debugger.
        if (DEBUG_MODE) {
            String uiString = serializeDocument(resultXml);
            uiString += " ";
        }
        
        // And then store the comparison query instance result in the session...
        if (comparisonQueryResult != null) {
            // Stored under the same key that generateVisualDiffResults reads back when it is
            // called without a result.
            NdRmaSession session = getSession();
            try {
                session.getSessionProperties().setSessionProperty(
                                                    "com.quarilix.rma.comparisonQueryInstanceResult",
                                                    comparisonQueryResult
                );
            }
            catch (NdRMAException e) {
                throw new NdRmaServerException(e);
            }            
        }
        
        return resultXml;
    }
    
}
