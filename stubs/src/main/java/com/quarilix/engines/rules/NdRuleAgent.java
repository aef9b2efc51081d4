/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRuleAgent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdRuleAgent {
    private final List<NdRuleBase> ruleBases = new ArrayList<>();
    private final Map<String, String> definitions = new LinkedHashMap<>();
    private final Map<String, Boolean> values = new HashMap<>();

    public static NdRuleAgent createRuleAgent(NdStringProjectResource project) {
        return new NdRuleAgent();
    }

    public void loadProject() {
    }

    public void add(NdRuleBase ruleBase) {
        ruleBases.add(ruleBase);
    }

    /**
     * Reads the boolean variables the rule bases declare, one per statement:
     * "NAME is a boolean initially EXPRESSION." This stand-in knows no other statements.
     */
    public void compile() {
        Pattern declaration = Pattern.compile("\\s*(\\w+) is a boolean initially (.*)\\.\\s*");
        for (NdRuleBase rb : ruleBases) {
            String text = rb.getResource().getText();
            for (String line : text.split("\\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Matcher m = declaration.matcher(line);
                if (!m.matches()) {
                    throw new IllegalArgumentException("Cannot compile: " + line);
                }
                definitions.put(m.group(1), m.group(2));
            }
        }
    }

    /** Evaluates the initial value of every declared variable. */
    public void initialize() {
        for (Map.Entry<String, String> d : definitions.entrySet()) {
            values.put(d.getKey(), new Expression(d.getValue()).evaluate());
        }
    }

    public boolean getVariableBooleanValue(String name) {
        Boolean v = values.get(name);
        if (v == null) {
            throw new IllegalArgumentException("No boolean variable " + name);
        }
        return v;
    }

    public void exit() {
        ruleBases.clear();
        definitions.clear();
        values.clear();
    }

    /** Functions are not evaluated by this stand-in. */
    public NdFunction lookupFunction(String name) {
        return null;
    }

    /**
     * A boolean expression of comparisons between literals (numbers, "strings", 'dates', true,
     * false), joined with and / or / not and parentheses.
     */
    private static final class Expression {
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Expression(String text) {
            Matcher m = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'[^']*'|<=|>=|<>|!=|[=<>()]|[^\\s=<>()]+)").matcher(text);
            int end = 0;
            while (m.find() && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (!text.substring(end).trim().isEmpty()) {
                throw new IllegalArgumentException("Cannot read: " + text);
            }
        }

        boolean evaluate() {
            boolean r = or();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("Unexpected " + tokens.get(pos));
            }
            return r;
        }

        private boolean or() {
            boolean r = and();
            while (pos < tokens.size() && tokens.get(pos).equals("or")) {
                pos++;
                boolean right = and();
                r = r || right;
            }
            return r;
        }

        private boolean and() {
            boolean r = not();
            while (pos < tokens.size() && tokens.get(pos).equals("and")) {
                pos++;
                boolean right = not();
                r = r && right;
            }
            return r;
        }

        private boolean not() {
            if (pos < tokens.size() && tokens.get(pos).equals("not")) {
                pos++;
                return !not();
            }
            return comparison();
        }

        private boolean comparison() {
            if (tokens.get(pos).equals("(")) {
                pos++;
                boolean r = or();
                expect(")");
                return r;
            }
            String left = tokens.get(pos++);
            if (pos >= tokens.size() || !tokens.get(pos).matches("=|<>|!=|<|<=|>|>=")) {
                return Boolean.parseBoolean(left);
            }
            String op = tokens.get(pos++);
            String right = tokens.get(pos++);
            int c = compare(left, right);
            switch (op) {
            case "=":
                return c == 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            default:
                return c != 0;
            }
        }

        private void expect(String t) {
            if (pos >= tokens.size() || !tokens.get(pos).equals(t)) {
                throw new IllegalArgumentException("Expected " + t);
            }
            pos++;
        }

        private static int compare(String a, String b) {
            try {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            } catch (NumberFormatException e) {
                return unquote(a).compareTo(unquote(b));
            }
        }

        private static String unquote(String s) {
            if (s.length() >= 2 && (s.startsWith("\"") || s.startsWith("'"))) {
                return s.substring(1, s.length() - 1).replace("\\\"", "\"");
            }
            return s;
        }
    }
}
