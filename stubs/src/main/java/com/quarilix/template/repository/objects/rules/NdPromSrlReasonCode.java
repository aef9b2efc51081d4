/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlReasonCode {

    private final String name;
    private final int rankNumber;
    private final String code;
    private final String message;

    public NdPromSrlReasonCode(String name, int rankNumber, String code, String message) {
        this.name = name;
        this.rankNumber = rankNumber;
        this.code = code;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public int getRankNumber() {
        return rankNumber;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
