/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext, which is
 * not available to this build. A plain stand-in: it holds the factories, types and variables of a decision
 * metaphor that it is given; a variable is found by its path joined with dots. Made without arguments, it has plain
 * factories (nested here) that build the constants, ranges, types and variables from the text and values they are
 * given, and a variable asked for with a type name is made of that type and kept. Made for an entry, the types and
 * variables are also those of its project's BOMs: a type named as an enumeration of the BOMs is an enumerated type
 * with its items, and a path Class.property (.property...) of the BOMs' classes is a variable of the property's type.
 */
package com.quarilix.template.metaphor;

import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.expression.AlphaNumericConstant;
import com.fico.decmethod.expression.BooleanConstant;
import com.fico.decmethod.expression.Constant;
import com.fico.decmethod.expression.DateConstant;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.EnumeratedConstant;
import com.fico.decmethod.expression.ExpressionException;
import com.fico.decmethod.expression.ExpressionFactory;
import com.fico.decmethod.expression.IntegerConstant;
import com.fico.decmethod.expression.JsonStringConstant;
import com.fico.decmethod.expression.PropertyVariable;
import com.fico.decmethod.expression.RealConstant;
import com.fico.decmethod.expression.StringConstant;
import com.fico.decmethod.expression.TestCondition;
import com.fico.decmethod.expression.Variable;
import com.fico.decmethod.range.AlphaNumericRange;
import com.fico.decmethod.range.BooleanRange;
import com.fico.decmethod.range.CategoricalDateRangeImpl;
import com.fico.decmethod.range.CategoricalIntegerRangeImpl;
import com.fico.decmethod.range.CategoricalRange;
import com.fico.decmethod.range.CategoricalRealRangeImpl;
import com.fico.decmethod.range.DateRange;
import com.fico.decmethod.range.EnumeratedRange;
import com.fico.decmethod.range.IntegerRange;
import com.fico.decmethod.range.RangeFactory;
import com.fico.decmethod.range.RealRange;
import com.fico.decmethod.range.StringRange;
import com.fico.decmethod.type.AlphaNumericType;
import com.fico.decmethod.type.BooleanType;
import com.fico.decmethod.type.CategoricalType;
import com.fico.decmethod.type.ClassType;
import com.fico.decmethod.type.DateType;
import com.fico.decmethod.type.EnumeratedItemType;
import com.fico.decmethod.type.EnumeratedType;
import com.fico.decmethod.type.IntegerType;
import com.fico.decmethod.type.RealType;
import com.fico.decmethod.type.StringType;
import com.fico.decmethod.type.Type;
import com.fico.decmethod.type.TypeContext;
import com.fico.decmethod.type.VoidType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies decision-metaphor code with factories, types and cached variables: the constructors
 * taking no factories or an entry hand one PlainFactory in as expression factory, range factory
 * and type context, and only then can getVariable build new variables; with factories passed in
 * from outside it only looks up the map filled at construction. Variables are keyed by their path
 * joined with dots, so a later request for the same path returns the cached one, except that the
 * typed getVariable replaces it when the cached type name differs. PlainFactory builds each
 * non-primitive type once per name, trying the enumeration lookup first and falling back to a
 * class type when that lookup throws NdRMAException. Interval ranges keep only whether each
 * bracket is '(' or ')' (open) and judge emptiness and universality from their bounds.
 */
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

    /** A context with the plain factories and types nested below, and no variables yet. */
    public NdDecisionMetaphorOperationContext() {
        this(new PlainFactory(null));
    }

    /** The same, knowing the types and properties of the BOMs of the entry's project. */
    public NdDecisionMetaphorOperationContext(com.quarilix.rma.NdRmaEntry entry) {
        this(new PlainFactory(entry));
    }

    private NdDecisionMetaphorOperationContext(PlainFactory factory) {
        this(factory, factory, factory, factory.voidType, null);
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

    /** The variable of the path; with the plain factories, a property path of the BOM's classes gives one, which is kept. */
    public Variable getVariable(String[] path) {
        Variable v = variables.get(String.join(".", path));
        if (v == null && typeContext instanceof PlainFactory) {
            String typeName = ((PlainFactory) typeContext).propertyType(path);
            if (typeName != null) {
                v = ((PlainFactory) typeContext).newVariable(((PlainFactory) typeContext).typeNamed(typeName), path);
                variables.put(String.join(".", path), v);
            }
        }
        return v;
    }

    /**
     * The variable of the path, when it is of the given type (by name). With the plain factories, a path not known
     * with that type gets a variable of the type so named, which is kept.
     */
    public Variable getVariable(String typeName, String[] path) {
        Variable v = getVariable(path);
        if (v != null && v.getType() != null && v.getType().getName().equals(typeName)) {
            return v;
        }
        if (!(typeContext instanceof PlainFactory)) {
            return null;
        }
        v = ((PlainFactory) typeContext).newVariable(((PlainFactory) typeContext).typeNamed(typeName), path);
        variables.put(String.join(".", path), v);
        return v;
    }

    /**
     * Plain expression, range and type factories: each constant, range, type and variable they make holds the
     * values it was made from; the primitive types are one instance each.
     */
    private static class PlainFactory implements ExpressionFactory, RangeFactory, TypeContext {
        final IntType integerType = new IntType();
        final RealT realType = new RealT();
        final StrType stringType = new StrType();
        final BoolType booleanType = new BoolType();
        final DateT dateType = new DateT();
        final VoidT voidType = new VoidT();
        private final Map<String, Type> classTypes = new HashMap<String, Type>();
        private final com.quarilix.rma.NdRmaEntry entry;

        PlainFactory(com.quarilix.rma.NdRmaEntry entry) {
            this.entry = entry;
        }

        /** The type of the property the path names (Class.property...) in the BOMs of the entry's project; null when none. */
        String propertyType(String[] path) {
            String type = path.length > 1 && entry != null ? path[0] : null;
            try {
                for (int i = 1; type != null && i < path.length; i++) {
                    type = com.quarilix.rma.NdRmaServiceSupport.propertyType(entry.getProject(), type, path[i]);
                }
            } catch (com.quarilix.rma.NdRMAException e) {
                return null;
            }
            return type;
        }

        /**
         * The primitive type of the name; an enumeration of the BOMs of the entry's project is an enumerated type with
         * its items; any other name is a class type of that name.
         */
        synchronized Type typeNamed(String name) {
            for (Type t : new Type[] { integerType, realType, stringType, booleanType, dateType, voidType }) {
                if (t.getName().equals(name)) {
                    return t;
                }
            }
            Type t = classTypes.get(name);
            if (t == null) {
                String[] items = null;
                try {
                    items = entry == null ? null : com.quarilix.rma.NdRmaServiceSupport.getEnumerationItemLabels(entry, name);
                } catch (com.quarilix.rma.NdRMAException e) {
                    // not an enumeration
                }
                t = items == null ? new ClassT(name) : new EnumT(name, items);
                classTypes.put(name, t);
            }
            return t;
        }

        /** A dotted path is a property of the variable of its leading part, whose type is named by that part. */
        Variable newVariable(Type type, String[] path) {
            if (path.length == 1) {
                return new Var(path[0], type);
            }
            String[] owner = new String[path.length - 1];
            System.arraycopy(path, 0, owner, 0, owner.length);
            return new PropertyVar(path[path.length - 1], type, newVariable(typeNamed(owner[owner.length - 1]), owner),
                String.join(".", path));
        }

        public BooleanType getBooleanType() {
            return booleanType;
        }

        public DateType getDateType() {
            return dateType;
        }

        public IntegerType getIntegerType() {
            return integerType;
        }

        public RealType getRealType() {
            return realType;
        }

        public StringType getStringType() {
            return stringType;
        }

        public BooleanConstant getBooleanConstant(final boolean value) {
            return new BooleanConstant() {
                public boolean getValue() {
                    return value;
                }

                public Type getType() {
                    return booleanType;
                }
            };
        }

        /** A date written as yyyy-MM-dd, or as a date and time (yyyy-MM-ddTHH:mm[:ss]). */
        public DateConstant getDateConstant(String value) throws ExpressionException {
            Object date;
            try {
                date = value.indexOf('T') > 0 ? LocalDateTime.parse(value) : LocalDate.parse(value);
            } catch (DateTimeParseException | NullPointerException e) {
                throw new ExpressionException("'" + value + "' is not a date");
            }
            return new DateConst(dateType, date, value, false, false);
        }

        public EnumeratedConstant getEnumeratedConstant(final EnumeratedItemType item) {
            return new EnumeratedConstant() {
                public EnumeratedItemType getValue() {
                    return item;
                }

                public Type getType() {
                    return null;
                }
            };
        }

        public IntegerConstant getIntegerConstant(final long value) {
            return new IntegerConstant() {
                public long getValue() {
                    return value;
                }

                public boolean isDomainMin() {
                    return value == Long.MIN_VALUE;
                }

                public boolean isDomainMax() {
                    return value == Long.MAX_VALUE;
                }

                public Type getType() {
                    return integerType;
                }
            };
        }

        public RealConstant getRealConstant(final double value) {
            return new RealConstant() {
                public double getValue() {
                    return value;
                }

                public boolean isDomainMin() {
                    return value == Double.NEGATIVE_INFINITY;
                }

                public boolean isDomainMax() {
                    return value == Double.POSITIVE_INFINITY;
                }

                public Type getType() {
                    return realType;
                }
            };
        }

        public StringConstant getStringConstant(final String value) {
            return new StringConstant() {
                public String getValue() {
                    return value;
                }

                public Type getType() {
                    return stringType;
                }
            };
        }

        public JsonStringConstant getJsonStringConstant(final String value) {
            return new JsonStringConstant() {
                public String getValue() {
                    return value;
                }

                public Type getType() {
                    return stringType;
                }
            };
        }

        public AlphaNumericConstant getAlphaNumericConstant(final AlphaNumericType type, final String value) {
            return new AlphaNumericConstant() {
                public String getValue() {
                    return value;
                }

                public Type getType() {
                    return type;
                }
            };
        }

        public TestCondition getTestCondition(String text, final boolean isDefault) {
            return new TestCondition() {
                public boolean isDefault() {
                    return isDefault;
                }
            };
        }

        public Variable getVariable(Type type, String name) {
            return new Var(name, type);
        }

        public DecisionKey getDecisionKey(Variable variable, String name, String longName) {
            return new DecisionKey(variable, name, longName, new SourceLocation());
        }

        /** The values are the texts of the node (or constants already made). */
        public CategoricalRange getCategoricalRange(final CategoricalType type, final List values) {
            return new CategoricalRange() {
                public List getElements() {
                    return values;
                }

                public Type getType() {
                    return type;
                }

                public boolean isDefault() {
                    return false;
                }

                public boolean isNegated() {
                    return false;
                }
            };
        }

        public CategoricalDateRangeImpl getCategoricalDateRange(List values, boolean negated, SourceLocation loc) {
            List<Constant> dates = new ArrayList<Constant>();
            for (Object v : values) {
                try {
                    dates.add(v instanceof Constant ? (Constant) v : getDateConstant(String.valueOf(v)));
                } catch (ExpressionException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
            return new CategoricalDateRangeImpl(dateType, dates, negated);
        }

        public CategoricalIntegerRangeImpl getCategoricalIntegerRange(List values, boolean negated, SourceLocation loc) {
            List<Constant> numbers = new ArrayList<Constant>();
            for (Object v : values) {
                numbers.add(v instanceof Constant ? (Constant) v : getIntegerConstant(Long.parseLong(String.valueOf(v).trim())));
            }
            return new CategoricalIntegerRangeImpl(integerType, numbers, negated);
        }

        public CategoricalRealRangeImpl getCategoricalRealRange(List values, boolean negated, SourceLocation loc) {
            List<Constant> numbers = new ArrayList<Constant>();
            for (Object v : values) {
                numbers.add(v instanceof Constant ? (Constant) v : getRealConstant(Double.parseDouble(String.valueOf(v).trim())));
            }
            return new CategoricalRealRangeImpl(realType, numbers, negated);
        }

        public AlphaNumericRange getAlphaNumericRange(AlphaNumericType type, char leftBracket, AlphaNumericConstant left,
            AlphaNumericConstant right, char rightBracket) {
            return new AlphaRange(type, leftBracket, left, right, rightBracket);
        }

        public EnumeratedRange getEnumeratedRange(final EnumeratedType type, Collection values) {
            final List elements = new ArrayList(values);
            return new EnumeratedRange() {
                public List getElements() {
                    return elements;
                }

                public Type getType() {
                    return type;
                }

                public boolean isDefault() {
                    return false;
                }

                public boolean isNegated() {
                    return false;
                }
            };
        }

        public BooleanRange getBooleanRange(BooleanConstant value, SourceLocation loc) {
            return new BoolRange(booleanType, value);
        }

        public BooleanRange getEmptyBooleanRange() {
            return new BoolRange(booleanType, null);
        }

        public DateRange getDateRange(char leftBracket, DateConstant left, DateConstant right, char rightBracket,
            boolean negated) {
            return new DateInterval(dateType, leftBracket, left, right, rightBracket, negated, false);
        }

        public DateRange getDefaultDateRange(SourceLocation loc) {
            return new DateInterval(dateType, '[', dateType.getDomainMin(), dateType.getDomainMax(), ']', false, true);
        }

        public RealRange getRealRange(char leftBracket, RealConstant left, RealConstant right, char rightBracket,
            boolean negated) {
            return new RealInterval(realType, leftBracket, left, right, rightBracket, negated, false);
        }

        public RealRange getDefaultRealRange(SourceLocation loc) {
            return new RealInterval(realType, '(', getRealConstant(Double.NEGATIVE_INFINITY),
                getRealConstant(Double.POSITIVE_INFINITY), ')', false, true);
        }

        public IntegerRange getIntegerRange(char leftBracket, IntegerConstant left, IntegerConstant right,
            char rightBracket, boolean negated) {
            return new IntInterval(integerType, leftBracket, left, right, rightBracket, negated, false);
        }

        public IntegerRange getDefaultIntegerRange(SourceLocation loc) {
            return new IntInterval(integerType, '[', getIntegerConstant(Long.MIN_VALUE), getIntegerConstant(Long.MAX_VALUE),
                ']', false, true);
        }

        public StringRange getStringRange(List values) {
            return new StrRange(stringType, values, false);
        }

        public StringRange getDefaultStringRange() {
            return new StrRange(stringType, Collections.emptyList(), true);
        }
    }

    private abstract static class PlainType implements Type {
        private final String name;

        PlainType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isEnumerated() {
            return false;
        }

        public boolean isDefined() {
            return true;
        }

        public boolean isClass() {
            return false;
        }
    }

    private static class IntType extends PlainType implements IntegerType {
        IntType() {
            super("integer");
        }
    }

    private static class RealT extends PlainType implements RealType {
        RealT() {
            super("real");
        }
    }

    private static class StrType extends PlainType implements StringType {
        StrType() {
            super("string");
        }
    }

    private static class BoolType extends PlainType implements BooleanType {
        BoolType() {
            super("boolean");
        }
    }

    private static class VoidT extends PlainType implements VoidType {
        VoidT() {
            super("void");
        }
    }

    private static class ClassT extends PlainType implements ClassType {
        ClassT(String name) {
            super(name);
        }

        @Override
        public boolean isClass() {
            return true;
        }
    }

    /** An enumeration: its items, each named and labelled by its value. */
    private static class EnumT extends PlainType implements EnumeratedType {
        private final List items = new ArrayList();

        EnumT(String name, String[] values) {
            super(name);
            for (final String value : values) {
                items.add(new EnumeratedItemType() {
                    public String getName() {
                        return value;
                    }

                    public String getLabel() {
                        return value;
                    }

                    public boolean isDefined() {
                        return true;
                    }
                });
            }
        }

        public List getItems() {
            return items;
        }

        @Override
        public boolean isEnumerated() {
            return true;
        }
    }

    /** Dates run from a domain minimum to a domain maximum, written "-infinity" and "infinity". */
    private static class DateT extends PlainType implements DateType {
        private final DateConstant min = new DateConst(this, null, "-infinity", true, false);
        private final DateConstant max = new DateConst(this, null, "infinity", false, true);

        DateT() {
            super("date");
        }

        public DateConstant getDomainMin() {
            return min;
        }

        public DateConstant getDomainMax() {
            return max;
        }
    }

    private static class DateConst implements DateConstant {
        private final Type type;
        private final Object value;
        private final String text;
        private final boolean domainMin;
        private final boolean domainMax;

        DateConst(Type type, Object value, String text, boolean domainMin, boolean domainMax) {
            this.type = type;
            this.value = value;
            this.text = text;
            this.domainMin = domainMin;
            this.domainMax = domainMax;
        }

        public Object getValue() {
            return value;
        }

        public boolean isDomainMin() {
            return domainMin;
        }

        public boolean isDomainMax() {
            return domainMax;
        }

        public String getStringValue() {
            return text;
        }

        public Type getType() {
            return type;
        }
    }

    private static class Var implements Variable {
        private final String name;
        private final Type type;

        Var(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public boolean isDefined() {
            return type != null;
        }
    }

    private static class PropertyVar extends Var implements PropertyVariable {
        private final Variable objectVariable;
        private final String qualifiedName;

        PropertyVar(String name, Type type, Variable objectVariable, String qualifiedName) {
            super(name, type);
            this.objectVariable = objectVariable;
            this.qualifiedName = qualifiedName;
        }

        public Variable getObjectVariable() {
            return objectVariable;
        }

        public String getQualifiedName() {
            return qualifiedName;
        }
    }

    /** A range between two bounds, each open or closed as its bracket says. */
    private abstract static class Interval<C extends Constant> {
        final Type type;
        final boolean leftOpen;
        final C left;
        final C right;
        final boolean rightOpen;
        final boolean negated;
        final boolean isDefault;

        Interval(Type type, char leftBracket, C left, C right, char rightBracket, boolean negated, boolean isDefault) {
            this.type = type;
            this.leftOpen = leftBracket == '(';
            this.left = left;
            this.right = right;
            this.rightOpen = rightBracket == ')';
            this.negated = negated;
            this.isDefault = isDefault;
        }

        public C getLeftBound() {
            return left;
        }

        public C getRightBound() {
            return right;
        }

        public boolean isLeftBoundOpen() {
            return leftOpen;
        }

        public boolean isRightBoundOpen() {
            return rightOpen;
        }

        public Type getType() {
            return type;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isNegated() {
            return negated;
        }

        /** The bounds compared: negative when the left one is lower. */
        abstract int compareBounds();

        abstract boolean unbounded();

        public boolean isEmpty() {
            int c = compareBounds();
            return c > 0 || (c == 0 && (leftOpen || rightOpen));
        }

        public boolean isUniverse() {
            return unbounded();
        }
    }

    private static class IntInterval extends Interval<IntegerConstant> implements IntegerRange {
        IntInterval(Type type, char lb, IntegerConstant left, IntegerConstant right, char rb, boolean negated,
            boolean isDefault) {
            super(type, lb, left, right, rb, negated, isDefault);
        }

        int compareBounds() {
            return Long.compare(left.getValue(), right.getValue());
        }

        boolean unbounded() {
            return left.isDomainMin() && right.isDomainMax();
        }
    }

    private static class RealInterval extends Interval<RealConstant> implements RealRange {
        RealInterval(Type type, char lb, RealConstant left, RealConstant right, char rb, boolean negated,
            boolean isDefault) {
            super(type, lb, left, right, rb, negated, isDefault);
        }

        int compareBounds() {
            return Double.compare(left.getValue(), right.getValue());
        }

        boolean unbounded() {
            return left.isDomainMin() && right.isDomainMax();
        }
    }

    private static class DateInterval extends Interval<DateConstant> implements DateRange {
        DateInterval(Type type, char lb, DateConstant left, DateConstant right, char rb, boolean negated,
            boolean isDefault) {
            super(type, lb, left, right, rb, negated, isDefault);
        }

        int compareBounds() {
            if (left.isDomainMin() || right.isDomainMax()) {
                return left.isDomainMax() || right.isDomainMin() ? 1 : -1;
            }
            if (left.isDomainMax() || right.isDomainMin()) {
                return 1;
            }
            return ((Comparable) left.getValue()).compareTo(right.getValue());
        }

        boolean unbounded() {
            return left.isDomainMin() && right.isDomainMax();
        }
    }

    private static class AlphaRange extends Interval<AlphaNumericConstant> implements AlphaNumericRange {
        AlphaRange(Type type, char lb, AlphaNumericConstant left, AlphaNumericConstant right, char rb) {
            super(type, lb, left, right, rb, false, false);
        }

        int compareBounds() {
            return left.getValue().compareTo(right.getValue());
        }

        boolean unbounded() {
            return false;
        }
    }

    /** A boolean range of one value; empty when it has none. */
    private static class BoolRange implements BooleanRange {
        private final Type type;
        private final BooleanConstant value;

        BoolRange(Type type, BooleanConstant value) {
            this.type = type;
            this.value = value;
        }

        public boolean getValue() {
            return value != null && value.getValue();
        }

        public boolean isEmpty() {
            return value == null;
        }

        public boolean isUniverse() {
            return false;
        }

        public Type getType() {
            return type;
        }

        public boolean isDefault() {
            return false;
        }

        public boolean isNegated() {
            return false;
        }
    }

    /** The string constants listed; the default range ("any other value") lists none. */
    private static class StrRange implements StringRange {
        private final Type type;
        private final List elements;
        private final boolean isDefault;

        StrRange(Type type, List elements, boolean isDefault) {
            this.type = type;
            this.elements = elements;
            this.isDefault = isDefault;
        }

        public List getElements() {
            return elements;
        }

        public Type getType() {
            return type;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public boolean isNegated() {
            return false;
        }
    }
}
