/*
 * Reuses the instance editor utilities unchanged for the merge handler.
 */
package com.quarilix.rmaserver.handlers.merge;

import com.quarilix.rmaserver.handlers.editor.NdInstanceEditorUtils;

public class NdMergeUtils extends NdInstanceEditorUtils {

}
