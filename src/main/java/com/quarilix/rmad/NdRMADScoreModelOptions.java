/*
 * Exposes score-model display settings as accessors over keys beginning with "scoremodel". The
 * settings are the show-name-field and show-grid flags plus background, grid, column-header,
 * cell-text, header-text and selection-border colours. Flags go through getBoolean/setBoolean and
 * colours through get/set inherited from NdRMADMetaphorOptions. createWithDefaults returns a
 * ScoreModelOptionsWithDefaults wrapper, which adds NdRMADCommonDefaults for the property prefix
 * and sends copyFrom to the wrapped instance.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.scoremodel.ScoreModelOptionNames;

/**
 * <P>
 *  CLASS: NdRMADScoreModelOptions.java
 * 
 * </P>
 */
public class NdRMADScoreModelOptions extends NdRMADMetaphorOptions implements ScoreModelOptionNames {
	/**
	 * Holds a single key, the show-name-field flag, and is what getPropertyNames returns; the
	 * trailing comma is legal Java and adds no element.
	 */
	private static final String[] scoreModelPropertyNames = { "scoremodel.show.name.field", };

	/**
	 * The no-argument and one-argument forms both end in the full constructor with null for the
	 * missing arguments.
	 */
	public NdRMADScoreModelOptions() {
		this(null);
	}

	/**
	 * @param baseDefinition
	 */
	public NdRMADScoreModelOptions(NdRMADefinition baseDefinition) {
		this(baseDefinition, null, null);
	}

	/**
	 * @param baseDefinition
	 * @param delegate
	 * @param defaultsContext
	 */
	public NdRMADScoreModelOptions(NdRMADefinition baseDefinition, NdRMADScoreModelOptions delegate,
			NdConfigDefaultsContext defaultsContext) {
		super(baseDefinition, delegate, defaultsContext);
	}

	/**
	 * The root shared by every key below; unlike the ruleflow classes there is no graphics
	 * sub-path.
	 */
	@Override
	public String getMetaphorKey() {
		return "scoremodel";
	}

	@Override
	public String getCategory() {
		return "ScoreModelOptions";
	}

	/**
	 * @param showNameField
	 */
	public void setShowNameField(Boolean showNameField) {
		// The two flags use setBoolean/getBoolean in matched pairs on the same key, so a value
		// written here is read back by getShowNameField.
		setBoolean("scoremodel.show.name.field", showNameField);
	}

	/**
	 * @return showNameField
	 */
	public Boolean getShowNameField() {
		return getBoolean("scoremodel.show.name.field");
	}

	/**
	 * @return showGrid
	 */
	public Boolean getShowGrid() {
		return getBoolean("scoremodel.show.grid");
	}

	/**
	 * @param showGrid
	 */
	public void setShowGrid(Boolean showGrid) {
		setBoolean("scoremodel.show.grid", showGrid);
	}

	/**
	 * @return backgroundColor
	 */
	public String getBackGroundColor() {
		// Colours are plain strings with no format check in this class.
		return get("scoremodel.color.background");
	}

	/**
	 * @param backGroundColor
	 */
	public void setBackGroundColor(String backGroundColor) {
		set("scoremodel.color.background", backGroundColor);
	}

	/**
	 * @return gridColor
	 */
	public String getGridColor() {
		return get("scoremodel.color.grid");
	}

	/**
	 * @param gridColor
	 */
	public void setGridColor(String gridColor) {
		set("scoremodel.color.grid", gridColor);
	}

	/**
	 * @return columnHeaderColor
	 */
	public String getColumnHeaderColor() {
		return get("scoremodel.color.column.header");
	}

	/**
	 * @param headerColor
	 */
	public void setColumnHeaderColor(String headerColor) {
		set("scoremodel.color.column.header", headerColor);
	}

	/**
	 * @return cellTextColor
	 */
	public String getCellTextColor() {
		return get("scoremodel.color.cell.text");
	}

	/**
	 * @param cellTextColor
	 */
	public void setCellTextColor(String cellTextColor) {
		set("scoremodel.color.cell.text", cellTextColor);
	}

	/**
	 * @return headerTextColor
	 */
	public String getHeaderTextColor() {
		return get("scoremodel.color.header.text");
	}

	/**
	 * @param headerTextColor
	 */
	public void setHeaderTextColor(String headerTextColor) {
		set("scoremodel.color.header.text", headerTextColor);
	}

	/**
	 * @return selectionBorderColor
	 */
	public String getSelectionBorderColor() {
		return get("scoremodel.color.selection.border");
	}

	/**
	 * @param selectionBorderColor
	 */
	public void setSelectionBorderColor(String selectionBorderColor) {
		set("scoremodel.color.selection.border", selectionBorderColor);
	}

	/**
	 * Creates a new wrapper per call with this instance as its delegate; a base definition that is
	 * not an NdRMADefinition fails the cast with ClassCastException.
	 */
	@Override
	public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition, NdConfigDefaultsContext context) {
		return new ScoreModelOptionsWithDefaults((NdRMADefinition) baseDefinition, this, context);
	}

	/**
	 * Returns the shared static array, not a copy.
	 */
	@Override
	protected String[] getPropertyNames() {
		return scoreModelPropertyNames;
	}

	/**
	 * Score model options backed by the common defaults; copies go to the delegate.
	 */
	static class ScoreModelOptionsWithDefaults extends NdRMADScoreModelOptions {
		/**
		 * The superclass constructor runs first, then the common defaults are created from the
		 * resulting property prefix.
		 */
		public ScoreModelOptionsWithDefaults(NdRMADefinition config, NdRMADScoreModelOptions delegate,
				NdConfigDefaultsContext defaultsContext) {
			super(config, delegate, defaultsContext);
			setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
		}

		/**
		 * Returns itself so a wrapped instance is never wrapped again.
		 */
		@Override
		public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition, NdConfigDefaultsContext context) {
			return this;
		}

		/**
		 * Copying goes to the delegate, the options object that created this wrapper, not to the
		 * wrapper itself.
		 */
		@Override
		public void copyFrom(NdConfigDefinition definitionToCopyFrom) throws NdConfigurationException {
			getDelegate().copyFrom(definitionToCopyFrom);
		}
	}
}
