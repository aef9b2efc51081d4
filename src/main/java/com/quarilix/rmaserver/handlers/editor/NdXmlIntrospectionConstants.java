/*
 * Defines fixed text and numbers for an XML vocabulary: element names (mostly constants ending in
 * _ELEM), attribute names (_ATTR), attribute values, integer codes for kinds of difference, style
 * and color keys, applet parameter names and system property names. There is no behavior or state.
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface, or imports it statically, uses the names unqualified. Each field is set from a
 * literal, which makes it a compile-time constant that the Java compiler copies into each using
 * class, so a changed value reaches that class only after it is recompiled.
 */
package com.quarilix.rmaserver.handlers.editor;

/**
 * Declares no methods, so implementing it adds no obligations; it only brings the constants into
 * scope in the implementing class and its subclasses.
 */
public interface NdXmlIntrospectionConstants {
	/**
	 * The value true is compiled into each class that tests it, so switching it to false affects
	 * only classes recompiled afterwards; the prefix is INTO, not INTRO, so a search for INTRO_
	 * constants will not find it.
	 */
	public static final boolean	INTO_DO_DEBUG								= true;

	/**
	 * Element names start here. Each value is the exact tag text, and XML names are
	 * case-sensitive, so introspectionObj and IntrospectionObj are different elements. Compare
	 * names read from a parsed document with equals, not ==, because a string built by a parser
	 * need not be the same object as this literal.
	 */
	public static final String	INTRO_INTROSPECTIONOBJ_ELEM					= "introspectionObj";
	public static final String	INTRO_REPOSITORYINFO_ELEM					= "repositoryInfo";
	public static final String	INTRO_EDITOBJ_ELEM							= "editObj";
	public static final String	INTRO_TOCOBJ_ELEM							= "tocObj";
	public static final String	INTRO_VISUALDIFFINFO_ELEM					= "visualDiffInfo";
	public static final String	INTRO_DIFFOBJECT_ELEM						= "diffObject";
	public static final String	INTRO_TARGETELEMENT_ELEM					= "targetElement";
	/**
	 * Many element names come as a plural container and a singular item, such as elements and
	 * element or params and param; a test like startsWith("element") accepts both, so names must
	 * be matched whole.
	 */
	public static final String	INTRO_ELEMENTS_ELEM							= "elements";
	public static final String	INTRO_ELEMENT_ELEM							= "element";
	public static final String	INTRO_METAPHOROBJ_ELEM						= "metaphorObj";
	public static final String	INTRO_NODEINFO_ELEM							= "nodeInfo";
	public static final String	INTRO_METAPHORINFO_ELEM						= "metaphorInfo";
	/**
	 * The value is expressionObj, with an Obj suffix that the constant's name lacks, so matching
	 * must use the value, not a name derived from the constant.
	 */
	public static final String	INTRO_EXPRESSION_ELEM						= "expressionObj";
	public static final String	INTRO_EXPRESSION_ADVANCED_VIEW_ELEM			= "advancedViewInfo";
	/**
	 * This constant and the two after it carry no _ELEM or _ATTR suffix, so the name alone does
	 * not show whether each is used as a tag, an attribute name or an attribute value.
	 */
	public static final String	INTRO_EXPRESSION_ACTIVE_VIEW				= "activeView";
	public static final String	INTRO_EXPRESSION_VIEW_BASIC					= "basic";
	public static final String	INTRO_EXPRESSION_VIEW_ADVANCED				= "advanced";
	public static final String	INTRO_EXPRESSION_SRL_TYPE_META				= "expressionSrlTypeMeta";
	public static final String	INTRO_EXPRESSION_META_ENUM					= "enum";
	public static final String	INTRO_PARAMS_ELEM							= "params";
	public static final String	INTRO_PARAM_ELEM							= "param";
	public static final String	INTRO_PROPERTIES_ELEM						= "properties";
	public static final String	INTRO_PROPERTY_ELEM							= "property";
	public static final String	INTRO_FILTERPARAMETERS_ELEM					= "filterParameters";
	public static final String	INTRO_FILTERPARAMETER_ELEM					= "filterParameter";
	public static final String	INTRO_EDITTABLEOBJ_ELEM						= "editTableObj";

