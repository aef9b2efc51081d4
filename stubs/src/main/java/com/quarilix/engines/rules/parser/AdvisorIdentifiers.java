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

    /** A non-empty name of identifier characters that does not start with a digit. */
    public static boolean isValidIdentifier(String name) {
        if (name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!isIdentifierChar(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
