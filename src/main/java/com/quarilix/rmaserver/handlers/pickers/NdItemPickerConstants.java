/*
 * Holds the string names shared by item picker requests and responses: request parameter names,
 * command values, XML element and attribute names, boolean text values, filter criterion keys and
 * integer metaphor type codes. The handler reads the commandName parameter and matches it against
 * the command constants to choose one writer method. That method reads further parameters by these
 * names and builds a DOM response whose tags and attributes come from the element and attribute
 * constants. Changing any value changes what clients must send and parse.
 */
package com.quarilix.rmaserver.handlers.pickers;

public class NdItemPickerConstants {
   /*
    * Public Request Parameter Attributes
    */
   public static final String	REQUEST_PARAMETER_COMMAND_NAME			 = "commandName"					 ;
   /**
    * Required only by the type-for-variable command, which rejects a null or empty value before
    * building any XML; the handler's error text repeats the literal rather than this constant, so
    * changing the value leaves that message as it is.
    */
   public static final String	REQUEST_PARAMETER_RULESET_INSTANCE_PATH  = "ruleset-instance-path"		 ;
   public static final String	REQUEST_PARAMETER_FIELD_TYPE			 = "field-type"						 ;
   /**
    * Used by the class items, assignability and type metadata commands; the first two reject
    * values that are blank after trimming, while type metadata rejects only null or empty.
    */
   public static final String	REQUEST_PARAMETER_CLASS_TYPE_NAME		 = "classType-name"					 ;
   /**
    * Must be non-blank after trimming; the handler first checks that the named enumeration exists,
    * and if it does not, it answers with a result element whose value is false instead of failing.
    */
   public static final String	REQUEST_PARAMETER_ENUM_NAME	 			 = "enum-name"		 				 ;
   /**
    * Both termset-name and term-name must be non-blank; errors while building the value list are
    * wrapped with the item-picker content message plus the cause's text, not by the handler's
    * shared wrapper.
    */
   public static final String	REQUEST_PARAMETER_TERMSET_NAME			 = "termset-name"					 ;
   public static final String	REQUEST_PARAMETER_TERM_NAME				 = "term-name"						 ;
   /**
    * Parsed with Integer.parseInt outside the handler's try block: absent means depth 0, while a
    * non-numeric value such as "two" throws NumberFormatException, which reaches execute and sets
    * the response status to error.
    */
   public static final String	REQUEST_PARAMETER_ITEM_CURRENT_DEPTH 	 = "curr-depth"						 ;
   /**
    * Checked before the instantiation element lookup, so a missing builtin family name fails
    * without reading the session's view.
    */
   public static final String 	REQUEST_PARAMETER_BUILTIN_FAMILY_NAME	 = "bifn"							 ;
   /**
    * Names the destination class; it and the class type name must both be non-blank, and the
    * answer is a result element whose value attribute is true or false.
    */
   public static final String	REQUEST_PARAMETER_ASSIGNABLE_TO_CLASS_TYPE_NAME  = "atcn"				 ;
   public static final String	REQUEST_PARAMETER_SUBTYPE	 			 = "subType"		 			     ;
   /**
    * Compared case-insensitively with the ExpressionBuilder element name, so "expressionbuilder"
    * also switches the enum picker into expression-builder mode; any other or missing value leaves
    * it off.
    */
   public static final String	REQUEST_PARAMETER_COMPONENT_TYPE  		 = "componentType"			     	 ;

   // Command Names
   public static final String	ACTION_GET_ALL_ITEMS				 = "getAllItems"				 	 ;
   /**
    * Each is matched with equals against the commandName parameter, in a fixed order; a value
    * matching none of them writes no response data, yet the status is still set to success.
    */
   public static final String	ACTION_GET_ITEMS_FOR_CLASS			 = "getItemsForClass"		 	 	 ; 
   public static final String	ACTION_GET_ITEMS_FOR_ENUM			 = "getItemsForEnum"				 ;
   public static final String	ACTION_GET_ITEMS_FOR_TERM_VALUE_LIST = "getItemsForTermValueList"	 ;
   public static final String	ACTION_GET_ITEMS_FOR_BUILTIN_FAMILY	 = "getItemsForBuiltinFamily"		 ;
   public static final String	ACTION_GET_ITEMS_FOR_FUNCTIONALS	 = "getItemsForFuncls"				 ;
   public static final String	ACTION_VERIFY_CLASS_ASSIGNABILITY	 = "verifyClassAssignability"		 ;
   /**
    * Takes the expression from the full-item-name criterion parameter rather than a parameter of
    * its own, and answers with one var element carrying the resolved type attribute.
    */
   public static final String	ACTION_GET_TYPE_FOR_VARIABLE		 = "getTypeForVariable"				 ;
   public static final String	ACTION_GET_TYPE_METADATA			 = "getTypeMetadata"				 ;
   /**
    * Answers with a result element holding one name child per returned string, in returned order;
    * an empty array yields a result element with no children.
    */
   public static final String	ACTION_GET_SRL_BOM_ITEMS_NAME	 	 = "getSrlBomItemsName"				 ;
   