	public static final String	INTRO_COLUMNATTRIBUTES_ELEM					= "columnAttributes";
	public static final String	INTRO_COLUMNATTRIBUTE_ELEM					= "columnAttribute";
	public static final String	INTRO_FILTERINFOSET_ELEM					= "filterInfoSet";
	public static final String	INTRO_FILTERINFO_ELEM						= "filterInfo";
	public static final String	INTRO_FILTERS_ELEM							= "filters";
	public static final String	INTRO_FILTER_ELEM							= "filter";
	/**
	 * All active-filter names share the activeFilter prefix, and activeFilterNodePath even starts
	 * with the full text activeFilterNo, so a startsWith test for activeFilterNo would accept
	 * both; only an exact comparison tells them apart.
	 */
	public static final String	INTRO_ACTIVE_FILTER_LIST_ELEM				= "activeFilterList";
	public static final String	INTRO_ACTIVE_FILTER_ELEM					= "activeFilter";
	public static final String	INTRO_ACTIVE_FILTER_NODE_PATH_ELEM			= "activeFilterNodePath";
	public static final String	INTRO_ACTIVE_FILTER_OPERATOR_ELEM			= "activeFilterOperator";
	public static final String	INTRO_ACTIVE_FILTER_OPERAND_ELEM			= "activeFilterOperand";
	public static final String	INTRO_ACTIVE_FILTER_COL_NO_ELEM				= "activeFilterColNo";
	public static final String	INTRO_ACTIVE_FILTER_NO_ELEM					= "activeFilterNo";
	/**
	 * The value is sortInfo, not sortElem, and the two constants after it, sortOrder and
	 * sortColNo, have no suffix showing whether they name elements or attributes.
	 */
	public static final String	INTRO_TABLE_SORT_ELEM						= "sortInfo";
	public static final String	INTRO_TABLE_SORT_ORDER						= "sortOrder";
	public static final String	INTRO_TABLE_SORT_COL_NO						= "sortColNo";
	public static final String	INTRO_OPERATORS_ELEM						= "operators";
	public static final String	INTRO_OPERATOR_ELEM							= "operator";
	public static final String	INTRO_DISPLAYNAMES_ELEM						= "displayNames";
	public static final String	INTRO_DISPLAYNAME_ELEM						= "displayName";
	public static final String	INTRO_TABLEROWNODES_ELEM					= "tableRowNodes";
	public static final String	INTRO_TABLEROWNODE_ELEM						= "tableRowNode";
	public static final String	INTRO_LOCATION_ELEM							= "location";
	public static final String	INTRO_COMPONENTS_ELEM						= "components";
	public static final String	INTRO_COMPONENT_ELEM						= "component";
	public static final String	INTRO_SOURCEINFO_ELEM						= "sourceInfo";
	public static final String	INTRO_MOVEITEMOBJ_ELEM						= "moveItemObj";
	public static final String	INTRO_CELLELEMSINFO_ELEM					= "cellElemsInfo";
	public static final String	INTRO_CELLELEMS_ELEM						= "cellElems";
	public static final String	INTRO_CELLELEM_ELEM							= "cellElem";
	public static final String	INTRO_ATTRIBUTES_ELEM						= "attributes";
	public static final String	INTRO_ATTRIBUTE_ELEM						= "attribute";
	public static final String	INTRO_DISPLAYVALUE_ELEM						= "displayValue";
	public static final String	INTRO_FIRSTCOLDISPLAYVALUES_ELEM			= "firstColDisplayValues";
	public static final String	INTRO_EDITVALUEOBJ_ELEM						= "editValueObj";
	public static final String	INTRO_OPTIONS_ELEM							= "options";
	public static final String	INTRO_OPTION_ELEM							= "option";
	public static final String	INTRO_FILTERSTRINGSINFO_ELEM				= "filterStringsInfo";
	public static final String	INTRO_ATTRIBUTESET_ELEM						= "attributeSet";

	public static final String	INTRO_ATTRIBUTESTRINGS_ELEM					= "attributeStrings";
	public static final String	INTRO_ATTRIBUTESTRING_ELEM					= "attributeString";

	public static final String	INTRO_INSTANTIATIONPATHS_ELEM				= "instantiationPaths";
	public static final String	INTRO_INSTANTIATIONPATH_ELEM				= "instantiationPath";
	public static final String	INTRO_INSTANTIATIONNODE_ELEM				= "instantiationNode";
	public static final String	INTRO_UNINSTANTIATIONNODE_ELEM				= "unInstantiationNode";
	public static final String	INTRO_WITHSOURCE_ELEM						= "withSource";
	public static final String	INTRO_WITHOUTSOURCE_ELEM					= "withoutSource";
	public static final String	INTRO_LISTNODES_ELEM						= "listNodes";
	public static final String	INTRO_LISTNODE_ELEM							= "listNode";
	public static final String	INTRO_ERRORNODES_ELEM						= "errorNodes";
	public static final String	INTRO_ERRORNODE_ELEM						= "errorNode";
	public static final String	INTRO_SOURCENODESTATUS_ELEM					= "sourceNodeStatus";
	public static final String	INTRO_QUERYRESULTSINFO_ELEM					= "queryResultsInfo";
	public static final String	INTRO_QUERYRESULTSET_ELEM					= "queryResultSet";
	public static final String	INTRO_QUERYRESULT_ELEM						= "queryResult";

