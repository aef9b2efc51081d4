/*
 * Drives the CSV model import manager as an upload would. It calls init first, then saveResources
 * with parallel arrays of per-file property tables and input streams, plus a table of upload
 * options. The JSON response lists accepted files with their status and rejected names, and the
 * import context it names keeps the accepted file names.
 */
package com.quarilix.rmaserver.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarilix.rmaserver.common.NdRmaServerException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The CSV model import resource manager, as the model import upload calls it. */
class NdCsvModelImportManagerTest {

    /**
     * Builds the per-file property table; fileName is the only key these tests set, and it pairs
     * with the stream at the same array index.
     */
    private static Hashtable fileProps(String name) {
        Hashtable h = new Hashtable();
        h.put("fileName", name);
        return h;
    }

    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void acceptsTheUploadedFilesAndRejectsAPathName() throws Exception {
        NdCsvModelImportManager manager = new NdCsvModelImportManager();
        manager.init();

        // The two arrays pair by index, so scores.csv goes with the id,score stream and the name
        // with a parent-folder step goes with the single-column one.
        NdRmaSaveResourcesReport report = manager.saveResources(null,
            new Hashtable[] {fileProps("scores.csv"), fileProps("../escape.csv")},
            new InputStream[] {text("id,score\n1,0.5\n"), text("x\n")}, new Hashtable());

        JsonNode status = new ObjectMapper().readTree(report.getResponse());
        assertEquals(1, status.get("contextId").asInt());
        assertEquals("scores.csv", status.get("files").get(0).get("filename").asText());
        assertEquals("OK", status.get("files").get(0).get("status").asText());
        assertEquals("../escape.csv", status.get("invalidFiles").get(0).get("name").asText());
        // Only the accepted file is kept in context 1, the id the response named.
        assertEquals(1, manager.getImportContext(1).getFileNames().length);
    }

    @Test
    void refusesContentOverTheSizeLimit() {
        NdCsvModelImportManager manager = new NdCsvModelImportManager();
        manager.init();
        Hashtable props = new Hashtable();
        // A limit of 0 MB makes any non-empty content too large, so even one short line is refused
        // with an exception instead of a report.
        props.put("maxFileSizeInMB", Integer.valueOf(0));

        NdRmaServerException e = assertThrows(NdRmaServerException.class, () -> manager.saveResources(null,
            new Hashtable[] {fileProps("scores.csv")}, new InputStream[] {text("id,score\n")}, props));
        assertEquals("The uploaded content is larger than 0 MB", e.getMessage());
    }
}
