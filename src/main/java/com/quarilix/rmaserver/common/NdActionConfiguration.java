/*
 * Resolves, per servlet context, the handler name and init parameters for an action id by reading
 * an application's action configuration XML and falling back to the RMA configuration. getInstance
 * hands out one object per context, and loadConfiguration parses and caches one
 * ActionConfigDocument per application name. getActionHandler and getActionInitParamaters go
 * through it to the document's lookupHandler and getInitParams. Each document caches found
 * handlers and built parameter tables in ActionEntry objects keyed by action id, and application
 * parameters override RMA ones of the same name.
 */
package com.quarilix.rmaserver.common;

import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpServletContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * <P>Description: A key piece in the inheritance functionality, this class loads the correct ActionConfiguration.
 * One instance of this class is created per servlet context; handlers and init parameters
 * missing from an application's configuration are taken from the RMA configuration.</P>
 */

public class NdActionConfiguration implements NdActionConfigurationConstants {

    /**
     * Maps each servlet context to its single NdActionConfiguration; an entry stays until
     * purgeInstance removes it.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * Parsed documents keyed by application name, with the RMA document under
     * APPLICATION_TYPE_RMA, filled lazily by loadConfiguration.
     */
    private Hashtable configurations = new Hashtable();

    private String activeAppName = APPLICATION_TYPE_RMA;

    /**
     * Set by every loadConfiguration call and reused by the getters and the RMA fallbacks, so a
     * context must be loaded before a getter can read a document that is not yet cached.
     */
    private NdHttpServletContext servletContext = null;

    private NdActionConfiguration() {
    }

    public ActionConfigDocument loadConfiguration(NdHttpServletContext servletContext, String appName) {
        this.servletContext = servletContext;
        ActionConfigDocument configDoc = null;
        // A null application name loads the RMA document and also resets activeAppName to RMA, so
        // every load call changes the active name as a side effect.
        String loadAppName = (appName != null) ? appName : APPLICATION_TYPE_RMA;
        if (appName != null) {
            this.activeAppName = appName;
        } else {
            this.activeAppName = APPLICATION_TYPE_RMA;
        }
        configDoc = (ActionConfigDocument) configurations.get(loadAppName);
        if (configDoc == null) {
            // The RMA file sits directly under the resources folder while other applications
            // prefix the file name, e.g. app Foo on the WEB-INF layout gives
            // /WEB-INF/rma-config/FooActionConfiguration.xml and RMA gives
            // /WEB-INF/rma-config/ActionConfiguration.xml.
            String path = RESOURCES_LOCATION + (loadAppName.equals(APPLICATION_TYPE_RMA) ? "" : loadAppName) + ACTIONS_CONFIG_NAME;
            InputStream inStream = servletContext.getResourceAsStream(path);

            try {
                Document doc = NdXMLParserFactory.getDOMDocument(new InputSource(inStream));
                ActionConfigDocument confDoc = new ActionConfigDocument(doc);
                configurations.put(loadAppName, confDoc);
                configDoc = new ActionConfigDocument(doc);
            }
            catch (RuntimeException exception) {
                // Parse failures surface as an unchecked wrapper carrying the localized
                // UnableToLoadConfig message with the path, so callers of loadConfiguration need
                // no throws clause.
                throw new NdWrappedRuntimeException(new NdActionInitializationException(NdStrings.formatWithOne("UnableToLoadConfig", path), exception));
            }
            finally {
                // Runs on success and on failure, so the resource stream is closed even when
                // parsing throws.
                NdIOUtil.closeSafely(inStream);
            }

            if (configDoc == null)
            {
                throw new NdWrappedRuntimeException(new NdActionInitializationException(NdStrings.formatWithOne("UnableToLoadConfig", path)));
            }
        }
        return configDoc;
    }

    public static NdActionConfiguration getInstance(NdHttpServletContext servletContext) {
        // The context is used as a Hashtable key with its own equals and hashCode; the first call
        // for a context creates its instance.
        NdActionConfiguration instance = (NdActionConfiguration) instances.get(servletContext);

        if (instance == null) {
            instance = new NdActionConfiguration();
            instances.put(servletContext, instance);
        }
        return instance;
    }

