package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.util.NdEncodeDecodeUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.StringReader;
import java.util.Vector;

/**
 * Description
 *
 * factory to build filter objects.
 */
public class NdFilterFactory {
    // static implementation -------------------------------------------------
    /**
     * Create a new filter based on a filter string and a datatype.
     * @param filterString the string to use
     * @param datatype the datatype of the filter
     * @param session the session whose properties control case sensitivity
     * @return the new filter
     * @throws NdRmaServerException if anything goes wrong
     */
    public static NdFilter buildFilter(String filterString, int datatype, NdRmaSession session)
        throws NdRmaServerException {
        NdFilter r = null;
        // A null or empty filter string gives a filter that accepts everything.
        if ((filterString == null) || ("".equals(filterString))) {
            r = new NdNullFilter();
            r.setFilterString(filterString);
        } else {
            try {
                // Only string filters follow the session setting for case sensitivity.
                if (datatype == 270) {
                    boolean decTableFilterCaseSensitive =
                        session.getSessionProperties().isDecTableFilterCaseSensitive();
                    r =
                        (new FilterParser(new StringReader(filterString)))
                            .parseCaseSensitive(decTableFilterCaseSensitive);
                } else {
                    r = (new FilterParser(new StringReader(filterString))).parse();
                }
                // Type and string are set after parsing, and setDatatype reaches the nested
                // operands of and/not filters.
                r.setDatatype(datatype);
                r.setFilterString(filterString);
            } catch (Exception e) {
                //messages regarding parsing the filter exceptions
                r = new NdNullFilter();
                // On failure the result still accepts everything, and it carries the error for the
                // caller to report.
                if (e instanceof FilterException) {
                    // Parser errors become a localised "invalid filter string" message; other
                    // exceptions are kept as thrown.
                    r.setException(new FilterParseException(NdStrings.format("InvalidFilterString",
                        filterString)));
                } else {
                    r.setException(e);
                }
                r.setFilterString(filterString);

            }
        }
        return r;
    } // buildFilter

    /**
     * Build a filter that accepts anything.
     * @return the new filter
     */
    public static NdFilter buildNullFilter() {
        // Uses the string type so it matches the type of an empty cell.
        NdFilter r = new NdNullFilter();
        r.setFilterString("");
        r.setDatatype(270);
        return r;
    } // buildNullFilter

    // inner classes ---------------------------------------------------------
    /**
     * An inner class that represents a filter that accepts anything.
     *
     * inner class
     */
    public static class NdNullFilter extends NdAbstractFilter {
        // abstract methods --------------------------------------------------
        /**
         * Always return <code>true</code>.
         * @param t this parameter is ignored
         * @return <code>true</code> In all cases.
         */
        @Override
        public boolean accepts(Comparable t) {
            return true;
         } // accepts

        /**
         * Always return <code>true</code>.
         * @param cellInfo this parameter is ignored
         * @return <code>true</code> In all cases.
         */
        @Override
        public boolean accepts(NdDecTableCellInfo cellInfo) {
            return true;
         } // accepts

        /**
         * Always return <code>true</code>.
         * @return <code>true</code> In all cases.
         */
        @Override
        public boolean acceptsEmptyCell() {
            return true;
         } // acceptsEmptyCell
    } // inner class

    /**
     * Called while parsing with the parsed parts of a wildcard pattern.
     */
    public static NdFilter getStringFilter(Vector parts, boolean caseSensitive) {
        return new StringFilter(parts, caseSensitive);
    } // getStringFilter

    public static NdFilter getRangeFilter(TypedValue lower, TypedValue upper) {
        return new RangeFilter(lower, upper);
    } // getRangeFilter

    public static NdFilter getComparisionFilter(DataType operator, TypedValue operand) {
        // A non-comparable operand is raised as a wrapped runtime exception, which buildFilter
        // turns into an error on a null filter.
        if (!(operand.value instanceof Comparable)) {
            throw new NdWrappedRuntimeException(new FilterParseException(NdStrings.get("NonComparableValue")));
        }
        Condition cond = null;
        Comparable c = (Comparable)operand.value;
        // operator codes: 1 '=', 2 '<', 3 '>', 4 '<=', 5 '>='
        switch (operator.getType()) {
        // "=" becomes the inclusive range [c, c], so equality also meets any range that contains
        // c.
        case 1:
            cond = new RangeCondition(c, true, c, true);
            break;
        case 2:
            cond = new BoundCondition(c, false, false);
            break;
        case 3:
            cond = new BoundCondition(c, false, true);
            break;
        case 4:
            cond = new BoundCondition(c, true, false);
            break;
        case 5:
            cond = new BoundCondition(c, true, true);
            break;
        }
        // An unknown operator code quietly gives a filter that accepts everything.
        if (cond != null) {
            return new RangeFilter(cond);
        }
        return buildNullFilter();
    }