   /*
    * Common Element Names
    */
   public static final String	ITEM_PICKER_ROOT_ELEM 				 = "itemPickerRoot"				 	 ;
   public static final String	PROJECT_ELEM						 = "project"					 ;
   public static final String	EXPR_BUILDER_ELEM					 = "ExpressionBuilder"			 ;
   public static final String   RULESET_ELEM						 = "ruleset"					 ;
   public static final String	RULESET_ITEMS_ELEM					 = "rulesetItems"				 ;
   public static final String 	CLASS_TYPE_ELEM						 = "classType"					 ;
   public static final String 	NAMED_OBJ_LIST_ELEM				 	 = "namedObjects"				 ;
   public static final String 	NAMED_OBJ_ELEM	   					 = "namedObject"				 ;
   public static final String 	ENUMERATION_LIST_ELEM				 = "enumerations"				 ;
   public static final String	ENUMERATION_ELEM					 = "enumeration"				 ;
   public static final String	VALUE_LIST_ELEM						 = "valuelist"					 ;
   public static final String	VARIABLE_LIST_ELEM 					 = "vars"    					 ;
   public static final String   TEMP_VARIABLE_LIST_ELEM  			 = "tempVars"					 ;
   public static final String	VARIABLE_ELEM 						 = "var"    					 ;
   public static final String   PATTERN_LIST_ELEM  					 = "patterns"     				 ;
   public static final String	PATTERN_ELEM						 = "pattern"    				 ;
   public static final String   REASON_CODE_LIST_ELEM				 = "reasonCodes"  				 ;
   public static final String	REASON_CODE_ELEM					 = "reasonCode" 				 ;
   public static final String 	BUILTIN_FAMILY_ELEM					 = "builtinFamily"				 ;
   public static final String 	FUNCTION_ELEM						 = "function"					 ;
   public static final String 	FUNCTION_ITEMS_ELEM					 = "functionItems"				 ;
   public static final String 	RULEFLOW_ELEM						 = "ruleflow"					 ;
   public static final String 	RULEFLOW_ITEMS_ELEM					 = "ruleflowItems"				 ;
   public static final String 	FUNCTIONALS_ELEM					 = "functionals"				 ;
   public static final String 	PLUGINS_ELEM	 					 = "plugins"		 			 ;
   public static final String 	PLUGIN_ELEM                 		 = "plugin"		 			 	 ;
   public static final String 	PLUGIN_PART_ELEM                 	 = "part"		 			 	 ;
   public static final String 	IT_ELEM	 							 = "it"		 			 		 ;
   public static final String 	PROPERTY_LIST_ELEM					 = "props"						 ;
   public static final String 	PROPERTY_ELEM						 = "prop"						 ;
   public static final String 	METHOD_LIST_ELEM	 				 = "methods"		 			 ;
   public static final String 	METHOD_ELEM	 						 = "method"		 			 	 ;
   public static final String 	ENUM_ITEM_LIST_ELEM					 = "items"						 ;
   public static final String 	ENUM_ITEM_ELEM	  					 = "item"						 ;
   /**
    * Shares "items" and, on the next line, "item" with the enumeration item constants, so the two
    * lists can be told apart only by their enclosing element.
    */
   public static final String 	TERM_ITEM_LIST_ELEM					 = "items"						 ;
   public static final String 	TERM_ITEM_ELEM	  					 = "item"						 ;
   public static final String 	CODES_LIST_ELEM						 = "codes"						 ;
   public static final String 	CODE_ELEM							 = "code"						 ;
   public static final String 	PARAMETER_LIST_ELEM					 = "params"						 ;
   public static final String 	PARAMETER_ELEM						 = "param"						 ;

   /**
    * Root tag for boolean answers: the enum and assignability commands fill its value attribute
    * with String.valueOf, which gives exactly the true and false values below; enum items are
    * appended under it only when the value is true.
    */
   public static final String   RESULT_ELEM		 					 = "result"						 ;
   /**
    * Same text as the name attribute, but used as an element: the SRL BOM command writes each name
    * as the text content of one such element.
    */
   public static final String 	NAME_ELEM							 = "name"						 ;

   /*
    * Common Attribute Names
    */
   public static final String 	NAME_ATTR							 = "name"						 ;
   public static final String 	DISPLAY_NAME_ATTR  					 = "dName"						 ;
   public static final String 	LOCATION_ATTR						 = "location"					 ;
   public static final String 	MAX_DEPTH_ATTR						 = "maxDepth"					 ;
   public static final String 	VALUE_ATTR							 = "value"						 ;
   public static final String 	RANK_ATTR							 = "rank"						 ;
   public static final String 	CODE_ATTR	 						 = "code"						 ;
   public static final String 	MSG_ATTR	 						 = "msg"						 ;
   public static final String 	IMPL_CLASS_ATTR						 = "implClass"					 ;
   public static final String 	ICON_PATH_ATTR						 = "iconPath"					 ;
   public static final String 	METHOD_NAME_WITH_ARGS_ATTR			 = "nameWithArgs"				 ;
   
