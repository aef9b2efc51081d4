package com.quarilix.rmaserver.testutil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Minimal Servlet API objects for tests, made with java.lang.reflect.Proxy: a request with a URL, parameters and
 * headers; a response that records its headers; filter/servlet configs with init parameters; a chain that records
 * whether it was called. Methods not listed answer null / false / 0.
 */
public final class HttpProxies {

    private HttpProxies() {
    }

    /** The request; getRequestDispatcher(path) records path in forwards and forward() records the target too. */
    public static HttpServletRequest request(String scheme, String host, int port, String uri,
                                             Map<String, String> params, List<String> forwards) {
        Map<String, Object> attributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getRequestURI": return uri;
                    case "getRequestURL": return new StringBuffer(scheme + "://" + host + ":" + port + uri);
                    case "getScheme": return scheme;
                    case "isSecure": return "https".equals(scheme);
                    case "getParameter": return params.get((String) args[0]);
                    case "getHeader": return null;
                    case "getSession": return null;
                    case "getAttribute": return attributes.get((String) args[0]);
                    case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                    case "getRequestDispatcher":
                        String path = (String) args[0];
                        forwards.add(path);
                        return (RequestDispatcher) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
                            new Class<?>[] { RequestDispatcher.class }, (p2, m2, a2) -> null);
                    case "toString": return "request " + uri;
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return defaultValue(method.getReturnType());
                }
            });
    }

    /** A response whose setHeader/addHeader calls are kept in headers (name to values, in order). */
    public static HttpServletResponse response(Map<String, List<String>> headers) {
        return (HttpServletResponse) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
            new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "setHeader":
                        headers.put((String) args[0], new ArrayList<>(Collections.singletonList((String) args[1])));
                        return null;
                    case "addHeader":
                        headers.computeIfAbsent((String) args[0], k -> new ArrayList<>()).add((String) args[1]);
                        return null;
                    case "toString": return "response";
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: return defaultValue(method.getReturnType());
                }
            });
    }

    public static Map<String, List<String>> headers() {
        return new LinkedHashMap<>();
    }

    public static FilterConfig filterConfig(Map<String, String> initParams) {
        return (FilterConfig) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
            new Class<?>[] { FilterConfig.class }, (proxy, method, args) ->
                "getInitParameter".equals(method.getName()) ? initParams.get((String) args[0])
                    : defaultValue(method.getReturnType()));
    }

    /** A servlet config whose context logs to the given list. */
    public static ServletConfig servletConfig(String name, List<String> log) {
        ServletContext context = (ServletContext) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
            new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                if ("log".equals(method.getName())) {
                    log.add((String) args[0]);
                    return null;
                }
                return defaultValue(method.getReturnType());
            });
        return (ServletConfig) Proxy.newProxyInstance(HttpProxies.class.getClassLoader(),
            new Class<?>[] { ServletConfig.class }, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getServletContext": return context;
                    case "getServletName": return name;
                    case "getInitParameterNames": return Collections.emptyEnumeration();
                    default: return defaultValue(method.getReturnType());
                }
            });
    }

    /** A chain that counts its calls in calls[0]. */
    public static FilterChain chain(int[] calls) {
        return (req, resp) -> calls[0]++;
    }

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
