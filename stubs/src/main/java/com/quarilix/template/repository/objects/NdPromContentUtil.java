/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromContentUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromItem;
public class NdPromContentUtil {

    /** The item whose content holds the given content: followed up through the content containers. */
    public static NdPromItem getContainerItem(NdPromEntityContent content) {
        NdPromEntityContent cur = content;
        while (cur != null && !(cur instanceof NdPromItemContent)) {
            cur = cur.getContentContainer();
        }
        return cur == null ? null : ((NdPromItemContent) cur).getItem();
    }
}