    // inner classes ---------------------------------------------------------
    /**
     * RangeFilter
     *
     * range filter.  Used to find ranges, i.e., values of the form
     * <code>x&lt;value&gt;..y&lt;value&gt;</code>
     */
    private static class RangeFilter extends NdAbstractFilter {
        // fields --------------------------------------------------------
        private Condition bound;

        // constructor ---------------------------------------------------
        public RangeFilter(TypedValue floor, TypedValue ceiling) {
            // Both bounds are inclusive, so "1..5" accepts 1 and 5.
            Object value1 = floor.value;
            Object value2 = ceiling.value;
            if (value1 instanceof Comparable && value2 instanceof Comparable) {
                Comparable lower = (Comparable)value1;
                Comparable upper = (Comparable)value2;
                bound = new RangeCondition(lower, true, upper, true);
            } else {
                throw new NdWrappedRuntimeException(new FilterParseException(NdStrings.get("NonComparableValue")));
            }
        }

        // constructor ---------------------------------------------------
        public RangeFilter(Condition bound) {
            this.bound = bound;
        }

        // abstract methods --------------------------------------------------
        /* (non-Javadoc)
         * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdAbstractFilter#accepts(java.lang.Comparable)
         */
        @Override
        public boolean accepts(Comparable t) {
            return bound.accepts(t);
        } // accepts

        /* (non-Javadoc)
         * @see com.quarilix.rmaserver.handlers.metaphor.filters.NdAbstractFilter#accepts(com.quarilix.rmaserver.handlers.metaphor.filters.Condition)
         */
        @Override
        public boolean accepts(Condition c) {
            // A range cell is accepted when its range overlaps this filter's bound, even in part.
            return bound.intersects(c);
        } // accepts

        @Override
        public boolean acceptsRanges() {
            return true;
        } // acceptsRanges
    } // inner class

    /**
     * StringFilter
     *
     * string filter
     */
    private static class StringFilter extends NdAbstractFilter {
        // fields ---------------------------------------------------------------
        private String pattern;
        NdRegularExpression regex;

        // constructor ---------------------------------------------------------------
        /**
         * Create a filter that accepts a specified string pattern.
         * @param v the parsed parts of the wildcard pattern
         * @param caseSensitive whether matching is case sensitive
         */
        public StringFilter(Vector v, boolean caseSensitive) {
            // Builds an anchored regex from the parts; literals are escaped and the wildcard marks
            // become ".*" or ".?".
            StringBuffer pattern = new StringBuffer();
            int size = v.size();
            for (int i = 0; i < size; i++) {
                Object obj = v.elementAt(i);
                if (obj instanceof TypedValue) {
                    TypedValue val = (TypedValue)obj;
                    if (val.type == 270) {
                        pattern.append(MetaphorDecTableHelper.escapeRegex(val.value
                            .toString()));
                        // Adjacent string words are joined by one space, with none before a
                        // wildcard; for example "a", "b", then a mode-2 mark gives "a b.*".
                        if (((i + 1) <= (size - 1))
                            && !(v.elementAt(i + 1) instanceof FilterMode)) {
                            pattern.append(" ");
                        }
                    } else {
                        // Values of other types match by name, not by value.
                        pattern.append(MetaphorDecTableHelper.escapeRegex(val.name));
                    }
                } else if (obj instanceof FilterMode) {
                    FilterMode mode = (FilterMode)obj;
                    if (mode.getMode() == 2) {
                        pattern.append(".*");
                    } else {
                        pattern.append(".?");
                    }
                } else {
                    pattern.append(obj.toString());
                }
            }
            this.pattern = pattern.toString();
            try {
                regex =
                    new NdRegularExpression("^" + this.pattern + "$", new NdRegExOptions(
                        caseSensitive, true));
            } catch (NdRegExSyntaxException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } // constructor

        /**
         * Always reports the string type, whatever setDatatype was given.
         */
        @Override
        public int getDatatype() {
            return 270;
        }

        @Override
        public boolean accepts(Comparable t) {

            try {
                // Tries the raw text first, then its encoded form, so either spelling matches.
                return (regex.exactMatch(t.toString())) ?
                    true :
                    regex.exactMatch(NdEncodeDecodeUtil.encodeValue(t.toString()));
            } catch (Exception e) {
                return false;
            }
        } // accepts

        @Override
        public boolean acceptsEmptyCell() {
            // An empty cell matches only when the pattern text is exactly "N/A".
            return (pattern.equals("N/A"));
        } // acceptsEmptyCell
    } // inner class
}