   /*
    * Attributes used for Type Information Gathering
    */
   public static final String 	TYPE_ATTR		 					 = "type"		 				 ;
   public static final String 	EXTERNAL_TYPE_ATTR    				 = "externalType"				 ;
   public static final String 	BASE_TYPE_ATTR						 = "baseType"					 ;
   public static final String 	BASE_EXTERNAL_TYPE_ATTR				 = "baseExternalType"			 ;
   public static final String 	BASE_TYPE_DEPTH_ATTR   				 = "baseTypeDepth"				 ;
   public static final String 	IS_BASE_TYPE_CLASS_ATTR 			 = "isBaseTypeClass"			 ;
   public static final String 	IS_TYPE_CLASS_ATTR 					 = "isTypeClass"				 ;
   public static final String 	IS_TYPE_COLLECTION_ATTR	  			 = "isTypeCollection"			 ;
   public static final String 	IS_BASE_TYPE_ENUM_ATTR	  			 = "isBaseTypeEnum"				 ;
   public static final String 	IS_TYPE_ENUM_ATTR 					 = "isTypeEnum"					 ;
   public static final String 	IS_BASE_TYPE_TERMSET_ATTR	  		 = "isBaseTypeTermset"			 ;
   public static final String 	IS_TYPE_TERMSET_ATTR	  			 = "isTypeTermset"				 ;
   public static final String 	IS_TYPE_TERM_ATTR	  				 = "isTypeTerm"					 ;
   public static final String 	IS_TYPE_ARRAY_ATTR					 = "isTypeArray"   				 ;
   public static final String 	IS_TYPE_FIXED_ARRAY_ATTR			 = "isTypeFixedArray"			 ;
   public static final String	IS_DECISION_SERVICE_ATTR			 = "isDecisionService"			 ;
   /**
    * Holds comment text rather than an attribute name; its value includes the slash-star
    * delimiters.
    */
   public static final String   DECISION_SERVICE_COMMENT			 = "/*Decision Service*/"		 ;
   public static final String   IS_TYPE_INDEXED						 = "isTypeIdxed"				 ;
   public static final String 	FIXED_ARRAY_SIZE_ATTR				 = "fixedArraySize"				 ;
   public static final String 	IS_TYPE_ASSOCIATION_ATTR			 = "isTypeAssociation"			 ;
   public static final String 	ASSOCIATION_OBJECT1_TYPE_ATTR		 = "assocObj1Type"				 ;
   public static final String 	ASSOCIATION_OBJECT2_TYPE_ATTR		 = "assocObj2Type"				 ;
   public static final String 	IS_READ_ONLY_ATTR					 = "isReadOnly"					 ;
   public static final String 	TERMSET_TYPE_ATTR					 = "termsetType"				 ;
   public static final String 	METAPHOR_TYPE_ATTR 					 = "mType"		 				 ;
   public static final String 	IS_STATIC_PROP_ATTR					 = "isStatic"					 ;
   public static final String	INITIAL_VALUE_ATTR					 = "initialValue"				 ;
   
   /*
    * Return Values
    */
   public static final String 	TRUE_VALUE 						 	 = "true"			 			 ;
   public static final String 	FALSE_VALUE 						 = "false"						 ;
   public static final String 	TERMSET_TYPE_VALUE					 = "Termset" 					 ;
   
   /*
    * Filter Criteria Negotiation Values
    */
   public static final String	CRITERION_FULL_ITEM_NAME			 = "full-item-name"				 ;
   /**
    * Both criterion names serve as request parameter names and as keys in the criteria map; each
    * is copied only when non-null and non-empty, so the map is empty when neither is supplied.
    */
   public static final String	CRITERION_ITEM_NAME					 = "item-name"					 ;
   public static final String	CRITERION_ITEM_TYPE					 = "item-type"					 ;

   /*
    * Metaphor Types Values
    */
   public static final int 	METAPHOR_TYPE_DECISION_TABLE					 = 11 ;
   /**
    * The codes are distinct but do not follow declaration order (graph is 14 while score model is
    * 13), so compare them by constant rather than by position or range.
    */
   public static final int 	METAPHOR_TYPE_DECISION_TREE					 = 12 ;
   public static final int 	METAPHOR_TYPE_DECISION_GRAPH					 = 14 ;
   public static final int    METAPHOR_TYPE_SCORE_MODEL					 = 13 ;
   public static final int    METAPHOR_TYPE_GENERIC_DECISION_TREE			 = 15 ;
   
} // NdItemPickerConstants
