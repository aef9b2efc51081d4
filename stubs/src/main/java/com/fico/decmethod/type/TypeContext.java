/*
 * Stand-in for the platform SDK type com.fico.decmethod.type.TypeContext, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.type;

public interface TypeContext {
    BooleanType getBooleanType();

    DateType getDateType();

    IntegerType getIntegerType();

    RealType getRealType();

    StringType getStringType();
}
