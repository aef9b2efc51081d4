/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.parser.AdvisorIdentifiers, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules.parser;

public class AdvisorIdentifiers {

    /** Identifier characters: letters, digits and underscore. */
    public static boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