    public static void purgeInstance(NdHttpServletContext servletContext) {
        // The next getInstance for this context starts over with empty document caches.
        instances.remove(servletContext);
    }

    public String getActionHandler(String actionId, String appName) throws NdActionInitializationException {
        // Loads or fetches the application document first, which also sets activeAppName to
        // appName.
        return loadConfiguration(servletContext, appName).lookupHandler(actionId, appName);
    }

    public Hashtable getActionInitParamaters(String actionId, String appName) throws NdActionInitializationException {
        return loadConfiguration(servletContext, appName).getInitParams(actionId, appName);

    }

    public String getActiveAppName() {
        return activeAppName;
    }

    public void setActiveAppName(String activeAppName) {
        this.activeAppName = activeAppName;
    }

    public class ActionConfigDocument {
        private Document document = null;

        private Hashtable entries = new Hashtable();

        public ActionConfigDocument(Document document) {
            this.document = document;
        }

        /**
         * Synchronized on this document so the entry cache is read and filled under one lock. Only
         * found handlers are cached; a miss is searched again on the next call, and an XPath error
         * yields null.
         */
        private synchronized String lookupHandler(String actionId, String appName) throws NdActionInitializationException {
            ActionEntry entry = (ActionEntry) entries.get(actionId);
            String hndlr = null;
            if (entry == null) {
                try {
                    // For action id save this is /action-configuration/action[@id='save']/handler;
                    // the id is placed into the expression as given.
                    String path = XPATH_ACTION_ELEM + "[@" + ACTION_ID_ATTRIB + "=\'" + actionId + "\']/" + HANDLER_ELEM;
                    Node node = NdXPathUtils.selectSingleNode(document, path);
                    if (node != null) {
                        hndlr = node.getTextContent();
                    }
                    // appName is dereferenced when no local handler is found, so it must not be
                    // null here; a handler taken from the RMA document is cached in this
                    // document's entries too.
                    if (hndlr == null && !appName.equals(APPLICATION_TYPE_RMA)) {
                        ActionConfigDocument rmaDoc = (ActionConfigDocument) configurations.get(APPLICATION_TYPE_RMA);
                        if (rmaDoc == null) {
                            rmaDoc = loadConfiguration(servletContext, APPLICATION_TYPE_RMA);
                        }
                        hndlr = rmaDoc.lookupHandler(actionId, APPLICATION_TYPE_RMA);
                    }
                    if (hndlr != null) {
                        entry = new ActionEntry(hndlr);
                        entries.put(actionId, entry);
                    }
                }
                catch (NdXPathException e) {
                    hndlr = null;
                }
            } else {
                hndlr = entry.getHandler();
            }
            return hndlr;
        }

        /**
         * Three cases: no entry yet, so lookupHandler creates one when a handler exists and
         * buildInitParams fills it; an entry without params, which are built now; or cached params
         * returned as they are. An action with no handler anywhere gets an empty table.
         */
        private Hashtable getInitParams(String actionId, String appName) throws NdActionInitializationException {
            ActionEntry entry = (ActionEntry) entries.get(actionId);
            Hashtable params = new Hashtable();
            if (entry == null) {
                try {
                    String hndlr = lookupHandler(actionId, appName);
                    if (hndlr != null) {
                        // Reads the entry back from the cache because lookupHandler stores it
                        // there only when it found a handler.
                        params = buildInitParams(actionId, (ActionEntry) entries.get(actionId), appName);
                    }
                }
                catch (NdXPathException e) {
                    throw new NdActionInitializationException(e);
                }
            } else if (entry.getInitParams() == null) {
                try {
                    String hndlr = lookupHandler(actionId, appName);
                    if (hndlr != null) {
                        params = buildInitParams(actionId, entry, appName);
                    }
                }
                catch (NdXPathException e) {
                    throw new NdActionInitializationException(e);
                }
            } else {
                params = entry.getInitParams();
            }
            return params;
        }

