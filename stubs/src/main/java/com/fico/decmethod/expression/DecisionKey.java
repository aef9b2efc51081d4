/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.DecisionKey, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.type.Type;

public class DecisionKey {

    private String name;
    private String longName;
    private Type type;
    private Variable variable;
    private SourceLocation sourceLocation;

    public DecisionKey() {
    }

    public DecisionKey(Variable variable, String name, String longName) {
        this.variable = variable;
        this.name = name;
        this.longName = longName;
        this.type = variable == null ? null : variable.getType();
    }

    /** A key defined at the given source location. */
    public DecisionKey(Variable variable, String name, String longName, SourceLocation sourceLocation) {
        this(variable, name, longName);
        this.sourceLocation = sourceLocation;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public Type getType() {
        return type;
    }

    public Variable getVariable() {
        return variable;
    }

    /** A key is defined when it stands for a variable. */
    public boolean isDefined() {
        return variable != null;
    }

    public SourceLocation getSourceLocation() {
        return sourceLocation;
    }
}
