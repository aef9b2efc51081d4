/*
 * Exercises the drive over a local HTTP storage server. start launches that server in a temporary
 * folder and sets the four drive settings as system properties pointing at it, then builds the
 * REST host; stop undoes both. The single test builds a two-entry zip and stores and copies it
 * through NdFicoDriveUtil. It checks that the copy landed as a file under the bucket and folder
 * settings, lists it over REST with a pmml-only filter, then deletes the original and expects a
 * 404 when reading it back.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LocalPlatformServices;

/** The drive (an S3 store, here the local replacement) as the drive code and the REST application use it. */
class NdFicoDriveTest {

    /**
     * Names paired by index with the values array in start, so both arrays must keep the same
     * length and order.
     */
    private static final String[] SETTINGS = { "DMP_DRIVE_STORAGE_URL", "DMP_DRIVE_BUCKET_NAME", "DMP_DRIVE_RESOURCE_FOLDER", "DMP_DRIVE_URL" };

    @TempDir
    static Path dir;

    static HttpServer storage;

    static NdActionsTestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed, so the real port is read back from the server's address on the next
        // line. The storage root is the drive folder that the copy assertion later looks into.
        storage = LocalPlatformServices.start(0, Files.createDirectories(dir.resolve("drive")).toFile());
        // With these bucket and folder values, drive:/copy.zip is expected on disk at
        // drive/bucket/tenant/copy.zip, as the test asserts.
        String[] values = { "http://127.0.0.1:" + storage.getAddress().getPort(), "bucket", "tenant/", "drive:/" };
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], values[i]);
        }
        // Built only after the properties are set, so they are already in place when the host
        // starts.
        host = NdActionsTestHost.rest(dir, null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        // Stopped with no delay after the host. The properties are then cleared so later test
        // classes in the same JVM do not see this storage.
        storage.stop(0);
        for (String s : SETTINGS) {
            System.clearProperty(s);
        }
    }

    @Test
    void aZipIsStoredCopiedReadOverRestAndDeleted() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("risk.pmml"));
            out.write("<PMML/>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("n".getBytes(StandardCharsets.UTF_8));
        }
        Path local = Files.write(dir.resolve("models.zip"), zip.toByteArray());
        NdFicoDriveUtil.storeFicoDriveResource(local.toFile(), "drive:/models.zip");
        NdFicoDriveUtil.copyFicoDriveResource("drive:/models.zip", "drive:/copy.zip");
        assertTrue(Files.isRegularFile(dir.resolve("drive/bucket/tenant/copy.zip")));

        // Only pmml is an allowed extension. The 7-byte risk.pmml entry ("<PMML/>") is therefore
        // reported with its size, and notes.txt with invalidFileType.
        String answer = host.send("POST", "/rest/blaze/dm/fico-drive/resources", "application/json",
            "{\"ficoDriveResource\":\"drive:/copy.zip\",\"zipFileExtensions\":[\"pmml\"]}", NdActionsTestHost.INTERNAL);
        assertTrue(answer.startsWith("200") && answer.contains("{\"name\":\"risk.pmml\",\"size\":7}")
            && answer.contains("{\"name\":\"notes.txt\",\"errorReason\":\"invalidFileType\"}"), answer);

        NdFicoDriveUtil.deleteFicoDriveResource("drive:/models.zip");
        // The deleted key is opened and read once; the failure may come from either step, and the
        // storage's 404 is carried as the exception's status code.
        AmazonS3Exception gone = assertThrows(AmazonS3Exception.class, () -> {
            try (InputStream in = NdFicoDriveUtil.getFicoDriveResourceStream("drive:/models.zip")) {
                in.read();
            }
        });
        assertEquals(404, gone.getStatusCode());
    }
}
