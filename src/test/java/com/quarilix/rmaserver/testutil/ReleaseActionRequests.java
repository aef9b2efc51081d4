package com.quarilix.rmaserver.testutil;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.server.util.servlets.http.jsp.NdJspServletContext;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspSession;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Action requests as the actions servlet builds them: the client's action document posted in the request body. */
public final class ReleaseActionRequests {

    private ReleaseActionRequests() {
    }

    private static Object answer(Class<?> r) {
        if (r == boolean.class) {
            return Boolean.FALSE;
        }
        if (r == int.class) {
            return 0;
        }
        if (r == long.class) {
            return 0L;
        }
        return null;
    }

    /** The request for an action id with parameters, in the session holding the rma session. */
    public static NdAjaxActionRequest request(NdRmaSession rmaSession, String actionId, String viewId, String... nameValues) {
        StringBuilder xml = new StringBuilder("<rma-action id=\"" + actionId + "\" view_id=\"" + viewId + "\"><action-request>");
        for (int i = 0; i < nameValues.length; i += 2) {
            xml.append("<param><param-name>").append(nameValues[i]).append("</param-name><param-value>")
                .append(nameValues[i + 1]).append("</param-value></param>");
        }
        xml.append("</action-request></rma-action>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("com.quarilix.rma.rmaSession", rmaSession);
        HttpSession session = (HttpSession) Proxy.newProxyInstance(ReleaseActionRequests.class.getClassLoader(),
            new Class<?>[] {HttpSession.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getAttribute": return attributes.get((String) a[0]);
                    case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                    case "removeAttribute": attributes.remove((String) a[0]); return null;
                    default: return answer(m.getReturnType());
                }
            });
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(ReleaseActionRequests.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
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
                                return in.available() == 0;
                            }

                            public boolean isReady() {
                                return true;
                            }

                            public void setReadListener(ReadListener l) {
                            }
                        };
                    case "getCharacterEncoding": return "UTF-8";
                    case "getSession": return session;
                    default: return answer(m.getReturnType());
                }
            });
        ServletContext context = (ServletContext) Proxy.newProxyInstance(ReleaseActionRequests.class.getClassLoader(),
            new Class<?>[] {ServletContext.class}, (p, m, a) -> {
                if (m.getName().equals("log") && a.length > 1 && a[1] instanceof Throwable) {
                    ((Throwable) a[1]).printStackTrace();
                }
                return answer(m.getReturnType());
            });
        return new NdAjaxActionRequest(new NdJspRequest(http), new NdJspSession(session), new NdJspServletContext(context));
    }

    public static String text(Document doc) throws Exception {
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }
}
