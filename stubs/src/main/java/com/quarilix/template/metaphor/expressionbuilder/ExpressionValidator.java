/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.expressionbuilder.ExpressionValidator, which is
 * not available to this build. A working replacement for the checks the project calls: an expression model is
 * JSON; one that does not parse as a JSON object is invalid.
 */
package com.quarilix.template.metaphor.expressionbuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionValidator {

    public static boolean isInvalid(String expression) {
        if (expression == null) {
            return true;
        }
        try {
            new JSONObject(expression);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }

    /** Whether the model names an item the project no longer holds (marked "nonExistent": true). */
    public static boolean hasNonExistentItem(String expression) {
        return expression != null && expression.replace(" ", "").contains("\"nonExistent\":true");
    }
}
