package com.quarilix.rmaserver.handlers.daas;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdDaasConfigurationController;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesResponse;
import com.quarilix.system.NdSemaphore;
import com.quarilix.rmaserver.server.java.NdJavaActionsController;
import com.quarilix.server.util.servlets.http.NdHttpComponentHostServlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Hosts, as web.xml maps them, the actions servlet (/rmaActions), the rule service configuration
 * servlet (/rmaDaasConfiguration) and the upload and export components (/rmaUploadRules,
 * /rmaExportWorkspace) in Tomcat on loopback, with /restEndpoint calling the REST support as
 * the REST endpoints do. The RMA session of a signed-in user is put in each
 * HTTP session by a test filter.
 */
public class NdDaasTestHost {

    private final Tomcat tomcat = new Tomcat();
    private final int port;
    private String sessionCookie;
    private javax.servlet.ServletContext servletContext;

    /** The servlet context attribute of the rules upload mutex. */
    public static final String UPLOAD_RULE_MUTEX = "com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex";

    public javax.servlet.ServletContext getServletContext() {
        return servletContext;
    }

    public NdDaasTestHost(Path dir, NdRmaSession rmaSession) throws Exception {
        Path webapp = Files.createDirectories(dir.resolve("webapp/WEB-INF/rma-config"));
        Files.copy(Paths.get("src/main/webapp/WEB-INF/rma-config/ActionConfiguration.xml"),
            webapp.resolve("ActionConfiguration.xml"), StandardCopyOption.REPLACE_EXISTING);
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", dir.resolve("webapp").toString());
        Tomcat.addServlet(context, "NdJavaActionsController", new NdJavaActionsController());
        context.addServletMappingDecoded("/rmaActions", "NdJavaActionsController");
        Tomcat.addServlet(context, "NdDaasConfigurationController", new NdDaasConfigurationController());
        context.addServletMappingDecoded("/rmaDaasConfiguration", "NdDaasConfigurationController");
        addComponent(context, "NdUploadRulesController",
            "com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesController", "/rmaUploadRules");
        addComponent(context, "NdExportWorkspaceAsZipController",
            "com.quarilix.rmaserver.handlers.daas.export.NdExportWorkspaceAsZipController", "/rmaExportWorkspace");
        // An endpoint as the REST endpoints call the REST support: the RMA session with the asked-for project.
        Tomcat.addServlet(context, "restEndpoint", new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                NdRmaSession session = new NdRmaRESTSupport().getRmaSessionWithProject(getServletContext(), request, response,
                    Boolean.parseBoolean(request.getParameter("refresh")), null, null, request.getParameter("project"), false);
                response.getWriter().print(session.getProject() == null ? "none" : session.getProject().getLocation().toString());
            }
        });
        context.addServletMappingDecoded("/restEndpoint", "restEndpoint");
        // The rules upload as the REST upload endpoint calls it; the answer is the upload statistics.
        Tomcat.addServlet(context, "restUpload", new HttpServlet() {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                NdUploadRulesResponse answer = new NdUploadRulesSupport(getServletContext())
                    .uploadRules(rmaSession, request.getInputStream(), request.getParameter("fileName"), request.getParameter("projectPath"));
                response.getWriter().print(String.valueOf(answer.getUploadStatistics()));
            }
        });
        context.addServletMappingDecoded("/restUpload", "restUpload");

        FilterDef def = new FilterDef();
        def.setFilterName("signedIn");
        def.setFilter(new Filter() {
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
                ((HttpServletRequest) request).getSession(true).setAttribute("com.quarilix.rma.rmaSession", rmaSession);
                chain.doFilter(request, response);
            }
        });
        context.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName("signedIn");
        map.addURLPattern("/*");
        context.addFilterMap(map);

        tomcat.start();
        // As the application's initialization registers it: the mutex one rules upload holds at a time.
        context.getServletContext().setAttribute(UPLOAD_RULE_MUTEX, new NdSemaphore(1));
        this.servletContext = context.getServletContext();
        port = tomcat.getConnector().getLocalPort();
    }

    private static void addComponent(Context context, String name, String componentClass, String path) {
        Wrapper wrapper = Tomcat.addServlet(context, name, new NdHttpComponentHostServlet());
        wrapper.addInitParameter("component", componentClass);
        context.addServletMappingDecoded(path, name);
    }

    /** The body of an action request: the action id and name/value parameters. */
    public static String action(String id, String... params) {
        return viewAction(id, null, params);
    }

    /** The body of an action request for a view: the action id, the view id and name/value parameters. */
    public static String viewAction(String id, String viewId, String... params) {
        StringBuilder sb = new StringBuilder("<rma-action id=\"" + id + "\"");
        if (viewId != null)
            sb.append(" view_id=\"").append(viewId).append("\"");
        sb.append("><action-request>");
        for (int i = 0; i + 1 < params.length; i += 2)
            sb.append("<param><param-name>").append(params[i]).append("</param-name><param-value>")
                .append(params[i + 1]).append("</param-value></param>");
        return sb.append("</action-request></rma-action>").toString();
    }

    /** Sends a request and gives back the status and the answer's bytes. */
    public Object[] send(String method, String pathAndQuery, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        if (sessionCookie != null)
            c.setRequestProperty("Cookie", sessionCookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith("JSESSIONID="))
            sessionCookie = setCookie.split(";")[0];
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(out);
            return new Object[] { status, out.toByteArray() };
        }
    }

    /** POSTs an action to the actions servlet and gives back the answer as text. */
    public String postAction(String body) throws Exception {
        Object[] answer = send("POST", "/rmaActions", "text/xml; charset=UTF-8", body.getBytes("UTF-8"));
        return answer[0] + " " + new String((byte[]) answer[1], "UTF-8");
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
