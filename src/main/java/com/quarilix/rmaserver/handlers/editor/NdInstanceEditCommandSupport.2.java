package com.quarilix.rmaserver.handlers.editor;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromFunctionalsProvider;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdInstanceEditCommandSupport {
    private NdInstanceEditorUtils editorUtils;

	/**
	 * Handing the helper over by reflection means this class needs no compile-time link to it.
	 * Every exception is swallowed, so a missing class or a failing helper never stops the edit.
	 */
	private void notifyEntryPointsAdded(NdRmaInstance copy, List<NdInstanceElementNode> addedNodeList, String notifyAction) {
		try {
	    if (NdDMPUtil.isDmpEnabled()) {
	        // Only the project deployment information instance notifies the helper.
	        if ("Project Deployment Information Template Instance".equals(copy.getFile().getDisplayName())) {
	            Class<?> ndRmaProjectEndpointsHelperClass = Class.forName("com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper");
	            Method m = ndRmaProjectEndpointsHelperClass.getDeclaredMethod("updateAddedDeletedEntryPointMap", List.class, String.class);
	            m.invoke(null,addedNodeList,notifyAction);
	        }
	    }
		} catch (Exception e) {};
	}
    
    /**
     * Sends back the valid values of the list node being edited as an "options" document. The
     * values are looked up in the session's introspection cache first; if they are not there, they
     * are taken from the nd-abstract-instance-node and cached. For the project deployment
     * information instance, entry points whose version to load is "-1" are left out.
     */
    protected boolean getValueOptionsForAddListItem(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
        // the valid values of the node that is being edited
        String[] nodeValueOptions = null;

        // get the cache associated with this session
        StringArrayHolder xmlIntrospectionCache = getXmlIntrospectionCache(session, action);

        // the path of the node being edited
        String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
        if (xmlIntrospectionCache != null) {
            // Lookup the list of valid values to be used to add to a list
            nodeValueOptions = xmlIntrospectionCache.getStringArray(nodePath);
        }

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // Cache miss: the options are read from the node and stored under the node path. A null
        // result is stored too, so the document below is just an empty "options" element.
        if (nodeValueOptions == null) {
            NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
            if (nodeValue == null) {
                throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));
            }

            // The assertion runs before the instanceof test; a node that is not abstract is
            // expected to be rejected here.
            editorUtils.assertNdAbstractInstanceNode(nodeValue);
            if (nodeValue instanceof NdAbstractInstanceNode) {
                NdAbstractInstanceNode absNode = (NdAbstractInstanceNode) nodeValue;
                if (absNode.getValueOptions() != null) {
                    // use the templates default values as base values
                    nodeValueOptions = absNode.getValueOptions();
                }

                if (xmlIntrospectionCache != null) {

                    // cache the new value options
                    xmlIntrospectionCache.setStringArray(nodePath, nodeValueOptions);
                }
            }
        }


        // the result of this action is the xml document that contains the list of possible values
        // of the currently selected introspected list
        org.w3c.dom.Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        /* create document */
        org.w3c.dom.Element optionsNd = xmlDocument.createElement("options");
        xmlDocument.appendChild(optionsNd);

        //extra processing for dynamic list where options are entry-points 
        NdPromProject internPromProj = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
        // Only a provider built by createFunctionalsProvider turns on the entry-point filtering
        // below; when it is null every option is written out unchanged and the cache is left as it
        // was.
        NdPromFunctionalsProvider functionalsProvider = createFunctionalsProvider(internPromProj, instance.getFile().getDisplayName()); 
        	
        if (nodeValueOptions != null) {
            List<String> cacheList = new ArrayList<>();
        	for (int i = 0; i < nodeValueOptions.length; i++) {
                boolean bAddEntryPoint = true;
                if (functionalsProvider != null) {
                	// Template and repository errors are ignored for each option, so one bad
                	// option never fails the whole request; bAddEntryPoint keeps its last value,
                	// which is true unless the version check already ran.
                	try {
                    	NdInstantiationElement ie = functionalsProvider.getLinkedInstantiationElement(
                    			internPromProj.getTemplateManager().getProviderContext(), nodeValueOptions[i]);
                    	if (ie != null && ie instanceof NdPromInstance) {
                            String templateName = resolveInstanceLocation(
                            		(NdPromInstance)ie, nodeValueOptions[i]);

                            String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, internPromProj);
                            // A version to load of "-1" hides the entry point from the options.
                            // Any other value, or null, keeps it.
                            bAddEntryPoint = !(versionToLoad!=null && "-1".equals(versionToLoad));
                            if(bAddEntryPoint)
                            	cacheList.add(nodeValueOptions[i]);
                    	}
                        // A value with no linked instantiation element is kept in the cache as is.
                        // A linked element that is not an NdPromInstance is not cached, but
                        // bAddEntryPoint stays true, so it still appears in this response.
                        if (ie == null) {
                        	cacheList.add(nodeValueOptions[i]);
                        }
                	} catch (NdTemplateException e) {
                	} catch (NdRomException e) {
					}  
                }

                /* create document */
                if (bAddEntryPoint) {
                    org.w3c.dom.Element option = xmlDocument.createElement("option");
                    option.setAttribute("value", nodeValueOptions[i]);
                    optionsNd.appendChild(option);
                }
            }
        	// The cache is overwritten with the filtered list only when filtering ran, so a later
        	// request for the same node path skips the entry points that were dropped here. If a
        	// template or repository exception was swallowed for an option, that option stays in
        	// the document but is left out of the cached list.
        	if (functionalsProvider != null && xmlIntrospectionCache != null) {
        		String[] cacheArr = new String[cacheList.size()];
        		xmlIntrospectionCache.setStringArray(nodePath, cacheList.toArray(cacheArr));        		
        	}  
        }

        action.setResponseData(xmlDocument.getDocumentElement());
        return false;
    }


	/**
	 * Returns null unless DMP is enabled and the instance is the project deployment information
	 * instance. In that case the project's deployment cache is cleared first, so version lookups
	 * made with this provider read current data.
	 */
	private NdPromFunctionalsProvider createFunctionalsProvider(NdPromProject internPromProj, String instanceDisplayName) {
		NdPromFunctionalsProvider functionalsProvider = null;
        //extra processing for dynamic list where options are entry-points 
        if (NdDMPUtil.isDmpEnabled()) {
        	if ("Project Deployment Information Template Instance".equals(instanceDisplayName)) {
        		NdRmaAdbSupport.clearProjectCache(internPromProj.getLocation().toString());
	        	functionalsProvider = new NdPromFunctionalsProvider();
	        	NdProviderContext pc = internPromProj.getTemplateManager().getProviderContext();
	    	    try {
					// The argument manager is fetched before setArgs; any template exception while
					// setting the arguments is ignored and the provider is still returned.
					functionalsProvider.getArgManager();
		    	    NdProviderStaticArg[] arrN = new NdProviderStaticArg[2];
		    	    String displaySignatureName = "display-signature";
		    	    String sortOptionName = "sort-option";
		    	    
		    	    // The provider is set to show signatures and to sort case-insensitively.
		    	    arrN[0] = new NdProviderStaticSingleArg(displaySignatureName, String.valueOf(true));
		    	    arrN[1] = new NdProviderStaticSingleArg(sortOptionName, NdItemSortOption.SORT_CASE_INSENSITIVE.getDisplayName());
		    	    functionalsProvider.setArgs(pc, arrN);
				} catch (NdTemplateException e) {
					//just eat it
				}
        	}
        }
		return functionalsProvider;
	}

	/**
	 * Returns the instance's full location, followed by "." and a source path when an
	 * instantiation source's SRL entity name is a prefix of nodePathValue. The first match wins;
	 * with no match, the bare location is returned. The project lock is held while the sources are
	 * collected and is always released in the finally block.
	 */
	private String resolveInstanceLocation(NdPromInstance ie, String nodePathValue) throws NdRomException {
		NdPromProject prj = ie.getProject();
		String location = ie.getFullLocation().toString();
		
		NdSourceInfo[] src = null;
		prj.acquireLock();
		try {
			src = NdSourceInfoCollector.collect(ie);
			if (src != null && src.length > 0) {
				for (int i = 0; i < src.length; i++) {
					if (src[i] instanceof NdInstantiationSourceInfo) {
						NdLocation srcLocation = src[i].getRepositoryLocation();
						if (srcLocation != null) {
			                NdPromItem promItem = (NdPromItem) prj.lookupEntryByAbsoluteLocation(srcLocation);
			                NdPromInstance array = (NdPromInstance) promItem.getItemContent();
							String instance = array.getSRLEntityName();

			                if (nodePathValue.startsWith(instance)) {
			                	return location + "." + src[i].getPath();
			                }
		                }
					}
				}
			}
		} catch (NdInstantiationException e) {
			// Instantiation failures are wrapped so callers only deal with NdRomException.
			throw new NdRomException(e);
		} finally {
			prj.releaseLock();
		}
		return location;
	}
      
	/**
     * Adds a new item after the target item of the list node being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing or is not a list.
     */
    protected boolean addListItemAfter(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        // The list node and the target item must both resolve, or nothing is added.
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        NdInstanceElementNode newNdElement = null;
        // A valued list gets a value string, which may be null when the parameter is absent.
        // Otherwise a new instance item is inserted, from the named source template if one is
        // given (trimmed).
        if (absInstanceNode.isValued()) {
            newNdElement =
                    instance.addListValueAfter(nodeValue, editorUtils
                            .getParameter("NodeValueParam", action), targetNdElement);
        } else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
            if (sourceTemplateDisplayName != null) {
                newNdElement =
                        insertListItemAfter(instance, nodeValue, targetNdElement,
                                sourceTemplateDisplayName.trim());
            } else {
                newNdElement = insertListItemAfter(instance, nodeValue, targetNdElement, null);
            }
        }

        if (iState != null && newNdElement != null) {
            // for this new node, set this as the newly created node via this CWRO
            iState.setIENodesNewCreated(newNdElement);
			// Listeners are notified only when introspection state exists and a node was created.
			notifyEntryPointsAdded(instance, Arrays.asList(newNdElement), "Add");	

        }

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }


    /**
     * Adds a new item before the target item of the list node being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing or is not a list.
     */
    protected boolean addListItemBefore(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        NdInstanceElementNode newNdElement = null;
        if (absInstanceNode.isValued()) {
        	String nodeValueToAdd = editorUtils.getParameter("NodeValueParam", action);
			NdPromProject p = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
			
			NdPromFunctionalsProvider provider = createFunctionalsProvider(p, instance.getFile().getDisplayName());	
	        if (provider != null) {
                try {
	                StringArrayHolder xmlIntrospectionCache = getXmlIntrospectionCache(session, action);
	                String[] nodeValueOptions = null;
	        	    
	                // the path of the node being edited
	                String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
	                if (xmlIntrospectionCache != null) {
	                    nodeValueOptions = xmlIntrospectionCache.getStringArray(nodePath);
	                }
	                // With no value supplied, the first cached option is used. If there are no
	                // cached options, the request ends without adding an item and without error
	                // checking.
	                if (nodeValueToAdd == null) {
	                	if (nodeValueOptions == null || nodeValueOptions.length == 0) {
	                		//add list with no value supplied
	                		return true;
	                	}
	                	nodeValueToAdd = nodeValueOptions[0];
	                }
	            	NdInstantiationElement ie = provider.getLinkedInstantiationElement(
	            			p.getTemplateManager().getProviderContext(), nodeValueToAdd);
	            	if (ie != null && ie instanceof NdPromInstance) {
	                    String templateName = resolveInstanceLocation(
	                    		(NdPromInstance)ie, nodeValueToAdd);
	                    String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, p);
	                    // An entry point whose version to load is "-1" is refused: an error is
	                    // recorded on the response and the list stays unchanged.
	                    if (versionToLoad!=null && "-1".equals(versionToLoad)) {
	                    	action.addResponseException(new NdRMAException(NdStrings.getString("ApprovedEntrypoint")),
	                                "ERR_0X03_001", null, templateName);
	                        return true;
	                    }
	            	}
	        	} catch (NdTemplateException e) {
	        	} catch (NdRomException e) {
				}
	        }
            newNdElement =
                    instance.addListValueBefore(nodeValue, nodeValueToAdd, targetNdElement);
        } else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
			
            if (sourceTemplateDisplayName != null) {
                newNdElement =
                        insertListItemBefore(instance, nodeValue, targetNdElement,
                                sourceTemplateDisplayName.trim());
            } else {
                newNdElement = insertListItemBefore(instance, nodeValue, targetNdElement, null);
            }
        }

        if (iState != null && newNdElement != null) {
            // for this new node, set this as the newly created node via this CWRO
            iState.setIENodesNewCreated(newNdElement);
			notifyEntryPointsAdded(instance, Arrays.asList(newNdElement), "Add");	

        }

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }
    

	protected boolean addListItems(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        
        // Any position other than "add_before" means add after. A missing parameter throws
        // NullPointerException here, before the node checks.
        boolean addBefore = 
        	action.getRequestParameter("addPositionParam").equals("add_before");
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        List<NdInstanceElementNode> addedNodeList = new ArrayList<>();
        if (absInstanceNode.isValued()) {
        	String[] valuesToAdd = action.getRequestParameterValues("NodeValueParam");
        	// Every value is inserted next to the same target item. Before: values are added in
        	// request order, each one placed just before the target, so they end up in order, e.g.
        	// A,B then T gives A,B,T. After: values are added in reverse, each one placed just
        	// after the target, so A,B ends up as T,A,B.
        	NdInstanceElementNode newNdElement = targetNdElement;  
        	// With no values, nothing is added, but validation and notification still run with an
        	// empty list.
        	if (valuesToAdd != null && valuesToAdd.length > 0) {
        		if (addBefore) {
        			for (int i = 0; i < valuesToAdd.length; i++) {
			            addedNodeList.add(
			                    instance.addListValueBefore(nodeValue, valuesToAdd[i], newNdElement));
        			}
        		} else {
        			for (int i = valuesToAdd.length - 1; i >= 0; i--) {
			            addedNodeList.add(
			                    instance.addListValueAfter(nodeValue, valuesToAdd[i], newNdElement));
        			}
        		}
        	}
        }
        else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
            NdInstanceElementNode newNdElement = null;
			
            if (sourceTemplateDisplayName != null) {
            	if (addBefore) {
	                newNdElement =
	                        insertListItemBefore(instance, nodeValue, targetNdElement,
	                                sourceTemplateDisplayName.trim());
            	}
            	else {
	                newNdElement =
	                        insertListItemAfter(instance, nodeValue, targetNdElement,
	                                sourceTemplateDisplayName.trim());
            	}
            } 
            else {
            	if (addBefore) {
                   newNdElement = insertListItemBefore(instance, nodeValue, targetNdElement, null);
            	}
            	else {
                   newNdElement = insertListItemAfter(instance, nodeValue, targetNdElement, null);
            	}
            }
            
            // The inserted node may be null and is still added to the list that is passed to the
            // notifier.
            addedNodeList.add(newNdElement);
       }
       
               

        if (iState != null && !addedNodeList.isEmpty()) {
        	for (int i = 0; i < addedNodeList.size(); i++) {
                // for this new node, set this as the newly created node via this CWRO
        		iState.setIENodesNewCreated(addedNodeList.get(i));
        	}
        }
        
		// Unlike the single-item adds, this notification is sent even without introspection state.
		notifyEntryPointsAdded(instance, addedNodeList, "Add");		
        // make sure validation occurs
        instance.validate(absInstanceNode);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }
    
    /**
     * Updates the value or the instance of the list item being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node or the new value is missing.
     */
    protected boolean updateListItem(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        // Get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // the element id of the node being edited
            String nodeId = editorUtils.getParameter("elemIdParam", action);

            // set the "previous edited instance node" CWRO
            iState.setPreviousEditedInstanceNode(nodeValue);

            // set the "previous edited instance node elem id" CWRO
            iState.setPreviousEditedInstanceNodeElemId(nodeId);
        }

        String value = editorUtils.getParameter("NodeValueParam", action);
        // Checked before the entry-point check, so a missing value is always reported as a missing
        // parameter.
        if (value == null) {
            throw new NdRmaServerException(NdStrings.getFormattedString("MissingRequestParameter",
                    "NodeValueParam"));
        }
        
        
        
		NdPromProject p = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
		
		NdPromFunctionalsProvider provider = createFunctionalsProvider(p, instance.getFile().getDisplayName());
		if (provider != null) {
		    try {
            	NdInstantiationElement ie = provider.getLinkedInstantiationElement(
		    			p.getTemplateManager().getProviderContext(), value);
		    	if (ie != null && ie instanceof NdPromInstance) {
                    String templateName = resolveInstanceLocation(
		    				(NdPromInstance)ie, value);
                    String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, p);
                    // Updating to an entry point whose version to load is "-1" is refused, in the
                    // same way as the add.
                    if (versionToLoad!=null && "-1".equals(versionToLoad)) {
                    	action.addResponseException(new NdRMAException(NdStrings.getString("ApprovedEntrypoint")),
                                "ERR_0X03_001", null, templateName);
                        return true;
                    }
		    	}
			} catch (NdTemplateException e) {
			} catch (NdRomException e) {
			}  
		}

        NdAbstractInstanceNode aNode = (NdAbstractInstanceNode) nodeValue;
        // this instance node is valued (has a value string to deal with) then
        // get the value and set it at the native level.
        if (aNode.isValued()) {
            // update the node's value
            editNodeValue(instance, nodeValue, value);
        } else {
            // A non-valued node is replaced by a new instance node, and the later steps act on the
            // replacement.
            NdInstanceElementNode newNdElement =
                    instance.setNodeInstance(nodeValue, value);
            nodeValue = newNdElement;
        }

        if (iState != null) {
            // for this edited node, set this as the updated node via this CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
            
            // The helper gets two values: the node's value after the edit, then the requested
            // value.
            List<String> updatedNodeList = new ArrayList<String>();
            updatedNodeList.add(((NdInstanceNodeImpl)nodeValue).getValue());
            updatedNodeList.add(value);
            
            notifyEntryPointsUpdated(instance, updatedNodeList, "Update");
        }

        // do a validation on this node to pull out validation errors
        instance.validate(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }

	/**
	 * Same reflective, failure-ignoring call as notifyEntryPointsAdded, but it passes the list of
	 * values to the helper's update hook.
	 */
	private void notifyEntryPointsUpdated(NdRmaInstance copy, List<String> updatedNodeList, String notifyAction) {
		try {
	    if (NdDMPUtil.isDmpEnabled()) {
	        //check the rma instance Display Name
	        if ("Project Deployment Information Template Instance".equals(copy.getFile().getDisplayName())) {
	            Class<?> ndRmaProjectEndpointsHelperClass = Class
	                    .forName("com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper");
	            Method m = ndRmaProjectEndpointsHelperClass.getDeclaredMethod("updateUpdatedEntryPointMap", List.class, String.class);
	            m.invoke(null,updatedNodeList,notifyAction);
	        }
	    }
		} catch (Exception e) {};
		
	}

    /**
     * Moves the list item being edited one place down.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing.
     */
    protected boolean moveDownListItem(NdRmaSession session, NdAction action)
            throws NdRMAException, NdRmaServerException {

        // get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edit list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
        }

        // The node is not checked for being a list here; the instance's move operation handles
        // position limits.
        instance.moveListNodeDown(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        // nothing more to do
        return true;
    }

    /**
     * Moves the list item being edited one place up.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing.
     */
    protected boolean moveUpListItem(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        // get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edit list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
        }

        instance.moveListNodeUp(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        // nothing more to do
        return true;
    }


}
