/*
 * Exposes the ruleflow diagram's node display settings (branch-condition visibility, colours for
 * task, subprocess, event, loop, decision, start/end and instance-shadow nodes, and two
 * abbreviation lengths) as typed accessors over string keys under "ruleflow.graphics.nodes". Each
 * getter and setter passes a fixed literal key to the inherited get/set, or getBoolean/setBoolean,
 * so all reads and writes go through the storage of NdRMADMetaphorOptions. createWithDefaults
 * wraps the instance in NodeOptionsWithDefaults. That wrapper adds NdRMADCommonDefaults built from
 * the property prefix and sends copyFrom back to the wrapped instance, which serves as its
 * delegate.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.ruleflow.NdFlowEditorOptionNames;

/**
 *
 * <P>
 * CLASS: NdRMADRuleflowNodeOptions.java
 *
 * </P>
 */
public class NdRMADRuleflowNodeOptions extends NdRMADMetaphorOptions implements NdFlowEditorOptionNames {
	/**
	 * The thirteen keys returned by getPropertyNames, written exactly as the accessors below use
	 * them; each accessor pair's key appears here once, in this order rather than method order.
	 */
	private static final String[] nodePropertyNames = { "ruleflow.graphics.nodes.nodes.displaycondition",
			"ruleflow.graphics.nodes.task.color.background", "ruleflow.graphics.nodes.task.color.frame",
			"ruleflow.graphics.nodes.subprocess.color.background", "ruleflow.graphics.nodes.nodes.abbrevlength",
			"ruleflow.graphics.nodes.nodes.conditionabbrevlength", "ruleflow.graphics.nodes.event.color.background",
			"ruleflow.graphics.nodes.event.color.frame", "ruleflow.graphics.nodes.loop.color.background",
			"ruleflow.graphics.nodes.decision.color.background", "ruleflow.graphics.nodes.startend.color.background",
			"ruleflow.graphics.nodes.startend.color.frame", "ruleflow.graphics.nodes.instance.color.shadow" };

	/**
	 * The no-argument form chains to the one-argument constructor with a null base definition,
	 * which in turn passes null for both the delegate and the defaults context.
	 */
	public NdRMADRuleflowNodeOptions() {
		this(null);
	}

	/**
	 * @param baseDefinition
	 */
	public NdRMADRuleflowNodeOptions(NdRMADefinition baseDefinition) {
		// Leaves the delegate and defaults context null; within this document only the
		// NodeOptionsWithDefaults constructor supplies a non-null delegate.
		this(baseDefinition, null, null);
	}

	/**
	 * @param baseDefinition
	 * @param delegate
	 * @param defaultsContext
	 */
	public NdRMADRuleflowNodeOptions(NdRMADefinition baseDefinition, NdRMADRuleflowNodeOptions delegate,
			NdConfigDefaultsContext defaultsContext) {
		// All setup, including any use of baseDefinition, is left to NdRMADMetaphorOptions; this
		// class declares no instance fields of its own.
		super(baseDefinition, delegate, defaultsContext);
	}

	/**
	 * Category string for this group of options; the general ruleflow and score-model classes
	 * return different strings.
	 */
	@Override
	public String getCategory() {
		return "RuleflowNodeOptions";
	}

	/**
	 * Common head of every key in this class; each literal key below is this string followed by a
	 * dot and a sub-key.
	 */
	@Override
	public String getMetaphorKey() {
		return "ruleflow.graphics.nodes";
	}

	/**
	 * @param showBranchCondition
	 */
	public void setDisplayBranchCondition(Boolean showBranchCondition) {
		// Stored through setBoolean rather than set, so getDisplayBranchCondition reads it back
		// with getBoolean; every other node option here is a plain string.
		setBoolean("ruleflow.graphics.nodes.nodes.displaycondition", showBranchCondition);
	}

	/**
	 * @return showBranchCondition
	 */
	public Boolean getDisplayBranchCondition() {
		return getBoolean("ruleflow.graphics.nodes.nodes.displaycondition");
	}

	/**
	 * @return taskNodeColor
	 */
	public String getTaskNodeColor() {
		// Colours are kept and returned as strings; this class does no parsing or format check on
		// them.
		return get("ruleflow.graphics.nodes.task.color.background");
	}

	/**
	 * @param taskNodeColor
	 */
	public void setTaskNodeColor(String taskNodeColor) {
		set("ruleflow.graphics.nodes.task.color.background", taskNodeColor);
	}

	/**
	 * @return taskFrameColor
	 */
	public String getTaskFrameColor() {
		return get("ruleflow.graphics.nodes.task.color.frame");
	}

	/**
	 * @param taskFrameColor
	 */
	public void setTaskFrameColor(String taskFrameColor) {
		set("ruleflow.graphics.nodes.task.color.frame", taskFrameColor);
	}

	/**
	 * @return subflowNodeColor
	 */
	public String getSubflowNodeColor() {
		return get("ruleflow.graphics.nodes.subprocess.color.background");
	}

	/**
	 * @param subflowNodeColor
	 */
	public void setSubflowNodeColor(String subflowNodeColor) {
		set("ruleflow.graphics.nodes.subprocess.color.background", subflowNodeColor);
	}

	/**
	 * @return name abbreviation limit
	 */
	public String getAbbreviationLimit() {
		// The length limit is held as a String, not a number, so a caller needing an int converts
		// it and must handle a non-numeric value itself.
		return get("ruleflow.graphics.nodes.nodes.abbrevlength");
	}

