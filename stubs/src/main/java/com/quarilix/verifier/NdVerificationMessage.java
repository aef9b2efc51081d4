/*
 * Stand-in for the platform SDK type com.quarilix.verifier.NdVerificationMessage, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier;

public class NdVerificationMessage {

    private final String text;
    private final String containerName;
    private final int severity;
    private final Object[] astNodes;
    private final NdVerificationMessageArg[] messageArgs;

    public NdVerificationMessage(String text, String containerName, int severity, Object[] astNodes,
            NdVerificationMessageArg[] messageArgs) {
        this.text = text;
        this.containerName = containerName;
        this.severity = severity;
        this.astNodes = astNodes;
        this.messageArgs = messageArgs;
    }

    public String getText() {
        return text;
    }

    public String getContainerName() {
        return containerName;
    }

    public int getSeverity() {
        return severity;
    }

    public Object[] getAstNodes() {
        return astNodes;
    }

    public NdVerificationMessageArg[] getMessageArgs() {
        return messageArgs;
    }
}
