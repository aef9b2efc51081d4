/*
 * Serves unit-test requests for a rules project; each request can load a test configuration,
 * unload it, run tests, poll results or stop a run. A loaded configuration becomes a
 * BrUnitTestRunner, kept in the view's custom properties and as a request attribute under one key,
 * where later requests find it. The runner numbers every test in the suite tree and builds an XML
 * outline of it. During a run it listens for test events, records results into a second XML
 * document and queues each finished test so that status requests can fetch them one at a time.
 * When a session limit is configured, a static semaphore caps how many runners exist at once, and
 * a runner holds its slot from loading until it is unloaded, unbound or finalized.
 */
package com.quarilix.rmaserver.handlers.brUnit;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.RmaProjectImpl;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthorizationManager;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.system.NdAsynchronousChannel;
import com.quarilix.system.NdAsynchronousChannelAbortException;
import com.quarilix.system.NdSemaphore;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.test.NdAssertionFailedError;
import com.quarilix.test.config.NdTestSuiteConfig;
import com.quarilix.test.config.NdTestSuiteConfigLoader;
import com.quarilix.test.framework.NdDefaultExecutionContext;
import com.quarilix.test.framework.NdDefaultTestSuite;
import com.quarilix.test.framework.NdTest;
import com.quarilix.test.framework.NdTestCase;
import com.quarilix.test.framework.NdTestListener;
import com.quarilix.test.framework.NdTestSuite;
import com.quarilix.test.rules.NdPromTestCase;
import com.quarilix.test.rules.NdPromTestCaseContext;
import com.quarilix.test.rules.NdPromTestConfig;
import com.quarilix.test.rules.NdPromTestContext;
import com.quarilix.test.rules.NdPromTestSuite;
import com.quarilix.test.runner.NdBaseTestRunner;
import com.quarilix.util.NdBase64;
import com.quarilix.util.concurrent.atomic.NdAtomicInteger;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * BlazeRules Unit Test Handler.  This is the handler for UnitTest requests.  This class
 * provides the functionality needed for UnitTesting within the Rules Management Application (RMA).
 */
