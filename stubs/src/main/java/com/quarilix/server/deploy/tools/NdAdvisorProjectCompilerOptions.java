/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerOptions, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.tools;

import java.util.Map;
import java.util.LinkedHashMap;
/**
 * Each setter only stores its value under a fixed key in an insertion-ordered map. getOptions
 * returns that map itself, and nothing here validates or applies the values.
 */
public class NdAdvisorProjectCompilerOptions {

    private final Map<String, Object> options = new LinkedHashMap<>();

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setGenerateCodeEnabled(boolean v) {
        options.put("generateCode", v);
    }

    public void setGenerateCodeFactory(Object v) {
        options.put("generateCodeFactory", v);
    }

    public void setShowWarningsEnabled(boolean v) {
        options.put("showWarnings", v);
    }

    public void setVerbose(boolean v) {
        options.put("verbose", v);
    }

    public void setCompiledTraceEnabled(boolean v) {
        options.put("compiledTrace", v);
    }

    public void setUseServerBuiltIns(boolean v) {
        options.put("useServerBuiltIns", v);
    }

    public void setNativeDebugInfoEnabled(boolean v) {
        options.put("nativeDebugInfo", v);
    }

    public void setUseSystemScript(boolean v) {
        options.put("useSystemScript", v);
    }

    public void setRemoveUnusedExternalClassesEnabled(boolean v) {
        options.put("removeUnusedExternalClasses", v);
    }

    public void setKeepUnusedExplicitImportsEnabled(boolean v) {
        options.put("keepUnusedExplicitImports", v);
    }
}
