/*
 * Names shared by the query handlers: XML element and attribute names written into responses,
 * request parameter names, the repository location and node names of the preconfigured
 * verification query, and keys for entity results and events. Handlers implement this interface to
 * use the constants unqualified, so changing a value changes what the client receives or must
 * send.
 */
package com.quarilix.rmaserver.handlers.query;

public interface NdRmaQueryConstants
{

  /*        Elements          */
  public static final String ELEMENT_QUERY_DATA                    = "data";
  public static final String ELEMENT_QUERY_RESULTS                    = "results";
  public static final String ELEMENT_QUERY_TOC                    = "toc";
  
  public static final String ELEMENT_SEARCH_QUERY_RESULTS     = "searchQueryResults";
  public static final String ELEMENT_VERIFICATION_QUERY_RESULTS     = "verificationQueryResults";

  public static final String ELEMENT_TEMPLATE_LOCATION     = "templateLocation";
  public static final String ELEMENT_TEMPLATE_DISPLAYNAME  = "templateDisplayname";

  public static final String ELEMENT_IS_SEARCH_QUERY_TEMPLATE = "isSearchQueryTemplate";
  public static final String ELEMENT_IS_SEARCH_QUERY_INSTANCE = "isSearchQueryInstance";
  
  public static final String XML_RMA_INSTANCES_ELEMENT       = "instances";
  public static final String XML_RMA_TEMPLATES_ELEMENT       = "templates";

  /**
   * Set to "true" on the empty list that tells the client to request query results again.
   */
  public static final String XML_RMA_ATTRIBUTE_RECONNECT     = "reconnect";
  /**
   * NdQueryHandler writes this attribute as the literal "fetchMore", so both must keep the same
   * text.
   */
  public static final String XML_RMA_ATTRIBUTE_FETCH_MORE    = "fetchMore";
  /**
   * Set to true on any paged result that does not start at index 0.
   */
  public static final String XML_RMA_ATTRIBUTE_APPEND        = "append";

  public static final String XML_RMA_ATTRIBUTE_TIMESTAMP = "timeStamp";
  /**
   * A SimpleDateFormat pattern with the same field layout as Date.toString().
   */
  public static final String XML_RMA_ATTRIBUTE_TIMESTAMP_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

  public static final String ELEMENT_VERIFICATION_MSG_TEXT = "text";
  public static final String ELEMENT_VERIFICATION_CONTAINER_NAME = "containerName";

  public static final String ELEMENT_VERIFICATION_MSG_SEVERITY           = "severity";
  public static final String ELEMENT_VERIFICATION_MSG                    = "message";
  public static final String ELEMENT_VERIFICATION_MSG_ITEM_DETAILS       = "itemDetails";
  public static final String ELEMENT_VERIFICATION_MSG_NODE_DISPLAYNAME   = "nodeDisplayName";
  public static final String ELEMENT_VERIFICATION_MSG_NODE_LOCATION      = "nodeLocation";
  public static final String ELEMENT_VERIFICATION_MSG_NODE_ID            = "nodeID";

  /**
   * Root element of the visual_diff response; the three names below wrap target 1, target 2 and
   * the summary, in that order.
   */
  public static final String ELEMENT_VISUAL_DIFF                         = "visualDiff";
  public static final String ELEMENT_VISUAL_DIFF_TARGET1                 = "visualDiffTarget1";
  public static final String ELEMENT_VISUAL_DIFF_TARGET2                 = "visualDiffTarget2";
  public static final String ELEMENT_VISUAL_DIFF_SUMMARY                 = "visualDiffSummary";