        /**
         * Substitutes environment references through NdSystemProperties; an IOException leaves the
         * value as it was.
         */
        private String replaceEnvVars(String value) {
            try {
                value = NdSystemProperties.replaceAllEnv(value);
            }
            catch (IOException e) {
                // keep the value unchanged
            }
            return value;
        }

        private Hashtable buildInitParams(String actionId, ActionEntry entry, String appName) throws NdXPathException, NdActionInitializationException {
            Hashtable params = new Hashtable();
            Hashtable rmaParams = new Hashtable();
            Hashtable superParams = new Hashtable();
            String path = XPATH_ACTION_ELEM + "[@" + ACTION_ID_ATTRIB + "=\'" + actionId + "\']/" + INIT_PARAM_ELEM;
            Element elem[] = NdXPathUtils.getNodeList(document, path);
            for (int i = 0; elem != null && i < elem.length; i++) {
                // getAttribute returns an empty string when type is absent, so any value other
                // than repeating is read as a single value.
                String type = elem[i].getAttribute(ACTION_TYPE_ATTRIB);
                String name = NdXPathUtils.getPathNodeValue(elem[i], INIT_PARAM_NAME_ELEM);
                Object value = null;
                if (type.equals(ACTION_TYPE_ATTRIB_REPEATING)) {
                    Element values[] = NdXPathUtils.getNodeList(elem[i], INIT_PARAM_VALUES_ELEM + "/" + INIT_PARAM_VALUE_ELEM);
                    value = new Vector(values.length);
                    for (int si = 0; si < values.length; si++) {
                        // Each param-value contributes the text of its first child, and the Vector
                        // keeps document order.
                        String trimmed = values[si].getFirstChild().getNodeValue();
                        trimmed = replaceEnvVars(trimmed);
                        ((Vector) value).addElement(trimmed);
                    }
                } else {
                    value = NdXPathUtils.getPathNodeValue(elem[i], INIT_PARAM_VALUE_ELEM);
                    value = replaceEnvVars((String) value);
                }
                // Hashtable rejects null keys and values, so each init-param needs a name and a
                // value; a repeated name keeps the last one read.
                params.put(name, value);
            }
            if (!appName.equals(APPLICATION_TYPE_RMA)) {
                // Uses the cached RMA document, loading it first when it has not been read yet.
                ActionConfigDocument rmaDoc = (ActionConfigDocument) configurations.get(APPLICATION_TYPE_RMA);
                if (rmaDoc == null) {
                    rmaDoc = loadConfiguration(servletContext, APPLICATION_TYPE_RMA);
                }

                rmaParams = rmaDoc.getInitParams(actionId, APPLICATION_TYPE_RMA);
                // Cloned so that overlaying application values below leaves the table cached in
                // the RMA document's entry unchanged.
                superParams = (Hashtable) rmaParams.clone();
            }
            // application values override the inherited RMA values
            if ((params != null && params.size() > 0) || (rmaParams != null && rmaParams.size() > 0)) {
                String name;
                // Example: RMA gives {a=1, b=2} and the application gives {b=3}, so the result is
                // {a=1, b=3}. For the RMA document itself superParams starts empty and ends
                // holding only its own params.
                for (Enumeration e = params.keys(); e.hasMoreElements();) {
                    name = (String) e.nextElement();
                    superParams.put(name, params.get(name));
                }
            }

            // Storing the table marks the entry as built, so later getInitParams calls return it
            // from the cache.
            entry.setInitParams(superParams);
            entries.put(actionId, entry);
            return superParams;
        }
    }

    /**
     * One action's handler name and its parameter table, which stays null until buildInitParams
     * sets it.
     */
    class ActionEntry {
        private String handler = null;

        private Hashtable initParams = null;

        public ActionEntry(String handler) {
            this.handler = handler;
        }

        public void setInitParams(Hashtable param) {
            this.initParams = param;
        }

        public Hashtable getInitParams() {
            return this.initParams;
        }

        public String getHandler() {
            return this.handler;
        }
    }
}
