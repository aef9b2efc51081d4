/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromItemContent, which is not available to this build.
 * Plain stand-in: the content a project item holds.
 */
package com.quarilix.template.repository;

public interface NdPromItemContent {

    NdPromItem getItem();
}
