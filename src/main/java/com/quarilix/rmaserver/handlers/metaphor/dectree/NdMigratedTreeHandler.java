/*
 * Serves the commands of a decision-tree binding editor that works on the instantiation list shown
 * in a repository view. execute reads CommandCodeParam and dispatches to one handler. Each handler
 * gets the entry and view through an NdInstanceEditorUtils created afresh per request. Handlers
 * that touch the list take the project lock, release it in a finally block, and then write their
 * reply as a JSON string in a CDATA section of the response document. startEdit stores a clone of
 * the list in the view's custom properties under "clonedInstanceList", and cancelEdit puts that
 * clone back, so a cancel only restores anything after a startEdit on the same view. Range replies
 * are built from child values labelled by a "rangeRole" property.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.InstanceFileContentSource;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.editor.NdInstanceEditorUtils;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDecTreeConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.ContentSectionGenerator;
import com.quarilix.template.introspector.ElementPropertySet;
import com.quarilix.template.introspector.PropertyIntrospector;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeGapOverlapUtil;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action handler for the decision-tree binding commands; apart from the editor utilities field it
 * keeps no state between requests.
 */
public class NdMigratedTreeHandler extends NdAbstractActionHandler
{
	/**
	 * Reassigned at the start of every execute call, so the handler methods rely on being reached
	 * through execute; before any execute it is still null.
	 */
	private NdInstanceEditorUtils instanceEditorUtils;

	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException
	{
		NdRmaSession session = getRmaSession(request);
		NdAction action = request.getAction();
		instanceEditorUtils = new NdInstanceEditorUtils();
		
		// When the session check fails, the response is returned as it is and this method sets no
		// status.
		if (!isSessionValid(request, session))
			return action.getDocumentForResponse();

		// Command names are matched ignoring case. An unknown command runs no handler and still
		// gets "success" when no exception was recorded.
		String commandCode = action.getRequestParameter("CommandCodeParam");
		if (commandCode == null || commandCode.trim().length() == 0)
		{
			throw new NdRmaServerException(NdStrings.format1("MissingRequestParameter", "CommandCodeParam" ));
		}
		try
		{
			if (commandCode.equalsIgnoreCase("addBinding"))
			{
				handleAdd(session,action);
			}
			else if (commandCode.equalsIgnoreCase("removeBinding"))
			{
				 handleRemove(session,action);
			}
			else if (commandCode.equalsIgnoreCase("getBindings"))
			{
				handleGetBindings(session, action);
			}
			else if (commandCode.equalsIgnoreCase("getBindingData"))
			{
				handleGetBindingData(session,action);
			}
			else if(commandCode.equalsIgnoreCase("startEdit"))
			{
				handleStartEdit(session, action);
			}
			else if(commandCode.equalsIgnoreCase("cancelEdit"))
			{
				handleCancelEdit(session, action);
			}
			else if (commandCode.equalsIgnoreCase("getAllRanges"))
			{
				handleGetAllRanges(session,action);
			}
			else if (commandCode.equalsIgnoreCase("viewInstanceItem"))
			{
				handleViewIntanceItem(session,action);
			}
		}
		catch(NdRmaServerException e)
		{
			// Exceptions are recorded on the response instead of being thrown, so the caller
			// always gets a document back, with the status below showing the failure.
			action.addResponseException(e);
		}
		catch(NdRMAException e)
		{
			action.addResponseException(e);
		}
		// The status starts as error and becomes success only when the action holds no response
		// exceptions, whether added by the catch blocks above or earlier.
		action.setResponseStatus("error");
		
		//Check for errors
		if ( !(action.hasResponseExceptions()))
			action.setResponseStatus("success");
		
		return action.getDocumentForResponse();

	}
	
	/**
	 * Caches a clone rather than the live list, so later edits to the list do not reach the
	 * snapshot. A second startEdit overwrites the earlier snapshot.
	 */
	protected void handleStartEdit(NdRmaSession session, NdAction action)throws NdRmaServerException, NdRMAException
	{
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdRmaView view = instanceEditorUtils.getView(session, action);
		NdInstantiationList instList = NdRmaServiceSupport.getJstreeInstantiationList(entry, view.getViewNodePath());
		//cache a copy of the original instantiation list
		view.getViewProperties().getCustomProperties().put("clonedInstanceList", instList.clone());
	}
	
