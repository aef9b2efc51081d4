/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.RangeFactory, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod.range;

import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.expression.AlphaNumericConstant;
import com.fico.decmethod.expression.BooleanConstant;
import com.fico.decmethod.expression.DateConstant;
import com.fico.decmethod.expression.IntegerConstant;
import com.fico.decmethod.expression.RealConstant;
import com.fico.decmethod.type.AlphaNumericType;
import com.fico.decmethod.type.CategoricalType;
import com.fico.decmethod.type.EnumeratedType;
import java.util.Collection;
import java.util.List;

public interface RangeFactory {
    CategoricalRange getCategoricalRange(CategoricalType type, List values);

    CategoricalDateRangeImpl getCategoricalDateRange(List values, boolean negated, SourceLocation loc);

    CategoricalIntegerRangeImpl getCategoricalIntegerRange(List values, boolean negated, SourceLocation loc);

    CategoricalRealRangeImpl getCategoricalRealRange(List values, boolean negated, SourceLocation loc);

    AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, char leftBracket, AlphaNumericConstant left,
        AlphaNumericConstant right, char rightBracket);

    EnumeratedRange getEnumeratedRange(EnumeratedType type, Collection values);

    BooleanRange getBooleanRange(BooleanConstant value, SourceLocation loc);

    BooleanRange getEmptyBooleanRange();

    DateRange getDateRange(char leftBracket, DateConstant left, DateConstant right, char rightBracket, boolean negated);

    DateRange getDefaultDateRange(SourceLocation loc);

    RealRange getRealRange(char leftBracket, RealConstant left, RealConstant right, char rightBracket, boolean negated);

    RealRange getDefaultRealRange(SourceLocation loc);

    IntegerRange getIntegerRange(char leftBracket, IntegerConstant left, IntegerConstant right, char rightBracket,
        boolean negated);

    IntegerRange getDefaultIntegerRange(SourceLocation loc);

    StringRange getStringRange(List values);

    StringRange getDefaultStringRange();
}
