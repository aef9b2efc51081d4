/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQueryContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryContext {

    private final NdRomQueryManager queryManager;
    private String category;
    private int executionType;

    public NdRomQueryContext(NdRomQueryManager queryManager) {
        this.queryManager = queryManager;
    }

    public NdRomQueryManager getQueryManager() {
        return queryManager;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getExecutionType() {
        return executionType;
    }

    public void setExecutionType(int executionType) {
        this.executionType = executionType;
    }
}
