package com.quarilix.rmaserver.handlers.metaphor.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;

import org.junit.jupiter.api.Test;

/**
 * Filter expressions as the decision table's column filters build them: the tokens FilterTokenizer reads (names and
 * keywords, numbers, strings, character literals, operators, parentheses) and the answers to filters it cannot read.
 */
public class NdFilterFactoryTest {

    @Test
    public void readsTheTokensOfAFilterAndAnswersTheFiltersItCannotRead() throws Exception {
        NdRmaSession session = new NdRmaSession();
        NdFilter numbers = NdFilterFactory.buildFilter(">= 18 and < 6.55e1 && != -2", 268, session);
        assertNull(numbers.getException());
        assertTrue(numbers.accepts(Double.valueOf(40)));
        assertFalse(numbers.accepts(Double.valueOf(65.5)) || numbers.accepts(Double.valueOf(17)));

        NdFilter text = NdFilterFactory.buildFilter("\"very high\" | not (low or 'x')", 270, session);
        assertNull(text.getException());
        assertTrue(text.accepts("very high") && text.accepts("medium"));
        assertFalse(text.accepts("low") || text.accepts("x"));

        assertEquals("Invalid filter expression: ((high", NdFilterFactory.buildFilter("((high", 270, session).getException().getMessage());
        assertEquals("Unterminated string literal", NdFilterFactory.buildFilter("\"high", 270, session).getException().getMessage());
        assertEquals("Illegal escape sequence: \\q", NdFilterFactory.buildFilter("\"a\\qb\"", 270, session).getException().getMessage());
        assertEquals("Illegal character: \u0001", NdFilterFactory.buildFilter("a \u0001", 270, session).getException().getMessage());
    }

    private static NdDecTableCellInfo cell(String text, String... values) {
        return new NdDecTableCellInfo(new NdRangeTableCellRenderingInfo(values, text, true, false), null, null);
    }

    /** The factory's comparison filter (operator 1 '=', 2 '<', 3 '>', 4 '<=', 5 '>=') on a number column. */
    private static NdFilter compare(int operator, double operand) {
        NdFilter filter = NdFilterFactory.getComparisionFilter(new DataType(operator), new TypedValue(268, Double.valueOf(operand), null));
        filter.setDatatype(268);
        return filter;
    }

    @Test
    public void testsTheRangeOfACellAgainstAComparison() throws Exception {
        // "<= 5" holds 5; "1 <= .. < 5" holds 3 but not 5; "<= 5" and "<= 3" share every value up to 3
        assertTrue(compare(1, 5).accepts(cell("<= 5", "5")));
        assertTrue(compare(1, 3).accepts(cell("1 <= .. < 5", "1", "5")));
        assertFalse(compare(1, 5).accepts(cell("1 <= .. < 5", "1", "5")));
        assertTrue(compare(4, 3).accepts(cell("<= 5", "5")));
        assertFalse(compare(5, 6).accepts(cell("<= 5", "5")));
        assertTrue(compare(5, 18).accepts(Double.valueOf(40)) && compare(2, 65).accepts(Double.valueOf(40)));
    }
}