	public static final String	INTRO_REFOBJ_COLLECTION_ELEM				= "refObjCollection";
	public static final String	INTRO_ATTRIBUTES_OBJ_COLLECTION_ELEM		= "attributesObjCollection";
	public static final String	INTRO_OPTIONS_OBJ_COLLECTION_ELEM			= "optionsObjCollection";

	/**
	 * From here most constants are attribute names ending in _ATTR, though some element names,
	 * such as INTRO_AFFECTED_IENODES_ELEM, and some attribute values appear among them; the value,
	 * not the suffix, is what appears in the XML.
	 */
	public static final String	INTRO_REFOBJ_ID_ATTR						= "refObjId";
	public static final String	INTRO_ISVERSIONCONTROLLEDREP_ATTR			= "isVersionControlledRep";
	public static final String	INTRO_ISEXPLICITLYVERSIONEDREPOSITORY_ATTR	= "isExplicitlyVersionedRepository";
	public static final String	INTRO_REPOSITORYLOCATION_ATTR				= "repositoryLocation";
	public static final String	INTRO_ISSUBINSTSTOREDSEPARATELY_ATTR		= "isSubInstStoredSeparately";
	public static final String	INTRO_ISSUBINSTANCE_ATTR					= "isSubInstance";
	public static final String	INTRO_ISFILE_VERSION_ATTR					= "isFileVersion";
	public static final String	INTRO_INSTANCE_DISPLAY_NAME_ATTR			= "instanceDisplayName";
	public static final String	INTRO_LOCKED_BY_LCM_ATTR					= "isLockedByLcm";
	public static final String	INTRO_INSTANCE_PATH_ATTR					= "instancePath";
	public static final String	INTRO_RESOURCE_ID_ATTR						= "resourceId";

	public static final String	INTRO_SUBINSTANCE_PATH_ATTR					= "subInstancePath";
	public static final String	INTRO_SUBINSTANCE_SECTION_ATTR				= "subInstanceSectionName";
	public static final String	INTRO_VERSIONID_ATTR						= "versionId";
	public static final String	INTRO_WORKINGVERSIONID_ATTR					= "workingVersionId";
	public static final String	INTRO_CREATIONUSERID_ATTR					= "creationUserId";
	public static final String	INTRO_CHECKEDOUTUSERID_ATTR					= "checkedOutUserId";
	public static final String	INTRO_USERID_ATTR							= "userId";
	/**
	 * These seven itemIs attribute names are separate names; nothing in this interface relates
	 * them, so code handling one must not assume anything about the others.
	 */
	public static final String	INTRO_ITEMISNOTCHECKEDOUT_ATTR				= "itemIsNotCheckedOut";
	public static final String	INTRO_ITEMISCHECKEDOUTBYTHISUSER_ATTR		= "itemIsCheckedOutByThisUser";
	public static final String	INTRO_ITEMISLOCALLYCREATEDBYTHISUSER_ATTR	= "itemIsLocallyCreatedByThisUser";
	public static final String	INTRO_ITEMISLOCALLYCREATEDBYANOTHERUSER_ATTR	= "itemIsLocallyCreatedByAnotherUser";
																				
	public static final String	INTRO_ITEMISCHECKEDOUTBYTHISUSERINANOTHERWORKSPACE_ATTR	= "itemIsCheckedOutByThisUserInAnotherWorkspace";
	public static final String	INTRO_ITEMISCHECKEDOUTBYANOTHERUSER_ATTR	= "itemIsCheckedOutByAnotherUser";
	public static final String	INTRO_ITEMISLOCALLYMODIFIEDBYTHISUSER_ATTR	= "itemIsLocallyModifiedByThisUser";

	public static final String	INTRO_LASTMODIFIEDDATE_ATTR					= "lastModifiedDate";
	public static final String	INTRO_ITEMDISPLAYPATH_ATTR					= "itemDisplayPath";
	public static final String	INTRO_ITEMDISPLAYNAME_ATTR					= "itemDisplayName";
	public static final String	INTRO_RESULTITEMSCOUNT_ATTR					= "resultItemsCount";

	public static final String	INTRO_ENTITYLABEL_ATTR						= "entityLabel";
	public static final String	INTRO_ENTITYDISPLAYPATH_ATTR				= "entityDisplayPath";
	public static final String	INTRO_RESULTITEMDETAILS_ATTR				= "resultItemDetails";

	public static final String	INTRO_LOCALLYDELETED_ATTR					= "locallyDeleted";
	public static final String	INTRO_ISPROMINSTANCE_ATTR					= "isPromInstance";
	public static final String	INTRO_ISSEPARATESTOREDSUBINSTANCE_ATTR		= "isSeparateStoredSubInstance";

