/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.code.NdCodeEditorModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.template.engine.NdValuedInstance;

import com.quarilix.template.engine.NdInstantiationElement;

import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdCodeEditorModel extends com.quarilix.template.metaphor.NdMetaphorInstanceModel implements NdCodeSyntaxSupport {
    private String text;
    private NdInstantiationElement instance;
    private final NdCodeEditorVisualDiffRenderingInfo visualDiffRenderingInfo = new NdCodeEditorVisualDiffRenderingInfo();

    void setInstance(NdInstantiationElement instance) {
        this.instance = instance;
    }

    /** The code: kept in the instance's "text" value once an instance is set. */
    public String getText() {
        if (instance != null) {
            NdInstantiationElement v = instance.lookup("text");
            return v instanceof NdValuedInstance ? ((NdValuedInstance) v).getValue() : "";
        }
        return text;
    }

    public void setText(String text) {
        if (instance != null) {
            instance.setValue("text", text);
        } else {
            this.text = text;
        }
    }

    public NdCodeEditorVisualDiffRenderingInfo getVisualDiffRenderingInfo() {
        return visualDiffRenderingInfo;
    }

    /**
     * The plain checks this stand-in makes: brackets and parentheses must pair up and string
     * literals must be closed. One error per problem, with its line and offsets.
     */
    public NdCodeSyntaxError[] getSyntaxErrors(String code) {
        List<NdCodeSyntaxError> errors = new ArrayList<>();
        Deque<int[]> open = new ArrayDeque<>();
        int line = 1;
        int stringStart = -1;
        int stringLine = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (stringStart >= 0) {
                if (c == '"') {
                    stringStart = -1;
                } else if (c == '\n') {
                    errors.add(new NdCodeSyntaxError("Unterminated string", stringLine, stringStart, i));
                    stringStart = -1;
                    line++;
                }
                continue;
            }
            if (c == '\n') {
                line++;
            } else if (c == '"') {
                stringStart = i;
                stringLine = line;
            } else if (c == '(' || c == '[' || c == '{') {
                open.push(new int[] { c, i, line });
            } else if (c == ')' || c == ']' || c == '}') {
                char expected = c == ')' ? '(' : c == ']' ? '[' : '{';
                if (open.isEmpty() || open.peek()[0] != expected) {
                    errors.add(new NdCodeSyntaxError("Unmatched '" + c + "'", line, i, i + 1));
                } else {
                    open.pop();
                }
            }
        }
        if (stringStart >= 0) {
            errors.add(new NdCodeSyntaxError("Unterminated string", stringLine, stringStart, code.length()));
        }
        while (!open.isEmpty()) {
            int[] o = open.removeLast();
            errors.add(new NdCodeSyntaxError("Unclosed '" + (char) o[0] + "'", o[2], o[1], o[1] + 1));
        }
        errors.sort((a, b) -> a.getLine() - b.getLine());
        return errors.toArray(new NdCodeSyntaxError[0]);
    }

    /** The names used elsewhere in the code that can continue the word starting at offset. */
    @Override
    public NdCodeSyntaxCompletion[] getSyntaxCompletions(String code, int offset) {
        int end = offset;
        while (end < code.length() && Character.isJavaIdentifierPart(code.charAt(end))) {
            end++;
        }
        String prefix = code.substring(offset, end);
        Set<String> names = new TreeSet<>();
        Matcher m = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*").matcher(code);
        while (m.find()) {
            if (m.start() != offset && m.group().startsWith(prefix) && !m.group().equals(prefix)) {
                names.add(m.group());
            }
        }
        List<NdCodeSyntaxCompletion> result = new ArrayList<>();
        for (String n : names) {
            result.add(new NdCodeSyntaxCompletion("variable", n, null));
        }
        return result.toArray(new NdCodeSyntaxCompletion[0]);
    }
}
