/*
 * Holds the general ruleflow diagram settings as string-keyed options under
 * "ruleflow.graphics.general". These cover background, line, arrow, highlight, insertion and
 * shadow colours, node spacing, minimal line step, insertion-node size, shadow depth, drawing
 * orientation and whether input types are shown. Getters and setters pass fixed keys to the
 * inherited get/set, and only the show-input-type flag uses getBoolean/setBoolean.
 * createWithDefaults wraps the instance in RuleflowOptionsWithDefaults, which layers
 * NdRMADCommonDefaults built from the property prefix and forwards copyFrom to the wrapped
 * original. The layout matches the node options class and differs only in keys and category.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.ruleflow.NdFlowEditorOptionNames;

/**
 * <P>
 * CLASS: NdRMADRuleflowOptions.java
 * 
 * </P>
 */
public class NdRMADRuleflowOptions extends NdRMADMetaphorOptions implements NdFlowEditorOptionNames {
	/**
	 * Fifteen keys returned by getPropertyNames, one for each accessor pair below; they are listed
	 * in this array's order, not in the order of the methods.
	 */
	private static final String[] ruleflowPropertyNames = {

	"ruleflow.graphics.general.color.background",
			"ruleflow.graphics.general.line.color",
			"ruleflow.graphics.general.line.arrow.color",
			"ruleflow.graphics.general.color.highlight",
			"ruleflow.graphics.general.graph.horsep",
			"ruleflow.graphics.general.graph.vertsep",
			"ruleflow.graphics.general.line.absolminstep",
			"ruleflow.graphics.general.insert.color.node",
			"ruleflow.graphics.general.insert.color.line",
			"ruleflow.graphics.general.insert.size.width",
			"ruleflow.graphics.general.insert.size.height",
			"ruleflow.graphics.general.color.shadow",
			"ruleflow.graphics.general.color.shadowdepth",
			"ruleflow.graphics.general.drawing.orientation",
			"ruleflow.graphics.general.show.input.type" };

	/**
	 * Same chain as the node options: the no-argument form goes to the one-argument form with a
	 * null base, which goes to the full form with a null delegate and defaults context.
	 */
	public NdRMADRuleflowOptions() {
		this(null);
	}

	/**
	 * @param baseDefinition
	 */
	public NdRMADRuleflowOptions(NdRMADefinition baseDefinition) {
		this(baseDefinition, null, null);
	}

	/**
	 * @param baseDefinition
	 * @param delegate
	 * @param defaultsContext
	 */
	public NdRMADRuleflowOptions(NdRMADefinition baseDefinition, NdRMADRuleflowOptions delegate, NdConfigDefaultsContext defaultsContext) {
		// Passes all three arguments straight to NdRMADMetaphorOptions. The delegate parameter is
		// typed NdRMADRuleflowOptions, so a wrapper built here can only delegate to options of
		// this kind.
		super(baseDefinition, delegate, defaultsContext);
	}

	/**
	 * Category string for the general ruleflow options, distinct from the node options'
	 * "RuleflowNodeOptions".
	 */
	@Override
	public String getCategory() {
		return "RuleflowOptions";
	}

	/**
	 * Prefix of all fifteen keys; each continues it with a dot and a sub-key such as
	 * color.background or graph.horsep.
	 */
	@Override
	public String getMetaphorKey() {
		return "ruleflow.graphics.general";
	}

	/**
	 * @return default orientation
	 */
	public String getDefaultOrientation() {
		// The orientation is an opaque string here; this class checks it against no list of
		// allowed values.
		return get("ruleflow.graphics.general.drawing.orientation");
	}

	/**
	 * @param orientation default orientation
	 */
	public void setDefaultOrientation(String orientation) {
      set("ruleflow.graphics.general.drawing.orientation", (orientation == null ? null: orientation));
	}

	/**
	 * @return color
	 */
	public String getBackgroundColor() {
		return get("ruleflow.graphics.general.color.background");
	}

	/**
	 * @param backgroundColor
	 */
	public void setBackgroundColor(String backgroundColor) {
		set("ruleflow.graphics.general.color.background", backgroundColor);
	}

	/**
	 * @return lineColor
	 */
	public String getLineColor() {
		return get("ruleflow.graphics.general.line.color");
	}

	/**
	 * @param lineColor
	 */
	public void setLineColor(String lineColor) {
		set("ruleflow.graphics.general.line.color", lineColor);
	}

	/**
	 * @return arrowColor
	 */
	public String getArrowColor() {
		return get("ruleflow.graphics.general.line.arrow.color");
	}

	/**
	 * @param arrowColor
	 */
	public void setArrowColor(String arrowColor) {
		set("ruleflow.graphics.general.line.arrow.color", arrowColor);
	}

	/**
	 * @return highlightColor
	 */
	public String getHighlightColor() {
		return get("ruleflow.graphics.general.color.highlight");
	}

	/**
	 * @param highlightColor
	 */
	public void setHighlightColor(String highlightColor) {
		set("ruleflow.graphics.general.color.highlight", highlightColor);
	}

	/**
	 * @return horizontalSeparation
	 */
	public String getHorizontalNodeSeparation() {
		// Spacing values are stored as strings, like every option here except the show-input-type
		// flag, so a caller wanting a number parses it and handles a malformed value itself.
		return get("ruleflow.graphics.general.graph.horsep");
	}

	/**
	 * @param horizontalNodeSeparation
	 */
	public void setHorizontalNodeSeparation(String horizontalNodeSeparation) {
		set("ruleflow.graphics.general.graph.horsep", horizontalNodeSeparation);
	}

