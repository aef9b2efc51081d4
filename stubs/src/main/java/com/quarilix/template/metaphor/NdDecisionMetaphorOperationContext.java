/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext, which is
 * not available to this build. A plain stand-in: it holds the factories, types and variables of a decision
 * metaphor that it is given; a variable is found by its path joined with dots.
 */
package com.quarilix.template.metaphor;

import com.fico.decmethod.expression.ExpressionFactory;
import com.fico.decmethod.expression.Variable;
import com.fico.decmethod.range.RangeFactory;
import com.fico.decmethod.type.TypeContext;
import com.fico.decmethod.type.VoidType;

import java.util.HashMap;
import java.util.Map;

public class NdDecisionMetaphorOperationContext {

    private final ExpressionFactory expressionFactory;
    private final RangeFactory rangeFactory;
    private final TypeContext typeContext;
    private final VoidType voidType;
    private final Map<String, Variable> variables = new HashMap<String, Variable>();

    public NdDecisionMetaphorOperationContext(ExpressionFactory expressionFactory, RangeFactory rangeFactory,
        TypeContext typeContext, VoidType voidType, Map<String, Variable> variables) {
        this.expressionFactory = expressionFactory;
        this.rangeFactory = rangeFactory;
        this.typeContext = typeContext;
        this.voidType = voidType;
        if (variables != null) {
            this.variables.putAll(variables);
        }
    }

    public ExpressionFactory getExpressionFactory() {
        return expressionFactory;
    }

    public RangeFactory getRangeFactory() {
        return rangeFactory;
    }

    public TypeContext getTypeContext() {
        return typeContext;
    }

    public VoidType getVoidType() {
        return voidType;
    }

    public Variable getVariable(String[] path) {
        return variables.get(String.join(".", path));
    }

    /** The variable of the path, when it is of the given type (by name). */
    public Variable getVariable(String typeName, String[] path) {
        Variable v = getVariable(path);
        return v != null && v.getType() != null && v.getType().getName().equals(typeName) ? v : null;
    }
}
