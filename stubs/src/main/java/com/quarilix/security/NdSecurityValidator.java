/*
 * Stand-in for the input validator that the platform SDK's com.quarilix.security.NdSecurityValidatorFactory hands out
 * (the SDK type is not available to this build). It holds only the members that this project calls. Working
 * replacement: cleaning removes HTML markup (script and style elements with their content, then any other tag);
 * decoding turns the HTML character entities back into characters.
 */
package com.quarilix.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdSecurityValidator {

    private static final Pattern SCRIPT_OR_STYLE =
        Pattern.compile("(?is)<(script|style)\\b[^>]*>.*?</\\1\\s*>");
    private static final Pattern TAG = Pattern.compile("(?s)</?[a-zA-Z!][^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);");

    /** The input with its HTML markup removed; null stays null. */
    public String getCleanInputHTML(String input) throws NdSecurityValidationException {
        if (input == null) {
            return null;
        }
        String s = SCRIPT_OR_STYLE.matcher(input).replaceAll("");
        return TAG.matcher(s).replaceAll("");
    }

    /** As getCleanInputHTML(input); a null input is returned as null whatever the flag. */
    public String getCleanInputHTML(String input, boolean allowNull) throws NdSecurityValidationException {
        return getCleanInputHTML(input);
    }

    /** The input with HTML character entities decoded; null stays null. */
    public String getDecodedInputHTML(String input) {
        if (input == null) {
            return null;
        }
        Matcher m = ENTITY.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x") || e.startsWith("#X")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else if (e.equals("amp")) {
                r = "&";
            } else if (e.equals("lt")) {
                r = "<";
            } else if (e.equals("gt")) {
                r = ">";
            } else if (e.equals("quot")) {
                r = "\"";
            } else {
                r = "'";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
