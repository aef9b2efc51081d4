package com.quarilix.rmaserver.preferences;

import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpServletContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Preferences read from an XML file, with the document and lookups cached as servlet context
 * attributes when a context is given.
 */
public class XmlPreferencesStore implements NdUIPreferencesStore {

	// Prefix used to tag data in the server cache.
	//---------------------------------------------
	private static final String PREFERENCES_KEY_PREFIX =
		"com_quarilix_rmaserver_preferences_";

	/**
	 * Followed by the store's file location, so that stores with different files in one context
	 * each cache their own document.
	 */
	private static final String CACHE_KEY_PREFIX =
		"com_quarilix_rmaserver_cache_preferences_";

	String cacheKeyPrefix;

	NdHttpServletContext servletContext;

	Document document = null;
	String fileLocation = null;

	XmlPreferencesStore(java.util.Properties props) throws
		NdUIPreferncesStoreException {

		// Uses the literal key, which matches NdUIPreferencesStore.XML_PREF_FILE_LOCATION.
		fileLocation = props.getProperty("FILE_LOCATION");

		if (fileLocation == null) {
			// fileLocation is always null here, so the message gets a null argument.
			throw new NdUIPreferncesStoreException(
				NdStrings.formatWithArray("UnableToLoadXmlPreferences",
										  new String[] {fileLocation}));
		}

		cacheKeyPrefix = CACHE_KEY_PREFIX + fileLocation + "_";

		// May be null; then nothing is cached and the file is read only from the file system.
		servletContext = (NdHttpServletContext)props.get(
			NdUIPreferencesStore.SERVLET_CONTEXT);

		loadDocument(props);
	}

	private void loadDocument(final java.util.Properties props) throws
		NdUIPreferncesStoreException {

		if (document == null) {
			// If the preferences are cached then just load the cache copy.
			//--------------------------------------------------------------
			document = (Document)getContextAttribute(cacheKeyPrefix);

			if (document != null) { // The preferences have been cached.
				return;
			}

			else // Load the file.
			{
				try {
					// The read runs in a privileged block so file and resource access use this
					// code's permissions, not the caller's.
					NdAccessController.doPrivileged(
						new NdPrivilegedExceptionAction() {
							public Object run() throws
								NdUIPreferncesStoreException {
								InputStream strm = null;
								InputStreamReader rdr = null;

								boolean useServletContext = false;

								try {
									try {
										// A path that is not on disk, or that a security manager
										// refuses to check, is next tried as a web application
										// resource.
										if (new File(fileLocation).exists()) {
											strm = new FileInputStream(fileLocation);
										}
										else {
											useServletContext = true;
										}

									}
									catch (SecurityException se) {
										useServletContext = true;
									}

									if (useServletContext &&
										servletContext != null) {
										strm = servletContext.getResourceAsStream(
											fileLocation);
									}

									// If the file doesn't exist then throw
									// an exception.
									//-------------------------------------
									if (strm == null) {
										throw new NdUIPreferncesStoreException(
											NdStrings.formatWithArray(
												"UnableToLoadXmlPreferences",
												new String[] {fileLocation}));
									}

									// Load the document.
									//-------------------
									rdr = new InputStreamReader(strm, "UTF8");

									try {
										document = NdXMLParserFactory.getDOMDocument(
											new InputSource(rdr));

										// Caching happens only after a successful parse, so a
										// failed load leaves no entry behind.
										setContextAttribute(cacheKeyPrefix,
											document);
									}
									// Security exceptions are ignored here; the
									// null check below reports the failure.
									//------------------------------------------
									catch (SecurityException se) {

									}

									// Check that the document loaded
									//--------------------------------
									if (document == null) {
										throw new NdUIPreferncesStoreException(
											NdStrings.
											formatWithArray(
												"UnableToLoadXmlPreferences",
												new String[] {fileLocation}));
									}

									// Closing the stream here is repeated by the reader close in
									// finally, which closes the same stream.
									strm.close();
								}
								catch (IOException ioe) {
									throw new NdUIPreferncesStoreException(
										NdStrings.formatWithArray(
											"UnableToLoadXmlPreferences",
											new String[] {fileLocation}));
								}
								finally {
									if (rdr != null) {
										try {
											rdr.close();
										}
										catch (IOException ioe) {
											throw new NdUIPreferncesStoreException(
												NdStrings.formatWithArray(
													"UnableToLoadXmlPreferences",
													new String[] {fileLocation}));
										}
									}
								}
								return null;
							}
						});
				}
				catch (NdSecurityException se) {
					// Unwrap the 'UIPreferences' exception if applicable
					//----------------------------------------------------
					Throwable t = se.getSourceThrowable();

					// Exceptions thrown inside run come back wrapped; the original store exception
					// is rethrown so its message is kept.
					if (t instanceof NdUIPreferncesStoreException) {
						throw (NdUIPreferncesStoreException)t;
					}

					else {
						throw new NdUIPreferncesStoreException(
							NdStrings.formatWithArray(
								"UnableToLoadXmlPreferences",
								new String[] {fileLocation}));
					}

				}
				catch (Exception e) {
					// Any other failure turns into the same generic load error, and its cause is
					// dropped.
					throw new NdUIPreferncesStoreException(
						NdStrings.formatWithArray("UnableToLoadXmlPreferences",
												  new String[] {fileLocation}));
				}
			}
		}
	}