public class NdBrUnitActionHandler extends NdAbstractActionHandler
        implements NdActionConfigurationConstants {

    /**
     * Upper limit on loaded runners. It stays 0 unless a positive value is configured, and while
     * it is 0 no semaphore is created, so runners are not limited.
     */
    private int maxSessions;
    /**
     * Milliseconds that loadConfig waits for a free runner slot before answering that the server
     * is too busy; 0 unless configured.
     */
    private long timeoutMillis;
    /**
     * When true, internal test suites are built with flag 512 on their test config. It is set from
     * the session property, the init parameter or DmpUploadChecks.
     */
    private boolean compiledMode;
    // Shared by all handler instances: a new handler is created for each request.
    private static NdSemaphore runSemaphore;
    /**
     * Key under which the runner is kept both in the view's custom properties and as a request
     * attribute; getRunner checks the view first.
     */
    private final String runnerKey = "com.quarilix.session.unitTestRunner";

    /**
     * For each of the three settings, a value already in the session properties wins over the
     * handler's init parameter. A non-blank value found either way is written back to the session,
     * so later requests in that session reuse it. It must run before loadConfig, which reads
     * timeoutMillis and the semaphore.
     */
    private void loadSettings(NdActionRequest request) throws NdRMAException {

        NdRmaSession rmaSession = this.getRmaSession(request);

        try {
            String compiledModeStr = (String) rmaSession.getSessionProperties().getSessionProperty(
                    NdBrUnitConstants.INIT_PARAM_COMPILED_MODE);
            if (null == compiledModeStr) {
                compiledModeStr = (String) this.getInitParameter(
                        NdBrUnitConstants.INIT_PARAM_COMPILED_MODE);
            }
            // A missing or blank value leaves the field at its default. new Boolean parses the
            // untrimmed string, so only text equal to "true" ignoring case gives true: "TRUE"
            // gives true and "yes" gives false.
            if (null != compiledModeStr && !"".equals(compiledModeStr.trim())) {
                this.compiledMode = new Boolean(compiledModeStr).booleanValue();
                rmaSession.getSessionProperties().setSessionProperty(
                        NdBrUnitConstants.INIT_PARAM_COMPILED_MODE, compiledModeStr);
            }
            
            // A non-null value from DmpUploadChecks overrides whatever the property or init
            // parameter gave, and it is not written back to the session.
            Boolean bCompiledMode = DmpUploadChecks.readCompiledMode(rmaSession);
            if (null != bCompiledMode) {
                this.compiledMode = bCompiledMode.booleanValue();
            }

            String maxRunnersStr = (String) rmaSession.getSessionProperties().getSessionProperty(
                    NdBrUnitConstants.INIT_PARAM_NUM_SESSIONS);
            if (null == maxRunnersStr) {
                maxRunnersStr = (String) this.getInitParameter(
                        NdBrUnitConstants.INIT_PARAM_NUM_SESSIONS);
            }
            if (null != maxRunnersStr && !"".equals(maxRunnersStr.trim())) {
                this.maxSessions = Integer.parseInt(maxRunnersStr);
                rmaSession.getSessionProperties().setSessionProperty(
                        NdBrUnitConstants.INIT_PARAM_NUM_SESSIONS, maxRunnersStr);
            }

            String timeoutStr = (String) rmaSession.getSessionProperties().getSessionProperty
                    (NdBrUnitConstants.INIT_PARAM_TIMEOUT);
            if (null == timeoutStr) {
                timeoutStr = (String) getInitParameter(
                        NdBrUnitConstants.INIT_PARAM_TIMEOUT);
            }
            if (null != timeoutStr && !"".equals(timeoutStr.trim())) {
                this.timeoutMillis = Long.parseLong(timeoutStr);
                rmaSession.getSessionProperties().setSessionProperty(
                        NdBrUnitConstants.INIT_PARAM_TIMEOUT, timeoutStr);
            }

        }
        catch (NumberFormatException e) {
            // Any malformed number lands here, including a timeout parsed after a valid session
            // count, and sets maxSessions to 0, so this request creates no semaphore. Settings
            // parsed before the failure keep their values and stay stored in the session.
            this.maxSessions = 0;
        }

        // A class-wide lock, so requests running at the same time on separate handler instances
        // create at most one semaphore.
        synchronized (NdBrUnitActionHandler.class) {
            if (this.maxSessions > 0 && runSemaphore == null) {
                runSemaphore = new NdSemaphore(this.maxSessions);
            }
        }

    }

    /**
     * Returns the action's response document, unchanged when the session is invalid. Request
     * parameters are checked in a fixed order: loadConfig, unload, run, status, stopRun. Every
     * parameter present runs and overwrites xmlResult, so the response carries the XML of the last
     * one present. For example, loadConfig plus run loads the suite, runs it and returns only the
     * run results; adding stopRun as well would leave an empty result.
     */
    public Document execute(NdActionRequest req) throws NdRmaServerException {

        NdRmaSession rmaSession = this.getRmaSession(req);
        NdAction action = req.getAction();

        //make sure session is valid
        if (!isSessionValid(req, rmaSession)) {
            return action.getDocumentForResponse();
        }

        RmaProjectImpl rmaProject = (RmaProjectImpl) rmaSession.getProject();
        NdPromAuthorizationManager authManager =
                rmaProject.getRepository().getRomConnectionContext().getPromAuthorizationManager();

        try {
            // disable authorization checks 
            if (authManager instanceof NdIRmaAuthorizationManager) {
                ((NdIRmaAuthorizationManager) authManager).disableAuthorizationChecks();
            }

            // Read before any action because loadConfig depends on timeoutMillis and the shared
            // semaphore.
            this.loadSettings(req);
            String xmlResult = "";

            // The value is the Base64-encoded configuration, or empty to build the suite from the
            // session's internal project.
            String compile = action.getRequestParameter("loadConfig");
            if (compile != null) {
                xmlResult = this.loadConfig(req, compile);
            }

            String destroy = action.getRequestParameter("unload");
            if (destroy != null) {
                xmlResult = this.unloadRunner(req);
            }

            // The value is a test id assigned when the suite was loaded, or empty for the root
            // suite. The call returns only after the whole run ends.
            String start = action.getRequestParameter("run");
            if (start != null) {
                xmlResult = this.runTests(req, start);
            }

            // May block until the current run completes another test or ends, then returns that
            // test's result.
            String query = action.getRequestParameter("status");
            if (query != null) {
                xmlResult = this.getStatus(req);
            }

            String stop = action.getRequestParameter("stopRun");
            if (stop != null) {
                xmlResult = this.stopRun(req);
            }

            // The null check covers a whitespace-only result, whose freshly created document may
            // have no root element; in that case the response data is left unset.
            Element responseElement = this.toResponseElement(rmaSession, xmlResult);

            if (null != responseElement) {
                action.setResponseData(responseElement);
            }

            action.setResponseStatus("success");
        } catch (NdRMAException exc) {
            throw new NdRmaServerException(exc);
        }
        catch (NdXPathException exc) {
            throw new NdRmaServerException(exc);
        }
        finally {
            // re-enable authorization checks however the request ends
            if (authManager instanceof NdIRmaAuthorizationManager) {
                ((NdIRmaAuthorizationManager) authManager).enableAuthorizationChecks();
            }
        }

        return action.getDocumentForResponse();
    }

    /**
     * Returns null when neither the view nor the request attribute holds a runner. A runner
     * wrapped in an NdDynamicProxy is unwrapped to its remote object, and any other non-runner
     * value fails the cast. It is synchronized only on this handler instance.
     */
    private synchronized BrUnitTestRunner getRunner(NdActionRequest req)
            throws NdRmaServerException {

        String viewId = req.getAction().getViewId();
        NdRmaView parentView = null;

        if (this.getRmaSession(req) != null) {
            parentView = this.getRmaSession(req).getView(viewId);
        }

        Object runner = null;

        if (parentView != null) {
            runner = parentView.getViewProperties().getCustomProperties().get(this.runnerKey);
        }

        // Fallback for when the view is missing or has nothing stored under the key.
        if (null == runner) {
            runner = req.getAttribute(this.runnerKey);
        }

        if (runner instanceof NdDynamicProxy) {
            runner = ((NdDynamicProxy) runner).getRemoteObject();
        }

        return (BrUnitTestRunner) runner;
    }

    /**
     * Tears down in order: stop any run, give back the semaphore slot, invalidate test case
     * contexts, then drop both references so getRunner no longer finds the runner. It does nothing
     * when no runner is loaded and always returns an empty result.
     */
    private String unloadRunner(NdActionRequest req) throws NdRmaServerException {
        // Wait until we have full control of the Runner

        //Destroy all resources associated with the previous config
        synchronized (this) {
            BrUnitTestRunner runner = this.getRunner(req);
            if (null != runner) {
                runner.stopExecution();
                // releaseSemaphore clears the runner's semaphore, so later valueUnbound or
                // finalize calls do not release the slot a second time.
                runner.releaseSemaphore();
                runner.invalidateContexts();

                String viewId = req.getAction().getViewId();
                NdRmaView parentView = null;

                if (this.getRmaSession(req) != null) {
                    parentView = this.getRmaSession(req).getView(viewId);
                }

                if (null != parentView) {
                    parentView.getViewProperties().getCustomProperties().remove(runnerKey);
                }
                this.removeRunner(req);
            }
        }
        return "";
    }

    /**
     * Replaces any runner for the view with a new one. It unloads the old runner first so its slot
     * is free, then takes a slot, registers the runner and builds the suite outline. It returns
     * the outline XML, or an error element with the too-busy message when no slot could be had.
     */
    private String loadConfig(NdActionRequest req, String xmlConfig)
            throws NdRmaServerException {

        NdRmaSession rmaSession = this.getRmaSession(req);

        //Destroy all resources associated with the previous config
        unloadRunner(req);

        // Acquire a runner slot, waiting up to the timeout when sessions are limited.
        NdTest testSuite = null;
        BrUnitTestRunner runner = null;
        try {
            // With a limit, attempt waits up to timeoutMillis. With maxSessions 2 and two runners
            // already loaded, a third load waits and fails unless one is unloaded within that
            // time. Without a limit the runner gets a null semaphore, and its releaseSemaphore
            // then does nothing.
            if (runSemaphore != null) {
                if (this.runSemaphore.attempt(this.timeoutMillis)) {
                    runner = new BrUnitTestRunner(this.runSemaphore);
                }
            } else {
                runner = new BrUnitTestRunner(this.runSemaphore);
            }
        }
        catch (InterruptedException e) {}

        // An interrupted wait also leaves runner null and is reported as busy.
        if (null == runner) {
            return "<" + NdBrUnitConstants.XML_ENTRY_TESTSUITES + " error=\"1\" message=\"" +
                    NdStrings.lookup("ServerTooBusyErrorMessage") + "\"/>";
        }

        String viewId = req.getAction().getViewId();

        // Stored in the view and as a request attribute before the suite is built, under the same
        // key getRunner reads.
        this.getRmaSession(req).getView(viewId).getViewProperties().getCustomProperties().put(runnerKey, runner);

        this.storeRunner(req, runner);

        // Create the testSuite based on the configuration parameters.
        if (xmlConfig.length() > 0) {
            testSuite = createSuiteFromEncoded(xmlConfig);
        } else {
            testSuite = createInternalTestSuite(rmaSession);
        }

        // start numbers every test and builds the outline. The ids sent by later run requests
        // refer to this numbering.
        runner.start(testSuite, rmaSession);

        return runner.getXml();
    }

    /**
     * Builds the suite from the session project's internal rules project while holding its lock,
     * with flag 512 in compiled mode and 0 otherwise. It never throws for a missing project: if
     * suite creation fails with NdRomException it returns a suite named "Error" holding one error
     * test, and with no internal project it returns one holding a warning test.
     */
    private NdTest createInternalTestSuite(NdRmaSession session) {
        NdTest testSuite;
        NdRmaInternalProject rmaProject = (NdRmaInternalProject) session.getProject();
        NdPromProject promProject = rmaProject.getInternalPromProject();
        if (promProject != null) {
            promProject.acquireLock();
            try {
                long flags = compiledMode ? 512L : 0L;

                NdPromTestCaseContext context =
                        new NdPromTestCaseContext(new NdPromTestConfig(flags), promProject);

                testSuite = new NdPromTestSuite(context, promProject);
            } catch (NdRomException e) {
                NdDefaultTestSuite defaultSuite = new NdDefaultTestSuite();
                defaultSuite.setName("Error");
                defaultSuite.addTest(NdDefaultTestSuite.error("ConfigLoadFailure", e));
                testSuite = defaultSuite;
            } finally {
                // Released in finally, so the lock is given back even when suite creation fails.
                promProject.releaseLock();
            }
        } else {
            NdDefaultTestSuite defaultSuite = new NdDefaultTestSuite();
            defaultSuite.setName("Error");
            defaultSuite.addTest(NdDefaultTestSuite.warning("ConfigLoadFailure"));
            testSuite = defaultSuite;
        }
        return testSuite;
    }

    /**
     * Returns an empty string when no runner is loaded; otherwise returns the result of the next
     * completed test, which may block until one is available.
     */
    private String getStatus(NdActionRequest req) throws NdRmaServerException {
        BrUnitTestRunner runner = this.getRunner(req);
        if (runner == null) {
            return "";
        }
        return runner.takeNextResult();
    }

    /**
     * Only asks the current execution context to stop, and returns an empty string.
     */
    private String stopRun(NdActionRequest req) throws NdRmaServerException {
        BrUnitTestRunner runner = this.getRunner(req);
        if (runner == null) {
            return "";
        }

        return runner.stopExecution();
    }

    /**
     * Without a loaded runner it returns an error element. Otherwise the run executes
     * synchronously in this request, and the serialized result document is returned.
     */
    private String runTests(NdActionRequest req, String testPath)
            throws NdRmaServerException {
        BrUnitTestRunner runner = this.getRunner(req);
        if (runner == null) {
            return "<" + NdBrUnitConstants.XML_ENTRY_TESTSUITES + " error=\"1\"/>";
        }

        return runner.run(testPath);
    }

    /**
     * Creates a test from a base 64 encoded BrUnit configuration xml.
     *
     * @param encoded base 64 encoded string that contains the configuration.
     */
    private NdTest createSuiteFromEncoded(String encoded) {
        // The decoded bytes become a String in the platform default charset.
        String xmlConfig = new String(NdBase64.decode(encoded));

        return createSuiteFromConfig(xmlConfig);
    }

    /**
     * Creates a test from a BrUnit configuration string.
     *
     * @param xmlConfig string that contains the un-encoded xml configuration.
     */

    private NdTest createSuiteFromConfig(String xmlConfig) {
        // Any Throwable while loading or building, including malformed XML, becomes a suite named
        // "Error" with a ConfigLoadFailure error test, so loadConfig always gets a suite to start.
        NdTest testSuite = null;
        try {

            NdTestSuiteConfig testSuiteConfig = (NdTestSuiteConfig) NdTestSuiteConfigLoader.getTestSuiteConfigLoader().load(new StringBuffer(xmlConfig));
            testSuite = testSuiteConfig.getTestSuiteFactory().createTestSuite(testSuiteConfig);
        } catch (Throwable e) {
            NdDefaultTestSuite defaultSuite = new NdDefaultTestSuite();
            defaultSuite.setName("Error");
            defaultSuite.addTest(NdDefaultTestSuite.error("ConfigLoadFailure", e));
            testSuite = defaultSuite;
        }
        return testSuite;
    }

    /**
     * Parses the action's XML string into a DOM and returns its root; input that is empty or only
     * whitespace skips parsing.
     */
    private Element toResponseElement(NdRmaSession session, String xmlResponse) throws NdXPathException, NdRMAException {
        Document respDom = null;
        if (xmlResponse.trim().equals("")) {
            // we create a new empty document here
            respDom = NdXMLParserFactory.getNewInstanceDOMDocument();
            return respDom.getDocumentElement();
        }
        respDom = NdXMLParserFactory.getDOMDocument(new InputSource(new StringReader(xmlResponse)));
        return respDom.getDocumentElement();
    }

    /**
     * Short date and medium time in the given locale, rendered in the given zone rather than the
     * JVM default.
     */
    private static String formatTimestamp(Date date, Locale locale, TimeZone zone) {
        DateFormat format = NdCalendar.safeNewDefaultDateFormat(DateFormat.SHORT,
                DateFormat.MEDIUM, locale);
        format.setTimeZone(zone);
        return NdCalendar.safeFormat(format, date);
    }

    /**
     * Puts the runner under runnerKey as a request attribute, clearing any previous value first,
     * so getRunner's fallback can find it.
     */
    private void storeRunner(NdActionRequest req, NdHttpSessionBindingListener runner) {
        // Clear any old reference to this key first
        if (req.getAttribute(runnerKey) != null) {
            req.setAttribute(runnerKey, null);
        }
        req.setAttribute(runnerKey, runner);
    }

    /**
     * Clears only the request attribute; unloadRunner removes the view's entry itself.
     */
    private void removeRunner(NdActionRequest req) {
        // Clear any old reference to this key
        if (req.getAttribute(runnerKey) != null) {
            req.setAttribute(runnerKey, null);
        }
    }

    /**
     * Holds one loaded suite for a view. start assigns ids and builds the outline document. run
     * executes a test with this object as listener, so startTest, endTest, addFailure and addError
     * fill a separate result document and statistics, while endTest queues each finished test on
     * completedTests for takeNextResult.
     */
    private static class BrUnitTestRunner
            extends NdBaseTestRunner
            implements NdTestListener, NdHttpSessionBindingListener {

        private NdSemaphore semaphore;
        private NdRmaSession session;
        /**
         * Maps a TestKey to its element in resultDocument; rebuilt by initResults for every run.
         */
        private Hashtable resultElements;
        /**
         * Per-id counters keyed by the id string, covering tests as well as their parent and suite
         * ids; reset for every run.
         */
        private Hashtable statsByKey;
        /**
         * Holds both directions in one table, TestKey to test and test to TestKey. Because TestKey
         * equality uses only the id, a key built from an id alone finds the test.
         */
        private Hashtable testsByKey;
        /**
         * The last id handed out; start resets it, so ids count from "1" for each loaded suite.
         */
        private int idCounter;
        /**
         * From an id to the list entries collected for it; start copies these into the outline's
         * list element.
         */
        private HashMap entryLists;
        /**
         * The link entry element for each suite id; start nests the matching entries inside it.
         */
        private HashMap linkEntries;
        /**
         * Channel of the finished tests of one run. It is replaced at each run and aborted when
         * the run ends, which wakes any waiting status callers.
         */
        private NdAsynchronousChannel completedTests;
        private NdDefaultExecutionContext executionContext;
        private Document document;
        private Element rootElement;
        private Element listElement;
        private NdTest rootTest;
        private Document resultDocument;
        private Element suiteElement;
        private TestStats totals;
        /**
         * Counts runs, so takeNextResult can tell that a test it took belongs to a later run than
         * the one it started waiting on.
         */
        private final NdAtomicInteger runCounter = new NdAtomicInteger(0);

        public BrUnitTestRunner() {
            this(null);
        }

        /**
         * loadConfig passes a semaphore whose slot it has already acquired; releaseSemaphore gives
         * that slot back once.
         */
        public BrUnitTestRunner(NdSemaphore semaphore) {
            super();
            this.semaphore = semaphore;
            this.testsByKey = new Hashtable();
        }

        /**
         * Must be called before run, since it sets the root test and fills testsByKey. For each id
         * whose entry list is non-empty, a matching link entry receives all the entries and is
         * added to the list. Without a matching link entry, only the first entry is added. HashMap
         * iteration leaves the order of list items unspecified.
         */
        public void start(NdTest testSuite, NdRmaSession rmaSession) {
            this.session = rmaSession;
            this.idCounter = 0;
            this.testsByKey = new Hashtable();
            this.entryLists = new HashMap();
            this.linkEntries = new HashMap();
            this.rootTest = testSuite;

            document = NdXMLParserFactory.getNewInstanceDOMDocument();
            rootElement = document.createElement(NdBrUnitConstants.XML_ENTRY_TESTSUITES);
            document.appendChild(rootElement);

            this.registerTest(testSuite, rootElement);

            listElement = document.createElement("list");
            rootElement.appendChild(listElement);

            // Skipped when the suite reports no test cases, which leaves the list element empty.
            boolean buildList = testSuite.countTestCases() > 0;

            // Example: a root suite 1 holding suites A and B of two plain tests each gives A id 2
            // (tests 3 and 4) and B id 5 (tests 6 and 7). entryLists maps "1" to entries for 2 and
            // 5, and linkEntries has "1", so both entries are nested in the root's link entry.
            if (buildList) {
                for (String key : (Set<String>) entryLists.keySet()) {
                    List entries = (List) entryLists.get(key);
                    if (entries.isEmpty()) {
                        continue;
                    }
                    Iterator elements = entries.iterator();
                    Element linkEntry = (Element) linkEntries.get(key);
                    if (linkEntry != null) {
                        while (elements.hasNext()) {
                            linkEntry.appendChild((Element) elements.next());
                        }
                        listElement.appendChild(linkEntry);
                    } else {
                        // For a root made only of plain tests, key "1" has a single entry and no
                        // link entry, so that entry is added directly.
                        listElement.appendChild((Element) elements.next());
                    }

                }
            }
        }

        /**
         * Serializes the outline; an IOException yields an error element instead.
         */
        public String getXml() {
            String xml;
            try {
                xml = serialize(document);
            }
            catch (IOException e) {
                xml = "<" + NdBrUnitConstants.XML_ENTRY_TESTSUITES + " error=\"1\"/>";
            }
            return xml;
        }

        /**
         * Writes the document as UTF-8 into a string. The flush pushes buffered output before the
         * text is read.
         */
        public String serialize(Document document) throws IOException {
            StringWriter str = new StringWriter();
            NdXMLDOMSerializer dcs = new NdXMLDOMSerializer(str, "UTF-8", true, true, true);

            dcs.writeDocumentNode(document);
            dcs.flush();
            return str.toString();
        }

        /**
         * Synchronized, and it nulls the field after releasing, so the slot is released at most
         * once even if unload, unbinding and finalize all call it.
         */
        public synchronized void releaseSemaphore() {
            if (semaphore != null) {
                semaphore.release();
                semaphore = null;
            }
        }

        /**
         * Touches only values that are an NdPromTestCase, which excludes the test-to-TestKey
         * direction. Each case context is invalidated if it is not already, and server errors are
         * ignored so one failure does not stop the rest. The table is then cleared, so ids from
         * this load stop resolving.
         */
        void invalidateContexts() {
            if (testsByKey != null) {
                if ((testsByKey.size() > 0)) {
                    Enumeration enumeration = testsByKey.keys();
                    while (enumeration.hasMoreElements()) {
                        Object key = enumeration.nextElement();
                        Object value = testsByKey.get(key);
                        if (value instanceof NdPromTestCase) {
                            NdPromTestCase pt = (NdPromTestCase) value;
                            NdPromTestContext tc = (NdPromTestContext) pt.getTestContext();

                            try {
                                NdPromTestCaseContext tcc = (NdPromTestCaseContext) tc.getTestCaseContext();
                                if (!tcc.isInvalidate()) {
                                    tcc.invalidate();
                                }
                            } catch (NdServerException e) {
                                // -- ignore --
                            } finally {
                                tc = null;
                            }
                        }
                    }
                    testsByKey.clear();
                }

            }
        }

        /**
         * Runs the test with the given id, or the root test when the id is empty.
         *
         * @param otherId id of the test to run
         * @return the results as xml
         */
        public String run(String otherId) {
            // Under the lock, it increments runCounter and installs a fresh channel, so a status
            // call still waiting from a previous run sees the count change.
            NdTest test = this.rootTest;
            synchronized (this) {
                this.runCounter.increment();
                this.completedTests = new NdAsynchronousChannel();
            }
            // A non-empty id selects that test. In the example at start, "2" runs just suite A and
            // its two tests; an empty id runs the root.
            if (otherId.length() > 0) {
                TestKey key = new TestKey(otherId);
                test = (NdTest) this.testsByKey.get(key);
            }
            // Stops a context left from an earlier run before the new one replaces it.
            if (null != executionContext) {
                executionContext.stop();
            }
            executionContext = new NdDefaultExecutionContext();
            executionContext.addListener(this);
            try {
                this.initResults(test);
                test.run(executionContext);
            } finally {
                // finishResults always writes the totals. Aborting the channel wakes any
                // takeNextResult blocked in take, which then returns an empty string.
                this.finishResults(test);
                try {
                    this.completedTests.abort();
                } catch (NdAsynchronousChannelAbortException e) {
                    // -- ignore --
                }
                executionContext.removeListener(this);
            }
            String xml;
            try {
                xml = serialize(resultDocument);
            } catch (IOException e) {
                xml = "<" + NdBrUnitConstants.XML_ENTRY_TESTSUITES + "/>";
            }
            return xml;
        }

        /**
         * Each run starts with empty element and stats tables and a new result document. Its root
         * carries the name, timestamp and host for the test being run, and startTest adds suite
         * and case elements later as needed.
         */
        public void initResults(NdTest testSuite) {

            this.resultElements = new Hashtable();
            this.statsByKey = new Hashtable();

            totals = new TestStats();
            totals.startTime = System.currentTimeMillis();

            resultDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            suiteElement = resultDocument.createElement(NdBrUnitConstants.XML_ENTRY_TESTSUITES);
            resultDocument.appendChild(suiteElement);

            writeSuiteHeader(resultDocument, suiteElement, testSuite);
        }

        public void writeSuiteHeader(Document document, Element element, NdTest testSuite) {
            String name = testSuite.getName();

            element.setAttribute(NdBrUnitConstants.XML_ATTR_NAME, name);

            String timestamp = formatTimestamp(new Date(), NdThreadLocalLocale.getLocale(),
                    ThreadTimeZone.getTimeZone());

            element.setAttribute(NdBrUnitConstants.XML_ATTR_TIMESTAMP, timestamp);

            element.setAttribute(NdBrUnitConstants.XML_ATTR_HOSTNAME, localHostName());

        }

        private String localHostName() {
            String hostName;
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                // Falls back to "localhost" when the local host name cannot be resolved.
                hostName = "localhost";
            }
            return hostName;
        }

        public void finishResults(NdTest testSuite) {
            totals.endTime = System.currentTimeMillis();
            writeTotals(resultDocument, suiteElement, testSuite);
        }

        /**
         * Stamps counts and time on every result element created during the run, then the run
         * totals on the root. Times are milliseconds divided by 1000, so 2500 ms gives "2.5".
         */
        public void writeTotals(Document document, Element element, NdTest testSuite) {
            Enumeration enumeration = resultElements.keys();
            while (enumeration.hasMoreElements()) {
                TestKey key = (TestKey) enumeration.nextElement();
                writeStats((Element) resultElements.get(key), key.id);
            }

            suiteElement.setAttribute(NdBrUnitConstants.XML_ATTR_TESTS, "" + totals.tests);
            suiteElement.setAttribute(NdBrUnitConstants.XML_ATTR_FAILURES, "" + totals.failures);
            suiteElement.setAttribute(NdBrUnitConstants.XML_ATTR_ERRORS, "" + totals.errors);
            suiteElement.setAttribute(NdBrUnitConstants.XML_ATTR_TIME, "" + (double)
                    (totals.endTime - totals.startTime) / 1000);
        }

        /**
         * These name-based callbacks and runFailed do nothing; results come only from startTest,
         * endTest, addFailure and addError.
         */
        public void testFailed(int status, NdTest test, Throwable t) {}

        public void testStarted(String testName) {}

        public void testEnded(String testName) {}

        protected void runFailed(String message) {}

        /**
         * Records the start time, counts the test, and creates the parent testcase and grandparent
         * testsuite elements the first time they are needed. Example: for test 3 with parent 2 and
         * suite 1, the first call finds neither 2 nor 1 in resultElements. It adds a testsuite for
         * 1 under the root and a testcase for 2 under that. Test 4 then finds 2 and adds only its
         * own element.
         */
        public void startTest(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);
            TestStats stats = new TestStats();
            stats.startTime = System.currentTimeMillis();
            this.statsByKey.put(key.id, stats);

            countStart(test);

            Element parentElement = (Element) resultElements.get(new TestKey(key.parentId));
            if (parentElement == null) {
                Element parentParentElement = (Element) resultElements.get(new TestKey(key.suiteId));
                if (parentParentElement == null) {
                    NdTest parentParentTest = (NdTest) this.testsByKey.get(new TestKey(key.suiteId));
                    TestKey parentParentKey = (TestKey) this.testsByKey.get(parentParentTest);

                    parentParentElement = resultDocument.
                            createElement(NdBrUnitConstants.XML_ENTRY_TESTSUITE);
                    parentParentElement.setAttribute(NdBrUnitConstants.XML_ATTR_NAME,
                            parentParentTest.getName());
                    parentParentElement.setAttribute(NdBrUnitConstants.XML_ATTR_ID, parentParentKey.id);

                    suiteElement.appendChild(parentParentElement);
                    resultElements.put(parentParentKey, parentParentElement);
                }

                NdTest parentTest = (NdTest) this.testsByKey.get(new TestKey(key.parentId));
                TestKey parentKey = (TestKey) this.testsByKey.get(parentTest);

                parentElement = resultDocument.createElement(NdBrUnitConstants.XML_ENTRY_TESTCASE);
                parentElement.setAttribute(NdBrUnitConstants.XML_ATTR_NAME, parentTest.getName());
                parentElement.setAttribute(NdBrUnitConstants.XML_ATTR_ID, parentKey.id);
                parentElement.setAttribute(NdBrUnitConstants.XML_ATTR_SID, parentKey.suiteId);

                parentParentElement.appendChild(parentElement);
                // When parentId equals suiteId, as for tests directly under a root of plain tests,
                // this put replaces the testsuite element stored under that key with the testcase
                // element.
                resultElements.put(parentKey, parentElement);
            }

            Element element = resultDocument.createElement(NdBrUnitConstants.XML_ENTRY_TEST);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_NAME, test.getName());
            element.setAttribute(NdBrUnitConstants.XML_ATTR_ID, key.id);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_CID, key.parentId);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_SID, key.suiteId);

            parentElement.appendChild(element);
            resultElements.put(key, element);
        }

        /**
         * Calls startTest first when no start was recorded, so a test that ends without a start
         * event still gets an element and stats. It then stamps the test's seconds, adds its
         * duration to its parent and suite, and queues the test for status polling.
         */
        public void endTest(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);
            if (!this.statsByKey.containsKey(key.id)) {
                startTest(test);
            }
            TestStats stats = (TestStats) this.statsByKey.get(key.id);
            stats.endTime = System.currentTimeMillis();
            recordDuration(test);
            ((Element) (this.resultElements.get(key))).setAttribute(NdBrUnitConstants.XML_ATTR_TIME,
                    "" + (double) stats.duration / 1000);
            try {
                completedTests.put(test);
            } catch (InterruptedException e) {
                // -- ignore --
            }
        }

        /**
         * Relies on startTest having created the test's element, since the failure element is
         * appended to it.
         */
        public void addFailure(NdTest test, NdAssertionFailedError failure) {
            this.addResultElement(NdBrUnitConstants.XML_ENTRY_FAILURE, test, failure);
            this.countFailure(test);
        }

        /**
         * Same as addFailure, but writes an error element and counts an error.
         */
        public void addError(NdTest test, Throwable error) {
            this.addResultElement(NdBrUnitConstants.XML_ENTRY_ERROR, test, error);
            this.countError(test);
        }

        /**
         * Returns an empty string, so stopRun can pass it straight back as the action result.
         */
        public String stopExecution() {
            if (null != executionContext) {
                executionContext.stop();
            }
            return "";
        }

        /**
         * Reads the count and channel under the lock, then takes while holding the runner's
         * monitor, so only one caller consumes at a time. A test taken after runCounter has moved
         * on is dropped with an empty result. The test's element is deep-copied into a new
         * document so that adding its stats does not alter resultDocument. Abort, interruption, an
         * illegal state and serializer errors all return an empty string.
         */
        public String takeNextResult() {
            int count;
            NdAsynchronousChannel channel;
            synchronized (this) {
                count = this.runCounter.get();
                channel = this.completedTests;
            }
            if (channel == null) {
                return "";
            }
            try {
                String xml;
                // only one at a time
                synchronized (this) {
                    NdTest test = (NdTest) channel.take();
                    if (count != this.runCounter.get()) {
                        return "";
                    }
                    TestKey key = (TestKey) this.testsByKey.get(test);
                    Element testElement = (Element) this.resultElements.get(key);
                    Document copyDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
                    Element copyElement =
                            (Element) copyDocument.importNode(testElement, true);
                    writeStats(copyElement, key.id);
                    copyDocument.appendChild(copyElement);
                    xml = serialize(copyDocument);
                }
                return xml;
            } catch (NdAsynchronousChannelAbortException e) {
                // -- ignore -- return empty result
            } catch (InterruptedException e) {
                // -- ignore -- return empty result
            } catch (IllegalStateException e) {
                // -- ignore -- return empty result
            } catch (IOException e) {
                // -- ignore -- return empty result
            }
            return "";
        }

        public void reset() {}

        /**
         * Builds entry elements with location, displayName and isLink children. A link entry is
         * created once per id and kept in linkEntries, leaving the list unchanged; any other entry
         * is appended to the list for entryKey. The list may be new, so callers must store the
         * returned list back in entryLists.
         */
        private List addEntry(String entryKey, String id, NdTest test, boolean isLink) {
            List entries = (List) entryLists.get(entryKey);
            if (entries == null) {
                entries = new ArrayList();
            }
            if (isLink) {
                if (!linkEntries.containsKey(id)) {
                    // -- we are dealing with a suite here: a link entry that later holds its children
                    Element entry = document.createElement("entry");
                    Element displayName = document.createElement("displayName");
                    NdXPathUtils.setNodeValue(displayName, test.getName());
                    Element isLinkElement = document.createElement("isLink");
                    NdXPathUtils.setNodeValue(isLinkElement, "true");
                    Element location = document.createElement("location");
                    NdXPathUtils.setNodeValue(location, id);
                    entry.appendChild(location);
                    entry.appendChild(displayName);
                    entry.appendChild(isLinkElement);
                    linkEntries.put(id, entry);
                }
            } else {
                // -- an entry for a test case, added to the list
                Element entry = document.createElement("entry");
                Element displayName = document.createElement("displayName");
                NdXPathUtils.setNodeValue(displayName, test.getName());
                Element isLinkElement = document.createElement("isLink");
                NdXPathUtils.setNodeValue(isLinkElement, "true");
                Element location = document.createElement("location");
                NdXPathUtils.setNodeValue(location, id);
                entry.appendChild(location);
                entry.appendChild(displayName);
                entry.appendChild(isLinkElement);
                entries.add(entry);
            }
            return entries;
        }

        /**
         * Gives the root the next id with no parent or suite id, stores both directions, and
         * builds the outline from it with the root's id as both cid and id.
         */
        public void registerTest(NdTest test, Element element) {
            TestKey key = new TestKey(String.valueOf(++idCounter));
            testsByKey.put(key, test);
            testsByKey.put(test, key);
            buildTree(test, element, key.id, key.id);
        }

        /**
         * Only suites add elements, so a root that is a plain test leaves the outline empty. A
         * suite with any child suite becomes a testsuite and gets a link entry under its own id. A
         * suite of only plain tests becomes a testcase whose entry goes into the list for cid.
         * Each child is numbered before its own subtree, with this suite's id as parent and cid as
         * suite, so ids follow document order.
         */
        public void buildTree(NdTest test, Element parent, String cid, String id) {
            if (test instanceof NdTestSuite) {
                Element child = null;
                boolean buildTestCase = true;
                Enumeration suiteEnum = ((NdTestSuite) test).tests();
                // Stops at the first child suite; one is enough to make this a testsuite.
                while (suiteEnum.hasMoreElements()) {
                    NdTest pCandidate = (NdTest) suiteEnum.nextElement();
                    if (pCandidate instanceof NdTestSuite) {
                        buildTestCase = false;
                        break;
                    }
                }

                if (buildTestCase) {
                    child = document.createElement(NdBrUnitConstants.XML_ENTRY_TESTCASE);
                    child.setAttribute(NdBrUnitConstants.XML_ATTR_SID, cid);
                    entryLists.put(cid, addEntry(cid, id, test, false));
                } else {
                    child = document.createElement(NdBrUnitConstants.XML_ENTRY_TESTSUITE);
                    entryLists.put(id, addEntry(id, id, (NdTest) test, true));
                }
                child.setAttribute(NdBrUnitConstants.XML_ATTR_ID, id);
                child.setAttribute(NdBrUnitConstants.XML_ATTR_TESTS,
                        String.valueOf(test.countTestCases()));
                parent.appendChild(child);

                child.setAttribute(NdBrUnitConstants.XML_ATTR_NAME, test.getName());

                Enumeration enumeration = ((NdTestSuite) test).tests();
                while (enumeration.hasMoreElements()) {
                    NdTest element = (NdTest) enumeration.nextElement();
                    TestKey key = new TestKey(String.valueOf(++idCounter), id, cid);
                    testsByKey.put(key, element);
                    testsByKey.put(element, key);

                    if (element instanceof NdTestSuite) {
                        buildTree(element, child, id, key.id);
                        // Registers the child suite's link entry after its subtree is built. An id
                        // already in linkEntries is skipped, and the list for cid stays as it is.
                        entryLists.put(cid, addEntry(cid, key.id, (NdTest) element, true));
                    } else {
                        Element elem = document.createElement(NdBrUnitConstants.XML_ENTRY_TEST);
                        child.appendChild(elem);
                        elem.setAttribute(NdBrUnitConstants.XML_ATTR_NAME, element.getName());
                        elem.setAttribute(NdBrUnitConstants.XML_ATTR_ID, key.id);
                        elem.setAttribute(NdBrUnitConstants.XML_ATTR_CID, id);
                        elem.setAttribute(NdBrUnitConstants.XML_ATTR_SID, cid);
                    }
                }
            }
        }

        /**
         * Increments the test counts of the test, its parent and its suite, creating stats where
         * missing, and the run totals. recordDuration, countFailure and countError rely on these
         * entries existing.
         */
        private void countStart(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);

            TestStats stats = (TestStats) this.statsByKey.get(key.id);
            if (stats == null) {
                stats = new TestStats();
                this.statsByKey.put(key.id, stats);
            }
            stats.tests++;

            stats = (TestStats) this.statsByKey.get(key.parentId);
            if (stats == null) {
                stats = new TestStats();
                this.statsByKey.put(key.parentId, stats);
            }
            stats.tests++;

            stats = (TestStats) this.statsByKey.get(key.suiteId);
            if (stats == null) {
                stats = new TestStats();
                this.statsByKey.put(key.suiteId, stats);
            }
            stats.tests++;

            totals.tests++;
        }

        /**
         * The test's duration is its end minus its start, so 1200 to 1450 ms gives 250. That
         * duration is also added to the parent and the suite.
         */
        private void recordDuration(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);

            TestStats stats = (TestStats) this.statsByKey.get(key.id);
            long duration = stats.endTime - stats.startTime;
            stats.duration = duration;

            stats = (TestStats) statsByKey.get(key.parentId);
            stats.duration += duration;

            stats = (TestStats) statsByKey.get(key.suiteId);
            stats.duration += duration;
        }

        private void countFailure(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);

            TestStats stats = (TestStats) this.statsByKey.get(key.id);
            stats.failures++;

            stats = (TestStats) statsByKey.get(key.parentId);
            stats.failures++;

            stats = (TestStats) statsByKey.get(key.suiteId);
            stats.failures++;

            totals.failures++;
        }

        private void countError(NdTest test) {
            TestKey key = (TestKey) this.testsByKey.get(test);

            TestStats stats = (TestStats) this.statsByKey.get(key.id);
            stats.errors++;

            stats = (TestStats) statsByKey.get(key.parentId);
            stats.errors++;

            stats = (TestStats) statsByKey.get(key.suiteId);
            stats.errors++;

            totals.errors++;
        }

        /**
         * For a test case with an NdPromTestContext, it also sets the path attribute on the test's
         * element when getItemPath finds a path.
         */
        private void addResultElement(String type, NdTest test, Throwable t) {
            TestKey key = (TestKey) this.testsByKey.get(test);

            Element parent = (Element) resultElements.get(key);
            Element element = resultDocument.createElement(type);
            parent.appendChild(element);
            setMessageAttributes(element, t);

            if (test instanceof NdTestCase) {
                Object tc = ((NdTestCase) test).getTestContext();
                if (tc instanceof NdPromTestContext) {
                    String ndPath = getItemPath((NdPromTestContext) tc);
                    if (ndPath != null) {
                        parent.setAttribute(NdBrUnitConstants.XML_ATTR_PATH, ndPath);
                    }
                }
            }
        }

        private void setMessageAttributes(Element element, Throwable t) {
            String message = t.getMessage();
            // A missing or empty message is written as an empty attribute, so the message
            // attribute is always present.
            if (message != null && message.length() > 0) {
                element.setAttribute(NdBrUnitConstants.XML_ATTR_MESSAGE, message);
            }
            else {
                element.setAttribute(NdBrUnitConstants.XML_ATTR_MESSAGE, "");
            }
            element.setAttribute(NdBrUnitConstants.XML_ATTR_TYPE, t.getClass().getName());
        }

        /**
         * Expects stats for the id, which countStart creates; writes the counts and the duration
         * in seconds.
         */
        private void writeStats(Element element, String id) {
            TestStats stats = (TestStats) this.statsByKey.get(id);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_TESTS, "" + stats.tests);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_FAILURES, "" + stats.failures);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_ERRORS, "" + stats.errors);
            element.setAttribute(NdBrUnitConstants.XML_ATTR_TIME, "" + (double)
                    stats.duration / 1000);
        }

        /**
         * Returns the item's location text only when its content type is 3 and the RMA project has
         * an entry at that location; otherwise it returns null. The project lock covers both
         * checks and is released in finally.
         */
        private String getItemPath(NdPromTestContext context) {
            NdPromSrlFunctional sf = context.getPromSrlFunctional();

            if (sf != null) {
                NdPromItem item = sf.getItem();

                NdPromProject project = (NdPromProject) item.getProject();

                project.acquireLock();

                try {
                    if (NdPromProjectUtil.getContentType(item) == 3) {
                        NdLocation nameLoc = item.getLocation();
                        NdRmaProject rmaProject = (NdRmaProject) this.session.getProject();
                        NdRmaEntry entry = null;
                        try {
                            entry = rmaProject.lookupEntryByLocation(nameLoc);
                        } catch (NdRMAException e) {
                            // -- Something went wrong - don't include path
                        }

                        if (entry != null) {
                            return item.getLocation().toString();
                        }
                    }
                } finally {
                    project.releaseLock();
                }
            }

            return null;
        }

        public void valueBound(NdHttpSessionBindingEvent event) {}

        /**
         * Stops any run and frees the slot when the binding reports the runner unbound.
         */
        public void valueUnbound(NdHttpSessionBindingEvent event) {
            this.stopExecution();
            this.releaseSemaphore();
        }

        /**
         * Releases the semaphore when the runner is collected.
         */
        @Override
        protected void finalize() throws Throwable {
            // After an earlier unload, releaseSemaphore finds no semaphore and does nothing.
            this.releaseSemaphore();
        }
    }

    /**
     * id is a decimal string from idCounter. parentId is the id of the enclosing suite, and
     * suiteId is the id of that suite's own parent, or the root's id for the root's children; both
     * are null for the root. equals and hashCode use only id.
     */
    private static class TestKey {

        public String id;
        public String parentId;
        public String suiteId;

        public TestKey(String id) {
            this.id = id;
        }

        public TestKey(String id, String parentId, String suiteId) {
            this.id = id;
            this.parentId = parentId;
            this.suiteId = suiteId;
        }

        public int hashCode() {
            return this.id.hashCode();
        }

        public boolean equals(Object obj) {
            if (obj instanceof TestKey) {
                return this.id.equals(((TestKey) obj).id);
            }
            return false;
        }
    }

    /**
     * Counts for one test or group, with times in milliseconds from System.currentTimeMillis. A
     * group's duration is the sum of its tests' durations, not its own elapsed time.
     */
    private static class TestStats {

        public int tests;
        public int errors;
        public int failures;
        public long duration;
        public long startTime;
        public long endTime;
    }
}
