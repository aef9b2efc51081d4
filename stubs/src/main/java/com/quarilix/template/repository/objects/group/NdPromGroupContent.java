/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.group.NdPromGroupContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.group;

public interface NdPromGroupContent {

    NdPromGroupItem[] getGroupItems();
}
