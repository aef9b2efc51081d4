package com.quarilix.rmaserver.server;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.rmaserver.rmax.NdRmaxRmaSessionLink;
import com.quarilix.rmax.NdRmaxServerContext;
import com.quarilix.rmax.NdRmaxSessionLink;
import com.quarilix.util.NdJavaUtil;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The {@code NdAjaxActionRequest} class is an implementation of the {@link NdActionRequest} interface for requests coming over an
 * AJAX transport.  The action itself is stored in the request body as an XML document.  <BR><BR>
 *
 * The class will process the passed request and extract the action, representing it as an {@link NdAction} object.
 */
public class NdAjaxActionRequest implements NdActionRequest {

	private NdHttpRequest request = null;
	private NdHttpSession session = null;
	private NdHttpServletContext servletContext = null;
	/**
	 * Once the parsed document is cached or set, getAction reuses it and ignores the request body.
	 */
	private Document actionDocument = null;
	private Hashtable parameterMap = null;
	/**
	 * Null means the flag is not yet known. It stays null while there is no action document.
	 */
	private Boolean rmaxSessionFlag = null;

	/**
	 * Constructor for the AJAX request handler that is associated with the passed-in HTTP request.
	 *
	 * @param request the servlet request that is being handled
	 * @param session the servlet session associated with the request
	 * @param servletContext the servlet context associated with the request
	 */
	public NdAjaxActionRequest(NdHttpRequest request, NdHttpSession session, NdHttpServletContext servletContext) {
		this.request = request;
		this.session = session;
		this.servletContext = servletContext;
	}

	/** @inheritdoc */
	public NdAction getAction() throws NdRmaServerException {
		try {
			// Extract the request body and put it in the document
			if (actionDocument == null) {
				// The body is read as UTF8. A blank body returns a null action without caching
				// anything, so a later call reads the body again.
				String requestBody = request.getRequestBody("UTF8");
				if (requestBody == null || "".equals(requestBody.trim())) {
					return null;
				}
				actionDocument = NdXMLParserFactory.getDOMDocument(new InputSource(new StringReader(requestBody)));
			}

			// The flag is reparsed on each call so it follows the current document, including one
			// given through setActionDocument. It must run before getAttribute below, which uses
			// it to decide where the RMA session comes from.
			rmaxSessionFlag = parseRmaxClientFlag();

			return new NdAction(actionDocument, servletContext, (NdRmaSession) getAttribute("com.quarilix.rma.rmaSession"));
		} catch (IOException ioe) {
			throw new NdRmaServerException(ioe);
		}
	}

	/** @inheritdoc */
	public String getActionId() throws NdRmaServerException {
		// getAction returns null for a blank body, and in that case this line throws
		// NullPointerException.
		return getAction().getId();
	}

	/** @inheritdoc */
	public Object getAttribute(String name) {
		Object value = null;

		// For rmax clients, the RMA session comes from the rmax session link instead of the HTTP
		// session.
		if ("com.quarilix.rma.rmaSession".equals(name) && isRmaxSession()) {
			NdRmaxSessionLink rmaxSession = NdRmaxServerContext.getRmaxSession(session);
			value = rmaxSession.getRmaSessionForResource(null);
		} else {
			value = session.getAttribute(name);
		}
		return value;
	}

	/** @inheritdoc */
	public void setAttribute(String name, Object value) {
		// Writes of the RMA session are dropped for rmax clients, because reads of that attribute
		// go to the rmax link.
		if ("com.quarilix.rma.rmaSession".equals(name) && isRmaxSession()) {
			return;
		}
		if (value == null) {
			session.removeAttribute(name);
		} else {
			session.setAttribute(name, value);
		}
	}

