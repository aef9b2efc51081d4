/*
 * Stand-in for the platform SDK type com.quarilix.patterns.NdRegularExpression, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NdRegularExpression {
    private final Pattern pattern;

    public NdRegularExpression(String regex, NdRegExOptions options) throws NdRegExSyntaxException {
        try {
            pattern = Pattern.compile(regex, (options == null || options.isCaseSensitive()) ? 0
                : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException e) {
            throw new NdRegExSyntaxException(e.getMessage());
        }
    }

    /** Finds the first match in the text. */
    public NdRegExMatch match(String text) {
        Matcher m = pattern.matcher(text);
        if (!m.find()) {
            return new NdRegExMatch(null, new String[0]);
        }
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i + 1);
        }
        return new NdRegExMatch(m.group(), groups);
    }

    public boolean exactMatch(String text) {
        return pattern.matcher(text).matches();
    }

    /** Replaces every match with the replacement text, taken literally. */
    public String substitute(String text, String replacement) {
        return pattern.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /** The pieces of the text between the matches (java.util.regex.Pattern.split). */
    public String[] split(String text) {
        return pattern.split(text);
    }
}
