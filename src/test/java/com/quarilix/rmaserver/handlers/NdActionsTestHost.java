package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.java.NdJavaActionsController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Hosts the actions servlet in Tomcat on loopback at /rmaActions with the project's
 * ActionConfiguration.xml. The RMA session a signed-in user would have (a repository stand-in
 * over a folder, with a project open) is put in each HTTP session by a test filter, since
 * signing in is not what these tests are about.
 */
public class NdActionsTestHost {

    private final Tomcat tomcat = new Tomcat();
    private final int port;

    public NdActionsTestHost(Path dir, NdRmaSession rmaSession) throws Exception {
        Path webapp = Files.createDirectories(dir.resolve("webapp/WEB-INF/rma-config"));
        Files.copy(Paths.get("src/main/webapp/WEB-INF/rma-config/ActionConfiguration.xml"),
            webapp.resolve("ActionConfiguration.xml"), StandardCopyOption.REPLACE_EXISTING);
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", dir.resolve("webapp").toString());
        Tomcat.addServlet(context, "NdJavaActionsController", new NdJavaActionsController());
        context.addServletMappingDecoded("/rmaActions", "NdJavaActionsController");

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
        port = tomcat.getConnector().getLocalPort();
    }

    /** The body of an action request: the action id, the view id and name/value parameters. */
    public static String action(String id, String viewId, String... params) {
        StringBuilder sb = new StringBuilder("<rma-action id=\"" + id + "\"");
        if (viewId != null)
            sb.append(" view_id=\"").append(viewId).append("\"");
        sb.append("><action-request>");
        for (int i = 0; i + 1 < params.length; i += 2)
            sb.append("<param><param-name>").append(params[i]).append("</param-name><param-value>")
                .append(params[i + 1]).append("</param-value></param>");
        return sb.append("</action-request></rma-action>").toString();
    }

    /** POSTs the body to the actions servlet and gives back the status and the answer. */
    public String[] post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rmaActions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(out);
            return new String[] { String.valueOf(status), out.toString(StandardCharsets.UTF_8.name()) };
        }
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
