/*
 * Code editor options section, with metaphor key "codeeditor". All its stored keys begin with
 * "codeeditor.". Colours, sort order and tab size are kept as raw strings, and the flags as
 * Booleans. createWithDefaults wraps the options in DefaultCodeEditorOptions, which resolves
 * missing values through a chain. First come common defaults looked up with the section's prefix.
 * Then come CodeEditorDefaults, which strip "codeeditor." and look up the short name with no
 * prefix.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.template.metaphor.code.NdCodeEditorOptionNames;

public class NdRMADCodeEditorOptions
    extends NdRMADMetaphorOptions
    implements NdCodeEditorOptionNames {

    /**
     * The full dotted names are the stored keys. copyFrom and ownsProperty work from this list.
     */
    private static final String[] CODE_EDITOR_PROPERTY_NAMES = {
        "codeeditor.syntaxColor.enabled",
        "codeeditor.errorHighlighting.enabled",
        "codeeditor.syntaxHints.enabled",
        "codeeditor.codeCompletion.enabled",
        "codeeditor.codeCompletion.sort",
        "codeeditor.codeCompletion.showFunctionalsInConditions",
        "codeeditor.codeCompletion.showObjectStaticMembers",
        "codeeditor.codeCompletion.autoComplete",
        "codeeditor.tabSize",
        "codeeditor.syntaxColor.literal",
        "codeeditor.syntaxColor.operator",
        "codeeditor.syntaxColor.statement",
        "codeeditor.syntaxColor.separator",
        "codeeditor.syntaxColor.type",
        "codeeditor.syntaxColor.identifier",
        "codeeditor.syntaxColor.comment",
    };

    public NdRMADCodeEditorOptions() {
        this((NdRMADefinition) null);
    }

    public NdRMADCodeEditorOptions(NdRMADefinition parent) {
        this(parent, null, null);
    }

    public NdRMADCodeEditorOptions(NdRMADefinition parent, NdRMADCodeEditorOptions delegate,
        NdConfigDefaultsContext defaultsContext) {
        super(parent, delegate, defaultsContext);
    }

    public String getMetaphorKey() {
        return "codeeditor";
    }

    public String getCategory() {
        return "CodeEditorOptions";
    }

    /**
     * This object becomes the delegate of a new defaults view. The view itself returns itself on a
     * later call.
     */
    public NdConfigDefinition createWithDefaults(
        NdConfigDefinition parent,
        NdConfigDefaultsContext defaultsContext) {
        return new DefaultCodeEditorOptions((NdRMADefinition) parent, this, defaultsContext);
    }

    public void setEnableSyntaxColoring(Boolean enable) {
        setBoolean("codeeditor.syntaxColor.enabled", enable);
    }

    public Boolean getEnableSyntaxColoring() {
        return getBoolean("codeeditor.syntaxColor.enabled");
    }

    public void setErrorHighlighting(Boolean enable) {
        setBoolean("codeeditor.errorHighlighting.enabled", enable);
    }

    public Boolean getErrorHighlighting() {
        return getBoolean("codeeditor.errorHighlighting.enabled");
    }

    public void setEnableSyntaxHints(Boolean enable) {
        setBoolean("codeeditor.syntaxHints.enabled", enable);
    }

    public Boolean getEnableSyntaxHints() {
        return getBoolean("codeeditor.syntaxHints.enabled");
    }

    public void setEnableCodeCompletion(Boolean enable) {
        setBoolean("codeeditor.codeCompletion.enabled", enable);
    }

    public Boolean getEnableCodeCompletion() {
        return getBoolean("codeeditor.codeCompletion.enabled");
    }

    /**
     * The value is returned as stored, with no check that it names a valid sort.
     */
    public String getCompletionSorting() {
        String value = get("codeeditor.codeCompletion.sort");
        return value;
    }

    public void setCompletionSorting(String value) {
        set("codeeditor.codeCompletion.sort", value);
    }

    public Boolean getShowFunctionalsInConditions() {
        Boolean value = getBoolean("codeeditor.codeCompletion.showFunctionalsInConditions");
        return value;
    }

    public void setShowFunctionalsInConditions(Boolean value) {
        setBoolean("codeeditor.codeCompletion.showFunctionalsInConditions", value);
    }

    public Boolean getShowStaticMembers() {
        Boolean value = getBoolean("codeeditor.codeCompletion.showObjectStaticMembers");
        return value;
    }

    public void setShowStaticMembers(Boolean value) {
        setBoolean("codeeditor.codeCompletion.showObjectStaticMembers", value);
    }

    public Boolean getAutoComplete() {
        Boolean value = getBoolean("codeeditor.codeCompletion.autoComplete");
        return value;
    }

    public void setAutoComplete(Boolean value) {
        setBoolean("codeeditor.codeCompletion.autoComplete", value);
    }

    public String getLiteralColor() {
        String value = get("codeeditor.syntaxColor.literal");
        return value;
    }

    public void setLiteralColor(String value) {
        set("codeeditor.syntaxColor.literal", value);
    }

    public String getOperatorColor() {
        String value = get("codeeditor.syntaxColor.operator");
        return value;
    }

    public void setOperatorColor(String value) {
        set("codeeditor.syntaxColor.operator", value);
    }

    public String getStatementColor() {
        String value = get("codeeditor.syntaxColor.statement");
        return value;
    }

    public void setStatementColor(String value) {
        set("codeeditor.syntaxColor.statement", value);
    }

    public String getSeparatorColor() {
        String value = get("codeeditor.syntaxColor.separator");
        return value;
    }

    public void setSeparatorColor(String value) {
        set("codeeditor.syntaxColor.separator", value);
    }

    public String getTypeColor() {
        String value = get("codeeditor.syntaxColor.type");
        return value;
    }

    public void setTypeColor(String value) {
        set("codeeditor.syntaxColor.type", value);
    }

    public String getIdentifierColor() {
        String value = get("codeeditor.syntaxColor.identifier");
        return value;
    }

    public void setIdentifierColor(String value) {
        set("codeeditor.syntaxColor.identifier", value);
    }

    public String getCommentColor() {
        String value = get("codeeditor.syntaxColor.comment");
        return value;
    }

    public void setCommentColor(String value) {
        set("codeeditor.syntaxColor.comment", value);
    }

    /**
     * The tab size is stored and returned as a string and is never parsed here.
     */
    public String getTabSize() {
        return get("codeeditor.tabSize");
    }

    public void setTabSize(String tabSize) {
        set("codeeditor.tabSize", tabSize);
    }

    protected String[] getPropertyNames() {
        return CODE_EDITOR_PROPERTY_NAMES;
    }

    /**
     * Read-through view that adds default resolution to a delegate's options.
     */
    static class DefaultCodeEditorOptions extends NdRMADCodeEditorOptions {

        public DefaultCodeEditorOptions(
            NdRMADefinition parent,
            NdRMADCodeEditorOptions delegate,
            NdConfigDefaultsContext pDefaultContext) {
            super(parent, delegate, pDefaultContext);
            // The same primary and fallback sources are returned for every property and every
            // context.
            setDefaults(new NdChainedConfigDefinitionDefaults() {

                // Built with a null prefix, so lookups use the stripped name, such as "tabSize".
                private final NdConfigDefinitionDefaults fallbackDefaults = new CodeEditorDefaults();
                // Qualified so the prefix comes from the enclosing options object. For example,
                // with prefix "iwag", "codeeditor.tabSize" is looked up as
                // "iwag.codeeditor.tabSize".
                private final NdConfigDefinitionDefaults primaryDefaults =
                    new NdRMADCommonDefaults(DefaultCodeEditorOptions.this.getPropertyPrefix());
                protected NdConfigDefinitionDefaults getFallbackDefaults(
                    String property,
                    NdConfigDefaultsContext defaultsContext) {
                    return fallbackDefaults;
                }
                protected NdConfigDefinitionDefaults getPrimaryDefaults(
                    String property,
                    NdConfigDefaultsContext defaultsContext) {
                    return primaryDefaults;
                }
            });
        }

        /**
         * Returns this view so that defaults are never wrapped twice.
         */
        public NdConfigDefinition createWithDefaults(
            NdConfigDefinition parent,
            NdConfigDefaultsContext defaultsContext) {
            return this;
        }

        /**
         * Copies into the wrapped options, not into this view.
         */
        public void copyFrom(NdConfigDefinition source) throws NdConfigurationException {
            getDelegate().copyFrom(source);
        }
    }

    static class CodeEditorDefaults extends NdRMADCommonDefaults {

        public CodeEditorDefaults() {
            super(null);
        }

        /**
         * Example: "codeeditor.tabSize" loses its first 11 characters and becomes "tabSize", which
         * the superclass then looks up without a prefix. A name that does not start with
         * "codeeditor" passes through unchanged.
         */
        public String getDefaultValue(String property, NdConfigDefaultsContext pDefaultContext) {
            String propertyCopy = property;
            if (propertyCopy.startsWith("codeeditor")) {
                propertyCopy = propertyCopy.substring(("codeeditor").length() + 1);
            }
            return super.getDefaultValue(propertyCopy, pDefaultContext);
        }
    }
}
