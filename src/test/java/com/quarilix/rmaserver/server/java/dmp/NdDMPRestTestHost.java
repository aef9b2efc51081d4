package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.rma.NdRmaSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Serves the Jersey application as web.xml maps it (NdAdvisorRmaDMPComponent at /rest/*) in
 * Tomcat on loopback; a test filter puts the signed-in user's RMA session in each HTTP session.
 */
public class NdDMPRestTestHost {

    private final Tomcat tomcat = new Tomcat();
    private final int port;

    public NdDMPRestTestHost(Path dir, NdRmaSession rmaSession) throws Exception {
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/rma", java.nio.file.Files.createDirectories(dir.resolve("webapp")).toString());
        Wrapper jersey = Tomcat.addServlet(context, "jersey", new ServletContainer());
        jersey.addInitParameter("javax.ws.rs.Application", NdAdvisorRmaDMPComponent.class.getName());
        context.addServletMappingDecoded("/rest/*", "jersey");

        FilterDef def = new FilterDef();
        def.setFilterName("signedIn");
        def.setFilter(new Filter() {
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws java.io.IOException, javax.servlet.ServletException {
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
        context.getServletContext().setAttribute("com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex",
            new com.quarilix.system.NdSemaphore(1));
        port = tomcat.getConnector().getLocalPort();
    }

    /** Sends a request to /rma/rest + path and gives back "status body". */
    public String send(String method, String path, String contentType, String body) throws Exception {
        return send(method, path, contentType, body, "application/json");
    }

    /** The same, accepting the given media type. */
    public String send(String method, String path, String contentType, String body, String accept) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rma/rest" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", accept);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(out);
            return status + " " + new String(out.toByteArray(), "UTF-8");
        }
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