	public static final String	INTRO_TARGETVERSIONID_ATTR					= "targetVersionId";
	public static final String	INTRO_INSTANCEVERSION_ATTR					= "instanceVersion";
	public static final String	INTRO_SUBINSTANCEVERSION_ATTR				= "subInstanceVersion";
	/**
	 * Holds the same string as INTRO_INSTANCE_PATH_ATTR, and the next constant matches
	 * INTRO_SUBINSTANCE_PATH_ATTR; either of a pair names the same attribute, but each is a
	 * separate field, so editing the value of one leaves the other unchanged.
	 */
	public static final String	INTRO_INSTANCEPATH_ATTR						= "instancePath";
	public static final String	INTRO_SUBINSTANCEPATH_ATTR					= "subInstancePath";

	public static final String	INTRO_VARIABLE_TYPE							= "variable";
	public static final String	INTRO_PATTERN_TYPE							= "pattern";

	public static final String	INTRO_HASDISPLAY_ATTR						= "hasDisplay";
	public static final String	INTRO_ISSHOWINGPREVIEW_ATTR					= "isShowingPreview";
	public static final String	INTRO_EDITROOTPATH_ATTR						= "editRootPath";
	public static final String	INTRO_EDITROOTSECTIONNAME_ATTR				= "editRootPathSectionName";
	public static final String	INTRO_ROOTVERSION_ATTR						= "rootVersion";
	public static final String	INTRO_ISMODIFIED_ATTR						= "isModified";
	public static final String	INTRO_ISPARTIAL_XML_ATTR					= "isPartialXML";
	/**
	 * The two values after partialXMLType, standard and dynamicOverride, are attribute values;
	 * isDynamicOverride further down is an attribute name and a different string.
	 */
	public static final String	INTRO_PARTIALXML_TYPE_ATTR					= "partialXMLType";
	public static final String	INTRO_PARTIALXML_TYPE_STANDARD				= "standard";
	public static final String	INTRO_PARTIALXML_TYPE_DYNAMICOVERRIDE		= "dynamicOverride";
	/**
	 * isPartial is a different attribute from isPartialXML two lines up;
	 * "isPartialXML".startsWith("isPartial") is true, so a prefix test would confuse them.
	 */
	public static final String	INTRO_ISPARTIAL_ATTR						= "isPartial";
	public static final String	INTRO_COMMAND_CODE_ATTR						= "commandCode";
	public static final String	INTRO_IS_SELECTED_ATTR						= "isSelected";
	/**
	 * The attribute name is just status, and its three values, new, selected and modified, follow;
	 * modified is also the value of DIFFQUERY_CHANGE_FONT_STYLE, so the string alone does not show
	 * which of the two a value belongs to.
	 */
	public static final String	INTRO_LISTITEMNODE_STATUS_ATTR				= "status";
	public static final String	INTRO_LISTITEMNODE_STATUS_NEW				= "new";
	public static final String	INTRO_LISTITEMNODE_STATUS_SELECTED			= "selected";
	public static final String	INTRO_LISTITEMNODE_STATUS_MODIFIED			= "modified";
	public static final String	INTRO_IS_RMAENTRY_MODIFIABLE_XML_ATTR		= "isRmaEntryModifiable";
	public static final String	INTRO_IS_VERSIONING_AUTHORIZED_XML_ATTR		= "isVersioningAuthorized";
	public static final String	INTRO_IS_BOOKMARKED_XML_ATTR				= "isBookmarked";
	public static final String	INTRO_TABLE_SUBINSTANCE_UID_PATH			= "subInstanceUidPath";
	/**
	 * The values spell IE in capitals inside camel case and shorten the words to curr and prev, as
	 * in currIENodePath; the exact text, not the wording of the constant names, is what must
	 * match.
	 */
	public static final String	INTRO_CURRENT_IE_NODE_PATH_ATTR				= "currIENodePath";
	public static final String	INTRO_PREVIOUS_IE_NODE_PATH_ATTR			= "prevIENodePath";
	public static final String	INTRO_PREVIOUS_IE_NODE_ELEM_ID_ATTR			= "prevIENodeElemId";

	public static final String	INTRO_AFFECTED_IENODES_ELEM					= "affectedIENodes";
	public static final String	INTRO_TARGETSIDE_ATTR						= "targetSide";
	public static final String	INTRO_QUERYNAME_ATTR						= "queryName";
	public static final String	INTRO_ISSHOWINGVISUALDIFF_ATTR				= "isShowingVisualDiff";
	public static final String	INTRO_INSIDEVISUALDIFFQUERY_ATTR			= "insideVisualDiffQuery";
	public static final String	INTRO_DIFFTYPE_ATTR							= "diffType";

