/*
 * Base for decision-table cell filters: it stores the datatype, the filter text and any recorded
 * exception, and turns cell contents into Comparable values that subclasses test in
 * accepts(Comparable). Cell text is parsed per datatype by convertStrings, or kept whole as one
 * StringValue for type 270 by toComparables. A cell passes if any one of its values passes, and a
 * cell with no values is decided by acceptsEmptyCell. Filters whose acceptsRanges returns true
 * first try to read the rendered cell text as a one- or two-bound range using the static regexes,
 * and then test that range as a single Condition.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

import java.util.Vector;

/**
 * Description
 *
 * abstract filter
 */
public abstract class NdAbstractFilter implements NdFilter {
    // statics ---------------------------------------------------------------
    public final static String SINGLE_BOUND_RANGE_REGEX_STRING = "^\\s*(<=|>=|<|>)\\s*";
    /**
     * Matches a two-bound range with '..' between two '<' or '<=' operators and captures both
     * operators. For "10 <..<= 20" the groups are "<" and "<=". Forms that use '>' do not match.
     */
    public final static String DOUBLE_BOUND_RANGE_REGEX_STRING =
        "^[^<]*\\s*(<=|<)\\s*\\.\\.\\s*(<=|<)\\s*[^<]*$";

    /**
     * Both are compiled once by the static initializer below and are shared by every filter
     * instance through buildRangeFilter. The single-bound pattern is anchored only at the start,
     * so it reads the leading operator of text like ">= 5" and ignores the rest.
     */
    public static NdRegularExpression SINGLE_BOUND_CELL_REGEX = null;
    public static NdRegularExpression DOUBLE_BOUND_CELL_REGEX = null;

    static {
        try {
            SINGLE_BOUND_CELL_REGEX =
                new NdRegularExpression(SINGLE_BOUND_RANGE_REGEX_STRING, null);
            DOUBLE_BOUND_CELL_REGEX =
                new NdRegularExpression(DOUBLE_BOUND_RANGE_REGEX_STRING, null);
        } catch (NdRegExSyntaxException e) {
            //$JL-EXC$
            //Failed to compile the regex
        }
    }

    // fields ----------------------------------------------------------------
    private int datatype;
    private String filterString;
    /**
     * Holds an error recorded through setException. NdFilterFactory.buildFilter stores parse
     * failures here on the NdNullFilter it returns.
     */
    private Exception exception;

