package com.quarilix.rmaserver.handlers;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.server.java.NdJavaActionsController;
import com.quarilix.rmaserver.server.java.dmp.NdAdvisorRmaDMPComponent;
import com.quarilix.server.util.servlets.http.NdHttpComponentHostServlet;
import com.quarilix.system.NdSemaphore;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Hosts the web application's servlets in Tomcat on loopback, over a web application folder dir/webapp holding the
 * project's WEB-INF/rma-config files: the actions servlet at /rmaActions as web.xml maps it, the servlets and HTTP
 * components given (an HTTP component in the generic host servlet, as web.xml hosts it), and files of the folder.
 * Unless it is null, the RMA session a signed-in user would have is put in each HTTP session by a test filter,
 * since signing in is not what these tests are about. The HTTP session of one browser client is kept.
 */
public class NdActionsTestHost {

    /** The servlet context attribute of the rules upload mutex. */
    public static final String UPLOAD_RULE_MUTEX = "com.quarilix.rmaserver.handlers.daas.config.uploadRuleMutex";

    /** The internal media type of the REST endpoints. */
    public static final String INTERNAL = "application/vnd.com.fico.blaze.internal.v1_0+json";

    private final Tomcat tomcat = new Tomcat();
    private final int port;
    private final String contextPath;
    private final ServletContext servletContext;
    /**
     * Only the JSESSIONID name=value pair, resent on each request, so all requests act as one
     * browser client.
     */
    private String sessionCookie;
    /**
     * Space-separated names of the system properties this host set; stop clears these and leaves
     * properties set by others.
     */
    private String propertiesSet = "";

    public NdActionsTestHost(Path dir, NdRmaSession rmaSession, Object... servlets) throws Exception {
        this(dir, "", rmaSession, servlets);
    }

    /**
     * The application at the context path (each context keeps its own preferences). servlets: pairs of a servlet
     * (or its class name, or an HTTP component's class name, with the init parameters after '?' as name=value&...)
     * and the path it is mapped to.
     */
    public NdActionsTestHost(Path dir, String contextPath, NdRmaSession rmaSession, Object... servlets) throws Exception {
        this.contextPath = contextPath;
        Path config = Files.createDirectories(webapp(dir).resolve("WEB-INF/rma-config"));
        // Copied from src/main/webapp relative to the working folder, so tests must run from the
        // module root.
        for (String name : new String[] { "ActionConfiguration.xml", "Preferences.xml" })
            Files.copy(Paths.get("src/main/webapp/WEB-INF/rma-config", name), config.resolve(name),
                StandardCopyOption.REPLACE_EXISTING);
        // app init restores the platform's system folder from DMP_REPO_DIR (the start ships it under src/main/dmp/dmp-repo)
        // into the data folder: both are in dir unless set
        if (System.getProperty("DMP_REPO_DIR") == null) {
            System.setProperty("DMP_REPO_DIR", dir.resolve("dmp-repo").toString());
            propertiesSet += " DMP_REPO_DIR";
        }
        // DMP_DATA_DIR is defaulted only when neither it nor com.quarilix.dmp.dir is set.
        if (System.getProperty("DMP_DATA_DIR") == null && System.getProperty("com.quarilix.dmp.dir") == null) {
            System.setProperty("DMP_DATA_DIR", dir.resolve("dmp-data").toString());
            propertiesSet += " DMP_DATA_DIR";
        }
        // system.properties is written only when the repository folder lies in dir, so a folder
        // set from outside is never touched.
        if (Paths.get(System.getProperty("DMP_REPO_DIR")).startsWith(dir)) {
            Path system = Files.createDirectories(Paths.get(System.getProperty("DMP_REPO_DIR"), "DMP-INF/repository/system"));
            Files.copy(Paths.get("src/main/dmp/dmp-repo/DMP-INF/repository/system/system.properties"),
                system.resolve("system.properties"), StandardCopyOption.REPLACE_EXISTING);
        }
        tomcat.setBaseDir(dir.resolve("tomcat").toString());
        // Port 0 takes any free port; the one bound is read only after start.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext(contextPath, webapp(dir).toString());
        Tomcat.addServlet(context, "NdJavaActionsController", new NdJavaActionsController());
        context.addServletMappingDecoded("/rmaActions", "NdJavaActionsController");
        // Taken in pairs; an odd last element is ignored.
        for (int i = 0; i + 1 < servlets.length; i += 2) {
            // A servlet instance is named by its index; a class name by the part before '?', so
            // the same class twice gives the same name.
            String name = servlets[i] instanceof Servlet ? "servlet" + i : ((String) servlets[i]).split("\\?")[0];
            Wrapper servlet;
            if (servlets[i] instanceof Servlet) {
                servlet = Tomcat.addServlet(context, name, (Servlet) servlets[i]);
            } else {
                String[] named = ((String) servlets[i]).split("\\?", 2);
                // Loaded without initializing, so class initialization waits until an instance is
                // made.
                Class<?> type = Class.forName(named[0], false, getClass().getClassLoader());
                if (Servlet.class.isAssignableFrom(type)) {
                    servlet = Tomcat.addServlet(context, name, (Servlet) type.getDeclaredConstructor().newInstance());
                } else {
                    // Classes that are not servlets are hosted by the generic host servlet, with
                    // the class name in its component parameter.
                    servlet = Tomcat.addServlet(context, name, new NdHttpComponentHostServlet());
                    servlet.addInitParameter("component", named[0]);
                }
                // split with limit 2 yields at most one parameter string; each pair needs '=' (a
                // bare name throws), and values keep further '=' and are not URL-decoded.
                for (int p = 1; p < named.length; p++)
                    for (String param : named[p].split("&"))
                        servlet.addInitParameter(param.split("=", 2)[0], param.split("=", 2)[1]);
            }
            // The element after each servlet must be a String path.
            context.addServletMappingDecoded((String) servlets[i + 1], name);
        }
        // pages a component forwards to are served from the web application folder, index.html at its root (as web.xml)
        Tomcat.addServlet(context, "default", new DefaultServlet());
        // '/' takes every path no other mapping claims.
        context.addServletMappingDecoded("/", "default");
        context.addWelcomeFile("index.html");

        if (rmaSession != null) {
            FilterDef def = new FilterDef();
            def.setFilterName("signedIn");
            // Runs on every request and creates the HTTP session if needed, so even a first
            // request without a cookie sees the signed-in session.
            def.setFilter((Filter) (request, response, chain) -> {
                ((HttpServletRequest) request).getSession(true).setAttribute("com.quarilix.rma.rmaSession", rmaSession);
                chain.doFilter(request, response);
            });
            context.addFilterDef(def);
            FilterMap map = new FilterMap();
            map.setFilterName("signedIn");
            map.addURLPattern("/*");
            context.addFilterMap(map);
        }
        tomcat.start();
        // As the application's initialization registers it: the mutex one rules upload holds at a time.
        servletContext = context.getServletContext();
        // Set after start, so code running during startup does not see it; one permit means one
        // upload at a time.
        servletContext.setAttribute(UPLOAD_RULE_MUTEX, new NdSemaphore(1));
        port = tomcat.getConnector().getLocalPort();
    }

