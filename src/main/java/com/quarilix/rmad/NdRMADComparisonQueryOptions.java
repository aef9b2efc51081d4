/*
 * Comparison-query options section, holding four background colour strings under "diffquery.color"
 * keys. createWithDefaults wraps it in DefaultComparisonQueryOptions. That view resolves missing
 * values through NdRMADCommonDefaults with the section's prefix, returns itself on further
 * wrapping, and sends copyFrom to the wrapped delegate.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;

public class NdRMADComparisonQueryOptions
    extends NdRMAConfigDefinition
    implements NdDiffQueryOptionNames {

    /**
     * These full dotted names are the stored keys that copyFrom and ownsProperty iterate.
     */
    private static final String[] COMPARISON_PROPERTY_NAMES = {
        "diffquery.color.add.background",
        "diffquery.color.delete.background",
        "diffquery.color.change.background",
        "diffquery.color.orderchange.background"
    };

    public NdRMADComparisonQueryOptions() {
        this((NdRMADefinition) null);
    }

    public NdRMADComparisonQueryOptions(NdRMADefinition parent) {
        this(parent, null, null);
    }

    /**
     * The prefix is taken from the parent when one is given, and otherwise stays "iwag". The
     * defaults context is stored even when it is null.
     */
    public NdRMADComparisonQueryOptions(
        NdRMADefinition parent,
        NdRMADComparisonQueryOptions delegate,
        NdConfigDefaultsContext defaultsContext) {
        super(parent, delegate);
        if (parent != null) {
            setPropertyPrefix(parent.getPropertyPrefix());
        }
        this.setDefaultsContext(defaultsContext);
    }

    public String getCategory() {
        return "ComparisonQueryOptions";
    }

    public String getAddedItemBackgroundColor() {
        return get("diffquery.color.add.background");
    }

    public void setAddedItemBackgroundColor(String color) {
        set("diffquery.color.add.background", color);
    }

    public String getDeletedItemBackgroundColor() {
        return get("diffquery.color.delete.background");
    }

    public void setDeletedItemBackgroundColor(String color) {
        set("diffquery.color.delete.background", color);
    }

    public String getModifiedItemBackgroundColor() {
        return get("diffquery.color.change.background");
    }

    public void setModifiedItemBackgroundColor(String color) {
        set("diffquery.color.change.background", color);
    }

    public String getOrderChangedItemBackgroundColor() {
        return get("diffquery.color.orderchange.background");
    }

    public void setOrderChangedItemBackgroundColor(String color) {
        set("diffquery.color.orderchange.background", color);
    }

    /**
     * This object becomes the delegate of a new defaults view.
     */
    public NdConfigDefinition createWithDefaults(
        NdConfigDefinition parent,
        NdConfigDefaultsContext defaultsContext) {
        return new DefaultComparisonQueryOptions((NdRMADefinition) parent, this, defaultsContext);
    }

    protected String[] getPropertyNames() {
        return COMPARISON_PROPERTY_NAMES;
    }

    /**
     * View that adds default resolution on top of a delegate's comparison options.
     */
    static class DefaultComparisonQueryOptions extends NdRMADComparisonQueryOptions {

        public DefaultComparisonQueryOptions(
            NdRMADefinition parent,
            NdRMADComparisonQueryOptions delegate,
            NdConfigDefaultsContext defaultsContext) {
            super(parent, delegate, defaultsContext);
            // This runs after the superclass constructor has already set the parent's prefix. For
            // example, with prefix "iwag", a missing "diffquery.color.add.background" is looked up
            // as "iwag.diffquery.color.add.background" in the context properties.
            setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
        }

        public NdConfigDefinition createWithDefaults(
            NdConfigDefinition parent,
            NdConfigDefaultsContext defaultsContext) {
            // Returns this view so that defaults are never wrapped twice.
            return this;
        }

        /**
         * Copied values go to the wrapped options, not to this view.
         */
        public void copyFrom(NdConfigDefinition source) throws NdConfigurationException {
            getDelegate().copyFrom(source);
        }
    }
}
