package com.quarilix.rmaserver.handlers.metaphor.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;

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
}