  /*        Request Parameters          */
  public static final String REQ_PARAM_QUERY_TYPE                        = "queryType";
  public static final String REQ_PARAM_VISUAL_DIFF_TARGET1_PATH          = "target1Path";
  /**
   * Same text as REQ_PARAM_INSTANCE_PATH, so both names read one request parameter.
   */
  public static final String REQ_PARAM_VISUAL_DIFF_INSTANCE1_PATH        = "instancePath";
  public static final String REQ_PARAM_VISUAL_DIFF_TARGET2_PATH          = "target2Path";
  /**
   * diffId and childDiffId are passed unchanged to the comparison support to select the diff to
   * render.
   */
  public static final String REQ_PARAM_VISUAL_DIFF_ID                    = "diffId";
  /**
   * Only the value "true", in any letter case, switches a query request to the preconfigured
   * verification query.
   */
  public static final String REQ_PARAM_IS_QUICK_VERIFICATION             = "isQuickVerification";
  /**
   * Parsed by NdLocationFactory and looked up unfiltered in the session's project.
   */
  public static final String PRECONFIGURED_VERIFICATION_QUERY_LOCATION   = "//system//Queries Library Folder//Verification Queries//Quick Verification Instance";
  public static final String PRECONFIGURED_VERIFICATION_QUERY_ENTRY      = "PRECONFIGURED_VERIFICATION_QUERY_ENTRY";
  /**
   * Node of the preconfigured query that is set to the value below before its scope is filled.
   */
  public static final String VERIFICATION_QUERY_NODE_PATH_PARAM          = "Specify functionals";
  public static final String VERIFICATION_QUERY_NODE_VALUE_PARAM         = "SpecifyIndividualEntities";
  /**
   * Scope entries are created under the literal "Functional scope[n]", while the list is looked up
   * by this constant, so the two texts must stay equal.
   */
  public static final String VERIFICATION_FUNCTIONAL_SCOPE               = "Functional scope";

  public static final String REQ_PARAM_CHILD_VISUAL_DIFF_ID              = "childDiffId";
  public static final String REQ_PARAM_INSTANCE_PATH                     = "instancePath";
  public static final String REQ_PARAM_NODE_PATH                         = "nodePath";
  public static final String REQ_PARAM_SECTION_NAME                      = "sectionName";
  public static final String REQ_PARAM_VERSION_COMPARE_ID_1              = "versionCompareId1";
  public static final String REQ_PARAM_VERSION_COMPARE_ID_2              = "versionCompareId2";

  public static final String TARGET1_TIP_VERSION                         = "TARGET1_TIP_VERSION";
  public static final String TARGET2_LAST_APPROVED_VERSION               = "TARGET2_LAST_APPROVED_VERSION";
  public static final String TARGET1_LOCAL_VERSION                       = "TARGET1_LOCAL_VERSION";


  public static final String REQ_PARAM_LCM_PROCESS_ID = "lcmProcessId";

	public static final String REQ_QUERY_READ_BY       = "readBy";
	public static final String REQ_QUERY_MODIFIED_BY   = "modifiedBy";
	public static final String REQ_QUERY_REFERENCED_BY = "referencedBy";
	
	public static final String RES_ENTITY_REF_NAME       = "ENTITY_REF_NAME";
	public static final String RES_ENTITY_NAME           = "ENTITY_NAME";
	public static final String RES_ENTITY_PATH           = "ENTITY_PATH";
	public static final String RES_ENTITY_TYPE           = "ENTITY_TYPE";
	public static final String RES_ENTITY_SUB_TYPE       = "ENTITY_SUB_TYPE";
	public static final String RES_ENTITY_CONTENT_TYPE   = "ENTITY_CONTENT_TYPE";

	public static final String ENTITY_ID="entityId";
	public static final String ENTITY_NAME="entityName"; 
	public static final String ENTITY_VERSION="entityVersion";
	public static final String PARENT_ENTITY_ID="parentEntityId";
	public static final String EVENT_TYPE="eventType";
	public static final String DESCRIPTION="description";
	public static final String CONTENT="content";
	public static final String USER_ID="userId";
	
	
	public static final String FUNCTION_BODY="FunctionBody";
	public static final String COMMENT = "comment";
	public static final String COMPONENT_TAGS = "tags";
	public static final String LOGIC_TAG = "logic";
	 
	
}
