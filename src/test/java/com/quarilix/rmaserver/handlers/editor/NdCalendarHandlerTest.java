/*
 * Checks the calendar action end to end: it posts to a shared test host and compares the returned
 * date element with the JVM's own medium date format. One host is built over a temporary folder
 * with a plain session before all tests and stopped after them.
 */
package com.quarilix.rmaserver.handlers.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The calendar action through the actions servlet: a year, (zero-based) month and day formatted
 * with the repository's display calendar.
 */
public class NdCalendarHandlerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new NdActionsTestHost(dir, NdActionsTestHost.session(dir, false));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void formatsADateWithTheDisplayCalendar() throws Exception {
        // The value 11 in monthParam is zero-based, so this asks for the twelfth month of 2026.
        String[] answer = host.post(NdActionsTestHost.action("calendar", null,
            "dateConversionParam", "2", "yearParam", "2026", "monthParam", "11", "dayParam", "12"));
        // The expected text is built the same way the answer should be. GregorianCalendar(2026,
        // 11, 12) is 12 December 2026, formatted MEDIUM in the default locale, so the check holds
        // on any machine's locale.
        String expected = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
            .format(new GregorianCalendar(2026, 11, 12).getTime());
        // The element of index 1 in the answer is the response body, which also serves as the
        // failure message.
        assertTrue(answer[1].contains("<dateElement>" + expected + "</dateElement>"), answer[1]);
        assertTrue(answer[1].contains("success"), answer[1]);
    }

    @Test
    public void refusesARequestWithoutConversion() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("calendar", null, "yearParam", "2026"));
        // The refusal is recognised only by the missing parameter's name appearing in the body,
        // not by a status.
        assertTrue(answer[1].contains("dateConversionParam"), answer[0] + " " + answer[1]);
    }
}
