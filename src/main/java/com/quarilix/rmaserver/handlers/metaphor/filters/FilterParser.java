/*
 * Recursive-descent parser that builds an NdFilter tree from the integer token codes a
 * FilterTokenizer returns, with Or binding looser than And and Not applying to a single factor.
 * parseCaseSensitive reads the first token, parses one expression and then requires the token code
 * 0. Each leaf is a ComparisonFilter holding an operator code and the value taken from lastToken.
 * The tokenizer and parser share state: the tokenizer writes lastToken, and factor and unexpected
 * read it.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses a decision table filter string into an NdFilter tree, reading tokens from a
 * FilterTokenizer.
 *
 * expression := and-term ( Or and-term )*
 * and-term   := factor ( And factor )*
 * factor     := Not factor | "(" expression ")" | [ comparison operator ] value
 *
 * A value without an operator means equality.
 */
class FilterParser {
    // token codes the tokenizer returns
    static final int AND = 257;
    static final int OR = 258;
    static final int NOT = 259;
    static final int LEFT_PAREN = 260;
    static final int RIGHT_PAREN = 261;
    /**
     * factor treats EQUAL through GREATER_EQUAL as one contiguous range of operator codes, so
     * their order matters.
     */
    static final int EQUAL = 262;
    static final int NOT_EQUAL = 263;
    static final int LESS = 264;
    static final int LESS_EQUAL = 265;
    static final int GREATER = 266;
    static final int GREATER_EQUAL = 267;

    /** The last token the tokenizer read; set by the tokenizer. */
    Token lastToken;

    /**
     * Given this parser so it can set lastToken.
     */
    private final FilterTokenizer tokenizer;
    /**
     * Code of the token under consideration; advance replaces it.
     */
    private int current;
    private boolean caseSensitive = true;

    FilterParser(Reader in) {
        tokenizer = new FilterTokenizer(in, this);
    }

    NdFilter parse() throws IOException {
        return parseCaseSensitive(true);
    }

    NdFilter parseCaseSensitive(boolean caseSensitive) throws IOException {
        this.caseSensitive = caseSensitive;
        advance();
        NdFilter r = expression();
        // Tokens left after a complete expression, such as a stray ')', are rejected.
        if (current != 0) {
            throw unexpected();
        }
        return r;
    }

    private void advance() throws IOException {
        current = tokenizer.nextToken();
    }

    private NdFilter expression() throws IOException {
        // Left-associative: a Or b Or c builds Or(Or(a, b), c).
        NdFilter r = andTerm();
        while (current == OR) {
            advance();
            r = new NdOrFilter(r, andTerm());
        }
        return r;
    }

    private NdFilter andTerm() throws IOException {
        NdFilter r = factor();
        while (current == AND) {
            advance();
            // Left-associative as with Or, and built inside each Or operand, so And binds tighter.
            r = new NdAndFilter(r, factor());
        }
        return r;
    }

    private NdFilter factor() throws IOException {
        if (current == NOT) {
            advance();
            // Not recurses into factor, so Not Not x nests twice and Not applies before And.
            return new NdNotFilter(factor());
        }
        if (current == LEFT_PAREN) {
            advance();
            NdFilter r = expression();
            // A '(' without a matching ')' is reported at the last token's column.
            if (current != RIGHT_PAREN) {
                throw unexpected();
            }
            advance();
            return r;
        }
        // With no operator in front of the value, equality is used.
        int operator = EQUAL;
        if (current >= EQUAL && current <= GREATER_EQUAL) {
            operator = current;
            advance();
        }
        // Only codes 268 to 276 whose token carries typed info are accepted as the compared value.
        if (current < 268 || current > 276 || lastToken == null || lastToken.info == null) {
            throw unexpected();
        }
        // Reads lastToken, which the tokenizer set when it returned the current code.
        NdFilter r = new ComparisonFilter(operator, lastToken.info.value, caseSensitive);
        advance();
        return r;
    }

    private FilterException unexpected() {
        // The column is made one-based for the message; with no token, column 1 is reported.
        int column = (lastToken == null) ? 0 : lastToken.column;
        return new FilterException(NdStrings.format("UnexpectedToken", String.valueOf(column + 1)));
    }

    /**
     * Compares a cell value with the value written in the filter.
     */
    static class ComparisonFilter extends NdAbstractFilter {
        private final int operator;
        private final Object value;
        private final boolean caseSensitive;

        ComparisonFilter(int operator, Object value, boolean caseSensitive) {
            this.operator = operator;
            this.value = value;
            this.caseSensitive = caseSensitive;
        }

        @Override
        public boolean accepts(Comparable t) {
            int c;
            // Two numbers compare as doubles, so Integer 5 equals Long 5.
            if (t instanceof Number && value instanceof Number) {
                c = Double.compare(((Number) t).doubleValue(), ((Number) value).doubleValue());
            } else if (value instanceof String || value instanceof Character) {
                String s = t.toString();
                c = caseSensitive ? s.compareTo(value.toString()) : s.compareToIgnoreCase(value.toString());
            } else {
                // Any other value uses the cell's natural ordering.
                c = t.compareTo(value);
            }
            switch (operator) {
            case NOT_EQUAL:
                return c != 0;
            case LESS:
                return c < 0;
            case LESS_EQUAL:
                return c <= 0;
            case GREATER:
                return c > 0;
            case GREATER_EQUAL:
                return c >= 0;
            // EQUAL, and any code not listed, means equality.
            default:
                return c == 0;
            }
        }
    }
}
