/*
 * Stand-in for the platform SDK type com.quarilix.metaphor.code.NdCodeSyntaxSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.metaphor.code;

public interface NdCodeSyntaxSupport {

    NdCodeSyntaxCompletion[] getSyntaxCompletions(String code, int cursor);
}
