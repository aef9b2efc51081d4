/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromItemContent, which is not available to this build.
 * Plain stand-in: the content of a whole project item, as an entity content.
 */
package com.quarilix.template.repository.objects;

public interface NdPromItemContent extends NdPromEntityContent, com.quarilix.template.repository.NdPromItemContent {
}