    // implementation --------------------------------------------------------
    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#setDatatype(int)
     */
    @Override
    public void setDatatype(int datatype) {
        this.datatype = datatype;
    } // setDatatype

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#getFilterString()
     */
    @Override
    public String getFilterString() {
        return filterString;
    } // getFilterString

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#setFilterString(java.lang.String)
     */
    @Override
    public void setFilterString(String filterString) {
        this.filterString = filterString;
    } // setFilterString

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#getDatatype()
     */
    @Override
    public int getDatatype() {
        return datatype;
    } // getDatatype

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#acceptsEmptyCell()
     */
    @Override
    public boolean acceptsEmptyCell() {
        // By default a cell with no parsable value is rejected. NdNullFilter and StringFilter
        // override this.
        return false;
    } // acceptsEmptyCell

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#acceptsRanges()
     */
    @Override
    public boolean acceptsRanges() {
        // Off by default, so accepts(NdDecTableCellInfo) tests values one by one. Returning true
        // enables the range-condition path.
        return false;
    } // acceptsRanges

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#setException(java.lang.Exception)
     */
    @Override
    public void setException(Exception anException) {
        this.exception = anException;
    } // setException

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#getException()
     */
    @Override
    public Exception getException() {
        return exception;
    } // getException

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(java.lang.Comparable)
     */
    @Override
    public abstract boolean accepts(Comparable t);

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(com.quarilix.rmaserver.handlers.metaphor.filters.Condition)
     */
    @Override
    public boolean accepts(Condition condition) {
        // By default any condition is accepted. This method is reached only when acceptsRanges is
        // true and a range was parsed from the cell.
        return true;
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(java.lang.String[])
     */
    @Override
    public boolean accepts(String[] text) {
        // Values that fail to parse for the datatype are dropped. For example, {"abc", "7"} under
        // type 271 leaves one value, and if every entry fails the cell counts as empty.
        Comparable[] values = convertStrings(text, getDatatype());

        if (values.length == 0) {
            // Nothing in table cell field.
            return acceptsEmptyCell();
        } else {
            for (int i = 0; i < values.length; i++) {
                // An exception from one value counts only as a rejection of that value. The loop
                // goes on, so a single accepting value is enough.
                try {
                    if (accepts(values[i])) {
                        return true;
                    } else {
                        // reject and just keep iterating
                    }
                } catch (Throwable t) {
                    //$JL-EXC$
                    // Any exceptions thrown by accepts just means
                    // that we do not accept.
                }
            }
            return false;
        }
    } // accepts

    /* (non-Javadoc)
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter#accepts(com.quarilix.template.metaphor.dectable.NdDecTableCellInfo)
     */
    @Override
    public boolean accepts(NdDecTableCellInfo cellInfo) {
        boolean r = false;
        // The values come from the cell's rendering info rather than from raw strings.
        Comparable[] values = toComparables(cellInfo, getDatatype());

        if (values.length == 0) {
            // Nothing in table cell field.
            return acceptsEmptyCell();
        } else {
            Condition filter = null;
            // When a range condition is built, it is tested as a whole and the per-value loop is
            // skipped. A null condition means the text holds no range, or the cell has other than
            // one or two values, and the code falls back to testing each value.
            if (acceptsRanges()) {
                filter = buildRangeFilter(cellInfo, values);
            }

            if (filter != null) {
                r = accepts(filter);
            } else {
                for (int i = 0; i < values.length; i++) {
                    try {
                        if (accepts(values[i])) {
                            return true;
                        } else {
                            // reject and just keep iterating
                        }
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // Any exceptions thrown by accepts just means
                        // that we do not accept.
                    }
                }
            }
        }
        // This is reached after the range test, or after every value was rejected, in which case r
        // is still false.
        return r;
    } // accepts

    // value extraction -------------------------------------------------------------
    /**
     * Build a range condition from the bounds rendered in a decision table cell.
     * @return the condition, or <code>null</code> if the cell holds no range
     */
    private static Condition buildRangeFilter(NdDecTableCellInfo cellInfo, Comparable[] values) {
        Condition r = null;
        String filter = cellInfo.getRenderingInfo().toString();
        NdRegExMatch m = null;
        // operator codes: 2 '<', 3 '>', 4 '<=', 5 '>='
        switch (values.length) {
        // With one value, the text must begin with a bound operator. For ">= 5" the code is 5,
        // which gives BoundCondition(5, true, true), while '<' gives (false, false). This is the
        // same mapping that NdFilterFactory.getComparisionFilter uses.
        case 1:
            m = SINGLE_BOUND_CELL_REGEX.match(filter);
            if (m.getMatch() != null) {
                String[] submatches = m.getSubmatch();
                if (submatches.length < 1) {
                    break;
                } else {
                    String match = submatches[0].trim();
                    int op = parseBoundOperator(match);
                    if (op == -1) {
                        break;
                    } else {
                        boolean isInclusive = ((op == 4) || (op == 5));
                        boolean isUpper = ((op == 3) || (op == 5));
                        r = new BoundCondition(values[0], isInclusive, isUpper);
                    }
                }
            }
            break;
        // With two values the text must look like "10 <..<= 20". There lowerOp is 2 and upperOp is
        // 4, which yields RangeCondition(10, false, 20, true), since only code 4 ('<=') makes a
        // bound inclusive.
        case 2:
            m = DOUBLE_BOUND_CELL_REGEX.match(filter);
            if (m.getMatch() != null) {
                String[] submatches = m.getSubmatch();
                if (submatches.length < 2) {
                    break;
                } else {
                    int lowerOp = parseBoundOperator(submatches[0]);
                    boolean lowerBoundInclusive = (lowerOp == 4);
                    int upperOp = parseBoundOperator(submatches[1]);
                    boolean upperBoundInclusive = (upperOp == 4);
                    // Both operators must be recognised; otherwise r stays null.
                    if ((lowerOp != -1) && (upperOp != -1)) {
                        r = new RangeCondition(values[0], lowerBoundInclusive, values[1],
                            upperBoundInclusive);
                    }
                }
            }
            break;
        }
        // Any other value count matches no case and returns null.
        return r;
    } // buildRangeFilter

    /**
     * Maps an exact operator string to the codes used above and returns -1 for anything else,
     * including text with surrounding spaces, which is why the single-bound case trims first.
     */
    private static int parseBoundOperator(String op) {
        int r = -1;
        if ("<".equals(op)) {
            r = 2;
        } else if ("<=".equals(op)) {
            r = 4;
        } else if (">".equals(op)) {
            r = 3;
        } else if (">=".equals(op)) {
            r = 5;
        }
        return r;
    } // parseBoundOperator

    /**
     * Wraps raw cell text so it can be passed to accepts(Comparable). toString returns the wrapped
     * text, which StringFilter.accepts in NdFilterFactory matches against its regex.
     */
    private static class StringValue implements Comparable {
        String value;

        StringValue(String s) {
            value = s;
        }

        @Override
        public int compareTo(Object o) {

            // Ordering rules: two nulls are equal, this value sorts after a null or non-String
            // argument, a null value sorts before any String, and otherwise plain String order
            // applies.
            if (value == null && o == null) {
                return 0;
            }

            if (o == null || !(o instanceof String)) {
                return 1;
            }

            if (value == null) {
                return -1;
            }

            return value.compareTo((String)o);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Type 270 bypasses parsing and always yields exactly one value, the full rendered text, even
     * when that text is empty, so acceptsEmptyCell is not consulted. Every other type goes through
     * convertStrings on the rendering values and may yield none.
     */
    private static Comparable[] toComparables(NdDecTableCellInfo cellInfo, int type) {
        Comparable[] values = null;
        if (type == 270) {
            values = new Comparable[] { new StringValue(cellInfo.getRenderingInfo().toString()) };
        } else {
            values = convertStrings(cellInfo.getRenderingInfo().getValues(), type);
        }
        return values;
    } // toComparables

    /**
     * Null or empty input returns an empty array, never null. Each entry is parsed by the parser
     * for the datatype, and entries that throw are skipped, so the result can be shorter than the
     * input but keeps its order. Types 268, 269 and 273 all parse as double, and unlisted types
     * keep the raw String.
     */
    private static Comparable[] convertStrings(String[] args, int type) {
        if ((args == null) || (args.length == 0)) {
            return new Comparable[0];
        } else {
            Vector r = new Vector();
            for (int i = 0; i < args.length; i++) {
                switch (type) {

                case 271:
                    try {
                        r.addElement(NumberParser.parseIntegerLiteral(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 268:
                case 269:
                    try {
                        r.addElement(ValueParser.parseDouble(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 276:
                    try {
                        // Boolean.valueOf maps any text other than a case-insensitive "true",
                        // including null, to false, so entries of this type are never dropped.
                        r.addElement(Boolean.valueOf(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 272:
                    try {
                        r.addElement(ValueParser.parseDate(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 274:
                    try {
                        r.addElement(ValueParser.parseTime(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 275:
                    try {
                        r.addElement(ValueParser.parseDateTime(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                case 273:
                    try {
                        r.addElement(ValueParser.parseDouble(args[i]));
                    } catch (Throwable t) {
                        //$JL-EXC$
                        // just keep iterating
                    }
                    break;

                default:
                    r.addElement(args[i]);

                }
            }
            // copyInto fills this exactly sized array in the Vector's order.
            Comparable[] values = new Comparable[r.size()];
            r.copyInto(values);

            return values;
        }
    } // convertStrings
}
