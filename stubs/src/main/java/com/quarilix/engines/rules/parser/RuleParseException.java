/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.parser.RuleParseException, which is not available to this build.
 * The rule parser's checked exception.
 */
package com.quarilix.engines.rules.parser;

public class RuleParseException extends Exception {

    public RuleParseException(String message) {
        super(message);
    }
}