	/**
	 * @return verticalNodeSeparation
	 */
	public String getVerticalNodeSeparation() {
		return get("ruleflow.graphics.general.graph.vertsep");
	}

	/**
	 * @param verticalNodeSeparation
	 */
	public void setVerticalNodeSeparation(String verticalNodeSeparation) {
		set("ruleflow.graphics.general.graph.vertsep", verticalNodeSeparation);
	}

	/**
	 * @return minimalLineStep
	 */
	public String getMinimalLineStep() {
		// The minimal line step lives under the absolminstep key and is held as an unchecked
		// string.
		return get("ruleflow.graphics.general.line.absolminstep");
	}

	/**
	 * @param minimalLineStep
	 */
	public void setMinimalLineStep(String minimalLineStep) {
		set("ruleflow.graphics.general.line.absolminstep", minimalLineStep);
	}

	/**
	 * @return insertionNodeColor
	 */
	public String getInsertionNodeColor() {
		return get("ruleflow.graphics.general.insert.color.node");
	}

	/**
	 * @param insertionNodeColor
	 */
	public void setInsertionNodeColor(String insertionNodeColor) {
		set("ruleflow.graphics.general.insert.color.node", insertionNodeColor);
	}

	/**
	 * @return insertionLineColor
	 */
	public String getInsertionLineColor() {
		return get("ruleflow.graphics.general.insert.color.line");
	}

	/**
	 * @param insertionLineColor
	 */
	public void setInsertionLineColor(String insertionLineColor) {
		set("ruleflow.graphics.general.insert.color.line", insertionLineColor);
	}

	/**
	 * @return insertionNodeWidth
	 */
	public String getInsertionNodeWidth() {
		// Insertion-node width and height are kept under separate keys and are set independently
		// of each other.
		return get("ruleflow.graphics.general.insert.size.width");
	}

	/**
	 * @param insertionNodeWidth
	 */
	public void setInsertionNodeWidth(String insertionNodeWidth) {
		set("ruleflow.graphics.general.insert.size.width", insertionNodeWidth);
	}

	/**
	 * @return insertionNodeHeight
	 */
	public String getInsertionNodeHeight() {
		return get("ruleflow.graphics.general.insert.size.height");
	}

	/**
	 * @param insertionNodeHeight
	 */
	public void setInsertionNodeHeight(String insertionNodeHeight) {
		set("ruleflow.graphics.general.insert.size.height", insertionNodeHeight);
	}

	/**
	 * @return shadowColor
	 */
	public String getShadowColor() {
		return get("ruleflow.graphics.general.color.shadow");
	}

	/**
	 * @param shadowColor
	 */
	public void setShadowColor(String shadowColor) {
		set("ruleflow.graphics.general.color.shadow", shadowColor);
	}

	/**
	 * @return shadowDepth
	 */
	public String getShadowDepth() {
		// The shadow depth sits under the color sub-key but is its own option, distinct from the
		// color.shadow key behind getShadowColor.
		return get("ruleflow.graphics.general.color.shadowdepth");
	}

	/**
	 * @param shadowDepth
	 */
	public void setShadowDepth(String shadowDepth) {
		set("ruleflow.graphics.general.color.shadowdepth", shadowDepth);
	}

	/**
	 * @return showInputType
	 */
	public Boolean getShowInputType() {
		// The only Boolean option in this class; it is read through getBoolean against the same
		// key that setShowInputType writes with setBoolean.
		return getBoolean("ruleflow.graphics.general.show.input.type");
	}

	/**
	 * @param showInputType
	 */
	public void setShowInputType(Boolean showInputType) {
		setBoolean("ruleflow.graphics.general.show.input.type", showInputType);
	}

	/**
	 * Returns the shared static array, not a copy, so element changes affect every instance.
	 */
	@Override
	protected String[] getPropertyNames() {
		return ruleflowPropertyNames;
	}

	/**
	 * Each call makes a new wrapper whose delegate is this instance; the cast throws
	 * ClassCastException for a base definition that is not an NdRMADefinition.
	 */
	@Override
	public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition, NdConfigDefaultsContext context) {
		return new RuleflowOptionsWithDefaults((NdRMADefinition) baseDefinition,this,context);
	}

	/**
	 * Ruleflow options backed by the common defaults; copies go to the delegate.
	 */
	static class RuleflowOptionsWithDefaults extends NdRMADRuleflowOptions {
		/**
		 * @param baseDefinition
		 * @param delegate
		 * @param defaultsContext
		 */
		public RuleflowOptionsWithDefaults(NdRMADefinition baseDefinition, NdRMADRuleflowOptions delegate,
				NdConfigDefaultsContext defaultsContext) {
			// The superclass chain runs first, and the common defaults are then built from the
			// prefix that chain set up.
			super(baseDefinition,delegate,defaultsContext);
			setDefaults( new NdRMADCommonDefaults(getPropertyPrefix()));
		}

		/**
		 * Already wrapped, so it returns itself rather than stacking a further defaults layer.
		 */
		@Override
		public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition, NdConfigDefaultsContext context) {
			return this;
		}

		/**
		 * Forwards copying to the delegate, the options object whose createWithDefaults built this
		 * wrapper.
		 */
		@Override
		public void copyFrom(NdConfigDefinition configDefinition) throws NdConfigurationException {
			getDelegate().copyFrom(configDefinition);
		}
	}
}
