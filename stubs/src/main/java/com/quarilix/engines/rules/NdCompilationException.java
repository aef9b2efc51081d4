/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdCompilationException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdCompilationException extends Exception {

    private final NdCompilationMessage[] messages;

    public NdCompilationException(NdCompilationMessage[] messages) {
        super(messages.length + " compilation error(s)");
        this.messages = messages;
    }

    public NdCompilationMessage[] getMessages() {
        return messages;
    }

    public int getErrorCount() {
        return messages.length;
    }

    public String fullMessage() {
        StringBuilder sb = new StringBuilder(getMessage());
        for (NdCompilationMessage m : messages) {
            sb.append('\n').append(m.getText());
        }
        return sb.toString();
    }
    private String[] messageStrings;

    public String[] getMessageStrings() {
        return messageStrings;
    }
}