	// Difference types
	public static final int		DIFFERENCE_INVALID							= -1;
	/**
	 * The codes are not in declaration order: ADDED 0, DELETED 1, TYPE_CHANGED 2, MODIFIED 3,
	 * ORDER_CHANGED 4. A switch or an array indexed by code must follow the numbers; INVALID is
	 * -1, outside 0 to 4, so indexing a five-entry array with it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int		DIFFERENCE_ADDED							= 0;
	public static final int		DIFFERENCE_DELETED							= 1;
	/**
	 * MODIFIED is 3 while TYPE_CHANGED, declared after it, is 2; changing either number changes
	 * the meaning of any code already stored or sent as a plain int.
	 */
	public static final int		DIFFERENCE_MODIFIED							= 3;
	public static final int		DIFFERENCE_TYPE_CHANGED						= 2;
	public static final int		DIFFERENCE_ORDER_CHANGED					= 4;

	/**
	 * These values are dotted key names, not colors; there is one for each of the add, delete,
	 * change and order-change cases.
	 */
	public static final String	DIFFQUERY_ADD_BACKGROUND					= "diffquery.color.add.background";
	public static final String	DIFFQUERY_DELETE_BACKGROUND					= "diffquery.color.delete.background";
	public static final String	DIFFQUERY_CHANGE_BACKGROUND					= "diffquery.color.change.background";
	public static final String	DIFFQUERY_POSITION_CHANGE_BACKGROUND		= "diffquery.color.orderchange.background";
	public static final String	DIFFQUERY_UNKNOWN_BACKGROUND				= "";

	public static final String	DIFFQUERY_UNKNOWN_FONT_STYLE				= "";
	public static final String	DIFFQUERY_ADD_FONT_STYLE					= "add";
	public static final String	DIFFQUERY_CHANGE_FONT_STYLE					= "modified";
	public static final String	DIFFQUERY_ORDER_CHANGE_FONT_STYLE			= "order";

	/**
	 * Unlike the add, change and order-change font styles above, which are single words, this
	 * delete style value is a dotted key in the same form as the background keys, so code taking a
	 * font-style value can get either form.
	 */
	public static final String	DIFFQUERY_DELETE_FONT_STYLE					= "diffquery.color.delete.text";
	public static final String	INTRO_DISPLAY_READ_AND_WRITE				= "readNWrite";
	public static final String	INTRO_DISPLAY_READ_ONLY						= "readOnly";
	public static final String	INTRO_CANADD_ATTR							= "canAdd";
	public static final String	INTRO_CANDELETE_ATTR						= "canDelete";
	public static final String	INTRO_ISSELECTABLE_ATTR						= "isSelectable";
	public static final String	INTRO_ISREFERREDTO_ATTR						= "isReferredTo";
	public static final String	INTRO_ISREADONLY_ATTR						= "isReadOnly";
	public static final String	INTRO_ISNATIVETYPENAME_ATTR					= "isNativeTypeName";
	public static final String	INTRO_ISDATEVALUE_ATTR						= "isDateValue";

	public static final String	INTRO_DATE_PATTERN_ATTR						= "datePattern";
	/**
	 * Each of these attribute names ends in Value, like isDateValue above;
	 * INTRO_PROJECTPATH_ATTR_VALUE further down is projectPath, an attribute value and a different
	 * string from isProjectPathValue.
	 */
	public static final String	INTRO_ISFOLDERVALUE_ATTR					= "isFolderValue";
	public static final String	INTRO_ISREPOSITORYCONNECTIONVALUE_ATTR		= "isRepositoryConnectionValue";
	public static final String	INTRO_ISPROJECTPATHVALUE_ATTR				= "isProjectPathValue";
	public static final String	INTRO_ISPROJECTSUBENTITYPATHVALUE_ATTR		= "isProjectSubEntityPathValue";
	public static final String	INTRO_ISPROJECTSUBFOLDERPATHVALUE_ATTR		= "isProjectSubFolderPathValue";
	// Support for Filter Criteria Summary.
	public static final String	INTRO_ISFILTERCRITERIASUMMARYVALUE_ATTR		= "isFilterCriteriaSummaryValue";

	public static final String	INTRO_ISNODEMOVEALLOWED_ATTR				= "isNodeMoveAllowed";
	public static final String	INTRO_NODEPATH_ATTR							= "nodePath";

	public static final String	INTRO_INSTANCESECTIONNAME_ATTR				= "instanceSectionName";
	public static final String	INTRO_NOTETEXT_ATTR							= "noteText";
	public static final String	INTRO_NOTEID_ATTR							= "noteId";

	public static final String	INTRO_NODENAME_ATTR							= "nodeName";
	public static final String	INTRO_NODEVALUE_ATTR						= "nodeValue";
	public static final String	INTRO_NODELABEL_ATTR						= "nodeLabel";
	public static final String	INTRO_LINKEDPATH_ATTR						= "linkedPath";

