/*
 * Keeps a per-project cache, keyed by the project location string, of location-to-version maps
 * built by NdRmaAdbCache, and answers version lookups from it. It also keeps a shared list of
 * instance version records that generateAdbLog later writes out as an XML log. Sub-instance paths
 * are resolved as the parent location plus the element's uid path, retrying against a versioned
 * parent item when the current parent content lacks the element. The cache map and the record list
 * are static state guarded by the class lock: clearCache drops both, while clearProjectCache
 * removes one project and empties the list. File, error-log, lock-status, approval and
 * workspace-connection helpers complete the class.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.NdWorkspaceVersionManagerProxy;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.EntryVersionQuery;
import com.quarilix.template.repository.deploy.proxy.NdBasePromItemProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RomEntryLockUtil;
import com.quarilix.test.util.NdDateFormat;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdRmaAdbSupport
{

  /**
   * Element and attribute names for the XML written by generateAdbLog: a root element holding
   * Project nodes, each with Instance children and an optional Comment.
   */
  private static final String PROJECT_ELEMENT = "Project";
  private static final String COMMENT_ELEMENT = "Comment";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String PATH_ATTRIBUTE = "path";
  private static final String VERSION_ATTRIBUTE = "version";
  private static final String INSTANCE_ELEMENT = "Instance";
  private static final String ROOT_ELEMENT = "root";

  public static final String UPLOAD_DIR = "upload";
  public static final String GENERATE_DIR = "adb";
  public static final String ERROR_FILE = "adbError_";
  public static final String ADB_LOG_FILE_NAME = "adbGeneration_";
  public static final String PUBLISH_LOG_FILE_NAME = "publishProject_";
  public static final String PUBLISH_ERROR_FILE_NAME = "publishProjectError_";
  public static final String FILE_SEPARATOR = "/";
  /**
   * Appended to the project guid to name the JSON file written by
   * generateJsonFileForLocationVersionMap.
   */
  public static final String JSON_FILE_NAME = "_locationVersion";

  /**
   * Maps a project location string to its NdRmaAdbCache; null until initCache first runs and again
   * after clearCache. It is a raw map, so entries are cast when read.
   */
  private static Map cacheByProject = null;

  /**
   * Records added by addInstanceVersionInfoForLogging, kept in call order. It is null until the
   * first add and after clearCache; clearInstanceCache only empties it.
   */
  private static List instanceVersionInfoList = null;
  private static NdLogger logger = NdLog4JConsoleFactory
      .getLogger(NdRmaAdbSupport.class.getName());

  /**
   * A null location or project returns null without touching the cache; otherwise the location's
   * string form is passed to the overload below.
   */
  public static String getVersionToLoad(NdLocation location, NdPromProject project)
      throws NdRomException
  {
    if ((location == null) || (project == null))
    {
      return null;
    }

    return getVersionToLoad(location.toString(), project);
  }

  /**
   * Two-level lookup: the project's location string selects the cache, then the location string
   * selects the version in that cache's map. The project's cache is built on first use.
   */
  public synchronized static String getVersionToLoad(String location, NdPromProject project)
      throws NdRomException
  {
    if ((location == null) || (project == null))
    {
      return null;
    }

    boolean bCached = false;
    String strLocation = location;
    String strProject = project.getLocation().toString();

    // The check runs under the class lock, as does initCache, so the project's cache is built only
    // once.
    if ((cacheByProject != null) && (cacheByProject.get(strProject) != null))
    {
      bCached = true;
    }

    if (bCached == false)
    {
      initCache(project);
    }

    Object version = null;
    // Reached either with a cache entry already present or right after initCache, so the lookup is
    // non-null; clearCache cannot run in between because it needs the same lock.
    NdRmaAdbCache cache = (NdRmaAdbCache) cacheByProject.get(strProject);
    Map map = cache.getLocationVersionMap();
    // The raw string is the key, so a location must be spelled exactly as the key stored in the
    // cache's map.
    version = map.get(strLocation);

    if (version == null)
    {
      return null;
    }

    // Values are held as Object, so any stored value is returned through toString; for example, a
    // stored 3 comes back as "3".
    return version.toString();
  }

  /**
   * Builds a new cache for the project outside the shared map and writes its map as JSON to
   * DMP_DATA_DIR + "/" + guid + JSON_FILE_NAME. For example, dir "/data" and guid "abc" give
   * "/data/abc_locationVersion".
   */
  public static void generateJsonFileForLocationVersionMap(NdPromProject project)
  {
    NdRmaAdbCache cache = new NdRmaAdbCache(project);
    // Every project's cache and the record list are cleared before init, so later getVersionToLoad
    // calls rebuild caches. The cache built here is not put into cacheByProject.
    clearCache();
    cache.init();
    Map locationVersionMap = cache.getLocationVersionMap();
    String dmpDataDir = NdSystemProperties.getSystemProperty("DMP_DATA_DIR");
    String jsonFile = null;
    try
    {
      // getEntryAttributeValue catches its own NdRomException, so this catch covers getItemContent
      // and getItem. A null guid becomes the text "null" in the path through string concatenation.
      NdPromItem item = project.getItemContent().getItem();
      String projectGUID = getEntryAttributeValue(item, "guid");
      jsonFile = dmpDataDir + "/" + projectGUID + JSON_FILE_NAME;
    }
    catch (NdRomException e)
    {
      throw new RuntimeException(e);
    }
    writeLocationVersionJson(jsonFile, locationVersionMap);
  }

  /**
   * Jackson serializes the map to the given path. JsonMappingException is a subclass of
   * JsonProcessingException, which is a subclass of IOException, so the catches must stay
   * narrowest first. Each failure is logged with a looked-up message and rethrown unchecked.
   */
  private synchronized static void writeLocationVersionJson(String location, Map lovationVersionMap)
  {
    ObjectMapper mapper = new ObjectMapper();
    try
    {
      mapper.writeValue(new FileOutputStream(location), lovationVersionMap);
      logger.info("Writing location version json - " + lovationVersionMap.toString());
    }
    catch (JsonMappingException e)
    {
      logger.severe(NdStrings.lookup("JsonMappingException"));
      throw new RuntimeException(e);
    }
    catch (JsonProcessingException e)
    {
      logger.severe(NdStrings.lookup("JsonProcessingException"));
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      logger.severe(NdStrings.lookup("IOException"));
      throw new RuntimeException(e);
    }
  }

  /**
   * Passes a null parent, so the external instance's parent is found from the item itself.
   */
  public static String getSubinstanceStoredSeparatelyPathWithId(NdPromItem instanceItem,
      Hashtable versionedInstanceItemMap) throws NdRomException
  {
    return getSubinstanceStoredSeparatelyPathWithId(instanceItem, null, versionedInstanceItemMap);
  }

  /**
   * Returns "parentLocation." followed by the element's uid path. It returns null when there is no
   * parent entry, the parent content is not an NdPromInstance, or the element is not found either
   * in the current parent or, when a map is given, in the versioned parent.
   */
  public static String getSubinstanceStoredSeparatelyPathWithId(NdPromItem instanceItem,
      NdPromItem parent, Hashtable versionedInstanceItemMap) throws NdRomException
  {
    String externalInstancePath = null;
    NdPromEntry instanceParentEntry = NdPromInstanceUtil.getParentOfExternalInstance(instanceItem);
    if (instanceParentEntry == null)
    {
      return null;
    }
    String fullPath = getPathForExternalPromInstance(instanceItem, parent);


    NdPromItemContent itemContent = ((NdPromItem) instanceParentEntry).getItemContent();
    // externalInstancePath is still null here, so a non-instance parent yields null.
    if (!(itemContent instanceof NdPromInstance))
    {
      return externalInstancePath;
    }
    NdPromInstance parentInstance = (NdPromInstance) itemContent;
    // Everything up to and including the first dot is the parent location. For example,
    // "/dir/parent.a.b" leaves "a.b". With no dot, indexOf returns -1 and the whole string is
    // kept.
    String instancePath = fullPath.substring(fullPath.indexOf(".") + 1);
    NdInstantiationElement instanceEl = parentInstance.lookup(instancePath);
    if (versionedInstanceItemMap != null && instanceEl == null)
    {
      // A missing item for this guid, or no matching version, means the element cannot be found.
      NdPromItem versionedParentInstanceItem = (NdPromItem) versionedInstanceItemMap.get(getEntryId(parentInstance
          .getItem().getRomEntry()));
      if (versionedParentInstanceItem == null)
      {
        return null;
      }
      // Re-queries the parent's directory for the version id the mapped item carries, giving the
      // item at that version.
      versionedParentInstanceItem = getVersionedInstanceItem(versionedParentInstanceItem,
          versionedParentInstanceItem.getVersionId());
      if (versionedParentInstanceItem == null)
      {
        return null;
      }
      // The versioned parent is passed explicitly, so the structured path is computed against that
      // version's content.
      fullPath = getPathForExternalPromInstance(instanceItem, versionedParentInstanceItem);
      instancePath = fullPath.substring(fullPath.indexOf(".") + 1);
      parentInstance = (NdPromInstance) versionedParentInstanceItem.getItemContent();
      instanceEl = parentInstance.lookup(instancePath);
      if (instanceEl == null)
      {
        return null;
      }
    }
    else if (instanceEl == null)
    {
      return null;
    }
    // Keeps "location." and swaps the structured path for the uid path. For example,
    // "/dir/parent.a.b" with uid path "x.y" gives "/dir/parent.x.y".
    externalInstancePath = replaceSubinstancePathTail(fullPath, instanceEl.getUidPath());

    return externalInstancePath;
  }

  /**
   * Concatenates the parent location and "." plus the structured instance path, leaving out either
   * part whose lookup is null. A missing parent gives ".a.b"; if both are missing, the result is
   * "".
   */
  public static String getPathForExternalPromInstance(NdPromItem instanceItem, NdPromItem parent)
      throws NdRomException
  {
    String path = "";

    NdPromEntry instanceParentEntry = null;

    if (parent != null)
    {
      instanceParentEntry = parent;
    }
    else
    {
      instanceParentEntry = NdPromInstanceUtil.getParentOfExternalInstance(instanceItem);
    }

    if (instanceParentEntry != null)
    {
      path += instanceParentEntry.getLocation().toString();
    }

    NdInstantiationElement structuredInstanceEl = NdPromInstanceUtil
        .getStructuredInstanceForExternalPromInstance(instanceItem, parent);

    if (structuredInstanceEl != null)
    {
      path += "." + structuredInstanceEl.getPath();
    }

    return path;
  }

  /**
   * Returns the guid value, or null for a null entry, no attributes, or a null value. Unlike
   * getEntryAttributeValue, it lets NdRomException propagate.
   */
  protected static String getEntryId(NdRomEntry entry) throws NdRomException
  {
    String id = null;
    if (entry != null)
    {
      NdRepositoryEntryAttribute attrb[] = entry.getEntryAttributes(new String[] { "guid" });
      if (attrb.length > 0 && attrb[0].getAttbValue() != null)
      {
        id = attrb[0].getAttbValue();
      }
    }
    return id;
  }

  /**
   * If instancePath has no dot, basePath is substring(0, 0), i.e. "", and only uidPath is
   * returned.
   */
  private static String replaceSubinstancePathTail(String instancePath, String uidPath)
  {
    String basePath = instancePath.substring(0, instancePath.indexOf(".") + 1);

    return basePath + uidPath;
  }

  /**
   * Creates the map lazily and builds a cache only when none exists for the project. An existing
   * cache is not refreshed. init runs under the class lock, so concurrent callers wait for it.
   */
  public synchronized static void initCache(NdPromProject project)
  {
    String strProject = project.getLocation().toString();

    if (cacheByProject == null)
    {
      cacheByProject = new HashMap();
    }

    if (cacheByProject.get(strProject) == null)
    {
      NdRmaAdbCache cache = new NdRmaAdbCache(project);
      cache.init();
      cacheByProject.put(strProject, cache);
    }
  }

  /**
   * Both fields are set to null after clearing, so the next use recreates them.
   */
  public synchronized static void clearCache()
  {
    if (cacheByProject != null)
    {
      cacheByProject.clear();
    }

    cacheByProject = null;

    if (instanceVersionInfoList != null)
    {
      instanceVersionInfoList.clear();
    }
    instanceVersionInfoList = null;
  }

  /**
   * The key must be the project location string, the same form initCache stores. The record list
   * is emptied but kept.
   */
  public synchronized static void clearProjectCache(String project)
  {
    if (cacheByProject != null)
    {
      cacheByProject.remove(project);
    }

    clearInstanceCache();
  }

  /**
   * Returns a copy, so callers iterate without holding the lock. It returns null if no record has
   * been added since the last clearCache.
   */
  public synchronized static List getInstanceVersionList()
  {
    List list = null;

    if (instanceVersionInfoList != null)
    {
      list = new ArrayList(instanceVersionInfoList);
    }

    return list;
  }

  /**
   * Relative names are joined to relativePath and made canonical; an absolute name or a null
   * relativePath is used as given. A missing directory is created with mkdir, and a trailing
   * separator is added. For example, "out" with "/work" gives "/work/out/".
   */
  public static String getFullPath(String fileName, String relativePath) throws NdRMAException
  {
    String filePath = fileName;
    NdFile file = NdDotNETLib.getFileSupport().getFile(filePath);

    if (file.isAbsolute() == false && relativePath != null)
    {
      try
      {
        filePath = relativePath + File.separator + fileName;
        file = NdDotNETLib.getFileSupport().getFile(filePath);
        // Resolving to the canonical path removes "." and ".." segments before the existence
        // check.
        filePath = file.getCanonicalPath();
        file = NdDotNETLib.getFileSupport().getFile(filePath);
      }
      catch (IOException e)
      {
        throw new NdRMAException(e);
      }
    }

    if (!file.exists())
    {
      file.mkdir();
    }

    filePath = NdRmaAdbSupport.addFileSeperator(filePath);

    return filePath;
  }

  /**
   * A path already ending in File.separator is returned unchanged. A null path throws
   * NullPointerException at endsWith.
   */
  public static String addFileSeperator(String path)
  {
    if (!path.endsWith(File.separator))
    {
      path += File.separator;
    }

    return path;
  }

  /**
   * The file name is directory + errorType + a yyyy-MM-dd-HH-mm-ss stamp + ".log", joined without
   * a separator, so directory must end with one, as getFullPath ensures. The message is written
   * first, then the stack trace.
   */
  public static void logError(String directory, String errorType, Exception error)
      throws IOException
  {
    NdDateFormat formatter = new NdDateFormat("yyyy-MM-dd-HH-mm-ss");
    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(directory + errorType
        + formatter.format(new java.util.Date()) + ".log")));

    // Compilation errors are written with fullMessage instead of getMessage. A null message is
    // skipped and the stack trace is still written.
    if (error instanceof NdCompilationException)
    {
      String msg = ((NdCompilationException) error).fullMessage();
      if (msg != null)
      {
        out.write(msg);
      }
    }
    else
    {
      String msg = ((Exception) error).getMessage();
      if (msg != null)
      {
        out.write(msg);
      }
    }

    ((Exception) error).printStackTrace(out);
    out.close();
  }

  /**
   * Keeps only letters, digits, '-' and '_'; null is returned as null. For example, "my proj.v1"
   * becomes "myprojv1". Character.isLetterOrDigit also accepts non-ASCII letters and digits.
   */
  public static String dropSpecialCharacters(String str)
  {
    if (str != null)
    {
      int length = str.length();
      char[] chars = str.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < length; ++i)
      {
        if (Character.isLetterOrDigit(chars[i]) || chars[i] == '-' || chars[i] == '_')
        {
          buffer.append(chars[i]);
        }
      }

      str = buffer.toString();
    }

    return str;
  }

  /**
   * Empties the list but keeps the object, unlike clearCache, which also sets it to null.
   */
  public synchronized static void clearInstanceCache()
  {
    if (instanceVersionInfoList != null)
    {
      instanceVersionInfoList.clear();
    }
  }

  /**
   * Returns the first attribute's value, or null for a null entry, no attributes, or a repository
   * error, which is swallowed here.
   */
  private static String getEntryAttributeValue(NdRomEntry entry, String attribute)
  {
    if (entry == null)
    {
      return null;
    }

    try
    {
      NdRepositoryEntryAttribute attrb[] = entry.getEntryAttributes(new String[] { attribute });
      if (attrb.length == 0)
      {
        return null;
      }

      return attrb[0].getAttbValue();
    }
    catch (NdRomException e)
    {
      return null;
    }
  }

  /**
   * Builds a record but does not store it; addInstanceVersionInfoForLogging adds it to the shared
   * list. The type comes from the schema element of the item after proxy unwrapping.
   */
  public synchronized static NdRmaAdbInstanceVersionInfo prepareInstanceVersionInfo(
      NdPromItem instance, String project, String location, String version) throws NdRomException
  {
    NdRmaAdbInstanceVersionInfo versionInfo = new NdRmaAdbInstanceVersionInfo(project, location,
        version);
    versionInfo.setDisplayName(instance.getDisplayName());
    versionInfo.setGuid(getEntryAttributeValue(instance, "guid"));

    NdPromItem pInstance = instance;

    int maxLevelProxy = 3;
    int level = 0;

    NdRomConnectionContext context = instance.getProject().getRomConnectionContext();
    NdRomSchemaManager sm = context.getSchemaManager();

    int subType = -1;
    String type = "";
    // unwrap at most maxLevelProxy levels of item proxies
    while (++level <= maxLevelProxy && pInstance instanceof NdBasePromItemProxy)
    {
      pInstance = (NdPromItem) ((NdBasePromItemProxy) pInstance).getProxyTarget();
    }

    // If the item is still a proxy after three unwraps, the proxy itself is looked up. If no
    // schema element is found, type stays "".
    NdRomSchemaElement element = sm.lookupSchemaElement(pInstance);
    if (element != null)
    {
      subType = element.getSchemaElementInfo().getSubType();
      type = sm.getSchemaAttributeValueConverter().getSubTypeString(subType);

      // A subtype below 1 falls back to the main type's string.
      if (subType < 1)
      {
        int iType = element.getSchemaElementInfo().getType();
        type = sm.getSchemaAttributeValueConverter().getTypeString(iType);
      }
    }


    versionInfo.setType(type);

    return versionInfo;
  }

  /**
   * Records keep call order, and generateAdbLog groups consecutive records of the same project, so
   * order affects the log's layout.
   */
  public synchronized static void addInstanceVersionInfoForLogging(
      NdRmaAdbInstanceVersionInfo versionInfo)
  {
    if (instanceVersionInfoList == null)
    {
      instanceVersionInfoList = new ArrayList();
    }

    instanceVersionInfoList.add(versionInfo);
  }

  /**
   * Writes directory + errorType + stamp + ".log.xml". Each run of consecutive records with the
   * same project name shares one Project node. For example, records for P1, P1, P2, P1 give three
   * Project nodes, the last holding one Instance.
   */
  public static void generateAdbLog(String directory, String errorType, String commentText)
      throws IOException
  {
    NdDateFormat formatter = new NdDateFormat("yyyy-MM-dd-HH-mm-ss");
    PrintWriter out = null;

    try
    {
      out = new PrintWriter(new BufferedWriter(new FileWriter(directory + errorType
          + formatter.format(new java.util.Date()) + ".log.xml")));

      Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

      Element mainElement = doc.createElement(ROOT_ELEMENT);
      doc.appendChild(mainElement);

      String name;
      String path;
      String version;

      Element projectNode = null;
      Element instanceNode = null;

      // Reads a copy of the shared list taken under the class lock, so other threads may keep
      // adding entries during this loop.
      List infoList = getInstanceVersionList();
      if (infoList != null)
      {
        for (int i = 0; i < infoList.size(); i++)
        {
          NdRmaAdbInstanceVersionInfo instance = (NdRmaAdbInstanceVersionInfo) infoList
              .get(i);

          name = instance.getProjectName();
          path = instance.getPath();
          version = instance.getVersion();
          // A null version is written as an empty attribute, since setAttribute needs a string.
          if (version == null)
          {
            version = "";
          }

          // Only the most recent Project node is compared, not all earlier ones.
          if (projectNode != null && name.equals(projectNode.getAttribute(NAME_ATTRIBUTE)))
          {
            instanceNode = doc.createElement(INSTANCE_ELEMENT);
            instanceNode.setAttribute(PATH_ATTRIBUTE, path);
            instanceNode.setAttribute(VERSION_ATTRIBUTE, version);
            projectNode.appendChild(instanceNode);
          }
          else
          {
            projectNode = doc.createElement(PROJECT_ELEMENT);
            projectNode.setAttribute(NAME_ATTRIBUTE, name);
            instanceNode = doc.createElement(INSTANCE_ELEMENT);
            instanceNode.setAttribute(PATH_ATTRIBUTE, path);
            instanceNode.setAttribute(VERSION_ATTRIBUTE, version);
            projectNode.appendChild(instanceNode);
            // The comment is added once per Project node, after its first Instance, so later
            // Instances follow it.
            if (commentText != null)
            {
              Element commentNode = doc.createElement(COMMENT_ELEMENT);
              commentNode.setTextContent(commentText);
              projectNode.appendChild(commentNode);
            }

            mainElement.appendChild(projectNode);
          }
        }
      }

      if (out != null)
      {
        NdXMLDOMSerializer s = new NdXMLDOMSerializer(out);
        s.writeDocument(doc);
        s.flush();
      }
    }
    finally
    {
      // Closing in finally releases the file even when building or serializing the document
      // throws.
      if (out != null)
      {
        out.close();
      }
    }
  }

  /**
   * Opens the workspace version manager's connection in two cases: a version-controlled repository
   * without private workspace support, or private workspace support with the SCM server not
   * connected. Nothing happens when the manager is not an NdWorkspaceVersionManagerProxy.
   */
  public static void checkWorkspaceConnection(NdPromItem instanceItem) throws NdRomException
  {
    NdRomConnectionContext romContext = instanceItem.getProject().getRomConnectionContext();

    boolean versionControlledOnly = false;
    boolean connectionOpened = false;

    if (romContext.isVersionControlledRepository()
        && !romContext.isPrivateWorkspaceSupported())
    {
      versionControlledOnly = true;
      connectionOpened = true;
    }
    else if (romContext.isPrivateWorkspaceSupported())
    {
      if (!romContext.isScmServerConnected())
      {
        connectionOpened = true;
      }
    }

    if (connectionOpened)
    {
      NdWorkspaceVersionManager manager = romContext.getWorkspace().getWorkspaceVersionManager();
      if (!(manager instanceof NdWorkspaceVersionManagerProxy))
        return;

      NdWorkspaceVersionManagerProxy managerProxy = (NdWorkspaceVersionManagerProxy) manager;

      try
      {
        // In the private-workspace case, it skips opening when the manager reports a connection or
        // the proxy's delegate is not an NdWorkspaceVersionManager. The version-controlled-only
        // case always opens.
        if (!versionControlledOnly && manager.isServerConnected())
        {
          return;
        }

        if (!versionControlledOnly && !(managerProxy.getDelegate() instanceof NdWorkspaceVersionManager))
        {
          return;
        }

        manager.openConnection();
      }
      catch (NdRepositoryException re)
      {
        // Repository errors are wrapped so callers handle only NdRomException.
        throw new NdRomException(re);
      }

    }

  }

  /**
   * Returns true only when an LCM process exists for the type, name and process name and its
   * status id's string form is "6". A null process gives false.
   */
  public static boolean isDeletionApproved(String entityType, String entityName,
      String approvedProcessName)
  {
    boolean result = false;

    NdLcmProcess process = NdDataAccessorFactory.getLCMDao().getLcmProcess(entityType, entityName,
        approvedProcessName);

    if (process != null)
    {
      if (process.getProcessStatusId().toString().equals("6"))
        result = true;
    }

    return result;

  }

  /**
   * Queries the instance's directory for the instance version matching the sub-instance version id
   * and takes the first hit. Its content is read while holding the project lock, released in
   * finally. It returns null when the query finds nothing.
   */
  public static NdPromInstance getInstanceBySubinstanceVersion(NdPromEntry subinstEntry,
      NdPromEntry instanceEntry, String subinstVersionID) throws NdRomException
  {
    NdPromInstance versionedInstance = null;
    NdLocation instanceLocation = (NdLocation) instanceEntry.getLocation();
    NdPromDirectory parent = (NdPromDirectory) instanceEntry.getParentDirectory();
    EntryVersionQuery versionQuery = new EntryVersionQuery(parent, new NdRomEntry[] { subinstEntry },
        instanceLocation, subinstVersionID, true);
    NdRomEntry[] tarEntries = parent.getEntriesByVersion(versionQuery);
    // An empty result from the version query means no versioned instance is found.
    if (tarEntries == null || tarEntries.length <= 0)
      return null;
    NdPromItem versionedInstanceItem = (NdPromItem) tarEntries[0];
    NdPromProject project = versionedInstanceItem.getProject();
    project.acquireLock();
    try
    {
      versionedInstance = (NdPromInstance) versionedInstanceItem.getItemContent();
    }
    finally
    {
      project.releaseLock();
    }
    return versionedInstance;
  }

  /**
   * Returns true only when the lock status equals 2. Missing lock info or a repository error gives
   * false.
   */
  public static boolean isLocallyCheckedOut(NdRomEntry entry)
  {
    try
    {
      NdRepositoryEntryLockInfo lockInfo = RomEntryLockUtil.getLockInfo(entry);
      if (lockInfo == null)
      {
        return false;
      }
      return (lockInfo.getLockStatus() == 2)
          && (lockInfo.getLockStatus() != 3);
    }
    catch (NdRomException e)
    {
      return false;
    }
  }

  /**
   * True under the same status test as isLocallyCheckedOut, or, when anyClient is set, for any
   * status other than 1. Missing lock info or errors give false.
   */
  public static boolean isCheckedOut(NdRomEntry entry, boolean anyClient)
  {
    try
    {
      NdRepositoryEntryLockInfo lockInfo = RomEntryLockUtil.getLockInfo(entry);
      if (lockInfo == null)
      {
        return false;
      }

      return ((lockInfo.getLockStatus() == 2) && (lockInfo
          .getLockStatus() != 3))
          || (anyClient && (lockInfo.getLockStatus() != 1));
    }
    catch (NdRomException e)
    {
      return false;
    }
  }

  /**
   * Returns the first entry that the version query finds in the entry's directory. It returns null
   * when that directory is not an NdPromDirectory, nothing matches, or the hit is not an
   * NdPromItem.
   */
  public static NdPromItem getVersionedInstanceItem(NdRomEntry instance, String versionID)
      throws NdRomException
  {
    NdRomDirectory instDir = instance.getParentDirectory();
    if (!(instDir instanceof NdPromDirectory))
      return null;
    NdPromDirectory promInstDir = (NdPromDirectory) instDir;
    EntryVersionQuery versionQuery = new EntryVersionQuery(promInstDir, new NdRomEntry[] { instance },
        instance.getLocation(), versionID, true);
    NdRomEntry[] tarEntries = promInstDir.getEntriesByVersion(versionQuery);
    if (tarEntries == null || tarEntries.length <= 0)
      return null;
    
    NdRomEntry tar = tarEntries[0];
    
    if (!(tar instanceof NdPromItem))
    {
      return null;
    }
    
    NdPromItem versionedInstance = (NdPromItem) tar;
    // Called for its effect before the item is returned; the value it returns is discarded.
    versionedInstance.getItemStorageContent();
    
    return versionedInstance;
  }

}
