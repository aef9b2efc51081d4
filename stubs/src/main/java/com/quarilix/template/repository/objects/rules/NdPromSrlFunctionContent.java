/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlFunctionContent {

    com.quarilix.template.repository.objects.NdPromTextContent getNameContent();

    com.quarilix.template.repository.objects.NdPromTextContent getCommentContent();
}
