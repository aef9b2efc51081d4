/*
 * Models a configuration definition that groups sixteen option categories, each held as a child
 * definition in a map keyed by category name. The constructor fills every category with a fresh
 * child unless it is building from a copied definition, and readResource refills them before
 * handing the resource to the base class. Property lookups go to the first child, in
 * OPTION_CATEGORIES order, that owns the key. clone, createCopy and copyFrom walk that same array,
 * so each listed category must have a child on both sides. createWithDefaults returns a subclass
 * that fills in missing children and values lazily.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.HashMap;
import java.util.Map;

public class NdRMADefinition
		extends NdRMAConfigDefinition {

	/**
	 * Key under which the description is stored through get and set, beside the literal "name" key
	 * used by getName and setName.
	 */
	private static final String descriptionKey = "description";
	
	public static final String CATEGORY_APP_SETTINGS 		= "ApplicationSettings";
	public static final String CATEGORY_NAVIGATION			= "NavigationOptions";		
	public static final String CATEGORY_WORKSPACE			= "WorkspaceOptions";
	public static final String CATEGORY_GENERAL				= "GeneralOptions";	
	public static final String CATEGORY_GRAPHICAL			= "GraphicalAttributes";
	public static final String CATEGORY_DECTABLE			= "DecisionTableOptions";
	public static final String CATEGORY_DECTREE				= "DecisionTreeOptions";
	public static final String CATEGORY_DECGRAPH			= "DecisionGraphOptions";
	public static final String CATEGORY_SCOREMODEL			= "ScoreModelOptions";
	public static final String CATEGORY_RULEFLOW			= "RuleflowOptions";
	public static final String CATEGORY_RULEFLOW_NODE		= "RuleflowNodeOptions";
	public static final String CATEGORY_CODEEDITOR			= "CodeEditorOptions";
	public static final String CATEGORY_COMPARISON_QUERY	= "ComparisonQueryOptions";
	public static final String CATEGORY_RESOURCES			= "ResourcesOptions";
	public static final String CATEGORY_LCM					= "LcmOptions";
	public static final String CATEGORY_PUBLISH				= "PublishOptions";	
	/**
	 * Category reported by getCategory for this definition itself; it is not in OPTION_CATEGORIES,
	 * so no child is ever stored or searched under it.
	 */
	public static final String CATEGORY_RMAD				= "RMAD";

	/**
	 * Fixes the order in which getProperty searches children, so if two children owned the same
	 * key the earlier one wins, and the order in which clone and copyFrom visit them. A new
	 * category must be added here as well as in initResource, or it will not be cloned, copied or
	 * searched.
	 */
	protected static final String[] OPTION_CATEGORIES = 
										{ CATEGORY_NAVIGATION, 
										  CATEGORY_APP_SETTINGS,
										  CATEGORY_WORKSPACE, 
										  CATEGORY_GENERAL, 
										  CATEGORY_GRAPHICAL, 
										  CATEGORY_DECTABLE, 
										  CATEGORY_DECTREE, 
										  CATEGORY_DECGRAPH, 
										  CATEGORY_SCOREMODEL, 
										  CATEGORY_RULEFLOW, 
										  CATEGORY_RULEFLOW_NODE, 
										  CATEGORY_CODEEDITOR, 
										  CATEGORY_COMPARISON_QUERY, 
										  CATEGORY_RESOURCES, 
										  CATEGORY_LCM, 
										  CATEGORY_PUBLISH };

	/**
	 * Category name to child definition; the map is raw, so getChildConfigDefinition casts on the
	 * way out. clone replaces it wholesale so a clone never shares this map with its source.
	 */
	private Map childConfigDefinitions = new HashMap();
	
	private boolean existingRMAD;

	/**
	 * Creates a root definition with no parent; the null copied definition makes the other
	 * constructor populate every category.
	 */
	public NdRMADefinition() {
		this(null, null);
	}
	
	/**
	 * When newCopiedDefinition is non-null the children are left unset; the subclass with defaults
	 * relies on this to build them on demand from the definition it wraps.
	 */
	protected NdRMADefinition(NdConfigDefinition newParent, NdConfigDefinition newCopiedDefinition) {
		super(newParent, newCopiedDefinition);
		
		if (newCopiedDefinition == null) {
			initResource();
		}
	}

	protected String[] getPropertyNames() {
		return null;
	}

	public NdRMADNavigationOptions getNavigationOptions() {
		return (NdRMADNavigationOptions)getChildConfigDefinition(CATEGORY_NAVIGATION);
	}
	
	public void setNavigationOptions(NdRMADNavigationOptions opt) {
		setChildConfigDefinition(CATEGORY_NAVIGATION, opt);
	}
	
	public NdRMADResourcesOptions getResourcesOptions() {
		return (NdRMADResourcesOptions)getChildConfigDefinition(CATEGORY_RESOURCES);
	}
	
	public void setResourcesOptions(NdRMADResourcesOptions opt) {
		setChildConfigDefinition(CATEGORY_RESOURCES, opt);
	}
	
	public NdRMADLcmOptions getLcmOptions() {
		return (NdRMADLcmOptions)getChildConfigDefinition(CATEGORY_LCM);
	}
	
	public void setLcmOptions(NdRMADLcmOptions opt) {
		setChildConfigDefinition(CATEGORY_LCM, opt);
	}	
	
	public NdRMADPublishOptions getPublishOptions() {
		return (NdRMADPublishOptions)getChildConfigDefinition(CATEGORY_PUBLISH);
	}
		
	public void setPublishOptions(NdRMADPublishOptions opt) {
		setChildConfigDefinition(CATEGORY_PUBLISH, opt);
	}		

	public void setApplicationSettings(NdRMADApplicationSettings opt) {
		setChildConfigDefinition(CATEGORY_APP_SETTINGS, opt);
	}
	
	public NdRMADApplicationSettings getApplicationSettings() {
		return (NdRMADApplicationSettings) getChildConfigDefinition(CATEGORY_APP_SETTINGS);	
	}
	
	public NdRMADGeneralOptions getGeneralOptions() {
		return (NdRMADGeneralOptions) getChildConfigDefinition(CATEGORY_GENERAL);		
	}
	
	public void setGeneralOptions(NdRMADGeneralOptions opt) {
		setChildConfigDefinition(CATEGORY_GENERAL, opt);
	}
	
	public NdRMADGraphicalOptions getGraphicalOptions() {
		return (NdRMADGraphicalOptions) getChildConfigDefinition(CATEGORY_GRAPHICAL);		
	}
	
	public void setGraphicalOptions(NdRMADGraphicalOptions opt) {
		setChildConfigDefinition(CATEGORY_GRAPHICAL, opt);
	}	
	
	public NdRMADWorkspaceOptions getWorkspaceOptions() {
		return (NdRMADWorkspaceOptions) getChildConfigDefinition(CATEGORY_WORKSPACE);		
	}
	
	public void setWorkspaceOptions(NdRMADWorkspaceOptions opt) {
		setChildConfigDefinition(CATEGORY_WORKSPACE, opt);
	}	
	
	public NdRMADDecTableOptions getDecTableOptions() {
		return (NdRMADDecTableOptions) getChildConfigDefinition(CATEGORY_DECTABLE);		
	}
	
	public void setDecTableOptions(NdRMADDecTableOptions opt) {
		setChildConfigDefinition(CATEGORY_DECTABLE, opt);
	}		
	
	public NdRMADDecTreeOptions getDecTreeOptions() {
		return (NdRMADDecTreeOptions) getChildConfigDefinition(CATEGORY_DECTREE);		
	}
	
	public void setDecTreeOptions(NdRMADDecTreeOptions opt) {
		setChildConfigDefinition(CATEGORY_DECTREE, opt);
	}		
	
	public NdRMADDecGraphOptions getDecGraphOptions() {
		return (NdRMADDecGraphOptions) getChildConfigDefinition(CATEGORY_DECGRAPH);		
	}
	
	public void setDecGraphOptions(NdRMADDecGraphOptions opt) {
		setChildConfigDefinition(CATEGORY_DECGRAPH, opt);
	}		
	
	public NdRMADScoreModelOptions getScoreModelOptions() {
		return (NdRMADScoreModelOptions) getChildConfigDefinition(CATEGORY_SCOREMODEL);		
	}
	
	public void setScoreModelOptions(NdRMADScoreModelOptions opt) {
		setChildConfigDefinition(CATEGORY_SCOREMODEL, opt);
	}		
	
	public NdRMADRuleflowOptions getRuleflowOptions() {
		return (NdRMADRuleflowOptions) getChildConfigDefinition(CATEGORY_RULEFLOW);		
	}
	
	public void setRuleflowOptions(NdRMADRuleflowOptions opt) {
		setChildConfigDefinition(CATEGORY_RULEFLOW, opt);
	}			
	
	public NdRMADRuleflowNodeOptions getRuleflowNodeOptions() {
		return (NdRMADRuleflowNodeOptions) getChildConfigDefinition(CATEGORY_RULEFLOW_NODE);		
	}
	
	public void setRuleflowNodeOptions(NdRMADRuleflowNodeOptions opt) {
		setChildConfigDefinition(CATEGORY_RULEFLOW_NODE, opt);
	}			
	
	public NdRMADCodeEditorOptions getCodeEditorOptions() {
		return (NdRMADCodeEditorOptions) getChildConfigDefinition(CATEGORY_CODEEDITOR);		
	}
	
	public void setCodeEditorOptions(NdRMADCodeEditorOptions opt) {
		setChildConfigDefinition(CATEGORY_CODEEDITOR, opt);
	}				

	public NdRMADComparisonQueryOptions getComparisonQueryOptions() {
		return (NdRMADComparisonQueryOptions) getChildConfigDefinition(CATEGORY_COMPARISON_QUERY);		
	}
	
	public void setComparisonQueryOptions(NdRMADComparisonQueryOptions opt) {
		setChildConfigDefinition(CATEGORY_COMPARISON_QUERY, opt);
	}					
	
	/**
	 * Gives the clone its own map and a cloned child per category, so changing an option on the
	 * clone does not touch the source's children.
	 */
	public Object clone()
			throws CloneNotSupportedException {
		NdRMADefinition cloned = (NdRMADefinition) super.clone();
		cloned.childConfigDefinitions = new HashMap();

		// Each listed category must already hold a child here, since the original child is cloned
		// without a null check.
		for ( int i = 0; i < OPTION_CATEGORIES.length; i++) {
			String category = OPTION_CATEGORIES[i];
			NdRMAConfigDefinition original = getChildConfigDefinition(category);
			NdRMAConfigDefinition copy = (NdRMAConfigDefinition) original.clone();
			cloned.setChildConfigDefinition(category, copy);
		}
		
		return cloned;
	}
	
	public void setName(String newName) {
		set("name", newName);
	}
	
	public String getName() {
		return get("name");
	}
	
	public String getDescription() {
		return get(descriptionKey);
	}
	
	public void setDescription(String value) {
		set(descriptionKey, value);
	}
	
	public int getPromSubType() {
		return 48;
	}	
	
	public String getPropertyPrefix() {
		return "iwag";
	}

	/**
	 * newParent is not used: the returned wrapper takes this definition as its delegate and uses
	 * the given context to look up default values.
	 */
	public NdConfigDefinition createWithDefaults(NdConfigDefinition newParent, NdConfigDefaultsContext newDefaultsContext) {
		return new NdRMADefinitionWithDefaults(this, newDefaultsContext);
	}

	/**
	 * Building with a null copied definition runs initResource first, so the copy has its own
	 * fresh children for copyFrom to fill; copyFrom writes into existing children and would have
	 * nothing to write into otherwise.
	 */
	public NdConfigDefinition createCopy() throws NdConfigurationException {
		NdRMADefinition copy = new NdRMADefinition(getParentDefinition(), null);
		
		copy.copyFrom(this);
		
		return copy;
	}
	
	/**
	 * other must be an NdRMADefinition or the cast throws ClassCastException; values are copied
	 * into this definition's existing children rather than replacing them, so both sides need a
	 * child in every listed category.
	 */
	public void copyFrom(NdConfigDefinition other) throws NdConfigurationException {
		NdRMADefinition otherAsSelf = (NdRMADefinition) other;

		setName(otherAsSelf.getName());
		setDescription(otherAsSelf.getDescription());
		setExistingRMAD(otherAsSelf.existingRMAD);
		
		for ( int i = 0; i < OPTION_CATEGORIES.length; i++ ) {
			String category = OPTION_CATEGORIES[i];
			getChildConfigDefinition(category).copyFrom(otherAsSelf.getChildConfigDefinition(category));
		}
	}
	
	/**
	 * Replaces every category's child with a new instance whose parent is this definition; the
	 * sixteen setters here match OPTION_CATEGORIES one for one.
	 */
	protected void initResource() {
		setApplicationSettings(new NdRMADApplicationSettings(this));
		setNavigationOptions( new NdRMADNavigationOptions(this));
		setGeneralOptions(new NdRMADGeneralOptions(this));
		setGraphicalOptions(new NdRMADGraphicalOptions(this));
		setWorkspaceOptions(new NdRMADWorkspaceOptions(this));
		setDecTableOptions(new NdRMADDecTableOptions(this));
		setDecTreeOptions(new NdRMADDecTreeOptions(this));
		setDecGraphOptions(new NdRMADDecGraphOptions(this));
		setScoreModelOptions(new NdRMADScoreModelOptions(this));
		setRuleflowOptions(new NdRMADRuleflowOptions(this));
		setRuleflowNodeOptions(new NdRMADRuleflowNodeOptions(this));
		setCodeEditorOptions(new NdRMADCodeEditorOptions(this));
		setComparisonQueryOptions(new NdRMADComparisonQueryOptions(this));
		setResourcesOptions( new NdRMADResourcesOptions(this));	
		setLcmOptions(new NdRMADLcmOptions( this ));
		setPublishOptions(new NdRMADPublishOptions( this ));
	}
	
	/**
	 * Only reads each category; in this class that returns what the map holds, but in the subclass
	 * with defaults each getter creates and caches a missing child, so calling this forces all
	 * sixteen to exist.
	 */
	public void initialize() {

		getNavigationOptions();
		getApplicationSettings();
		getGeneralOptions();
		getGraphicalOptions();
		getWorkspaceOptions();
		getDecTableOptions();
		getDecTreeOptions();
		getDecGraphOptions();
		getScoreModelOptions();
		getRuleflowOptions();
		getRuleflowNodeOptions();
		getCodeEditorOptions();
		getComparisonQueryOptions();
		getResourcesOptions();
		getLcmOptions();
		getPublishOptions();
	}	
	
	public void readResource(
		NdDynObjConfigLoader loader,
		NdDynObjObject resource) {
		
		// Runs before the base class reads the resource, so reading starts from a fresh set of
		// children and values held by previously attached children are discarded.
		initResource();
		
		super.readResource(loader, resource);
	}
	
	public String getCategory() {
		return CATEGORY_RMAD;
	}

	/**
	 * Returns null when no child owns the key, which the subclass with defaults treats as its cue
	 * to fall back to defaults; for example, a key owned only by the LCM child is found after the
	 * fourteen earlier children decline it.
	 */
	public String getProperty(String key) {
		NdRMAConfigDefinition optCategory = null;

		for ( int i = 0; i < OPTION_CATEGORIES.length; i++) {
			NdRMAConfigDefinition childDef = getChildConfigDefinition(OPTION_CATEGORIES[i]);
			// Skips categories with no child, as happens in a definition built from a copied one
			// before any children are set.
			if ( childDef != null ) {
				if ( childDef.ownsProperty(key) ) {
					optCategory = childDef;
					break;
				}
			}
		}

		return optCategory != null ? optCategory.getProperty(key) : null;
	}	
	
	/**
	 * Plain map lookup that gives null when the category was never set; the subclass with defaults
	 * overrides it, and every typed getter and loop in this class goes through it.
	 */
	public NdRMAConfigDefinition getChildConfigDefinition(String category) {
		return ((NdRMAConfigDefinition)childConfigDefinitions.get(category));
	}
	
	/**
	 * Replaces any existing child for the category; storing null makes later lookups treat the
	 * category as missing.
	 */
	protected void setChildConfigDefinition(String category, NdRMAConfigDefinition newDefinition) {
		childConfigDefinitions.put(category, newDefinition);
	}
	
	/**
	 * Copied across by copyFrom together with name and description.
	 */
	public void setExistingRMAD(boolean existingRMAD) {
		this.existingRMAD = existingRMAD;
	}
	
	public boolean isExistingRMAD() {
		return existingRMAD;
	}
}
