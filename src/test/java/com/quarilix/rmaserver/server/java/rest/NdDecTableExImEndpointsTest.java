/*
 * Tests of decision table export (GET) and import (PUT) over REST. Setup writes three tables under
 * repository/Pricing: Risk and Tags, each with the header row age,risk and one rule 18,low, and
 * Blank, which has no table. It then opens project /Pricing in the session before the host starts.
 * The export helper unzips the answer and returns its status and CSV text, and the import tests
 * check the reply, export again and, for Risk, read the stored file.
 */
package com.quarilix.rmaserver.server.java.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Decision table export and import over REST (NdDecTableExImEndpoints in the Jersey application as web.xml starts it),
 * for the decision tables of project "_Pricing": /Pricing/Risk (asset id "_Pricing_Risk"), whose file holds its column
 * names and rules, and /Pricing/Blank, which has none.
 */
class NdDecTableExImEndpointsTest {

    /**
     * The asset id _Pricing_Risk addresses the file Pricing/Risk.
     */
    private static final String ASSET = "/rest/blaze/projects/_Pricing/assets/_Pricing_Risk";

    @TempDir
    static Path dir;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.session(dir, true, "Pricing");
        // Takes the repository folder, then pairs of relative path and file content.
        NdActionsTestHost.write(dir.resolve("repository").toFile(),
            "Pricing/Risk", "<instance template=\"Decision Table\"><table><row><cell>age</cell><cell>risk</cell></row>"
                + "<row><cell>18</cell><cell>low</cell></row></table></instance>",
            "Pricing/Blank", "<instance template=\"Decision Table\"></instance>",
            "Pricing/Tags", "<instance template=\"Decision Table\"><table><row><cell>age</cell><cell>risk</cell></row>"
                + "<row><cell>18</cell><cell>low</cell></row></table></instance>");
        // The project is opened after its files are written, and before the host is built with
        // this session.
        session.setProject(session.getRepository().openProject("/Pricing"));
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** The status of the export of the asset, and the CSV file of the zip it answers with (null when none). */
    private static Object[] export(String asset) throws Exception {
        // No request method is set, so HttpURLConnection sends a GET.
        HttpURLConnection c = (HttpURLConnection) host.url(asset).openConnection();
        // The Accept header asks for the multipart export; the JSON Content-Type is set although
        // no body is sent.
        c.setRequestProperty("Accept", "multipart/vnd.com.fico.blaze.v1_0+form-data");
        c.setRequestProperty("Content-Type", "application/json");
        // Stays null unless the status is 200, for example on the 204 for an empty table.
        String csv = null;
        // The first call to getResponseCode sends the request; the call in the return line reuses
        // that status.
        if (c.getResponseCode() == 200) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(c.getInputStream().readAllBytes()))) {
                // If the zip held several .csv entries, the last one would be returned.
                for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                    if (e.getName().endsWith(".csv")) {
                        csv = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return new Object[] { c.getResponseCode(), csv };
    }

    @Test
    void exportsTheRulesOfTheTableAndReplacesThemByAnImport() throws Exception {
        // The export writes the header row first and ends each row with CRLF.
        assertArrayEquals(new Object[] { 200, "age,risk\r\n18,low\r\n" }, export(ASSET));

        // The imported CSV uses LF line ends, and one cell holds two values joined by a semicolon.
        String answer = host.send("PUT", ASSET, "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "file", "Risk.csv", "age,risk\n65,high\n70,high;very high\n"),
            "application/vnd.com.fico.blaze.v1_0+json");
        assertTrue(answer.startsWith("200 ") && answer.contains("Import Successful"), answer);
        // The old rule 18,low is gone after the import, and the semicolon cell comes back as the
        // same text.
        assertArrayEquals(new Object[] { 200, "age,risk\r\n65,high\r\n70,high;very high\r\n" }, export(ASSET));
        String file = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Risk")), StandardCharsets.UTF_8);
        // On disk, the semicolon cell is stored as one cell with two value elements, and no trace
        // of "low" remains.
        assertTrue(file.contains("<row><cell>65</cell><cell>high</cell></row>")
            && file.contains("<cell><value>high</value><value>very high</value></cell>") && !file.contains("low"), file);
    }

    @Test
    void importsTheCellsWithoutTheirMarkup() throws Exception {
        // Uses the Tags table, so the result does not depend on whether the Risk import has
        // already run.
        String asset = "/rest/blaze/projects/_Pricing/assets/_Pricing_Tags";
        String answer = host.send("PUT", asset, "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "file", "Tags.csv", "age,risk\n65,<b>high</b>\n"), "application/vnd.com.fico.blaze.v1_0+json");
        assertTrue(answer.startsWith("200 "), answer);
        // The export gives the bare text "high", showing the markup was dropped on import.
        assertArrayEquals(new Object[] { 200, "age,risk\r\n65,high\r\n" }, export(asset));
    }

    @Test
    void aTableWithoutRulesHasNothingToExportOrToImportInto() throws Exception {
        // Blank has no table, so the export answers 204 and carries no CSV.
        assertEquals(204, export("/rest/blaze/projects/_Pricing/assets/_Pricing_Blank")[0]);

        String answer = host.send("PUT", "/rest/blaze/projects/_Pricing/assets/_Pricing_Blank", "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "file", "Blank.csv", "age,risk\n65,high\n"), "application/vnd.com.fico.blaze.v1_0+json");
        // An import into a table without rules also answers 204.
        assertTrue(answer.startsWith("204 "), answer);
    }
}
