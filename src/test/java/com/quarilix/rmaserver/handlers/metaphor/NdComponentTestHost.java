package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.server.util.servlets.http.NdHttpComponentHostServlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Hosts one HTTP component as web.xml does (the generic host servlet with the component named by
 * its init parameter) in Tomcat on loopback. The RMA session of a signed-in user is put in each
 * HTTP session by a test filter.
 */
public class NdComponentTestHost {

    private final Tomcat tomcat = new Tomcat();
    private final int port;

    /** components: pairs of component (or servlet) class name and the path it is mapped to. */
    public NdComponentTestHost(Path dir, NdRmaSession rmaSession, String... components) throws Exception {
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", Files.createDirectories(dir.resolve("webapp")).toString());
        for (int i = 0; i + 1 < components.length; i += 2) {
            // a servlet class is hosted itself, with the init parameters given after '?' (name=value&...)
            String[] named = components[i].split("\\?", 2);
            Class<?> type = Class.forName(named[0], false, getClass().getClassLoader());
            Wrapper servlet;
            if (Servlet.class.isAssignableFrom(type)) {
                servlet = Tomcat.addServlet(context, named[0], (Servlet) type.getDeclaredConstructor().newInstance());
            } else {
                servlet = Tomcat.addServlet(context, named[0], new NdHttpComponentHostServlet());
                servlet.addInitParameter("component", named[0]);
            }
            for (int p = 1; p < named.length; p++)
                for (String param : named[p].split("&"))
                    servlet.addInitParameter(param.split("=", 2)[0], param.split("=", 2)[1]);
            context.addServletMappingDecoded(components[i + 1], named[0]);
        }
        // pages a component forwards to are served from the web application folder
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");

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

    /** A multipart/form-data body with the form fields (name, value pairs) and one file. */
    public static String multipart(String boundary, String fileName, String fileContent, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                .append(fields[i + 1]).append("\r\n");
        }
        sb.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n")
            .append("Content-Type: text/csv\r\n\r\n").append(fileContent).append("\r\n");
        return sb.append("--").append(boundary).append("--\r\n").toString();
    }

    /** The URL of the path on this host. */
    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** POSTs the body to the path (or GETs the query when body is null); gives back the status and the answer. */
    public String[] send(String path, String query, String body, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path
            + (query == null ? "" : "?" + query)).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return new String[] { String.valueOf(status), out.toString(StandardCharsets.UTF_8.name()) };
        }
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
