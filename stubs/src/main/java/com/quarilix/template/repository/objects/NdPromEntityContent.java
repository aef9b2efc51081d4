/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromEntityContent, which is not available to this build.
 * Plain stand-in: the content of one entity of a project (an item's content or a part of it).
 */
package com.quarilix.template.repository.objects;

public interface NdPromEntityContent {

    /** The content this one is part of; null for the content of a whole item. */
    NdPromEntityContent getContentContainer();
}