	public static final String	INTRO_SELECTION_METHOD_CHECKBOX				= "useCheckBox";
	public static final String	INTRO_SELECTION_METHOD_DHTML_CHOICEBOX		= "useDhtmlChoiceBox";
	public static final String	INTRO_SELECTION_METHOD_MINI_DHTML_CHOICEBOX	= "useMiniDhtmlChoiceBox";
	public static final String	INTRO_SELECTION_METHOD_RADIOBUTTONS			= "useRadioButtons";
	/**
	 * count, itemCount and resultItemsCount are three distinct attribute names; resultItemsCount
	 * has an s that itemCount lacks.
	 */
	public static final String	INTRO_COUNT_ATTR							= "count";
	public static final String	INTRO_ALLOWSDUPLICATES_ATTR					= "allowsDuplicates";
	public static final String	INTRO_ISMETAPHORNODE_ATTR					= "isMetaphorNode";
	public static final String	INTRO_ISINSTANTIATION_ATTR					= "isInstantiation";

	public static final String	INTRO_HASSOURCEDEFINED_ATTR					= "hasSourceDefined";
	public static final String	INTRO_ELEMID_ATTR							= "elemId";
	public static final String	INTRO_MULTIPLEOCCURRENCE_ATTR				= "multiOccur";
	public static final String	INTRO_DIFFCOLOR_ATTR						= "diffColor";
	public static final String	INTRO_DIFF_FONT_STYLE_ATTR					= "fontStyle";
	public static final String	INTRO_ISRULENAMEMODIFIED_ATTR				= "isRuleNameModified";
	/**
	 * uid is a suffix of puid, so endsWith("uid") matches both; compare whole names.
	 */
	public static final String	INTRO_DIFFERENCEITEM_UNIQUE_ID_ATTR			= "uid";
	public static final String	INTRO_DIFFERENCEITEM_PARENT_UNIQUE_ID_ATTR	= "puid";
	public static final String	INTRO_DIFFERENCEITEM_VIEW_ID_ATTR			= "viewId";
	/**
	 * min and max are attribute names; XML attribute values are text, so a bound read from them
	 * must be parsed, as Integer.parseInt("3") gives 3.
	 */
	public static final String	INTRO_LISTNODE_MIN_ATTR						= "min";
	public static final String	INTRO_LISTNODE_MAX_ATTR						= "max";

	public static final String	INTRO_METAPHOR_TYPE							= "metaphorType";
	public static final String	INTRO_IS_DOTNET_ATTR						= "isDotNET";
	public static final String	INTRO_IS_URL_OVERWRITE_REQUIRED_ATTR		= "isUrlOverwriteRequired";
	public static final String	INTRO_SESSIONID_ATTR						= "sessionId";
	/**
	 * The value is all lower case, classid, unlike the camel-case names around it; since XML
	 * attribute names are case-sensitive, classId would not match.
	 */
	public static final String	INTRO_CLASSID_ATTR							= "classid";
	public static final String	INTRO_DEBUG_APPLETS_ATTR					= "debugApplets";

	public static final String	INTRO_HIDE_LOCALIZED_OPERATORS_ATTR			= "hideLocalizedOperators";

	/**
	 * NG_RMA, in capitals with an underscore, is the only applet parameter name here that does not
	 * begin with appletParam.
	 */
	public static final String	INTRO_APPLET_PARAM_NG_RMA_ATTR				= "NG_RMA";
	/**
	 * Each applet parameter name from here through INTRO_APPLET_PARAM_ISSHOWINGVISUALDIFF_ATTR is
	 * appletParam followed by a capitalized word; note the capital S in appletParamCharSet.
	 */
	public static final String	INTRO_APPLET_PARAM_WIDTH_ATTR				= "appletParamWidth";
	public static final String	INTRO_APPLET_PARAM_HEIGHT_ATTR				= "appletParamHeight";
	public static final String	INTRO_APPLET_PARAM_CODE_ATTR				= "appletParamCode";

	public static final String	INTRO_APPLET_PARAM_ARCHIVE_ATTR				= "appletParamArchive";
	public static final String	INTRO_APPLET_PARAM_CACHEOPTION_ATTR			= "appletParamCacheOption";
	public static final String	INTRO_APPLET_PARAM_CACHEARCHIVE_ATTR		= "appletParamCacheArchive";
	public static final String	INTRO_APPLET_PARAM_TYPE_ATTR				= "appletParamType";

	public static final String	INTRO_APPLET_PARAM_CHARSET_ATTR				= "appletParamCharSet";
	public static final String	INTRO_APPLET_PARAM_SERVLETNAME_ATTR			= "appletParamServletName";

	public static final String	INTRO_APPLET_PARAM_METAPHORNAME_ATTR		= "appletParamMetaphorName";
	public static final String	INTRO_APPLET_PARAM_PLUGINSPAGE_ATTR			= "appletParamPluginsPage";
	public static final String	INTRO_APPLET_PARAM_IMPERSONATEU_ATTR		= "appletParamImpersonateu";

