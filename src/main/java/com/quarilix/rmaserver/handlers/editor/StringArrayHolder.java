package com.quarilix.rmaserver.handlers.editor;

/**
 * Keeps arrays of strings (such as the valid values of a node) under a key (such as the node path).
 */
public interface StringArrayHolder {

    public void setStringArray(String key, String[] array);

    /**
     * Returns the array that setStringArray last stored under the key.
     */
    public String[] getStringArray(String key);
}
