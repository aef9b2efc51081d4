/*
 * Copies Business Terms Manager library jars into the project's jar resource store and registers
 * their classes in the project's Java BOM. syncDefaultBTMJar looks up the DMP solution's Business
 * Terms Manager components and passes each design URL to syncLibraryJar, which downloads the
 * library jar. syncTermsetJar does the same for a jar already on local disk. Both sync paths
 * compare checksums, skip a jar whose stored copy matches, and otherwise run saveJarResource and
 * then addClassesFromJar while holding the write lock of one shared per-instance lock. The static
 * filter helpers decide which packages and classes of a jar count as importable.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.rma.NdRMAClassAddException;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.resources.NdRmaClassPathInfo;
import com.quarilix.rmaserver.resources.NdRmaJarFileContent;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdIOUtil;
import com.fico.dmp.rest.client.BTMUtil;
import com.fico.dmp.rest.client.DMPRestClient;
import com.fico.dmp.rest.client.DMPUserComponent;
import com.fico.dmp.rest.client.DMPWebClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NdUploadBTMSupport {

    /**
     * Sentinel kept in the session property named by CLASS_ADD_EXCEPTION; addClassesFromJar writes
     * it before an import and replaces it with the caught NdRMAClassAddException when adding
     * classes fails, so callers can read the outcome from the session.
     */
    protected static final NdRMAClassAddException _NULL_EX = new NdRMAClassAddException();

    protected static final String CLASS_ADD_EXCEPTION = "classAddException";

    public static final String BUSINESS_TERMS_MANAGER = "Business Terms Manager";

    public static class LoggedException extends IOException {

	LoggedException(final String message, final Throwable cause) {
	    super(message, cause);
	}
    }

    /**
     * Both sync methods take this lock's write side. It is reentrant, so syncDefaultBTMJar can
     * reach syncLibraryJar on one thread without deadlock, while syncs on one instance never
     * overlap.
     */
    private final ReadWriteLock syncLock = new ReentrantReadWriteLock();

    public String syncDefaultBTMJar(final NdRmaSession rmaSession) throws DMPWebClientException
    {

	final NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
	String solutionId = null;
	String baseUrl = null;

	String jarCheckSum = null;

	// With no DMP context, baseUrl stays null and the method ends in the exception at the final
	// else branch.
	if (dmpContext != null)
	{
	    solutionId = dmpContext.getSolutionUUID();
	    baseUrl = NdDMPUtil.getDMPBaseUrl();
	}

	if (baseUrl != null && solutionId != null)
	{
	    List<DMPUserComponent> componentList;
	    try
	    {
		String accessToken = dmpContext.getUserAccessToken();
		DMPRestClient rest = new DMPRestClient(baseUrl, accessToken, false);
		componentList = rest.getSolutionComponentsByType(solutionId, BUSINESS_TERMS_MANAGER);
		if (componentList == null)
		{
		    throw new DMPWebClientException("componentList == null");
		}

		// The name check runs for every returned component, and one whose name lacks the Business
		// Terms Manager text ends the whole sync with an exception. When several components match,
		// jarCheckSum holds the checksum from the last one synced.
		for (DMPUserComponent component : componentList)
		{
		    final String componentName = component.getName();
		    if (componentName.contains(BUSINESS_TERMS_MANAGER))
		    {
			try
			{
			    String requestUrl = component.getDesignComponentUrl();

			    if (accessToken != null && requestUrl != null)
			    {
				try
				{
				    // The anonymous Callable hands the token captured above to BTMUtil, which
				    // calls it to authorize its requests to the component URL.
				    jarCheckSum = syncLibraryJar(rmaSession, requestUrl, new Callable<String>() {
					@Override
					public String call() throws Exception {
					    return accessToken;
					}
				    });
				}
				catch (Exception e)
				{
				    throw new DMPWebClientException("failed to obtain checksum");
				}
			    }
			}
			catch (DMPWebClientException e)
			{
			    throw new DMPWebClientException("could not retrieve BTM url");
			}
		    }
		    else
		    {
			throw new DMPWebClientException("could not locate BTM component");
		    }
		}

	    }
	    catch (Exception e)
	    {
		// Every failure inside the try, including the narrower messages thrown above, reaches the
		// caller rewrapped under this one message with the inner exception's text appended.
		throw new DMPWebClientException("dmpContext.getSolutionComponentsByType failed: " + e.toString());
	    }
	}
	else
	{
	    throw new DMPWebClientException("baseUrl == null || accessToken == null");
	}

	return jarCheckSum;
    }


    /**
     * Returns the checksum of the local jar, whether or not it had to be copied into the
     * repository.
     */
    public String syncTermsetJar(final NdRmaSession rmaSession, final String decisionServerLibraryPath,
				 final String jarFileName) throws IOException
    {
	String hashString = null;

	// This BTMUtil is used only for getFileChecksum on local files, so its authorization callable
	// is never needed for a remote call here.
	final BTMUtil btmUtil = new BTMUtil(new Callable<String>() {
	    @Override public String call() throws Exception {
		return "";
	    }
	});

	final Lock writeLock = syncLock.writeLock();
	writeLock.lock();
	try
	{
	    if (rmaSession != null)
	    {
		final NdUploadRulesSupport.ComponentPathInfo pathInfo = new NdUploadRulesSupport.ComponentPathInfo();
		// The jars directory is created on demand; if mkdir fails, the sync stops before any
		// checksum work.
		if (!pathInfo.projectJarsDir.exists())
		{
		    if (!pathInfo.projectJarsDir.mkdir())
		    {
			throw new IOException(NdStrings.getString("FailedToCreateDirectoryForJars"));
		    }
		}

		// The two parts are joined with no separator, so the library path must end with one, for
		// example "/opt/lib/" plus "terms.jar" gives "/opt/lib/terms.jar".
		final String fullJarPath = decisionServerLibraryPath + jarFileName;
		hashString = btmUtil.getFileChecksum(fullJarPath);
		if (hashString == null || jarFileName == null)
		{
		    throw new IOException("unable to calculate checksum for " + fullJarPath);
		}

		final String repoJarFileName = pathInfo.projectJarsDir + "/" + jarFileName;
		final String repoHashString = btmUtil.getFileChecksum(repoJarFileName);
		// Copying and class import happen only when the stored jar's checksum differs from the
		// source, so repeating a sync of an unchanged jar does nothing.
		if (!hashString.equals(repoHashString))
		{
		    final FileInputStream fileInputStream = new FileInputStream(fullJarPath);
		    if (fileInputStream != null)
		    {
			saveJarResource(rmaSession, jarFileName, fileInputStream);
			// The sanitized name is passed because saveJarResource stores the jar under the
			// sanitized name, and addClassesFromJar looks the file up by that name.
			addClassesFromJar(rmaSession, NdIOUtil.sanitizeFileName(jarFileName));
		    }
		}
	    }
	}
	catch (Exception e)
	{
	    throw new IOException("syncDefaultBTMJar " + e.toString());
	}
	finally
	{
	    writeLock.unlock();
	}

	return hashString;
    }

    private void saveJarResource(final NdRmaSession rmaSession,
				 final String jarFileName,
				 final InputStream jarFileStream) throws IOException
    {
	// The session must carry a NdRmaResourceManagerFactory under RMA_RESOURCE_MANAGER; any other
	// value, including none, makes the save fail with an IOException.
	final Object propVal =
		rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
	if (propVal instanceof NdRmaResourceManagerFactory)
	{
	    final NdRmaResourceManagerFactory resourceMgr = (NdRmaResourceManagerFactory)propVal;

	    // saveResources takes parallel arrays of cover tables and streams, so one jar is passed as
	    // single-element arrays paired by index 0.
	    final InputStream[] jarStreams = new InputStream[1];
	    final Hashtable[] covers = new Hashtable[1];
	    covers[0] = new Hashtable();
	    covers[0].put("fileName", NdIOUtil.sanitizeFileName(jarFileName));
	    covers[0].put("type", "projectjar");
	    final Hashtable properties = new Hashtable();
	    jarStreams[0] = jarFileStream;
	    try
	    {
		resourceMgr.getProjectJarsResourceManager().saveResources(rmaSession.getProject(),
			covers, jarStreams,
			properties);
	    }
	    catch (NdRmaServerException e)
	    {
		throw new IOException("resourceMgr.getProjectJarsResourceManager().saveResources failed");
	    }
	}
	else
	{
	    throw new IOException("syncDefaultBTMJar propVal instanceof NdRmaResourceManagerFactory == false");
	}
    }

    private String syncLibraryJar(final NdRmaSession rmaSession, final String btmUrl,
				  Callable<String> authorizationCallable) throws DMPWebClientException
    {
	final BTMUtil btmUtil = new BTMUtil(authorizationCallable);
	String libraryId = null;
	String localFile = null;
	String hashString = null;

	final Lock writeLock = syncLock.writeLock();
	writeLock.lock();

	try
	{
	    if (rmaSession != null)
	    {
		final NdUploadRulesSupport.ComponentPathInfo pathInfo = new NdUploadRulesSupport.ComponentPathInfo();

		if (!pathInfo.projectJarsDir.exists())
		{
		    if (!pathInfo.projectJarsDir.mkdir())
		    {
			throw new DMPWebClientException(NdStrings.getString("FailedToCreateDirectoryForJars"));
		    }
		}

		libraryId = btmUtil.getDefaultLibraryId(btmUrl);
		if (libraryId == null)
		{
		    throw new DMPWebClientException("libraryId is null");
		}

		// The attribute map must supply checksum, url and fileName; if any is missing, the branch
		// below throws "library attributes are invalid" and nothing is downloaded.
		final Map<String, String> btmAttributes = btmUtil.getLibraryAttributes(btmUrl, libraryId);

		hashString = btmAttributes.get("checksum");
		final String url = btmAttributes.get("url");
		localFile = btmAttributes.get("fileName");
		if (hashString != null && url != null && localFile != null)
		{
		    //test whether file is already in jars folder
		    final String repoFileName = pathInfo.projectJarsDir + "/" + localFile;
		    final String repoHashString = btmUtil.getFileChecksum(repoFileName);

		    // The remote checksum is compared with the copy already in the jars folder, and the
		    // artifact is fetched only when they differ.
		    if (!hashString.equals(repoHashString))
		    {
			final InputStream artifactStream = btmUtil.getBTLArtifact(btmUrl, url);

			if (artifactStream == null)
			{
			    String errorStr =
				    String.format("could not _importJarResources %s from %s", libraryId, btmUrl);
			    throw new DMPWebClientException(errorStr);
			}

			saveJarResource(rmaSession, localFile, artifactStream);
			addClassesFromJar(rmaSession, NdIOUtil.sanitizeFileName(localFile));
		    }
		}
		else
		{
		    throw new DMPWebClientException("library attributes are invalid");
		}

	    }
	    else
	    {
		throw new DMPWebClientException("rmaSession is null");
	    }
	}
	catch (Exception e)
	{
	    throw new DMPWebClientException("syncDefaultBTMJar " + e.toString());
	}
	finally
	{
	    writeLock.unlock();
	}

	return hashString;
    }

    /**
     * Scans every Java BOM of the project. The Common DM Project Folder default model wins as soon
     * as it is seen, else the last Decision Executor Folder default model found is returned, and
     * null if neither location occurs.
     */
    private NdRmaBom findJavaBom(final NdRmaProject rmaProject) throws NdRMAException {

	final NdRmaBom[] boms = rmaProject.getBoms("Java BOM");
	NdRmaBom retBom = null;
	for (int i = 0; i < boms.length; i++) {
	    final NdRmaBom bom = boms[i];
	    if (bom.getFile().getLocation().toString().equals("/Common DM Project Folder/Default Java Business Object Model")) {
		return bom;
	    }
	    if (bom.getFile().getLocation().toString().equals("/Decision Executor Folder/Default Java Business Object Model")) {
		retBom = bom;
	    }
	}
	return retBom;
    }

    private int addClassesFromJar(final NdRmaSession rmaSession, final String jarFileName) throws NdRMAException, NdRmaServerException
    {
	if (rmaSession.getSessionProperties().getSessionProperty(CLASS_ADD_EXCEPTION) != null ||
		rmaSession.getSessionProperties().getSessionProperty(CLASS_ADD_EXCEPTION) != _NULL_EX)
	{
	    rmaSession.getSessionProperties().setSessionProperty(CLASS_ADD_EXCEPTION, _NULL_EX);
	}

	// Under version control, addClasses is told to check out the BOM before changing it.
	final NdRmaRepository repository = rmaSession.getRepository();
	final boolean needCheckout = repository.isVersionControlled();

	NdArrayList classNames = new NdArrayList();
	final Set<String> includePkg = new HashSet<String>();
	final Set<String> excludePkg = new HashSet<String>();

	final Object propVal =
		rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
	if (propVal instanceof NdRmaResourceManagerFactory)
	{
	    final NdRmaResourceManagerFactory resourceSupport = (NdRmaResourceManagerFactory)propVal;

	    try
	    {
		final File resourceFile =
			((NdRmaProjectJarsResourceManager)	resourceSupport.getProjectJarsResourceManager()).getFileResource(jarFileName);
		final NdRmaJarFileContent jarFileContent = NdRmaClassPathInfo.getRmaJarFileContent(resourceFile, jarFileName,
									   null);
		final Set<String> jarPackages = jarFileContent.getPackages();
		if (!jarPackages.isEmpty())
		{
		    for (String pkg : jarPackages)
		    {
			// The jar is read again per package, because the package-scoped content supplies the
			// class set for that one package.
			final NdRmaJarFileContent packageContent = NdRmaClassPathInfo.getRmaJarFileContent(resourceFile,
				jarFileName,
				pkg);
			final Set<String> pkgClasses = (Set<String>) packageContent.getClasses().get(pkg);
			if (pkgClasses != null && pkgClasses.size() > 0)
			{
			    for (String className : pkgClasses)
			    {
				final String packageName = pkg;
				final String fullyQualifiedClassName = packageName + "." + className;

				// Only the Deserializer/deserializer substring filter applies here; the
				// package-equals-class and Eval rules of includeClass are not used on this path.
				if (!(fullyQualifiedClassName.contains("Deserializer") ||
					fullyQualifiedClassName.contains("deserializer")))
				{
				    classNames.add(fullyQualifiedClassName);
				}
			    }
			}
		    }
		}
	    }
	    catch (Exception ex)
	    {
		throw new NdRMAException("_importJavaClasses caught exception " + ex.toString());
	    }

	    if (classNames.size() > 0)
	    {
		final NdRmaProject rmaProject = rmaSession.getProject();
		if (rmaProject == null)
		{
		    throw new NdRMAException("_importJavaClasses rmaProject is null, unable to addClasses");
		}
		NdRmaBom javaBOM = findJavaBom(rmaProject);

		try
		{
		    // A class-add failure is stored in the session instead of being thrown, so the method
		    // still returns normally and reports the count of names it tried to add.
		    javaBOM.addClasses(classNames, needCheckout);
		}
		catch (NdRMAClassAddException e)
		{
		    rmaSession.getSessionProperties().setSessionProperty(CLASS_ADD_EXCEPTION, e);
		}
	    }
	}
	else
	{
	    throw new NdRMAException("_importJavaClasses propVal instanceof NdRmaResourceManagerFactory failed");
	}
	// Returns the number of class names collected from the jar, or zero when it held no importable
	// class.
	return classNames.size();
    }

    /**
     * A class is dropped when its qualified name contains Deserializer or deserializer, when its
     * simple name equals its package name ignoring case (for example package "foo" with class
     * "Foo"), or when the class is named Eval in any case; for example "com.a" with "Rates" is
     * kept.
     */
    public static Boolean includeClass(final String packageName, final String className) {
	final String fullyQualifiedClassName = packageName + "." + className;

	boolean includeClass = true;
	if ((fullyQualifiedClassName.contains("Deserializer") ||
		fullyQualifiedClassName.contains("deserializer")) ||
		(packageName !=null && className != null &&
		 packageName.equalsIgnoreCase(className)) ||
		(className.equalsIgnoreCase("Eval"))) {
	    includeClass = false;
	}
	return includeClass;
    }

    /**
     * Keeps each package whose name lacks Deserializer or deserializer, and returns an empty set
     * when the jar reports no packages.
     */
    public static Set<String> getFilteredPackageNames(final NdRmaJarFileContent jarFileContent) {
	final Set<String> jarPackages = jarFileContent.getPackages();
	final Set<String> filteredPackages = new HashSet<String>();

	if (jarPackages != null) {
	    for (String pkg : jarPackages)
	    {
		if (!(pkg.contains("Deserializer") ||
			pkg.contains("deserializer")))
		{
		    filteredPackages.add(pkg);
		}
	    }
	}
	return filteredPackages;

    }

    /**
     * Returns the classes of one package that pass includeClass, or an empty set when the package
     * has no class entry.
     */
    public static Set<String> getFilteredClassNames(final NdRmaJarFileContent jarFileContent,
						    final String packageName) {
	final Set<String> classSet = (Set<String>) jarFileContent.getClasses().get(packageName);
	final Set<String> filteredClasses = new HashSet<String>();
	if (classSet != null) {
	    for (String clazz : classSet) {
		if (includeClass(packageName, clazz)) {
		    filteredClasses.add(clazz);
		}
	    }
	}

	return filteredClasses;
    }
}