	private Boolean parseRmaxClientFlag() {
		Boolean rmaxSessionFlag = null;
		if (actionDocument != null) {
			// DOM returns an empty string for a missing attribute. A present value becomes true
			// only if Boolean.parseBoolean reads it as "true", ignoring case.
			String rmaxClientFlag = actionDocument.getDocumentElement().getAttribute("isRmaxClient");
			if (NdJavaUtil.isValueSignificant(rmaxClientFlag)) {
				rmaxSessionFlag = new Boolean(Boolean.parseBoolean(rmaxClientFlag));
			} else {
				rmaxSessionFlag = Boolean.FALSE;
			}
		}
		return rmaxSessionFlag;
	}

	/** @inheritdoc */
	public boolean isRmaxSession() {
		// Parsed lazily. It returns false until an action document exists.
		if (rmaxSessionFlag == null) {
			rmaxSessionFlag = parseRmaxClientFlag();
		}

		return rmaxSessionFlag != null ? rmaxSessionFlag.booleanValue() : false;
	}

	public NdRmaxRmaSessionLink getRmaxSessionLink() {
		NdRmaxSessionLink rmaxSocketSession = NdRmaxServerContext.getRmaxSession(session);
		// Returns null unless the rmax link in the session is of the RMA link type.
		return (rmaxSocketSession instanceof NdRmaxRmaSessionLink) ? (NdRmaxRmaSessionLink) rmaxSocketSession : null;
	}

	/** @inheritdoc
	 */
	public Object getContextAttribute(String name) {
		return servletContext.getAttribute(name);
	}

	/** @inheritdoc
	 */
	public void setContextAttribute(String name, Object value) {
		if (value == null) {
			servletContext.removeAttribute(name);
		} else {
			servletContext.setAttribute(name, value);
		}
	}

	/** @inheritdoc
	 */
	public Object getParameter(String name) {
		return request.getParameter(name);
	}

	/** @inheritdoc
	 */
	public Hashtable getParameterMap() {
		// The map is built once and cached, so later parameter changes are not reflected.
		// Hashtable rejects null values, so every listed name must have a value.
		if (parameterMap == null) {
			parameterMap = new Hashtable();
			Enumeration e = request.getParameterNames();
			String key;
			String value;
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				value = request.getParameter(key);
				parameterMap.put(key, value);
			}
		}
		return parameterMap;
	}

	/** @inheritdoc
	 */
	public Enumeration getParameters() {
		return getParameterMap().keys();
	}

	/** @inheritdoc
	 */
	public String getHeader(String name) {
		return request.getHeader(name);
	}

	/** @inheritdoc
	 */
	public InputStream getResourceAsStream(String resourceName) {
		return servletContext.getResourceAsStream(resourceName);
	}

	/** @inheritdoc
	 */
	public Locale getLocale() {
		return request.getLocale();
	}

	/** @inheritdoc
	 */
	public NdRmaHttpConfiguration getOverrideConfiguration() {
		// The override lives in the session under "RMA_HTTP_CONFIG", and
		// purgeOverrideConfiguration removes the same key.
		return (NdRmaHttpConfiguration) session.getAttribute("RMA_HTTP_CONFIG");
	}

	/** @inheritdoc
	 */
	public void purgeOverrideConfiguration() {
		session.removeAttribute("RMA_HTTP_CONFIG");
	}

	/** @inheritdoc
	 */
	public NdHttpServletContext getServletContext() {
		return servletContext;
	}

	/** @inheritdoc
	 */
	public int getMaxInactiveInterval() {
		return session.getMaxInactiveInterval();
	}

	/** @inheritdoc
	 */
	public String getRemoteAddr() {
		return request.getRemoteAddr();
	}

	/**
	 * setActionDocument - Set the DOM document associated with this AJAX request.
	 */
	public void setActionDocument(Document actionDocument) {
		// Setting a new document does not reset the cached rmax flag. isRmaxSession keeps the old
		// value until getAction parses the flag again.
		this.actionDocument = actionDocument;
	}

	/**
	 * getActionDocument - Return the DOM document associated with this AJAX request.
	 */
	public Document getActionDocument() {
		return actionDocument;
	}
}
