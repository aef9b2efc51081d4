/*
 * Static helpers that turn text matched by the tokenizer into typed values or keyword codes; the
 * literal parsers trim the text and use the JDK's decode and valueOf, while parseDouble and
 * lookupKeyword pass through to ValueParser.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

/**
 * Converts the literals and keywords that the FilterTokenizer matches.
 */
class NumberParser {

    static Double parseDouble(String text) {
        return ValueParser.parseDouble(text);
    }

    // token code of the localized And/Or/Not keyword, or -1 for a plain name
    static int lookupKeyword(String text) {
        return ValueParser.parseLogicalOperator(text);
    }

    static Integer parseIntegerLiteral(String text) {
        return Integer.decode(text.trim());
    }

    static Long parseLongLiteral(String text) {
        String s = text.trim();
        // Strips one trailing l or L, which Long.decode does not accept; example: " 0x1FL" becomes
        // 0x1F, which is 31.
        if (s.endsWith("l") || s.endsWith("L")) {
            s = s.substring(0, s.length() - 1);
        }
        return Long.decode(s);
    }

    static Float parseFloatLiteral(String text) {
        return Float.valueOf(text.trim());
    }

    static Double parseDoubleLiteral(String text) {
        return Double.valueOf(text.trim());
    }

    static Character parseCharLiteral(String text) {
        // Not trimmed, so the text must be exactly one character long.
        if (text.length() != 1) {
            throw new FilterParseException(NdStrings.get("InvalidCharconstant"));
        }
        return Character.valueOf(text.charAt(0));
    }
}