    /**
     * Hosts the Jersey application as web.xml maps it (NdAdvisorRmaDMPComponent at /rest/*), at /rma; the platform's
     * data and repository folders (DMP_DATA_DIR, DMP_REPO_DIR) are dir/data and dir/repo until it stops, unless set.
     */
    public static NdActionsTestHost rest(Path dir, NdRmaSession rmaSession) throws Exception {
        // Pairs of property and default; only those unset are set and recorded for stop.
        String[] properties = { "DMP_DATA_DIR", dir.resolve("data").toString(), "DMP_REPO_DIR", dir.resolve("repo").toString() };
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < properties.length; i += 2)
            if (System.getProperty(properties[i]) == null) {
                System.setProperty(properties[i], properties[i + 1]);
                set.append(properties[i]).append(' ');
            }
        NdActionsTestHost host = new NdActionsTestHost(dir, "/rma", rmaSession, ServletContainer.class.getName()
            + "?javax.ws.rs.Application=" + NdAdvisorRmaDMPComponent.class.getName(), "/rest/*");
        // These names go before those the constructor recorded, so stop clears both.
        host.propertiesSet = (set.toString() + host.propertiesSet).trim();
        return host;
    }

    /** The web application folder. */
    public static Path webapp(Path dir) {
        return dir.resolve("webapp");
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    /** The URL of the path of the application (for requests send cannot make, e.g. a GET with a Content-Type). */
    public URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + port + contextPath + path);
    }

    /**
     * The RMA session of a signed-in user on a repository in dir/repository holding the projects named; with
     * fileConnection, an NdRmaRepository2 over a file repository connection (as the REST and rule service parts
     * have it), else an NdRmaRepository.
     */
    public static NdRmaSession session(Path dir, boolean fileConnection, String... projects) throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository;
        if (fileConnection) {
            NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
            connection.setRepositoryFolder(root.getPath());
            repository = new NdRmaRepository2(root, connection);
        } else {
            repository = new NdRmaRepository(root, new NdRepositoryConnection());
        }
        for (String project : projects)
            repository.createProject(project, null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        return session;
    }

    /**
     * The session of a signed-in user with project "Pricing" of a repository in dir/repository open, after the
     * files (pairs of a path under the repository and its content; no content: a folder) are written in it.
     */
    public static NdRmaSession pricing(Path dir, String... files) throws Exception {
        NdRmaSession session = session(dir, false, "Pricing");
        // Files are written after the project is created and before it is opened, so opening sees
        // them.
        write(new File(dir.toFile(), "repository"), files);
        session.setProject(session.getRepository().openProject("/Pricing"));
        return session;
    }

    /** Writes the files (pairs of a path under the folder and its content; no content: a folder) in the folder. */
    public static void write(File folder, String... files) throws Exception {
        for (int i = 0; i + 1 < files.length; i += 2) {
            File file = new File(folder, files[i]);
            // A null content makes folders; an odd last element is ignored.
            if (files[i + 1] == null) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Opens a view of the type in the session, on the entry at the location of the open project unless null. */
    public static NdRmaView view(NdRmaSession session, String type, String entry) throws Exception {
        NdRmaView view = new NdRmaViewImpl(session, type);
        if (entry != null) {
            NdRmaProject project = session.getProject();
            view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation(entry)));
        }
        session.openView(view);
        return view;
    }

    /** The body of an action request as the browser client sends it: the action id, the view id and name/value parameters. */
    public static String action(String id, String viewId, String... params) {
        // Id, view id and parameters are inserted without XML escaping, so callers pass text
        // already valid in XML.
        StringBuilder sb = new StringBuilder("<rma-action id=\"" + id + "\"");
        if (viewId != null)
            sb.append(" view_id=\"").append(viewId).append("\"");
        sb.append("><action-request>");
        for (int i = 0; i + 1 < params.length; i += 2)
            sb.append("<param><param-name>").append(params[i]).append("</param-name><param-value>")
                .append(params[i + 1]).append("</param-value></param>");
        return sb.append("</action-request></rma-action>").toString();
    }

    /** A multipart/form-data body with the form fields (name, value pairs) and one file in the field named. */
    public static String multipart(String boundary, String fileField, String fileName, String fileContent, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                .append(fields[i + 1]).append("\r\n");
        }
        // The file part comes after all fields; the closing boundary ends with '--' and CRLF.
        sb.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName)
            .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(fileContent).append("\r\n");
        return sb.append("--").append(boundary).append("--\r\n").toString();
    }

    /** POSTs the action to the actions servlet; gives back "status answer". */
    public String act(String id, String viewId, String... params) throws Exception {
        return send("POST", "/rmaActions", "text/xml; charset=UTF-8", action(id, viewId, params), null);
    }

    /** POSTs the body to the actions servlet in this client's session; gives the status and the answer. */
    public String[] post(String body) throws Exception {
        // Limit 2 keeps spaces inside the answer.
        return send("POST", "/rmaActions", "text/xml; charset=UTF-8", body, null).split(" ", 2);
    }

    /** GETs the path of the application; gives the status and the answer. */
    public String[] get(String path) throws Exception {
        return send("GET", path, null, null, null).split(" ", 2);
    }

    /** Sends a request to the path of the application accepting JSON; gives back "status answer". */
    public String send(String method, String path, String contentType, String body) throws Exception {
        return send(method, path, contentType, body, "application/json");
    }

    /** The same, accepting the media type given (any when null). */
    public String send(String method, String path, String contentType, String body, String accept) throws Exception {
        // The body is sent as UTF-8 whatever charset contentType names.
        Object[] answer = exchange(method, path, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8), accept);
        return answer[0] + " " + new String((byte[]) answer[1], StandardCharsets.UTF_8);
    }

    /** Sends a request in this client's session and gives back the status and the answer's bytes. */
    public Object[] exchange(String method, String path, String contentType, byte[] body, String accept) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + contextPath + path).openConnection();
        c.setRequestMethod(method);
        if (accept != null)
            c.setRequestProperty("Accept", accept);
        if (sessionCookie != null)
            c.setRequestProperty("Cookie", sessionCookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // getResponseCode sends the request; the headers and stream below are read after it.
        int status = c.getResponseCode();
        // Only one Set-Cookie header is read; it is kept only if it is the session cookie, without
        // its attributes after ';'.
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null && setCookie.startsWith("JSESSIONID="))
            sessionCookie = setCookie.split(";")[0];
        // Statuses of 400 and up are read from the error stream, which can be null when there is
        // no body; then an empty answer is given.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(out);
            return new Object[] { status, out.toByteArray() };
        }
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        // Only properties this host set are cleared; the split may yield empty names, which are
        // skipped.
        for (String name : propertiesSet.split(" "))
            if (!name.isEmpty())
                System.clearProperty(name);
    }
}
