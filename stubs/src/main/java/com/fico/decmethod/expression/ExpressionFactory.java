/*
 * Stand-in for the platform SDK type com.fico.decmethod.expression.ExpressionFactory, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.expression;

import com.fico.decmethod.type.AlphaNumericType;
import com.fico.decmethod.type.EnumeratedItemType;
import com.fico.decmethod.type.Type;

public interface ExpressionFactory {
    BooleanConstant getBooleanConstant(boolean value);

    DateConstant getDateConstant(String value) throws ExpressionException;

    EnumeratedConstant getEnumeratedConstant(EnumeratedItemType item);

    IntegerConstant getIntegerConstant(long value);

    RealConstant getRealConstant(double value);

    StringConstant getStringConstant(String value);

    JsonStringConstant getJsonStringConstant(String value);

    AlphaNumericConstant getAlphaNumericConstant(AlphaNumericType type, String value);

    TestCondition getTestCondition(String text, boolean isDefault);

    Variable getVariable(Type type, String name);

    DecisionKey getDecisionKey(Variable variable, String name, String longName);
}
