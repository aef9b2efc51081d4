/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdProviderContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdProviderContext {

    private static final ThreadLocal<java.util.Locale> DISPLAY_LOCALE = new ThreadLocal<>();

    /** The locale values are displayed in on this thread (the default locale until one is set). */
    public static java.util.Locale getDisplayLocale() {
        java.util.Locale l = DISPLAY_LOCALE.get();
        return l != null ? l : java.util.Locale.getDefault();
    }
    private NdTemplateManager templateManager;

    public NdTemplateManager getTemplateManager() {
        return templateManager;
    }

    void setTemplateManager(NdTemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public static void setDisplayLocale(java.util.Locale locale) {
        DISPLAY_LOCALE.set(locale);
    }

    private com.quarilix.util.NdClassLoadingContext classLoadingContext = new com.quarilix.util.NdClassLoadingContext();

    public com.quarilix.util.NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    /** The set-operation engine information; none is configured. */
    public Object getSetOperationEngineInfo() {
        return null;
    }

    public void setClassLoadingContext(com.quarilix.util.NdClassLoadingContext context) {
        this.classLoadingContext = context;
    }

    private boolean jsonAdjustmentEnabled;

    /** Whether values given in JSON are adjusted to the template's form. */
    public boolean isJsonAdjustmentEnabled() {
        return jsonAdjustmentEnabled;
    }

    public void setJsonAdjustmentEnabled(boolean jsonAdjustmentEnabled) {
        this.jsonAdjustmentEnabled = jsonAdjustmentEnabled;
    }

    private final java.util.Deque<NdInstantiationElement> currentElements = new java.util.ArrayDeque<>();
    private boolean validate;
    private boolean validating;

    /** Makes the element the one providers work for, until it is popped. */
    public void pushCurrentElement(NdInstantiationElement element) {
        currentElements.push(element);
    }

    public NdInstantiationElement popCurrentElement() {
        return currentElements.pop();
    }

    /** The element providers work for; null when none is pushed. */
    public NdInstantiationElement getCurrentElement() {
        return currentElements.peek();
    }

    public boolean getValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }
}