	/*
	 * getContextAttribute(key)
	 *
	 * Get any object saved in the servlet context of the current web
	 * application(if one exists) using a specific key. This method is intended
	 * to be used to provide easier access to the servlet context methods.
	 */

	private Object getContextAttribute(String key) {
		if (servletContext != null) {
			return servletContext.getAttribute(key);
		}
		else {
			// In this case the data was not retrieved.
			//------------------------------------------
			return null;
		}
	}

	/*
	 * setContextAttribute(String name, Object value)
	 *
	 * Set an object in the servlet context of the current web application
	 * (if one exists) using a specific key. This method is intended
	 * to be used to provide easier access to the servlet context methods.
	 */
	final void setContextAttribute(String key, Object value) {
		// Cache the data in the servlet context if it's present.
		//-------------------------------------------------------
		if (servletContext != null) {
			servletContext.setAttribute(key, value);
		}
	}

	public NdUIPreference[] getGlobalPreferences() {

		try {
			// Check for cached preferences.
			//------------------------------
			NdUIPreference[] prefs = (NdUIPreference[])getContextAttribute(cacheKeyPrefix + "List");

			// If there aren't any cached preferences then
			// load them from the preferences file.
			//------------------------------------------
			if (prefs == null) {

				// Absolute path from the document root; only preferences owned by _RMA_GLOBALS_
				// are listed.
				Element nodes[] = NdXPathUtils.getNodeList(document,
					"/rma_preferences_store/rma_preferences[@owner='_RMA_GLOBALS_']/preference");

				if (nodes != null && nodes.length > 0) {

					// When no nodes match, prefs stays null and null is cached, so every later
					// call runs the query again.
					prefs = new NdUIPreference[nodes.length];

					for (int i = 0; nodes != null && i < nodes.length; i++) {
						prefs[i] = createPreference(nodes[i], true);
					}
				}

				// Cache the preferences.
				//-----------------------
				setContextAttribute(cacheKeyPrefix + "List", prefs);
			}

			return prefs;
		}

		catch (NdXPathException xpe) {
			return null;
		}
	}

	/**
	 * Per-user lookups are not implemented; this store returns null, and the setters return false.
	 */
	public NdUIPreference[] getPreferencesForUser(String userid) {
		return null;
	}

	public void restoreDefaults() {

	}

	public void save() throws NdUIPreferncesStoreException {
		// Write out the serialized document.
		//--------------------------------------------------------
		java.io.Writer writer = null;

		try {
			// Written as UTF-8, the same charset used when loading.
			writer = new java.io.OutputStreamWriter(
				new java.io.FileOutputStream(fileLocation), "UTF8");

			NdXMLDOMSerializer writeXML = new NdXMLDOMSerializer(writer);
			writeXML.writeDocumentNode(document);
			writeXML.flush();
			writer.flush();
			// The writer is closed only on success; an IOException leaves it open.
			writer.close();
		}
		catch (java.io.IOException ioe) {
			throw new NdUIPreferncesStoreException(
				NdStrings.formatWithArray("UnableToSaveXmlPreferences",
										  new String[] {fileLocation}));
		}
	}

