/*
 * Builds Servlet API objects for tests from dynamic proxies whose handlers answer only a few
 * methods by name. Every proxy goes through one wrapper that compares by identity for equals and
 * hashCode and turns the private NONE answer into a default for the method's return type. The
 * request, response, session and configs keep state in maps or lists owned by the caller or by the
 * closure, so a test reads back what the code under test set. actionRequest puts an XML action
 * document in the request body, puts the given rma session in the session, and wraps request,
 * session and context in the product's JSP wrappers.
 */
package com.quarilix.rmaserver.testutil;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspSession;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Minimal Servlet API objects for tests, made with java.lang.reflect.Proxy: a request with a URL, parameters and
 * headers; a response that records its headers; filter/servlet configs with init parameters; a chain that records
 * whether it was called; action requests as the actions servlet builds them. Methods not listed answer
 * null / false / 0.
 */
public final class HttpProxies {

    /**
     * No instances; every member is static.
     */
    private HttpProxies() {
    }

    /** A proxy of the interface answering as the handler does, where it gives back NONE with null / false / 0. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the one interface given and is defined through this class's
        // class loader.
        return (T) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                // Identity-based hashCode and equals let proxies be used as map keys and in sets
                // without going through the handler.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default:
                    Object answer = handler.invoke(proxy, method, args);
                    // NONE means the handler left the method unanswered; null from the handler is
                    // passed through as a real answer.
                    return answer != NONE ? answer : defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * A private sentinel distinct from null, so handlers can answer null on purpose yet still
     * defer other methods to the defaults.
     */
    private static final Object NONE = new Object();

