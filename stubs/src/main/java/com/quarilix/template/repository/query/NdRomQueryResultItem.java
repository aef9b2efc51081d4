/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQueryResultItem, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQueryResultItem {

    private final Object resultObject;

    public NdRomQueryResultItem(Object resultObject) {
        this.resultObject = resultObject;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