	public boolean setGlobalPreference(NdUIPreference pref) {

		return false;
	}

	public boolean setPreferenceForUser(String userid, NdUIPreference pref) {
		return false;
	}

	public boolean isReadonly() {
		try {
			Boolean readonly =
				new Boolean(NdXPathUtils.getPathNodeValue(document,
				"/rma_preferences_store/store_properties/is_readonly"));

			return readonly.booleanValue();
		}
		// Assume the worst.
		//-------------------
		catch (NdXPathException xpe) {
			return true;
		}
	}

	/**
	 * Returns null when DMP has no value or the lookup throws, so the caller falls back to the XML
	 * value.
	 */
	private NdUIPreference getDmpPreference(String pref_name) {
		// Check for a possible value in DMP.
		//-----------------------------------
		String _value = null;

		try {
			_value = NdDMPUtil.getValue(PREFERENCES_KEY_PREFIX + pref_name);
		}
		catch (Exception e) {

		}

		NdUIPreference dmp_pref;

		if (_value != null) {
			dmp_pref = new NdUIPreference();
			dmp_pref.setPreferenceName(pref_name);
			dmp_pref.setPreferenceValue(_value);
		}
		else {
			dmp_pref = null;
		}

		return dmp_pref;
	}

	public NdUIPreference getGlobalPreference(String pref_name) {

		// Try the context first.
		//-----------------------
		NdUIPreference pref = (NdUIPreference)getContextAttribute(cacheKeyPrefix + pref_name);

		if (pref == null) {
			try {
				// Get from the file.
				//-------------------
				String xpathExpr = "rma_preferences[@owner='_RMA_GLOBALS_']/preference[name=" +
					toXPathLiteral(pref_name) + "]";

				Element node = (Element)NdXPathUtils.selectSingleNode(document,
					xpathExpr);

				if (node != null) {
					pref = createPreference(node, true);

					// Cache the preference.
					//----------------------
					setContextAttribute(cacheKeyPrefix + pref_name, pref);
				}

				return pref;
			}
			catch (NdXPathException xpe) {
				return pref;
			}
		}
		else {
			return pref;
		}
	}

	/*
	 * Quote a value as an XPath string literal so that quotes in it cannot
	 * change the expression.
	 */
	private static String toXPathLiteral(String value) {
		// Turns null into "null" so the name is still a valid literal.
		value = String.valueOf(value);

		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}

		// Contains both quote kinds: join the pieces with concat().
		//-----------------------------------------------------------
		StringBuffer literal = new StringBuffer("concat('");

		// Each ' closes the current piece and is added as "'". Example: a'b"c gives concat('a',
		// "'", 'b"c').
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			if (c == '\'') {
				literal.append("', \"'\", '");
			}
			else {
				literal.append(c);
			}
		}
		literal.append("')");

		return literal.toString();
	}

	public NdUIPreference getPreferenceForUser(String userid, String name) {
		return null;
	}

	private NdUIPreference
		createPreference(Element node,
						 boolean check_dmp) throws NdXPathException {

		// getAttribute returns "" for a missing type attribute, so such preferences are treated as
		// single-valued.
		String type = node.getAttribute("type");
		String name = NdXPathUtils.getPathNodeValue(node, "name");

		Object _value = null;
		NdUIPreference xml_pref;

		// Repeating values skip the DMP check, so DMP can override only single-valued preferences.
		if (type.equals("repeating")) {
			Element[] nodes2 = NdXPathUtils.getNodeList(node, "values/value");

			String _temp_value;

			if (nodes2 != null) {
				_value = new Vector(nodes2.length);

				for (int i = 0; i < nodes2.length; i++) {
					// getFirstChild is null for an empty value element, which is read as "".
					_temp_value = nodes2[i].getFirstChild() == null ? "" :
						nodes2[i].getFirstChild().getNodeValue();
					((Vector)_value).addElement(_temp_value);
				}
			}
		}
		else {
			if (check_dmp) {
				NdUIPreference xx = getDmpPreference(name);

				if (xx != null) {
					return xx;
				}

			}

			_value = NdXPathUtils.getPathNodeValue(node, "value");
		}

		xml_pref = new NdUIPreference();
		xml_pref.setPreferenceName(name);
		xml_pref.setPreferenceValue(_value);

		return xml_pref;
	}

}