	/**
	 * @param abbreviationLimit
	 */
	public void setAbbreviationLimit(String abbreviationLimit) {
		set("ruleflow.graphics.nodes.nodes.abbrevlength", abbreviationLimit);
	}

	/**
	 * @return tooltip name abbreviation limit
	 */
	public String getTooltipAbbrevLimit() {
		// A separate limit from getAbbreviationLimit, kept under its own conditionabbrevlength key
		// and likewise an unchecked string.
		return get("ruleflow.graphics.nodes.nodes.conditionabbrevlength");
	}

	/**
	 * @param tooltipAbbrevLimit
	 */
	public void setTooltipAbbrevLimit(String tooltipAbbrevLimit) {
		set("ruleflow.graphics.nodes.nodes.conditionabbrevlength", tooltipAbbrevLimit);
	}

	/**
	 * @return eventWaitNodeColor
	 */
	public String getEventWaitNodeColor() {
		return get("ruleflow.graphics.nodes.event.color.background");
	}

	/**
	 * @param eventWaitNodeColor
	 */
	public void setEventWaitNodeColor(String eventWaitNodeColor) {
		set("ruleflow.graphics.nodes.event.color.background", eventWaitNodeColor);
	}

	/**
	 * @return eventWaitFrameColor
	 */
	public String getEventWaitFrameColor() {
		return get("ruleflow.graphics.nodes.event.color.frame");
	}

	/**
	 * @param eventWaitFrameColor
	 */
	public void setEventWaitFrameColor(String eventWaitFrameColor) {
		set("ruleflow.graphics.nodes.event.color.frame", eventWaitFrameColor);
	}

	/**
	 * @return loopNodeColor
	 */
	public String getLoopNodeColor() {
		return get("ruleflow.graphics.nodes.loop.color.background");
	}

	/**
	 * @param loopNodeColor
	 */
	public void setLoopNodeColor(String loopNodeColor) {
		set("ruleflow.graphics.nodes.loop.color.background", loopNodeColor);
	}

	/**
	 * @return splitNodeColor
	 */
	public String getSplitNodeColor() {
		return get("ruleflow.graphics.nodes.decision.color.background");
	}

	/**
	 * @param splitNodeColor
	 */
	public void setSplitNodeColor(String splitNodeColor) {
		set("ruleflow.graphics.nodes.decision.color.background", splitNodeColor);
	}

	/**
	 * @return startEndNodeColor
	 */
	public String getStartEndNodeColor() {
		return get("ruleflow.graphics.nodes.startend.color.background");
	}

	/**
	 * @param startEndNodeColor
	 */
	public void setStartEndNodeColor(String startEndNodeColor) {
		set("ruleflow.graphics.nodes.startend.color.background", startEndNodeColor);
	}

	/**
	 * @return startEndFrameColor
	 */
	public String getStartEndFrameColor() {
		return get("ruleflow.graphics.nodes.startend.color.frame");
	}

	/**
	 * @param startEndFrameColor
	 */
	public void setStartEndFrameColor(String startEndFrameColor) {
		set("ruleflow.graphics.nodes.startend.color.frame", startEndFrameColor);
	}

	/**
	 * @return instanceNodeShadowColor
	 */
	public String getInstanceNodeShadowColor() {
		return get("ruleflow.graphics.nodes.instance.color.shadow");
	}

	/**
	 * @param instanceNodeShadowColor
	 */
	public void setInstanceNodeShadowColor(String instanceNodeShadowColor) {
		set("ruleflow.graphics.nodes.instance.color.shadow", instanceNodeShadowColor);
	}

	/**
	 * Builds a new wrapper on every call, with this instance as its delegate. The cast throws
	 * ClassCastException if baseDefinition is some other NdConfigDefinition type, while null
	 * passes the cast.
	 */
	@Override
	public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition,
			NdConfigDefaultsContext defaultsContext) {
		return new NodeOptionsWithDefaults((NdRMADefinition) baseDefinition, this, defaultsContext);
	}

	/**
	 * Returns the shared static array itself, not a copy, so changing an element changes it for
	 * every instance of the class.
	 */
	@Override
	protected String[] getPropertyNames() {
		return nodePropertyNames;
	}

	/**
	 * Node options backed by the common defaults; copies go to the delegate.
	 */
	static class NodeOptionsWithDefaults extends NdRMADRuleflowNodeOptions {
		/**
		 * The superclass constructor must run first so the property prefix is in place; the common
		 * defaults are then created from that prefix.
		 */
		public NodeOptionsWithDefaults(NdRMADefinition config, NdRMADRuleflowNodeOptions delegate,
				NdConfigDefaultsContext defaultsContext) {
			super(config,delegate,defaultsContext);
			setDefaults( new NdRMADCommonDefaults(getPropertyPrefix()));
		}

		/**
		 * Returns itself so that asking an already wrapped instance for defaults does not nest a
		 * second wrapper around it.
		 */
		@Override
		public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition,
				NdConfigDefaultsContext defaultsContext) {
			return this;
		}

		/**
		 * Copying is not applied to this wrapper but forwarded to the delegate, which
		 * createWithDefaults set to the outer options object that built this wrapper.
		 */
		@Override
		public void copyFrom(NdConfigDefinition definitionToCopyFrom) throws NdConfigurationException {
			getDelegate().copyFrom(definitionToCopyFrom);
		}
	}
}
