/*
 * Handles the explorer's Java BOM actions for a session's project: it imports Java classes
 * described by a JSON payload into the default Java BOM, deletes named or undefined classes from
 * BOMs, and passes content retrieval to the base handler. execute runs each action while holding
 * ExplorerLock, then records success, or the caught exception and status "error", on the action's
 * response. An import's NdRMAClassAddException is stored in the session under "classAddException",
 * and appendUnaddedClassList turns it into an "unaddedClassList" element. It then resets the
 * property to the _NULL_EX marker. Error text for each unadded class comes from a table keyed by
 * exact exception class, which the constructor fills.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.engines.rules.NdResourceInitializationException;
import com.quarilix.engines.rules.java.NdJavaClassImportResourceException;
import com.quarilix.engines.rules.java.NdRelatedJavaClassImportException;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.rma.NdRMAClassAddException;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaClass;
import com.quarilix.rma.NdRmaEditableBom;
import com.quarilix.rma.NdRmaEnumeration;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractBomHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadBTMSupport;
import com.quarilix.rmaserver.resources.NdRmaClassPathInfo;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedThrowable;
import com.quarilix.util.xpath.NdXPathException;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NdProjectJavaBomHandler extends NdAbstractBomHandler
{

    /**
     * Sets the three type labels before any action runs, so super.execute and createRmaBom see
     * them; createRmaBom uses bomType ("javaBom") as the element name of each BOM it writes.
     */
    public void setTypes()
    {
        bomSubtype = "Java BOM";
        bomListType = "javaBomList";
        bomType = "javaBom";
    }

    /**
     * getClassAddErrorMessage does an exact-class lookup in this table, so a subclass of one of
     * these keys gets its own localized message, not the mapped one.
     */
    public NdProjectJavaBomHandler()
    {
        exceptionMessages.put(java.lang.NoClassDefFoundError.class, NdStrings.getString("InitializationError"));
        exceptionMessages.put(com.quarilix.engines.rules.java.NdRelatedJavaClassImportException.class, NdStrings.getString("ImplicitClassNameConflictsWithExistingClass"));
        exceptionMessages.put(com.quarilix.objects.base.NdClassImportException.class, NdStrings.getString("ClassNameConflictsWithExistingClass"));
    }

    /**
     * An invalid session gets the response document with no work done. An action id that matches
     * none of the branches still reaches the "success" status without doing anything.
     */
    public Document execute(NdActionRequest actionRequest)
        throws NdRmaServerException
    {
        this.actionRequest = actionRequest;
        NdRmaSession session = getRmaSession(actionRequest);
        NdAction action = actionRequest.getAction();
        if(!isSessionValid(actionRequest, session))
            return action.getDocumentForResponse();
        NdRmaProject project = null;
        session.getView(action.getViewId());
        setTypes();
        try {
            NdRmaRepository repo = session.getRepository();
            // The flag ensures releaseLock runs only after acquireLock has returned; if
            // acquiredLock stays false because acquireLock threw InterruptedException, the finally
            // block does not release.
            boolean acquiredLock = false;
            try {
                ExplorerLock.acquireLock();
                acquiredLock = true;
                // Returning from inside the try still runs both finally blocks, so the lock is
                // released and the request field cleared before the base handler's document goes
                // back.
                if(action.getId().equals("getJavaBomContent"))
                    return super.execute(actionRequest);
                if(action.getId().equals("importJavaClasses"))
                {
                    // A missing importData parameter skips the import but still ends in a
                    // "success" status.
                    if(action.getRequestParameter("importData") != null)
                    {
                        // Whether the repository is version controlled is passed on as
                        // importJavaClasses' createNewVersion flag.
                        boolean vc = repo.isVersionControlled();
                        importJavaClasses(session, action.getRequestParameter("importData"), vc);
                    }
                } else
                if(action.getId().equals("updateJavaBom"))
                {
                    String command = action.getRequestParameter("CommandCodeParam");
                    // The entries are parsed before the command is checked, so a request with any
                    // command needs request data that yields a BomDeleteEntry array.
                    BomDeleteEntry bdes[] = parseBomDeleteEntries(action.getRequestData());
                    try {
                        // A missing CommandCodeParam leaves command null, so equals throws and the
                        // outer catch reports the error; an unrecognized command deletes nothing
                        // and reports success.
                        if(command.equals("CMD_DELETE_BOM_CLASS"))
                        {
                            for(int i = 0; i < bdes.length; i++)
                                deleteBomClasses(session, bdes[i]);

                        } else
                        if(command.equals("CMD_DELETE_UNDEFINED_BOM_CLASS"))
                        {
                            for(int i = 0; i < bdes.length; i++)
                                deleteUndefinedBomClasses(session, bdes[i]);

                        }
                    }
                    catch(NdRMAException ex)
                    {
                        throw new NdRmaServerException(ex);
                    }
                }
            }
            catch(InterruptedException ex)
            {
                // Interruption while waiting for the lock becomes an NdRmaServerException, which
                // the outer catch records like any other failure.
                throw new NdRmaServerException(ex);
            }
            finally
            {
                if(acquiredLock)
                    ExplorerLock.releaseLock();
            }
            action.setResponseStatus("success");
        }
        catch(Exception e)
        {
            action.setResponseExceptions(new Exception[] {
                e
            });
            action.setResponseStatus("error");
        }
        finally
        {
            NdRmaServiceSupport.projectDispose(project);
            // Clears the request stored at the start, so the handler keeps no reference to it
            // after the call.
            this.actionRequest = null;
        }
        return action.getDocumentForResponse();
    }

    /**
     * Builds one BomDeleteEntry per matching element in document order; with no such elements the
     * array is empty and the delete loops do nothing.
     */
    private BomDeleteEntry[] parseBomDeleteEntries(Element entriesElement)
    {
        NodeList entryNodes = findElementsByTagName(entriesElement, "bomdeleteentry");
        BomDeleteEntry bdes[] = new BomDeleteEntry[entryNodes.getLength()];
        for(int i = 0; i < bdes.length; i++)
            bdes[i] = parseBomDeleteEntry((Element)entryNodes.item(i));

        return bdes;
    }

    /**
     * Tries the tag as given, then upper case, then lower case. For "bomdeleteentry" the first and
     * third tries are equal, so only "bomdeleteentry" or "BOMDELETEENTRY" match, not
     * "BomDeleteEntry".
     */
    private NodeList findElementsByTagName(Element element, String tagName)
    {
        NodeList nodes = element.getElementsByTagName(tagName);
        if(nodes.getLength() == 0)
            nodes = element.getElementsByTagName(tagName.toUpperCase());
        if(nodes.getLength() == 0)
            nodes = element.getElementsByTagName(tagName.toLowerCase());
        return nodes;
    }

    /**
     * Each entry must hold a bomlocation element whose first child carries the location text.
     * Class names are taken from the first child of each classname element, in order.
     */
    private BomDeleteEntry parseBomDeleteEntry(Element entryElement)
    {
        Element bomEl = (Element)findElementsByTagName(entryElement, "bomlocation").item(0);
        String bom = bomEl.getFirstChild().getNodeValue();
        NodeList nl = findElementsByTagName(entryElement, "classname");
        String classNames[] = new String[nl.getLength()];
        for(int i = 0; i < classNames.length; i++)
            classNames[i] = nl.item(i).getFirstChild().getNodeValue();

        return new BomDeleteEntry(bom, classNames);
    }

    /**
     * Resolves each name in the BOM at the entry's location and removes the found classes or
     * enumerations in one removeClasses call; names with no match are skipped. A null location is
     * replaced in the entry by the default Java BOM's location.
     */
    private void deleteBomClasses(NdRmaSession session, BomDeleteEntry bde)
        throws NdRMAException
    {
        NdRmaProject proj = session.getProject();
        NdRmaBom dbb = findDefaultDMJavaBomEntry(proj);
        if(bde.bomLocation == null)
            bde.bomLocation = dbb.getFile().getLocation().toString();
        // A null class name array counts as zero names, so neither the BOM lookup nor the removal
        // happens.
        int cnt = bde.classNames != null ? bde.classNames.length : 0;
        if(cnt > 0)
        {
            NdRmaBom bom = findBomByLocation(bde.bomLocation, proj);
            NdArrayList classes = new NdArrayList(cnt);
            for(int i = 0; i < cnt; i++)
            {
                NdRmaClass cls = findClassByName(bde.classNames[i], bom);
                if(cls != null)
                    classes.add(cls);
            }

            ((NdRmaEditableBom)bom).removeClasses(classes, true);
        }
    }

    /**
     * Same location defaulting and empty-list handling as deleteBomClasses, but the names are
     * passed as-is to removeUndefinedClasses without looking them up in the BOM.
     */
    private void deleteUndefinedBomClasses(NdRmaSession session, BomDeleteEntry bde)
        throws NdRMAException
    {
        NdRmaProject proj = session.getProject();
        NdRmaBom dbb = findDefaultDMJavaBomEntry(proj);
        if(bde.bomLocation == null)
            bde.bomLocation = dbb.getFile().getLocation().toString();
        int cnt = bde.classNames != null ? bde.classNames.length : 0;
        if(cnt > 0)
        {
            NdRmaBom bom = findBomByLocation(bde.bomLocation, proj);
            ((NdRmaEditableBom)bom).removeUndefinedClasses(bde.classNames, true);
        }
    }

    /**
     * Looks for the first class whose name equals cn exactly (case-sensitive). Only if none
     * matches does it scan the enumerations, returning a match cast to NdRmaClass, and null when
     * neither list holds the name.
     */
    private NdRmaClass findClassByName(String cn, NdRmaBom bom)
        throws NdRMAException
    {
        NdRmaClass cls = null;
        NdRmaClass classes[] = bom.getClasses();
        for(int i = 0; i < classes.length; i++)
        {
            if(!classes[i].getName().equals(cn))
                continue;
            cls = classes[i];
            break;
        }

        if(cls == null)
        {
            NdRmaEnumeration enums[] = bom.getEnumerations();
            for(int i = 0; i < enums.length; i++)
                if(((NdRmaClass)enums[i]).getName().equals(cn))
                    return (NdRmaClass)enums[i];

        }
        return cls;
    }

    /**
     * Follows the chain of NdWrappedException source throwables recursively. It returns the first
     * NdResourceInitializationException, or null at the first link that is neither type, including
     * a null source.
     */
    protected NdResourceInitializationException getResourceInitializationException(Throwable t)
    {
        if(t instanceof NdResourceInitializationException)
            return (NdResourceInitializationException)t;
        if(t instanceof NdWrappedException)
            return getResourceInitializationException(((NdWrappedException)t).getSourceThrowable());
        else
            return null;
    }

    /**
     * When e wraps a resource initialization failure, appends a "javaErrorBom" element with the
     * BOM's display name and location. It adds one "undefinedClass" child per
     * NdJavaClassImportResourceException among the wrapped exceptions and returns how many it
     * added. Other exception types in the list are skipped. Any other e is rethrown.
     */
    protected int addUndefinedClassResponseData(Element component, NdRmaBom bom, NdRMAException e)
        throws NdRMAException
    {
        NdResourceInitializationException ne = getResourceInitializationException(e);
        if(ne != null)
        {
            Document doc = component.getOwnerDocument();
            Element bomElement = doc.createElement("javaErrorBom");
            NdXPathUtils.setNodeValue(bomElement, bom.getFile().getDisplayName());
            bomElement.setAttribute("location", bom.getFile().getLocation().toString());
            component.appendChild(bomElement);
            Exception ce[] = ne.getExceptions();
            NdArrayList l = new NdArrayList(ce.length);
            if(ce.length > 0)
            {
                for(int i = 0; i < ce.length; i++)
                {
                    Exception ee = ce[i];
                    if(ee instanceof NdJavaClassImportResourceException)
                        l.addElement(((NdJavaClassImportResourceException)ee).getJavaClassName());
                }

            }
            String classes[] = new String[l.size()];
            // The class names go through NdArray's sortQuick and are copied back into the array
            // before the elements are written.
            NdArray a = new NdArray(l, true);
            a.sortQuick();
            a.copyInto(classes);
            for(int i = 0; i < classes.length; i++)
            {
                Element clsElement = doc.createElement("undefinedClass");
                NdXPathUtils.setNodeValue(clsElement, classes[i]);
                bomElement.appendChild(clsElement);
            }

            return classes.length;
        } else
        {
            throw e;
        }
    }

    /**
     * Unwraps one layer, the source of an NdWrappedThrowable or the cause of an
     * InvocationTargetException. It recurses while the inner throwable is another
     * InvocationTargetException, or an NdWrappedThrowable whose exact class has no message entry.
     * Example: an InvocationTargetException whose cause is a NoClassDefFoundError returns that
     * error. A non-wrapper, or a wrapper with a null inner throwable, is returned unchanged.
     */
    private Throwable unwrapThrowable(Throwable t)
    {
        Throwable et = null;
        if(t instanceof NdWrappedThrowable)
            et = ((NdWrappedThrowable)t).getSourceThrowable();
        else
        if(t instanceof InvocationTargetException)
            et = ((InvocationTargetException)t).getCause();
        if(et != null)
            if(et instanceof NdWrappedThrowable)
            {
                if(!exceptionMessages.containsKey(et.getClass()))
                    return unwrapThrowable(et);
            } else
            if(et instanceof InvocationTargetException)
                return unwrapThrowable(et);
        if(et != null)
            return et;
        else
            return t;
    }

    /**
     * For a mapped exception class, uses the table's message. For NoClassDefFoundError and its
     * subclasses it appends a newline, a tab and the error's own non-empty detail. An unmapped
     * class keeps its localized message and is logged through the servlet context of the request
     * stored by execute.
     */
    private String getClassAddErrorMessage(NdRMAClassAddException ex, String className)
    {
        Throwable t = unwrapThrowable(ex.getClassException(className));
        String message = t.getLocalizedMessage();
        Class excClass = t.getClass();
        if(exceptionMessages.containsKey(excClass))
        {
            message = (String)exceptionMessages.get(excClass);
            if(java.lang.NoClassDefFoundError.class.isAssignableFrom(excClass))
            {
                String noClassDefFoundMessage = t.getLocalizedMessage();
                if(noClassDefFoundMessage != null && noClassDefFoundMessage.length() > 0)
                    message = (new StringBuilder()).append(message).append("\n\t").append(noClassDefFoundMessage).toString();
            }
        } else
        {
            actionRequest.getServletContext().log("Unanticipated exception when adding class", t);
        }
        return message;
    }

    /**
     * Does nothing when the session holds no failure or holds the _NULL_EX marker, compared by
     * identity. Otherwise it writes one "unaddedClass" element per failed class with its
     * errorMessage attribute. It then stores the marker again, so the same failure is reported
     * only once.
     */
    protected void appendUnaddedClassList(Element parentElement, NdRmaSession session)
        throws NdRMAException
    {
        NdRMAClassAddException ex = (NdRMAClassAddException)session.getSessionProperties().getSessionProperty("classAddException");
        if(ex == null || ex == _NULL_EX)
            return;
        Document doc = parentElement.getOwnerDocument();
        Element unaddedList = doc.createElement("unaddedClassList");
        parentElement.appendChild(unaddedList);
        Enumeration classes = ex.getClasses();
        String className;
        while(classes.hasMoreElements())
        {
            className = (String)classes.nextElement();
            String reason = getClassAddErrorMessage(ex, className);
            Element unaddedClass = doc.createElement("unaddedClass");
            NdXPathUtils.setNodeValue(unaddedClass, className);
            unaddedClass.setAttribute("errorMessage", reason);
            unaddedList.appendChild(unaddedClass);
        }

        session.getSessionProperties().setSessionProperty("classAddException", _NULL_EX);
    }

    /**
     * Writes a bomType element with the BOM's display name and location. The element lists
     * "rmaClass" children and then "rmaEnumeration" children, only for entries the class provider
     * reports as explicit. The provider must also be an NdExternalClassProvider for the casts to
     * succeed.
     */
    protected void createRmaBom(Element parentElement, NdRmaBom bom)
        throws NdXPathException, NdRMAException
    {
        Document doc = parentElement.getOwnerDocument();
        Element bomElement = doc.createElement(bomType);
        NdXPathUtils.setNodeValue(bomElement, bom.getFile().getDisplayName());
        bomElement.setAttribute("location", bom.getFile().getLocation().toString());
        parentElement.appendChild(bomElement);
        NdDesignExternalClassProvider cp = bom.getClassProvider();
        NdRmaClass classes[] = bom.getClasses();
        NdArrayList classList = new NdArrayList(classes.length);
        for(int i = 0; i < classes.length; i++)
            if(((NdExternalClassProvider)cp).isExplicit(classes[i].getExternalClass()))
                classList.addElement(classes[i].getName());

        String classNames[] = new String[classList.size()];
        NdArray array = new NdArray(classList, true);
        array.sortQuick();
        array.copyInto(classNames);
        for(int i = 0; i < classNames.length; i++)
        {
            Element clsElement = doc.createElement("rmaClass");
            NdXPathUtils.setNodeValue(clsElement, classNames[i]);
            bomElement.appendChild(clsElement);
        }

        NdRmaEnumeration enums[] = bom.getEnumerations();
        NdArrayList enumList = new NdArrayList(enums.length);
        for(int i = 0; i < enums.length; i++)
            if(((NdExternalClassProvider)cp).isExplicit(enums[i].getExternalClass()))
                enumList.addElement(enums[i].getName());

        String enumNames[] = new String[enumList.size()];
        NdArray enumArray = new NdArray(enumList, true);
        enumArray.sortQuick();
        enumArray.copyInto(enumNames);
        for(int i = 0; i < enumNames.length; i++)
        {
            Element enumElement = doc.createElement("rmaEnumeration");
            NdXPathUtils.setNodeValue(enumElement, enumNames[i]);
            bomElement.appendChild(enumElement);
        }

    }

    /**
     * importData is a JSON array of objects with "jarFile", "packageName" and "classList".
     * Example: {"jarFile":"a.jar","packageName":"p","classList":["A","B"]} queues "p.A" and "p.B".
     * Names from every entry go to the default Java BOM in one addClasses call. A malformed
     * payload is wrapped in NdRMAException before anything is added.
     */
    private void importJavaClasses(NdRmaSession session, String importData, boolean createNewVersion)
        throws NdRMAException, NdRmaServerException
    {
        // Stores the marker before importing, so a failure left from an earlier import is not
        // reported with this one.
        if(session.getSessionProperties().getSessionProperty("classAddException") != null || session.getSessionProperties().getSessionProperty("classAddException") != _NULL_EX)
            session.getSessionProperties().setSessionProperty("classAddException", _NULL_EX);
        NdRmaBom bom = findDefaultDMJavaBomEntry(session.getProject());
        NdArrayList l = new NdArrayList();
        try
        {
            JSONArray jar = new JSONArray(importData);
            for(int i = 0; i < jar.length(); i++)
            {
                JSONObject jobj = jar.getJSONObject(i);
                String jarFileName = jobj.getString("jarFile");
                String packagePrefix = jobj.getString("packageName");
                JSONArray js = jobj.getJSONArray("classList");
                Set classSet = ((Set) (new HashSet()));
                if(js.length() == 0)
                {
                    // an empty class list imports every class of the package found in the jar
                    Object o = session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
                    // If the session's resource manager property is not an
                    // NdRmaResourceManagerFactory, classSet stays empty and this entry queues no
                    // classes.
                    if(o instanceof NdRmaResourceManagerFactory)
                    {
                        NdRmaProjectJarsResourceManager jarsResourceManager = (NdRmaProjectJarsResourceManager)((NdRmaResourceManagerFactory)o).getProjectJarsResourceManager();
                        com.quarilix.rmaserver.resources.NdRmaJarFileContent classPathInfo = NdRmaClassPathInfo.getRmaJarFileContent(jarsResourceManager.getFileResource(jarFileName), jarFileName, packagePrefix);
                        Map classes = classPathInfo.getClasses();
                        // The jar content's map must hold a set of simple class names keyed by
                        // exactly packagePrefix; each name is then checked with
                        // NdUploadBTMSupport.includeClass.
                        classSet.addAll((Set)classes.get(packagePrefix));
                    }
                    Iterator itr = classSet.iterator();
                    while(itr.hasNext()) 
                    {
                        String classNamePrefix = (String)itr.next();
                        // The qualified name joins package and simple name with a dot, for example
                        // "p" and "A" give "p.A".
                        String className = packagePrefix + "." + classNamePrefix;
                        if(NdUploadBTMSupport.includeClass(packagePrefix, classNamePrefix))
                            l.add(className);
                    }
                } else
                {
                    for(int k = 0; k < js.length(); k++)
                        l.add((new StringBuilder()).append(packagePrefix).append(".").append((String)js.get(k)).toString());

                }
            }

            try
            {
                bom.addClasses(l, createNewVersion);
            }
            catch(NdRMAClassAddException e)
            {
                // The add failure is stored instead of thrown, so execute still reports success
                // and the unadded classes are reported through the session property.
                session.getSessionProperties().setSessionProperty("classAddException", e);
            }
        }
        catch(JSONException e)
        {
            throw new NdRMAException(e);
        }
    }

    /**
     * Name of the session property that holds the last import's NdRMAClassAddException.
     */
    protected static final String CLASS_ADD_EXCEPTION = "classAddException";
    /**
     * Shared marker for "no pending class-add failure"; the code compares it by identity.
     */
    protected static final NdRMAClassAddException _NULL_EX = new NdRMAClassAddException();
    /**
     * Request of the current execute call, read by getClassAddErrorMessage for its servlet
     * context.
     */
    private NdActionRequest actionRequest;
    /**
     * Maps an exact exception class to a localized message; filled in the constructor.
     */
    private Hashtable exceptionMessages = new Hashtable();

    /**
     * One parsed delete entry: a BOM location and the class names to remove from it. The delete
     * methods overwrite a null location with the default Java BOM's location.
     */
    private static class BomDeleteEntry
    {

        public String bomLocation;
        public String classNames[];

        public BomDeleteEntry(String bomLocation, String classNames[])
        {
            this.bomLocation = bomLocation;
            this.classNames = classNames;
        }
    }

}