	/**
	 * The snapshot is removed before it is restored, so a repeated cancel, or a cancel with no
	 * earlier startEdit, gets null and leaves the list unchanged.
	 */
	protected void handleCancelEdit(NdRmaSession session, NdAction action)throws NdRmaServerException, NdRMAException
	{
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdRmaView view = instanceEditorUtils.getView(session, action);
		Object cachedObject = view.getViewProperties().getCustomProperties().remove("clonedInstanceList");
		if(cachedObject!=null)
		{
			NdInstantiationList list=(NdInstantiationList)NdRmaServiceSupport.getJstreeInstantiationList(entry, view.getViewNodePath());
			NdInstantiationElement  bindingElement=NdRmaServiceSupport.getJstreeInstantiationElement(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			// The binding element's current list is swapped for the snapshot taken by
			// handleStartEdit, which discards every edit made since then.
			bindingElement.replaceElement(list, (NdInstantiationList)cachedObject);		
		}
	}
	
	/**
	 * Replies {"bindings":[...]} with the names of the templates a provider allows. ParameterName
	 * picks the provider: "Action" (any case) maps to one fixed internal location, and any other
	 * value X maps to "CG_COND_X".
	 */
	protected void handleGetBindings(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		String templateName=instanceEditorUtils.getParameter("ParameterName", action);
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdPromProject project = ((InstanceFileContentSource)NdRmaSessionSupport.getEntryAsInstance(entry).getFile()).getPromProject();
	
		List<String> stringList = new ArrayList<String>();
		try
		{
			// The lock is taken inside the try, so the finally block releases it on every path out
			// of the lookup, including failures.
			project.acquireLock();
			NdPromProvider provider;
			String[] allowedValues;
			NdInstantiationElement decTreeBindingTemplateElement=NdRmaServiceSupport.getJstreeInstantiationElement(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			if(templateName.equalsIgnoreCase("Action"))
			{
				provider = (NdPromProvider) decTreeBindingTemplateElement.getTemplate().lookupTemplateByInternalLocation(NdLocationFactory.createInternalLocation("CG_ACTN___ND_ActionGroupName_Migrated"));
			}
			else
			{
				provider = (NdPromProvider) decTreeBindingTemplateElement.getTemplate().lookupTemplateByInternalLocation(NdLocationFactory.createInternalLocation("CG_COND_"+templateName));	
			}
			allowedValues=provider.getAllowedInstantiationValues();
			if(allowedValues!=null){
				for(int i=0;i<allowedValues.length;i++){
					String allowedValueUUID=allowedValues[i];
					NdPromTemplate allowedValue=(NdPromTemplate)decTreeBindingTemplateElement.getTemplate().tryLookup(allowedValueUUID);
					// A display name is used first. Without one, IDE names starting with "__"
					// count as internal and are left out, except those starting with the
					// otherwise-binding prefix; so "__ND_OtherwiseBindingTemplate" is listed and
					// "__X" is not.
					if(allowedValue.getDisplayName()!=null)
					{
						stringList.add(allowedValue.getDisplayName());
					}
					else if(allowedValue.getIdeName()!=null && (!allowedValue.getIdeName().startsWith("__") || allowedValue.getIdeName().startsWith("__ND_OtherwiseBindingTemplate")))
					{
						stringList.add(allowedValue.getIdeName());
					}
				}
			}
		}
		catch(NdTemplateException e)
		{
			throw new NdRmaServerException(e);
		}
		catch(Exception e)
		{
			throw new NdRmaServerException(e);
		}
		finally
		{
			project.releaseLock();
		}
		// The JSON reply is built only after the lock is released, from the names already
		// collected.
		try
		{
			JSONObject jsonObj=new JSONObject();
			jsonObj.put("bindings", new JSONArray(stringList));
			_setJsonData(action,jsonObj.toString());
		}catch(JSONException e)
		{
			
		}
	}
	
	/**
	 * Finds one element of the view's list by the id inside NodePath. Replies with its uid path,
	 * its template's display name (the IDE name when there is none) and the text generated from
	 * its "srl" content section.
	 */
	protected void handleGetBindingData(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		String nodePath = instanceEditorUtils.getParameter("NodePath",action);
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdPromProject project = ((InstanceFileContentSource)NdRmaSessionSupport.getEntryAsInstance(entry).getFile()).getPromProject();
		String display=null;
		NdInstantiationElement decTreeBindingTemplateElement;
		NdPromTemplate decTreeBindingTemplate;
		try
		{
			project.acquireLock();
			NdInstantiationList instantiationList = NdRmaServiceSupport.getJstreeInstantiationList(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			// extractPathValue turns a NodePath such as "[id=N3]" into the id "N3" that getElement
			// looks up.
			decTreeBindingTemplateElement=instantiationList.getElement(extractPathValue(nodePath));
			decTreeBindingTemplate=(NdPromTemplate)decTreeBindingTemplateElement.getTemplate();
			ContentSectionGenerator generator = new ContentSectionGenerator();
			NdContentSection srlContentSection=decTreeBindingTemplateElement.resolveContentSection("srl", false, true, null);
			display=generator.generate(srlContentSection, null);
			
		}catch(Exception e)
		{
			throw new NdRmaServerException(e);
		}
		finally
		{
			project.releaseLock();
		}
		try
		{
			JSONObject jsonObj=new JSONObject();
			jsonObj.put("path", decTreeBindingTemplateElement.getUidPath());
			jsonObj.put("displayString", (decTreeBindingTemplate.getDisplayName()!=null ? decTreeBindingTemplate.getDisplayName():decTreeBindingTemplate.getIdeName()));
			jsonObj.put("displaySrl", display);
			_setJsonData(action,jsonObj.toString());
		}catch(JSONException e)
		{
			
		}
	}
	
	/**
	 * Finds the view's list and the element named by NodePath while holding the project lock. Any
	 * failure during the lookup is rethrown as NdRmaServerException.
	 */
	protected void handleRemove(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		String nodePath = instanceEditorUtils.getParameter("NodePath",action);
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdPromProject project = ((InstanceFileContentSource)NdRmaSessionSupport.getEntryAsInstance(entry).getFile()).getPromProject();
		NdInstantiationList nodeInstances=null;
		NdInstantiationElement nodeElement=null;
		try
		{
			project.acquireLock();
			nodeInstances = NdRmaServiceSupport.getJstreeInstantiationList(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			nodeElement=nodeInstances.getElement(extractPathValue(nodePath));
			
		}catch(Exception e)
		{
			throw new NdRmaServerException(e);
		}
		finally
		{
			project.releaseLock();
		}
	}
	/**
	 * Adds a new instantiation of the allowed template whose display name or IDE name matches
	 * TemplateDisplayNameParam, ignoring case. Replies with the element's path, SRL type, display
	 * string, child values and generated SRL text. For the otherwise-binding template, an element
	 * already present under its fixed id is used instead of adding another.
	 */
	public void handleAdd(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		String displayName=instanceEditorUtils.getParameter("TemplateDisplayNameParam",action);
		String templateName=instanceEditorUtils.getParameter("ParameterName", action);
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdPromProject project = ((InstanceFileContentSource)NdRmaSessionSupport.getEntryAsInstance(entry).getFile()).getPromProject();
		NdInstantiationElement nameInstantionElement=null;
		NdPromTemplate nameTemplate=null;
		// Set only when the matched template is the otherwise-binding one; it decides the element
		// id below and the fixed display text in the reply.
		boolean isOtherwise=false;
		try
		{
			project.acquireLock();
			NdInstantiationElement decTreeBindingTemplateElement=NdRmaServiceSupport.getJstreeInstantiationElement(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			NdInstantiationList nodeInstances=NdRmaServiceSupport.getJstreeInstantiationList(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			
			//Get all allowed templates for the provider
			NdPromProvider provider;
			String[] allowedValues;
			if(templateName.equalsIgnoreCase("Action"))
			{
				provider = (NdPromProvider) decTreeBindingTemplateElement.getTemplate().lookupTemplateByInternalLocation(NdLocationFactory.createInternalLocation("CG_ACTN___ND_ActionGroupName_Migrated"));
			}
			else
			{
				provider = (NdPromProvider) decTreeBindingTemplateElement.getTemplate().lookupTemplateByInternalLocation(NdLocationFactory.createInternalLocation("CG_COND_"+templateName));
			}
			allowedValues=provider.getAllowedInstantiationValues();
			if(allowedValues!=null){
				for(int i=0;i<allowedValues.length;i++){
					String allowedValueUUID=allowedValues[i];
					NdPromTemplate allowedValue=(NdPromTemplate)decTreeBindingTemplateElement.getTemplate().tryLookup(allowedValueUUID);
					// The display name is checked before the IDE name. A match by IDE name only
					// counts for non-internal names or for the otherwise-binding template.
					if(allowedValue.getDisplayName()!=null && allowedValue.getDisplayName().equalsIgnoreCase(displayName))
					{
						nameTemplate=allowedValue;
					}
					else if(allowedValue.getIdeName()!=null && allowedValue.getIdeName().equalsIgnoreCase(displayName))
					{
						//Handle the __ND_OtherwiseBindingTemplate case first
						if(allowedValue.getIdeName().startsWith("__ND_OtherwiseBindingTemplate"))
						{
							isOtherwise=true;
							// An otherwise element already in the list is looked up by its fixed
							// id; when it is found, no new element is added below.
							nameInstantionElement = nodeInstances.getElement("__ND_OtherwiseBindingTemplate");
							nameTemplate=allowedValue;
						}
						//Otherwise verify it's not a bogus internal template
						else if(!allowedValue.getIdeName().startsWith("__"))
						{
							nameTemplate=allowedValue;
						}
					}
					// The first matching template ends the search, so a later duplicate name is
					// never considered.
					if(nameTemplate!=null)
					{
						break;
					}
				}
			}
			// A new element is created only when a template matched and no existing otherwise
			// element was found.
			if(nameInstantionElement==null && nameTemplate!=null){
				
				//Instantiate the element for the newly selected Template (don't add default instantiations yet)
				nodeInstances.addElement(nameTemplate.generateInstantiation(false).cloneAsInstance());
				// Non-Action bindings get the new element's generated id followed by "." and
				// ParameterName; for example "N3" with ParameterName "Age" becomes "N3.Age". The
				// otherwise template gets the fixed id that the lookup above searches for, so a
				// later add finds it and uses it.
				if(templateName.equalsIgnoreCase("Action")==false)
				{
					try
					{
						String id=nodeInstances.getId(nodeInstances.getElementCount()-1)+"."+templateName;			
						if(isOtherwise){
							id = "__ND_OtherwiseBindingTemplate";
						}
						nodeInstances.setId(nodeInstances.getElementCount()-1, id);
					}
					catch(NdInstantiationException e)
					{
						throw new NdTemplateException(e);
					}
				}				
				// addElement appended the new element, so it is the last in the list; its values
				// are initialized only after the id is set.
				nameInstantionElement=nodeInstances.getElement(nodeInstances.getElementCount()-1);
				
				//Now initialize instantiations for the name template
				nameInstantionElement.initializeAllValues(false);
			}
		}
		catch(NdTemplateException e)
		{
			throw new NdRmaServerException(e);
		}
		catch(Exception e)
		{
			throw new NdRmaServerException(e);
		}
		finally
		{
			project.releaseLock();
		}
		String[] valueArray= new String[0];
		String srlType=null;
		// This step runs after the lock is released. When no template matched,
		// nameInstantionElement is still null and the request fails.
		if(nameInstantionElement==null)
		{
			// The request fails here when no allowed template matched the given name.
			throw new NdRmaServerException("No allowed template matches " + displayName);
		}
		// Each child becomes one string. A valued child gives its value, and a list child gives
		// its children's values joined with commas, so "1" and "5" give "1,5". srlType ends up as
		// the type of the last valued child.
		NdInstantiationElement[] elements=nameInstantionElement.getElements();
		if(elements!=null)
		{
			valueArray= new String[elements.length];
			for(int i=0;i<elements.length;i++)
			{
				if(elements[i] instanceof NdValuedInstance)
				{
					valueArray[i]=((NdValuedInstance)elements[i]).getValue();
					srlType = ((NdValuedInstance)elements[i]).getSrlTypeName();
				}
				else if(elements[i] instanceof NdInstantiationList)
				{
					// Entries that are not valued stay null, and String.join writes them as the
					// text "null".
					String[] arrayOfValues = new String[elements[i].getElementCount()];
					for(int j=0;j<elements[i].getElementCount();j++)
					{
						if(elements[i].getElement(j) instanceof NdValuedInstance)
						{
							arrayOfValues[j] = ((NdValuedInstance)elements[i].getElement(j)).getValue();
						}
					}
					String valueString = String.join(",", arrayOfValues);
					valueArray[i]=valueString;
				}
			}	
			try
			{	
				JSONObject jsonObj=new JSONObject();
				jsonObj.put("path", nameInstantionElement.getUidPath());
				jsonObj.put("srlType", srlType);
				//Use the IDE name if the display name is null.
				jsonObj.put("displayString", (nameTemplate.getDisplayName()!=null ? nameTemplate.getDisplayName():nameTemplate.getIdeName()));
				jsonObj.put("values", valueArray);
				ContentSectionGenerator    generator = new ContentSectionGenerator();
				NdContentSection srlContentSection=nameInstantionElement.resolveContentSection("srl", false, true, null);
				String display=null;
				// The otherwise element gets a fixed display constant instead of generated text,
				// although its srl section is still resolved first.
				if(isOtherwise){
					display = NdDecTreeConstants.DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME;
				}
				else
				{
					display=generator.generate(srlContentSection, null);
				}
				jsonObj.put("displaySrl", display);			
				_setJsonData(action,jsonObj.toString());
			}catch(JSONException e)
			{
				throw new NdRmaServerException(e);
			}
			catch(NdTemplateException e)
			{
				throw new NdRMAException(e);
			}
			catch(NdTemplateResolveException e)
			{
				throw new NdRMAException(e);
			}
			catch(Exception e)
			{
				throw new NdRmaServerException(e);
			}
		}
	}
	/**
	 * Replies {"ranges":[...]} with one object per NodePath value, in request order. Elements
	 * whose children describe a range carry bounds, inclusiveness and, for continuous ranges, an
	 * operator. Other elements carry their generated SRL text instead.
	 */
	public void handleGetAllRanges(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		String[] nodePath = action.getRequestParameterValues("NodePath");
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdPromProject project = ((InstanceFileContentSource)NdRmaSessionSupport.getEntryAsInstance(entry).getFile()).getPromProject();
		String[] values= new String[0];
		String srlType=null;
		NdDecJSTreeGapOverlapUtil.GapRange ndGapRange=null;
		JSONObject parentJSONObj=new JSONObject();
		JSONArray JSONArray=new JSONArray();
		
		
		try
		{
			JSONObject jsonObj;
			project.acquireLock();
			NdInstantiationList instantiationList = NdRmaServiceSupport.getJstreeInstantiationList(entry, instanceEditorUtils.getView(session, action).getViewNodePath());
			for(int i=0;i<nodePath.length;i++)
			{
				
				NdInstantiationElement decTreeBindingTemplateElement=instantiationList.getElement(extractPathValue(nodePath[i]));
				NdPromTemplate decTreeBindingTemplate=(NdPromTemplate)decTreeBindingTemplateElement.getTemplate();
				NdInstantiationElement[] elements=decTreeBindingTemplateElement.getElements();
				if(elements!=null)
				{
					values= new String[elements.length];
					for(int j=0;j<elements.length;j++)
					{
						// Every child is cast to NdValuedInstance. A child that is not valued
						// raises a ClassCastException, which the general catch below wraps in
						// NdRmaServerException.
						values[j]=((NdValuedInstance)elements[j]).getValue();
						srlType = ((NdValuedInstance)elements[j]).getSrlTypeName();
					}
				}
				// createRanges returns null when the element's children do not form a range, which
				// selects the plain-value branch below.
				ndGapRange=createRanges(decTreeBindingTemplateElement, values);
				if(ndGapRange!=null)
				{
					jsonObj=new JSONObject();
					jsonObj.put("isDiscrete", ndGapRange.isDiscrete());
					jsonObj.put("lowerBound", ndGapRange.getLowerBound());
					jsonObj.put("upperBound", ndGapRange.getUpperBound());
					jsonObj.put("isLowerBoundInclusive", ndGapRange.isLowerBoundInclusive());
					jsonObj.put("isUpperBoundInclusive", ndGapRange.isUpperBoundInclusive());
					jsonObj.put("values", values);
					jsonObj.put("srlType", srlType);
					jsonObj.put("displayString", (decTreeBindingTemplate.getDisplayName()!=null ? decTreeBindingTemplate.getDisplayName():decTreeBindingTemplate.getIdeName()));
					jsonObj.put("path", decTreeBindingTemplateElement.getUidPath());
					// A discrete range is a single point, so only continuous ranges get an
					// operator.
					if(!ndGapRange.isDiscrete())
					{
						String operator=getRangeOperator(ndGapRange.getLowerBound(),ndGapRange.getUpperBound(), ndGapRange.isLowerBoundInclusive(),ndGapRange.isUpperBoundInclusive());
						jsonObj.put("operator", operator);
					}
					JSONArray.put(jsonObj);
				}
				
				else //this is no  range, just a 'normal' value added
				{
					
					jsonObj = new JSONObject();
					jsonObj.put("values", values);
					jsonObj.put("srlType", srlType);
					jsonObj.put("displayString", (decTreeBindingTemplate.getDisplayName()!=null ? decTreeBindingTemplate.getDisplayName():decTreeBindingTemplate.getIdeName()));
					jsonObj.put("path", decTreeBindingTemplateElement.getUidPath());
					jsonObj.put("displaySrl",new ContentSectionGenerator().generate(decTreeBindingTemplateElement.resolveContentSection("srl", false, true, null), null));
					JSONArray.put(jsonObj);
					
				}
			}
		}catch(JSONException e)
		{
			// JSON and unexpected failures become NdRmaServerException, while template and resolve
			// failures become NdRMAException; all of them are recorded by execute.
			throw new NdRmaServerException(e);
		}
		catch(NdTemplateException e)
		{
			throw new NdRMAException(e);
		}
		catch(NdTemplateResolveException e)
		{
			throw new NdRMAException(e);
		}
		catch(Exception e)
		{
			throw new NdRmaServerException(e);
		}
		finally
		{
			project.releaseLock();
		}
		try
		{
			parentJSONObj.put("ranges", JSONArray);
			_setJsonData(action,parentJSONObj.toString());
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a new editable view and replies with its id and the entry path. The path is the
	 * entry location plus "." and the current view's node path, when that node path is not blank;
	 * for example location L and node path "n1" give "L.n1".
	 */
	protected void handleViewIntanceItem(NdRmaSession session, NdAction action)throws NdRmaServerException, NdRMAException
	{
		NdRmaEntry entry = instanceEditorUtils.getRmaEntry(session, action);
		NdRmaView view = instanceEditorUtils.getView(session, action);
		
		String entryPath = entry.getLocation().toString();
		if(view.getViewNodePath()!=null && view.getViewNodePath().trim().length()>0)
		{
			entryPath += "."+view.getViewNodePath();
		}
		String path = instanceEditorUtils.getParameter("NodePath", action);
		NdRmaView newView = instanceEditorUtils.createView(session, action);
		newView.getViewProperties().setReadOnly(false);
		String viewId = newView.getViewId();
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("instanceItemView", viewId);

			jsonObj.put("path", entryPath);

			_setJsonData(action, jsonObj.toString());
		} catch (JSONException e)
		{

		}
		
	}
	
	/**
	 * Pairs each child's rangeRole, from getRangeRoles, with the value at the same index. Roles
	 * and values must both be non-empty and the same length, otherwise the result is null. Roles
	 * other than the five handled below, such as "none", are ignored, and a later role for the
	 * same bound overwrites an earlier one.
	 */
	protected NdDecJSTreeGapOverlapUtil.GapRange createRanges(NdInstantiationElement decTreeBindingTemplateElement,String[] values)
	{
		String lowerBound="-infinity";
		String upperBound="infinity";
		String uniqueDiscreteValue=null;
		boolean lowerBoundInclusive=false;
		boolean upperBoundInclusive=false;
		String[] roles = getRangeRoles(decTreeBindingTemplateElement);
		
		if (roles != null && values != null && roles.length != 0 && roles.length == values.length){
			for (int i=0; i<roles.length; i++){
				String role = roles[i];
				if (role.equals("exclLowerBound")){
					lowerBound = values[i];
					lowerBoundInclusive = false;
				}
				else if (role.equals("exclUpperBound")){
					upperBound = values[i];
					upperBoundInclusive = false;
				}
				else if (role.equals("inclLowerBound")){
					lowerBound = values[i];
					lowerBoundInclusive = true;
				}
				else if (role.equals("inclUpperBound")){
					upperBound = values[i];
					upperBoundInclusive = true;
				}
				else if (role.equals("uniqueDiscreteValue")){
					uniqueDiscreteValue = values[i];
				}
			}
		}
		else{
			return null;
		}
		
		// The bounds start as "-infinity"/"infinity" and are only replaced by child values. With no
		// bound given (still the defaults, or children holding null), a unique discrete value stands
		// in as a closed single-point range, and without one the element is not a range.
		if((lowerBound==null || lowerBound.equals("-infinity")) && (upperBound==null || upperBound.equals("infinity")))
		{
			
			// For example, a single child with role uniqueDiscreteValue and value "7" gives a
			// discrete range from "7" to "7" with both ends inclusive.
			if(uniqueDiscreteValue!=null){
				NdDecJSTreeGapOverlapUtil.GapRange range=new NdDecJSTreeGapOverlapUtil.GapRange();
				range.setIsDiscrete(true);
				range.setLowerBound(uniqueDiscreteValue);
				range.setValues(values);
				range.setUpperBound(uniqueDiscreteValue);
				range.setLowerBoundInclusive(true);
				range.setUpperBoundInclusive(true);
				return range;
			}
			else
			{
				return null;
			}
		}
		else 
		{
			// For example, roles inclLowerBound "1" and exclUpperBound "10" give a continuous
			// range with lower "1" inclusive and upper "10" exclusive. A unique discrete value
			// given together with a bound gives null.
			if(uniqueDiscreteValue==null)
			{
			NdDecJSTreeGapOverlapUtil.GapRange range=new NdDecJSTreeGapOverlapUtil.GapRange();
			range.setIsDiscrete(false);
			range.setLowerBound(lowerBound);
			range.setUpperBound(upperBound);
			range.setLowerBoundInclusive(lowerBoundInclusive);
			range.setUpperBoundInclusive(upperBoundInclusive);
			range.setValues(values);
			return range;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Builds the comparison text from which bounds are set. Lower "5" inclusive with an "infinity"
	 * upper gives ">=". A "-infinity" lower with upper "10" exclusive gives "<". Lower "1"
	 * inclusive with upper "10" exclusive gives "<=..<".
	 */
	private String getRangeOperator(String lowerBound, String upperBound,boolean isLowerBoundInclusive ,boolean isUpperBoundInclusive)
	{
		String operator="";
		if(!lowerBound.equals("-infinity") && upperBound.equals("infinity")){
			if(isLowerBoundInclusive){
				operator=">=";
			}else{
				operator=">";
			}			
		}
		else if(lowerBound.equals("-infinity") && !upperBound.equals("infinity")){
			if(isUpperBoundInclusive){
				operator="<=";
			}else{
				operator="<";
			}	
		}
		else //both bounds exist
		{
			if(isLowerBoundInclusive){
				operator+="<=..";
			}else{
				operator+="<..";
			}
			if(isUpperBoundInclusive){
				operator+="<=";
			}else{
				operator+="<";
			}	
		}
		
		return operator;
	}
	/**
	 * Returns one role per property set found by introspecting the element, using "none" when a
	 * set has no properties or no rangeRole property. createRanges pairs role i with child value
	 * i. Template failures are rethrown as NdMetaphorModelException carrying only the message.
	 */
	private String[] getRangeRoles(NdInstantiationElement element)	throws NdMetaphorModelException 
	{
		PropertyIntrospector introspector = new PropertyIntrospector();
		ElementPropertySet[] propertySets = null;
		try
		{
			propertySets = introspector.introspect(element);
			int count = (propertySets != null) ? propertySets.length : 0;
			String[] roles = new String[count];
			//for all instantiation elements
			for (int i=0; i<count; i++){
				//get a property set
				Properties properties = propertySets[i].getProperties();
				if (properties != null){
					//properties is not null
					roles[i] = properties.getProperty("rangeRole", "none");
				}
				else{
					roles[i] = "none";
				}
			}
			return roles;
		}
		catch(NdTemplateException e)
		{
			throw new NdMetaphorModelException(e.getMessage());
		}
		
		
	}
	/**
	 * Wraps the JSON in <data><json-data> as a CDATA section, so characters such as < and & need
	 * no escaping. The data element of a fresh DOM document becomes the action's response data.
	 */
	protected void _setJsonData(NdAction action, String data) throws NdRmaServerException {
		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element element = document.createElement("data");
		Element jsonElt = document.createElement("json-data");
		jsonElt.appendChild(document.createCDATASection(data));
		element.appendChild(jsonElt);
		document.appendChild(element);
		action.setResponseData(element);
	}
	
	/**
	 * Takes the text between the first and the second '=' and drops its last character, so
	 * "[id=N3]" gives "N3". A null path gives null.
	 */
	private String extractPathValue(String nodePath) {
	String value=null;
	if(nodePath!=null && nodePath.split("=").length>0)
	{
		String tempPath = nodePath.split("=")[1];
		value = tempPath.substring(0,tempPath.length()-1);
	}
	return value;
	}
}
