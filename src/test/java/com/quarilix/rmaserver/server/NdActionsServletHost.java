package com.quarilix.rmaserver.server;

import com.quarilix.rmaserver.server.java.NdJavaActionsController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Hosts the actions servlet as web.xml declares it (/rmaActions) in Tomcat on loopback, over a web
 * application folder holding the project's WEB-INF/rma-config files and a connections folder, and
 * keeps the HTTP session of one browser client.
 */
public class NdActionsServletHost {

    private final Tomcat tomcat = new Tomcat();
    private final int port;
    private String sessionCookie;
    private final String contextPath;

    public NdActionsServletHost(Path dir) throws Exception {
        this(dir, "/rma");
    }

    /** The application at the context path (each context keeps its own preferences). */
    public NdActionsServletHost(Path dir, String contextPath) throws Exception {
        this.contextPath = contextPath;
        Path config = Files.createDirectories(dir.resolve("webapp/WEB-INF/rma-config"));
        for (String name : new String[] { "ActionConfiguration.xml", "Preferences.xml" })
            Files.copy(Paths.get("src/main/webapp/WEB-INF/rma-config", name), config.resolve(name),
                StandardCopyOption.REPLACE_EXISTING);
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext(contextPath, dir.resolve("webapp").toString());
        Tomcat.addServlet(context, "NdJavaActionsController", new NdJavaActionsController());
        context.addServletMappingDecoded("/rmaActions", "NdJavaActionsController");
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    /** The web application folder. */
    public static Path webapp(Path dir) {
        return dir.resolve("webapp");
    }

    /** The body of an action request as the browser client sends it. */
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

    /** POSTs the body to the actions servlet in this client's session; gives the status and the answer. */
    public String[] post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + contextPath + "/rmaActions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        if (sessionCookie != null)
            c.setRequestProperty("Cookie", sessionCookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null)
            sessionCookie = setCookie.split(";")[0];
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
