/*
 * Stand-in for the platform SDK type com.quarilix.web.NdBaseHttpServerUtility, which is not available to this build.
 * A working replacement: HTML encoding of request values.
 */
package com.quarilix.web;

public class NdBaseHttpServerUtility {

    public static String encodeHtmlString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
