/*
 * Runs NdRmaReportsGenController inside the generic component host servlet, as web.xml serves it.
 * The servlet objects are fakes from HttpProxies, and a hand-built response proxy captures the
 * headers and body bytes. generate builds a fresh repository with project "Sales" and one rule
 * file. It puts the RMA session in the fake HTTP session and calls service once. The tests then
 * check the zip name taken from the prefix, the first zip entry and the session's reportStatus.
 */
package com.quarilix.rmaserver.handlers.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.testutil.HttpProxies;
import com.quarilix.server.util.servlets.http.NdHttpComponentHostServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Report generation as web.xml serves it: the generic component host servlet running the reports controller. */
class NdRmaReportsGenControllerTest {

    /**
     * Per test, so each generate call can create project "Sales" from scratch.
     */
    @TempDir
    Path repositoryFolder;

    /** Generates the report of a project "Sales" for a request with that reportPrefix (none when null). */
    private NdRmaSession generate(String prefix, Map<String, String> headers, ByteArrayOutputStream body) throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repositoryFolder.toFile(), null);
        NdRmaProject project = repository.createProject("Sales", null, true);
        project.addDirectory("rules");
        // The rule file whose path the generated HTML must mention.
        Files.write(repositoryFolder.resolve("Sales/rules/discount"), "rule discount".getBytes(StandardCharsets.UTF_8));
        NdRmaSession rmaSession = new NdRmaSession();
        rmaSession.setRepository(repository);
        rmaSession.setProject(project);

        // Each fake is described by a map keyed by a method name, or by a method name and argument
        // after a colon, mapped to the value to return.
        ServletContext context = HttpProxies.fake(ServletContext.class, Map.of("getRealPath", repositoryFolder.toString()));
        Map<String, Object> sessionAttributes = new HashMap<>();
        // The controller finds the RMA session under this session attribute.
        sessionAttributes.put("getAttribute:com.quarilix.rma.rmaSession", rmaSession);
        HttpSession session = HttpProxies.fake(HttpSession.class, sessionAttributes);
        Map<String, Object> req = new HashMap<>();
        // May be null, for a request without a prefix.
        req.put("getParameter:reportPrefix", prefix);
        // Cross references and SRL are both switched off.
        req.put("getParameter:isIncludeCrossRef", "false");
        req.put("getParameter:isIncludeSRL", "false");
        req.put("getHeader:Referer", "http://127.0.0.1:8080/rma/index.html");
        req.put("getHeader:host", "127.0.0.1:8080");
        req.put("getContextPath", "/rma");
        req.put("getMethod", "GET");
        req.put("getSession", session);
        req.put("getServletContext", context);
        HttpServletRequest request = HttpProxies.fake(HttpServletRequest.class, req);

        // getOutputStream returns a stream that appends to body. setHeader and addHeader store
        // into headers, so a later value for a name replaces an earlier one. setContentType is
        // stored as Content-Type.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (method.getName().equals("getOutputStream")) {
                    return new ServletOutputStream() {
                        public void write(int b) {
                            body.write(b);
                        }

                        public boolean isReady() {
                            return true;
                        }

                        public void setWriteListener(WriteListener l) {
                        }
                    };
                }
                if (method.getName().equals("setHeader") || method.getName().equals("addHeader")) {
                    headers.put((String) args[0], (String) args[1]);
                }
                if (method.getName().equals("setContentType")) {
                    headers.put("Content-Type", (String) args[0]);
                }
                // Any other call returns false for a boolean result and null otherwise. Returning
                // null for another primitive result type makes the proxy throw, so the code under
                // test must not call such methods.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });

        NdHttpComponentHostServlet servlet = new NdHttpComponentHostServlet();
        // The "component" init parameter names the controller class the host servlet runs.
        servlet.init(HttpProxies.fake(ServletConfig.class, Map.of("getInitParameter:component", NdRmaReportsGenController.class.getName(),
            "getServletContext", context, "getServletName", "NdRmaReportsGenController")));
        // The report is written during this call, so the captured headers and body are complete on
        // return.
        servlet.service(request, response);
        return rmaSession;
    }

    @Test
    void zipsAReportOfTheSessionProject() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, String> headers = new HashMap<>();
        NdRmaSession rmaSession = generate("sales report", headers, body);

        assertEquals("application/zip", headers.get("Content-Type"));
        // The prefix "sales report" becomes the file name "sales_report.zip", the space replaced
        // by an underscore.
        assertEquals("attachment; filename=\"sales_report.zip\"", headers.get("Content-Disposition"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        // The first entry carries the same base name with .html.
        assertEquals("sales_report.html", entry.getName());
        String html = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("/Sales/rules/discount"), html);
        // The controller records the finished report in the session properties.
        assertEquals("reportCompleted", rmaSession.getSessionProperties().getSessionProperty("reportStatus"));
    }

    @Test
    void namesTheReportReportWithoutAPrefix() throws Exception {
        Map<String, String> headers = new HashMap<>();
        generate(null, headers, new ByteArrayOutputStream());
        // Without a prefix, the file is named "report.zip".
        assertEquals("attachment; filename=\"report.zip\"", headers.get("Content-Disposition"));
    }
}
