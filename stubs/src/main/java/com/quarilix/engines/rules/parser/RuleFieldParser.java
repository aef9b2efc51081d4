/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.parser.RuleFieldParser, which is not available to this build.
 * Plain stand-in: finds which of the known names a rule text uses in its condition (before "then") and in its action.
 */
package com.quarilix.engines.rules.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RuleFieldParser {
    private String[] knownNames = new String[0];
    private String[] conditionFields = new String[0];
    private String[] actionFields = new String[0];

    public void setKnownNames(String[] names) {
        this.knownNames = names == null ? new String[0] : names.clone();
    }

    public void parse(String text) throws RuleParseException {
        if (text == null) {
            throw new RuleParseException("No rule text");
        }
        String[] parts = text.split("(?i)\\bthen\\b", 2);
        conditionFields = namesIn(parts.length == 2 ? parts[0] : "");
        actionFields = namesIn(parts.length == 2 ? parts[1] : parts[0]);
    }

    private String[] namesIn(String text) {
        List<String> found = new ArrayList<String>();
        for (String name : knownNames) {
            if (name != null && !found.contains(name) && Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(text).find()) {
                found.add(name);
            }
        }
        return found.toArray(new String[0]);
    }

    public String[] getConditionFields() {
        return conditionFields.clone();
    }

    public String[] getActionFields() {
        return actionFields.clone();
    }
}
