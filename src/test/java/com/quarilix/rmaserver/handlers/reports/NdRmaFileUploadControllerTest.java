/*
 * Drives the report upload as deployed: the generic component host servlet is configured with the
 * upload controller as its component, and every servlet object is a fake built from a map by
 * HttpProxies. Each upload builds a single-part multipart body, services it, and reads the outcome
 * from the RMA session's fileUploadStatus property rather than from the response. The tests check
 * storage at files/<project>/upload/<name>, refusal of a name that starts with .., and byte-exact
 * storage of Latin-1 text.
 */
package com.quarilix.rmaserver.handlers.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.testutil.HttpProxies;
import com.quarilix.server.util.servlets.http.NdHttpComponentHostServlet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report file upload as web.xml serves it (/rmaFileUpload): the generic component host running the upload controller. */
class NdRmaFileUploadControllerTest {

    @TempDir
    Path dir;

    /** POSTs a multipart body holding one file to the upload controller; gives back the session's upload status. */
    private String upload(NdRmaSession rmaSession, String fileName, String text) throws Exception {
        // The boundary XyZ matches the Content-Type header. CRLF line ends separate the part
        // headers, the blank line and the closing --XyZ-- marker.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + text + "\r\n--XyZ--\r\n";
        // ISO_8859_1 maps each character below 256 to exactly one byte. For example, é becomes a
        // single byte, so the stored file read back with the same charset equals the text.
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        Map<String, Object> sessionAttributes = new HashMap<>();
        // Map keys name a method and its argument. The fake HttpSession answers getAttribute for
        // this attribute name with the RMA session.
        sessionAttributes.put("getAttribute:com.quarilix.rma.rmaSession", rmaSession);
        Map<String, Object> req = new HashMap<>();
        req.put("getHeader:Content-Type", "multipart/form-data; boundary=XyZ");
        // The Content-Length value is the exact byte count of the body.
        req.put("getHeader:Content-Length", String.valueOf(bytes.length));
        req.put("getMethod", "POST");
        req.put("getSession", HttpProxies.fake(HttpSession.class, sessionAttributes));
        // Reads the body one byte at a time from the array. isFinished turns true once the bytes
        // are used up, and isReady is always true because nothing is ever awaited, so no read
        // listener is kept.
        req.put("getInputStream", new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener l) {
            }
        });
        // getRealPath answers with the temp folder for any path.
        ServletContext context = HttpProxies.fake(ServletContext.class, Map.of("getRealPath", dir.toString()));
        NdHttpComponentHostServlet servlet = new NdHttpComponentHostServlet();
        // The component init parameter names the class that the host servlet runs.
        servlet.init(HttpProxies.fake(ServletConfig.class, Map.of("getInitParameter:component", NdRmaFileUploadController.class.getName(),
            "getServletContext", context, "getServletName", "NdRmaFileUploadController")));
        servlet.service(HttpProxies.fake(HttpServletRequest.class, req), HttpProxies.fake(HttpServletResponse.class, new HashMap<>()));
        return (String) rmaSession.getSessionProperties().getSessionProperty("fileUploadStatus");
    }

    @Test
    void storesTheUploadedFileInTheProjectUploadFolderAndRefusesAPathName() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(dir.resolve("repo").toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        session.getSessionProperties().setFileStorageLocation(dir.resolve("files").toString());

        assertEquals("fileUploadCompleted", upload(session, "rates.csv", "region,rate\nnorth,0.2"));
        Path stored = dir.resolve("files/Sales/upload/rates.csv");
        assertEquals("region,rate\nnorth,0.2", new String(Files.readAllBytes(stored), StandardCharsets.ISO_8859_1));
        // UploadedFilePath records the full stored path as a string.
        assertEquals(stored.toString(), session.getSessionProperties().getSessionProperty("UploadedFilePath"));

        // The name starting with .. is refused with this status, and no file is written.
        assertEquals("Invalid file name", upload(session, "..rates.csv", "x"));
        assertFalse(Files.exists(dir.resolve("files/Sales/upload/..rates.csv")));
    }

    @Test
    void storesALatin1FileByteForByte() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(dir.resolve("repo").toFile(), null);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        session.setProject(repository.createProject("Sales", null, true));
        session.getSessionProperties().setFileStorageLocation(dir.resolve("files").toString());

        assertEquals("fileUploadCompleted", upload(session, "taux.csv", "r\u00e9gion,taux\nnord,0.2"));
        assertEquals("r\u00e9gion,taux\nnord,0.2",
            new String(Files.readAllBytes(dir.resolve("files/Sales/upload/taux.csv")), StandardCharsets.ISO_8859_1));
    }
}