	public static final String	INTRO_APPLET_PARAM_IMPERSONATEP_ATTR		= "appletParamImpersonatep";
	public static final String	INTRO_APPLET_PARAM_KEYPREFIX_ATTR			= "appletParamKeyPrefix";
	public static final String	INTRO_APPLET_PARAM_READONLYKEYPREFIX_ATTR	= "appletParamReadOnlyKeyPrefix";

	public static final String	INTRO_APPLET_PARAM_ISSHOWINGVISUALDIFF_ATTR	= "appletParamIsShowingVisualDiff";
	/**
	 * The value starts with a comma and a space, so when appended to an existing archive list it
	 * reads as a continuation: "a.jar" plus this value gives "a.jar, commonMetaphorApplet.jar,
	 * innovatorMetaphorApplet.jar, builderMetaphorApplet.jar".
	 */
	public static final String	INTRO_APPLET_PARAM_ARCHIVE_PART_CONTENT		= ", commonMetaphorApplet.jar, innovatorMetaphorApplet.jar, builderMetaphorApplet.jar";
	public static final String	INTRO_APPLET_PARAM_CACHEOPTION_CONTENT		= "plugin";
	public static final String	INTRO_ALIGNMENT_ATTR						= "alignment";
	public static final String	INTRO_COLUMNWIDTH_ATTR						= "columnWidth";
	public static final String	INTRO_COLUMNHEADER_ATTR						= "columnHeader";
	public static final String	INTRO_ITEMCOUNT_ATTR						= "itemCount";

	public static final String	INTRO_ITEMINDEX_ATTR						= "itemIndex";
	public static final String	INTRO_ERRORCODE_ATTR						= "errorCode";
	public static final String	INTRO_TYPE_ATTR								= "type";
	public static final String	INTRO_ISVALUED_ATTR							= "isValued";
	public static final String	INTRO_ISLIST_ATTR							= "isList";

	/**
	 * key, name, value and id are short enough to occur inside longer names such as nodeName and
	 * nodeValue, so a contains or endsWith test would over-match.
	 */
	public static final String	INTRO_KEY_ATTR								= "key";
	public static final String	INTRO_NAME_ATTR								= "name";
	public static final String	INTRO_VALUE_ATTR							= "value";
	public static final String	INTRO_ID_ATTR								= "id";
	public static final String	INTRO_ISEDITABLE_ATTR						= "isEditable";

	public static final String	INTRO_ISVALUENULL_ATTR						= "isValueNull";
	public static final String	INTRO_ISABSOLUTE_ATTR						= "isAbsolute";
	/**
	 * Holds the same string as INTRO_INSTANCE_DISPLAY_NAME_ATTR; the two fields are independent,
	 * and either one matches the same attribute.
	 */
	public static final String	INTRO_INSTANCEDISPLAYNAME_ATTR				= "instanceDisplayName";
	public static final String	INTRO_SELECTMODE_ATTR						= "selectMode";
	public static final String	INTRO_ISDYNAMICOVERRIDE_ATTR				= "isDynamicOverride";

	/**
	 * Attribute values start here: String and the Nd names begin with a capital letter, while most
	 * words from true onward are lower case; all are compared as exact text.
	 */
	public static final String	INTRO_ISNULL_ATTR_VALUE						= "isNull";
	public static final String	INTRO_STRING_ATTR_VALUE						= "String";
	public static final String	INTRO_NDWHITESPACE_ATTR_VALUE				= "NdWhitespace";
	public static final String	INTRO_NDERROR_ATTR_VALUE					= "NdError";
	public static final String	INTRO_NDAPPLETNODE_ATTR_VALUE				= "NdAppletNode";
	public static final String	INTRO_NDTABLENODE_ATTR_VALUE				= "NdTableNode";
	public static final String	INTRO_NDSINGLETEMPLATEARGUMENTNODE_ATTR_VALUE	= "NdSingleTemplateArgumentNode";

	public static final String	INTRO_NDABSTRACTINSTANCENODE_ATTR_VALUE		= "NdAbstractInstanceNode";
	public static final String	INTRO_NDINSTANCENODE_ATTR_VALUE				= "NdInstanceNode";

	/**
	 * The value is NdExpressionNode, although the constant's name says EXPRESSIONBUILDER.
	 */
	public static final String	INTRO_NDEXPRESSIONBUILDER_ATTR_VALUE		= "NdExpressionNode";
	/**
	 * true and false are strings, not booleans; Boolean.parseBoolean reads them as expected, but
	 * yes, defined just below, gives false from Boolean.parseBoolean, so a test for yes must
	 * compare the text itself.
	 */
	public static final String	INTRO_TRUE_ATTR_VALUE						= "true";
	public static final String	INTRO_BOTTOM_ATTR_VALUE						= "bottom";
	public static final String	INTRO_TOP_ATTR_VALUE						= "top";

	public static final String	INTRO_NONE_ATTR_VALUE						= "none";

