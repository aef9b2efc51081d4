/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.NdPromProject;
public class NdPromSrlConstructContentFactory {

    public static NdPromSrlFunctionContentImpl newSrlFunctionContent(NdPromProject project) {
        return new NdPromSrlFunctionContentImpl(project);
    }

    public static NdPromTextContent newSrlBodyContent(String body) {
        return new NdPromTextContent(body);
    }
}
