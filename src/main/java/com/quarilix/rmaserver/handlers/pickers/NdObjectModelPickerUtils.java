/*
 * Turns picker queries against the PROM project behind an RMA project into DOM elements. For a
 * class type, a freshly reset picker provider supplies the allowed properties; each becomes an
 * element, read-only ones may be filtered out, generic List or ArrayList types are rewritten as
 * collection flags plus an element type, and an isTypeEnum flag is added. For a set of named
 * object models, a project element holds one var element per requested name, with array prefixes
 * turned into collection flags. Both public builders are synchronized on the instance.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.rules.NdBuiltInTypes;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.provider.NdPromItemPickerProvider;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.NdHashMap;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdObjectModelPickerUtils extends NdItemPickerUtils
{

	/**
	 * Set once in the constructor and shared by both builders.
	 */
	NdPromProject promProject;

	/**
	 * Matched exactly and case-sensitively against the text before '<', so "List<Order>" matches
	 * but "java.util.List<Order>" does not.
	 */
	private String[] collectionTypeNames = new String[] { "List", "ArrayList" };

	public NdObjectModelPickerUtils(NdRmaProject project)
	{
		super();
		// The cast throws ClassCastException for any NdRmaProject that is not an NdRmaProjectImpl.
		promProject = ((NdRmaProjectImpl) project).getPromProject();
	}

	public synchronized Element buildPickerContentForClassType(String classType, String excludeReadOnly,
			Document domDocument, int noOfLevelsToPopulate, NdHashMap filterDefs) throws NdTemplateException, NdRomException
	{
		NdProviderContext ctx = promProject.getTemplateManager().getProviderContext();
		NdPromItemPickerProvider pickerProv = new NdPromItemPickerProvider();
		pickerProv.reset(ctx);
		NdExternalProperty[] rootProps = pickerProv.getAllowedClassProperties(ctx, classType, noOfLevelsToPopulate, filterDefs);
		Element typeElem = domDocument.createElement("classType");
		_addStringAttribute(typeElem, "name", classType);

		NdPromBomSupport typesHandler = NdPromProviderUtil.getBomSupport(promProject);

		Element classChildrenElem = domDocument.createElement("props");
		for (int i = 0; i < rootProps.length; i++)
		{
			Element thisChildElem = _createPropertyElement(rootProps[i], typesHandler, domDocument);
			// True only when excludeReadOnly is "false" (any case) and the element's isReadOnly is
			// "true"; DOM getAttribute gives "" for an absent attribute, so such a property is
			// kept.
			boolean readOnly = (excludeReadOnly != null) && (excludeReadOnly.equalsIgnoreCase("false"))
					&& (thisChildElem.getAttribute("isReadOnly").equalsIgnoreCase("true"));
			if (!readOnly)
			{
				// Unwrapping runs before the enum check so that, for example, "List<Color>" is
				// tested as "Color".
				unwrapCollectionType(thisChildElem);
				addEnumTypeAttribute(thisChildElem, typesHandler);
				classChildrenElem.appendChild(thisChildElem);
			}
		}
		typeElem.appendChild(classChildrenElem);
		return typeElem;
	}

	private void addEnumTypeAttribute(Element propElem, NdPromBomSupport typesHandler)
	{
		String isTypeCollection = propElem.getAttribute("isTypeCollection");
		String baseType = propElem.getAttribute("baseType");
		// reduce the type to its simple name (drop outer class and package)
		int dollarIndex = baseType.indexOf("$");
		if (dollarIndex > -1)
		{
			baseType = baseType.substring(dollarIndex + 1);
		}
		int dotIndex = baseType.lastIndexOf(".");
		if (dotIndex > -1)
		{
			baseType = baseType.substring(dotIndex + 1);
		}

		boolean isEnum = isTypeEnum(baseType, typesHandler);
		_addBooleanAttribute(propElem, "isTypeEnum", isEnum);
	}

	private void unwrapCollectionType(Element propElem)
	{
		String isTypeCollection = propElem.getAttribute("isTypeCollection");
		// Only elements not already flagged as collections are rewritten; a missing attribute
		// reads as "".
		if (isTypeCollection == null || isTypeCollection.length() == 0 || isTypeCollection.equals("false"))
		{
			String baseType = propElem.getAttribute("baseType");

			int lessThanIndex = baseType.indexOf("<");
			if (lessThanIndex > -1)
			{
				String typePretext = baseType.substring(0, lessThanIndex);

				if (containsString(typePretext, collectionTypeNames))
				{
					propElem.setAttribute("isTypeCollection", "true");
					// Example: baseType "List<Order>" becomes isTypeCollection "true" and baseType
					// "Order", taking the text up to the first '>'.
					propElem.setAttribute("baseType",
							baseType.substring(lessThanIndex + 1, baseType.indexOf(">")));
				}

			}
		}

	}

	/**
	 * requestedOmNames sets the order of the var elements and omModelNameTypeMap supplies each
	 * one's type.
	 */
	public synchronized Element buildRootPickerContentForClassCollection(HashMap<String, String> omModelNameTypeMap,
			String[] requestedOmNames, Document domDocument) throws NdRomException, NdTemplateException
	{
		Element rootNode = domDocument.createElement("itemPickerRoot");

		Element projectElem = domDocument.createElement("project");
		_addStringAttribute(projectElem, "name", promProject.getDisplayName());
		_addStringAttribute(projectElem, "location", promProject.getLocation().toString());
		// The maximum depth is fixed at 20 rather than taken from the request.
		_addStringAttribute(projectElem, "maxDepth", "20");

		Element varContainer = domDocument.createElement("vars");

		for (int i = 0; i < requestedOmNames.length; i++)
		{
			String requestedOmName = requestedOmNames[i];
			String requototedOmType = omModelNameTypeMap.get(requestedOmName);

			Element thisVarElem = domDocument.createElement("var");
			_addStringAttribute(thisVarElem, "name", requestedOmName);
			_addStringAttribute(thisVarElem, "type", requototedOmType);
			// baseType starts as the full type and is written again after any array prefix has
			// been stripped.
			_addStringAttribute(thisVarElem, "baseType", requototedOmType);
			NdPromBomSupport typesHandler = NdPromProviderUtil.getBomSupport(promProject);
			addEnumTypeAttribute(thisVarElem, typesHandler);
			_addBooleanAttribute(thisVarElem, "isTypeClass", isUserClassType(requototedOmType));

			// array types are marked as collections and reduced to their element type
			if (requototedOmType.startsWith("fixed array of "))
			{
				_addBooleanAttribute(thisVarElem, "isTypeFixedArray", true);
				_addBooleanAttribute(thisVarElem, "isTypeCollection", true);
				requototedOmType = requototedOmType.substring("fixed array of ".length());
			}
			else if (requototedOmType.startsWith("array of "))
			{
				_addBooleanAttribute(thisVarElem, "isTypeArray", true);
				_addBooleanAttribute(thisVarElem, "isTypeCollection", true);
				requototedOmType = requototedOmType.substring("array of ".length());
			}
			_addStringAttribute(thisVarElem, "baseType", requototedOmType);

			varContainer.appendChild(thisVarElem);
		}
		projectElem.appendChild(varContainer);
		rootNode.appendChild(projectElem);
		return rootNode;
	}

	/**
	 * Exact, case-sensitive comparison; returns false for an empty array.
	 */
	private boolean containsString(String type, String[] typeArray)
	{
		for (int i = 0; i < typeArray.length; i++)
		{
			if (type.equals(typeArray[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Any name not exactly equal to an entry of NdBuiltInTypes.TYPE_NAMES counts as a user class.
	 */
	private boolean isUserClassType(String requototedOmType)
	{
		String[] standardTypeNames = NdBuiltInTypes.TYPE_NAMES;
		for (int i = 0; i < standardTypeNames.length; i++)
		{
			if (requototedOmType.equals(standardTypeNames[i]))
			{
				return false;
			}
		}
		return true;
	}

}