	/**
	 * This default is the string 5, not an int; Integer.parseInt turns it into 5, and as text it
	 * can be written into an attribute unchanged.
	 */
	public static final String	INTRO_ROWSPERPAGE_DEFAULT_ATTR_VALUE		= "5";

	public static final String	INTRO_FALSE_ATTR_VALUE						= "false";
	public static final String	INTRO_YES_ATTR_VALUE						= "yes";
	public static final String	INTRO_MINI_ATTR_VALUE						= "mini";
	public static final String	INTRO_EXPANDED_ATTR_VALUE					= "expanded";
	/**
	 * Same string, readOnly, as INTRO_DISPLAY_READ_ONLY; a comparison against either matches the
	 * same text.
	 */
	public static final String	INTRO_READ_WRITE_ATTR_READ_ONLY_VALUE		= "readOnly";
	public static final String	INTRO_WARNING_MESSAGE_ATTR_VALUE			= "warningMessage";
	public static final String	INTRO_PROJECTPATH_ATTR_VALUE				= "projectPath";
	public static final String	INTRO_NODEINFO_SAMEPAGE_ATTR				= "samePage";
	public static final String	INTRO_NODEINFO_PASSWORD_ATTR				= "password";
	public static final String	INTRO_NODEINFO_SELECTIONMETHOD_ATTR			= "selectionMethod";
	public static final String	INTRO_NODEINFO_CUSTOMTABLEFILTEROPERANDDD_ATTR	= "customTableFilterOperandDD";
	public static final String	INTRO_NODEINFO_LINKSUPPORT_ATTR				= "linkSupport";

	/**
	 * The trailing underscore is part of the value, so any name built from it keeps it: "filter_"
	 * + "2" gives filter_2.
	 */
	public static final String	INTRO_NODEINFO_FILTER_ATTR					= "filter_";
	public static final String	INTRO_NODEINFO_STYLE_ATTR					= "style";
	public static final String	INTRO_NODEINFO_SIZE_ATTR					= "size";
	public static final String	INTRO_NODEINFO_SHOWCOLHEADERS_ATTR			= "showColHeaders";
	public static final String	INTRO_NODEINFO_SHOWINDEXCOL_ATTR			= "showIndexCol";
	/**
	 * showFilterBand starts lower case, but the case-sensitivity attribute two lines down starts
	 * with a capital C, CaseSensitiveFilterBand, so caseSensitiveFilterBand would not match it.
	 */
	public static final String	INTRO_NODEINFO_SHOWFILTERBAND_ATTR			= "showFilterBand";
	// Support Filter Case-Sensitivity for Filter Band.
	public static final String	INTRO_NODEINFO_CASESENSITIVEFILTER_ATTR		= "CaseSensitiveFilterBand";
	public static final String	INTRO_NODEINFO_PAGINATE_ATTR				= "paginate";
	public static final String	INTRO_NODEINFO_ROWSPERPAGE_ATTR				= "rowsPerPage";
	public static final String	INTRO_NODEINFO_TOOLBARLOCATION_ATTR			= "toolbarLocation";
	public static final String	INTRO_NODEINFO_TOOLBARMODE_ATTR				= "toolbarMode";

	public static final String	INTRO_NODEINFO_READ_WRITE_ATTR				= "readWriteProperty";

	/**
	 * An XML declaration naming UTF-8, written with single quotes, which XML allows; under the XML
	 * standard a declaration may appear only at the very start of a document, so it must be
	 * written first, and the characters after it must then really be encoded as UTF-8.
	 */
	public static final String	INTRO__DOCTYPE_DEF							= "<?xml version='1.0' encoding='UTF-8'?>";

	/**
	 * JVM system property names, all under an nd. prefix; only the names are fixed here, not their
	 * defaults. Property names are matched exactly, so nd.applet_user, with an underscore, and
	 * nd.appletAssembly, in camel case, must be written as shown.
	 */
	public static final String	SYSTEM_PROPERTY_APPLET_ASSEMBLY				= "nd.appletAssembly";
	public static final String	SYSTEM_PROPERTY_APPLET_USER					= "nd.applet_user";
	public static final String	SYSTEM_PROPERTY_APPLET_PASSWORD				= "nd.applet_password";
	public static final String	SYSTEM_PROPERTY_FULL_INTRO_FOR_MULTI_OCCURRENCES	= "nd.fullIntrospectionForMultiOccurrences";

	/**
	 * Not a system property name, though it is declared among them; its value uiLayout has no nd.
	 * prefix.
	 */
	public static final String	GROUP_CONTROL_UI_LAYOUT						= "uiLayout";
	// Enables support for smart ref objects.
	public static final String	SYSTEM_PROPERTY_APPLY_SMART_REF_OBJECTS			= "nd.applySmartRefObjects";
	// Disables smart introspection.
	public static final String	SYSTEM_PROPERTY_DISABLE_SMART_INTROSPECTION		= "nd.disableSmartIntrospection";

}