    /** The request; getRequestDispatcher(path) records path in forwards and forward() records the target too. */
    public static HttpServletRequest request(String scheme, String host, int port, String uri,
                                             Map<String, String> params, List<String> forwards) {
        // A fresh attribute map per request; setAttribute and getAttribute share it, so a value
        // set during the test can be read back.
        Map<String, Object> attributes = new HashMap<>();
        return proxy(HttpServletRequest.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getRequestURI": return uri;
                case "getRequestURL": return new StringBuffer(scheme + "://" + host + ":" + port + uri);
                case "getScheme": return scheme;
                case "isSecure": return "https".equals(scheme);
                // Parameters come only from the map; a missing name answers null, and
                // getParameterValues and getParameterMap fall to the defaults.
                case "getParameter": return params.get((String) args[0]);
                case "getAttribute": return attributes.get((String) args[0]);
                case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                case "getRequestDispatcher":
                    forwards.add((String) args[0]);
                    // The returned dispatcher answers null to every call, so forward and include
                    // do nothing beyond the path recorded above.
                    return proxy(RequestDispatcher.class, (p2, m2, a2) -> null);
                case "toString": return "request " + uri;
                default: return NONE;
            }
        });
    }

    /** A response whose setHeader/addHeader calls are kept in headers (name to values, in order). */
    public static HttpServletResponse response(Map<String, List<String>> headers) {
        return proxy(HttpServletResponse.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setHeader":
                    // A mutable list is stored so that a later addHeader can append: setHeader A=1
                    // then addHeader A=2 leaves A mapped to [1, 2], while a second setHeader
                    // replaces the list.
                    headers.put((String) args[0], new ArrayList<>(Collections.singletonList((String) args[1])));
                    return null;
                case "addHeader":
                    headers.computeIfAbsent((String) args[0], k -> new ArrayList<>()).add((String) args[1]);
                    return null;
                case "toString": return "response";
                default: return NONE;
            }
        });
    }

    public static Map<String, List<String>> headers() {
        // A LinkedHashMap keeps header names in the order they were first set.
        return new LinkedHashMap<>();
    }

    public static FilterConfig filterConfig(Map<String, String> initParams) {
        // Only getInitParameter is answered, from the map; every other FilterConfig method gets
        // the default.
        return proxy(FilterConfig.class, (proxy, method, args) ->
            "getInitParameter".equals(method.getName()) ? initParams.get((String) args[0]) : NONE);
    }

    /** A servlet config whose context logs to the given list. */
    public static ServletConfig servletConfig(String name, List<String> log) {
        ServletContext context = proxy(ServletContext.class, (proxy, method, args) -> {
            // Any method named log adds its first argument, so log with a Throwable records the
            // message and drops the exception.
            if ("log".equals(method.getName())) {
                log.add((String) args[0]);
                return null;
            }
            return NONE;
        });
        return proxy(ServletConfig.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getServletContext": return context;
                case "getServletName": return name;
                // An empty enumeration instead of null lets init code that loops over parameter
                // names run without a check.
                case "getInitParameterNames": return Collections.emptyEnumeration();
                default: return NONE;
            }
        });
    }

    /**
     * A proxy of the interface answering a method from answers, by "name:first argument" (when a string) or by name;
     * the enumerations of names are empty.
     */
    public static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return proxy(type, (proxy, method, args) -> {
            String name = method.getName();
            // The key adds the first argument only when it is a string: getAttribute("user") is
            // looked up as getAttribute:user, and a no-argument call has a null args array and
            // looks up the bare name.
            String key = name + (args != null && args.length > 0 && args[0] instanceof String ? ":" + args[0] : "");
            if (answers.containsKey(key)) {
                return answers.get(key);
            }
            // A bare-name entry answers every call of that method that has no more specific entry.
            if (answers.containsKey(name)) {
                return answers.get(name);
            }
            // Any getXxxNames method returning Enumeration gets an empty enumeration, so loops
            // over names end at once.
            if (name.endsWith("Names") && method.getReturnType() == Enumeration.class) {
                return Collections.emptyEnumeration();
            }
            // A log call with a Throwable as second argument prints the stack trace, so errors
            // from the code under test show in the test output.
            if (name.equals("log") && args.length > 1 && args[1] instanceof Throwable) {
                ((Throwable) args[1]).printStackTrace();
            }
            return NONE;
        });
    }

    /** A chain that counts its calls in calls[0]. */
    public static FilterChain chain(int[] calls) {
        // The caller owns the array, which needs at least one element; the request and response
        // are ignored.
        return (req, resp) -> calls[0]++;
    }

    /**
     * The request for an action id with parameters as the actions servlet builds it (the client's action document
     * posted in the request body), in the session holding the rma session.
     */
    public static NdAjaxActionRequest actionRequest(NdRmaSession rmaSession, String actionId, String viewId, String... nameValues) {
        StringBuilder xml = new StringBuilder("<rma-action id=\"" + actionId + "\" view_id=\"" + viewId + "\"><action-request>");
        // Names and values alternate, so an odd count fails on its last name when nameValues[i +
        // 1] is read.
        for (int i = 0; i < nameValues.length; i += 2) {
            xml.append("<param><param-name>").append(nameValues[i]).append("</param-name><param-value>")
                .append(nameValues[i + 1]).append("</param-value></param>");
        }
        xml.append("</action-request></rma-action>");
        // The body stream is made once, so every getInputStream call reads from the same position
        // onward.
        ByteArrayInputStream in = new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> attributes = new HashMap<>();
        // The rma session is stored under this attribute name in the session's attribute map.
        attributes.put("com.quarilix.rma.rmaSession", rmaSession);
        HttpSession session = proxy(HttpSession.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getAttribute": return attributes.get((String) a[0]);
                case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                case "removeAttribute": attributes.remove((String) a[0]); return null;
                default: return NONE;
            }
        });
        HttpServletRequest http = proxy(HttpServletRequest.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getInputStream":
                    return new ServletInputStream() {
                        public int read() {
                            return in.read();
                        }

                        public int read(byte[] b, int off, int len) {
                            return in.read(b, off, len);
                        }

                        public boolean isFinished() {
                            // Reports finished once no bytes remain in the body.
                            return in.available() == 0;
                        }

                        public boolean isReady() {
                            return true;
                        }

                        public void setReadListener(ReadListener l) {
                        }
                    };
                // Matches the UTF-8 bytes the body was encoded in.
                case "getCharacterEncoding": return "UTF-8";
                case "getSession": return session;
                default: return NONE;
            }
        });
        // The context only prints the stack trace of a log call that passes a Throwable;
        // everything else gets the defaults.
        ServletContext context = proxy(ServletContext.class, (p, m, a) -> {
            if (m.getName().equals("log") && a.length > 1 && a[1] instanceof Throwable) {
                ((Throwable) a[1]).printStackTrace();
            }
            return NONE;
        });
        return new NdAjaxActionRequest(new NdJspRequest(http), new NdJspSession(session), new NdJspServletContext(context));
    }

    /** The document as text. */
    public static String text(Document doc) throws Exception {
        StringWriter w = new StringWriter();
        // Serializes with a default identity transformer, writing the whole document into the
        // string writer.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /**
     * Boolean methods answer false, int methods 0, long methods 0L, and every other return type
     * null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
