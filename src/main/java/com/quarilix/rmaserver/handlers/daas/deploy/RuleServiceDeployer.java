/*
 * Builds rule projects into deployable web services or function bundles, removes those deployments
 * again, and edits the entry point settings stored in a project. Every deploy path runs the same
 * sequence. initPaths fills the paths field from system properties. The project is opened, and
 * selectDefinitionsForType picks one rule service, deployment and system definition.
 * createRuleServiceDefinitionCopy rebuilds the entry points from the entry point configuration
 * instance, copies of the definitions are tuned, and NdRmaServiceDeploymentBuilder writes the
 * output. Under DMP, web service endpoints are also recorded in or removed from
 * DMP-INF/component.json. Every project opened here is disposed in a finally block unless it is
 * the session's current project.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.codegen.NdDiagnosticListener;
import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdSrlTypeConstants;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.objects.java5.JavaTypeRegistry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdPromProjectHolder;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.rmaserver.preferences.NdUIPreferncesStoreException;
import com.quarilix.rmaserver.server.java.dmp.api.NdDeployRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.api.NdUndeployRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdAdvisorRmaDMPRuleDataAccessor;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaProjectMetadata;
import com.quarilix.rmaserver.server.java.dmp.extension.NdComponentExtensionConstants;
import com.quarilix.rmaserver.server.java.dmp.functions.NdDMFunctionGenerator;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionWriter;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.feature.NdComponentFeatureManagerFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.progress.NdProgressMonitor;
import com.quarilix.web.NdHttpLoggingContext;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.DescriptorElement;
import com.fico.dmp.component.descriptor.EndpointDescriptor;
import com.fico.dmp.component.descriptor.RESTEndpointDescriptor;
import com.fico.dmp.component.descriptor.WSEndpointDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static helpers work only from the project and its definitions. Instance methods also read the
 * paths field, which initPaths replaces on each deploy, undeploy or metadata call, and they pass
 * the logging context and Java type registry from the constructor to the deployment builder.
 */
public final class RuleServiceDeployer implements NdActionConfigurationConstants
{
    /**
     * IDE name of the element inside the entry point configuration instance that holds the chosen
     * entry point signatures, as a single value or as a list.
     */
    private static final String RULE_SERVICE_ENTRY_POINT = "Rule Service Entry Point";
    
    /**
     * Each of these three names is looked up in the entry point configuration instance during
     * deployment. When present, its Boolean value replaces the default logging setting that the
     * deployment computed from system properties.
     */
    private static final String INVOCATION_LOGGING = "Invocation Logging";
    private static final String PAYLOAD_LOGGING = "Payload Logging";
    private static final String RULE_SERVICE_LOGGING = "Rule Service Logging";
    
    /**
     * Folder under the DMP home that holds projectJars, repository and component.json.
     */
    private static final String DMP_INF_DIR = "DMP-INF";
    /**
     * Appended to the display name or storage name of the metadata file, so "Loans" becomes
     * "Loans-metadata.json" in the deploy directory.
     */
    private static final String METADATA_SUFFIX = "-metadata.json";

    /**
     * Stays null until initPaths runs. Each deploy, undeploy or metadata call rebuilds it, so its
     * values always come from the most recent such call on this instance.
     */
    private DeployPaths paths;
    
    /**
     * Not checked for null by the constructors. generateRulesMetadataFile tests it before logging,
     * but the same value is also handed to the builder and to the event logging settings.
     */
    private final NdHttpLoggingContext loggingContext;
    
    /**
     * Null when the one-argument constructor is used. It is passed unchanged to each
     * NdRmaServiceDeploymentBuilder created for a deployment.
     */
    private final JavaTypeRegistry javaTypes;
    
    /**
     * Delegates with a null type registry, so builders are created without Java type information.
     */
    public RuleServiceDeployer (NdHttpLoggingContext loggingContext)
    {
        this(loggingContext, null);
    }
    
    public RuleServiceDeployer (NdHttpLoggingContext loggingContext, JavaTypeRegistry types)
    {
        this.loggingContext = loggingContext;
        this.javaTypes = types;
    }
    
    /**
     * Only null is rejected, which raises the preference store exception. An empty root string is
     * returned as is and later resolves paths relative to it.
     */
    final String getApplicationContextRoot (NdRmaSession session)
        throws NdUIPreferncesStoreException
    {    
        NdRmaSessionProperties session_properties = session.getSessionProperties();
        String root = session_properties.getApplicationContextRoot();

        if (root == null) throw new NdUIPreferncesStoreException(NdStrings.getText("ApplictionRootMustBeDefined"));
        return (root);
    }

    /**
     * The base implementation always throws. undeployRulesStatic uses it directly, so DeployPaths
     * can only succeed there when DMP is enabled or RMA_DEPLOY_DIR is set. initPaths overrides it
     * to read the session's application root.
     */
    static class AppRootProvider
    {
        public String getApplicationRoot () throws NdUIPreferncesStoreException
        {
            throw new NdUIPreferncesStoreException(NdStrings.getText("ApplictionRootMustBeDefined"));
        }
    }
    
    /**
     * Resolves all deployment directories once, from system properties and the deployment type.
     * Every constructor path either assigns each final field or throws NdRmaServerException, so a
     * built instance is always complete.
     */
    private static class DeployPaths
    {
        public final boolean dmpEnabled;
        public final String dmpHome;
        public final String repoDir;
        public final String tmpDir;
        public final String deployDir;

        /**
         * Applies the same DMP_ENV presence test as the constructor without resolving any other
         * directory. This lets static code such as needsDefaultEntryPoint learn the DMP home
         * without a session.
         */
        static String getDmpHomeIfEnabled() throws NdRmaServerException
        {
            boolean dmpEnabled = NdSystemProperties.getSystemProperty("DMP_ENV") != null;
            if (dmpEnabled)
            {
                return NdDMPUtil.getDmpHome();
            }
            else
                return null;
        }
        
        /**
         * Four cases are handled: DMP off, DMP multi-tenant, DMP single-tenant function, and DMP
         * single-tenant web service. The app root provider is consulted only in the DMP-off case,
         * and only when RMA_DEPLOY_DIR is unset.
         */
        DeployPaths (AppRootProvider appRootProvider, DeploymentType type) throws NdRmaServerException
        {
            // Only the presence of DMP_ENV matters here; its value is not inspected.
            dmpEnabled = NdSystemProperties.getSystemProperty("DMP_ENV") != null;

            if (dmpEnabled)
            {
                dmpHome = NdDMPUtil.getDmpHome();

                // The multi-tenant case needs both the DMP_REPO_DIR and DMP_TMP_DIR properties set
                // and non-empty. Either one missing stops construction with a localized error
                // before any directory is resolved.
                if (NdDMPUtil.isMultiTenant())
                {
                    repoDir = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
                    if (repoDir == null || repoDir.length() < 1)
                        throw new NdRmaServerException(NdStrings.getText("DMP_REPO_DIRNotSpecified"));

                    tmpDir = NdSystemProperties.getSystemProperty("DMP_TMP_DIR");
                    if (tmpDir == null || tmpDir.length() < 1)
                        throw new NdRmaServerException(NdStrings.getText("DMP_TMP_DIRNotSpecified"));

                    try
                    {
                        // Function bundles always go under dmpHome/deployments. Web services go to
                        // the canonical form of the DMP_DEPLOY_DIR property, whatever the tenant
                        // mode.
                        if (type == DeploymentType.DMPFunction)
                            deployDir = new File(dmpHome, "deployments").getCanonicalPath();
                        else
                            deployDir = new File(NdSystemProperties.getSystemProperty("DMP_DEPLOY_DIR")).getCanonicalPath();
                    }
                    catch (IOException exc)
                    {
                        throw new NdRmaServerException(exc);
                    }
                }
                else
                {
                    // A single-tenant function deployment keeps everything inside the DMP home: it
                    // deploys to dmpHome/deployments and stages in dmpHome/temp.
                    if (type == DeploymentType.DMPFunction)
                    {
                        try
                        {
                            deployDir = new File(dmpHome, "deployments").getCanonicalPath();
                            tmpDir = new File(dmpHome, "temp").getCanonicalPath();
                        }
                        catch (IOException exc)
                        {
                            throw new NdRmaServerException(exc);
                        }
                    }
                    else
                    {
                        // wtp.deploy anchors both directories, which are its siblings. For
                        // example, wtp.deploy=/srv/app/deploy gives tmpDir /srv/app/temp and
                        // deployDir /srv/app/webapps once getCanonicalPath resolves the "..".
                        String wtpDeploy = NdSystemProperties.getSystemProperty("wtp.deploy");
                        if (wtpDeploy == null || wtpDeploy.length() < 1)
                            throw new NdRmaServerException(NdStrings.getText("WTPDeployNotSpecified"));

                        try
                        {
                            tmpDir = new File(wtpDeploy, "../temp").getCanonicalPath();
                        }
                        catch (IOException exc)
                        {
                            throw new NdRmaServerException(exc);
                        }

                        try
                        {
                            deployDir = new File(wtpDeploy, "../webapps").getCanonicalPath();
                        }
                        catch (IOException exc)
                        {
                            throw new NdRmaServerException(exc);
                        }
                    }

                    // Single-tenant DMP keeps project jars and the repository inside the DMP home
                    // itself.
                    repoDir = dmpHome;
                }
            }
            else
            {
                // Without DMP only deployDir is used, so dmpHome, repoDir and tmpDir stay null.
                // Callers check dmpEnabled before reading them.
                dmpHome = null;
                repoDir = null;
                tmpDir = null;

                // RMA_DEPLOY_DIR is used verbatim, without canonicalizing. Otherwise the app
                // root's ../webapps is tried first, then ../../webapps, and the second is used
                // without an existence check. With a root of /opt/rma/app this gives
                // /opt/rma/webapps if it exists, else /opt/webapps.
                String s = NdSystemProperties.getSystemProperty("RMA_DEPLOY_DIR");

                if (s == null)
                {
                    try
                    {
                        File ff = new File(appRootProvider.getApplicationRoot(),
                            "../webapps");
                        if (!ff.exists())
                            ff = new File(appRootProvider.getApplicationRoot(),
                                "../../webapps");

                        s = ff.getCanonicalPath();
                    }
                    catch (NdUIPreferncesStoreException exc)
                    {
                        throw new NdRmaServerException(exc);
                    }
                    catch (IOException exc)
                    {
                        throw new NdRmaServerException(exc);
                    }
                }

                deployDir = s;
            }
        }
    }

    /**
     * The anonymous provider delays the session lookup. The application root is read, and can
     * fail, only when DeployPaths actually needs it.
     */
    private void initPaths (NdRmaSession session, DeploymentType type) throws NdRmaServerException
    {
        paths = new DeployPaths(
            new AppRootProvider()
            {
                @Override
                public String getApplicationRoot() throws NdUIPreferncesStoreException
                {
                    return getApplicationContextRoot(session);
                }
            },
            type
        );
    }

    /**
     * Always false under DMP. Otherwise the result depends only on whether RMA_DEPLOY_PORT is
     * unset or empty; the host property is read but does not change the result.
     */
    private boolean isDefaultEndpoint()
    {
        if (paths.dmpEnabled)
            return false;
        else
        {
            String h = NdSystemProperties.getSystemProperty("RMA_DEPLOY_HOST");
            boolean defaultHost = (h == null || h.length() < 1);
            String p = NdSystemProperties.getSystemProperty("RMA_DEPLOY_PORT");
            boolean defaultPort = (p == null || p.length() < 1);
            return defaultPort;
        }
    }
    
    /**
     * Returns the base URL of deployed services and, when sysDef is given, writes the chosen Host
     * and Port back into its environment settings. That write-back changes the definition passed
     * in.
     */
    private URL getEndpointUrl(NdSystemDefinition sysDef)
        throws NdRmaServerException, NdConfigurationException
    {
        URL endpointUrl;
        if (paths.dmpEnabled)
        {
            try
            {
                // The host comes from a DNS name system property. The URL carries no explicit
                // port, so getPort returns -1, and "-1" is what gets stored as Port.
                endpointUrl = new URL("http://" + NdSystemProperties.getSystemProperty("OPENSHIFT_APP_DNS") + "/");
                if (sysDef != null)
                {
                    NdSystemEnvironmentSettings setts = sysDef.getEnvironmentSettings();
                    setts.set("Host", endpointUrl.getHost());
                    setts.set("Port", Integer.toString(endpointUrl.getPort()));
                }
            }
            catch (MalformedURLException exc)
            {
                throw new NdRmaServerException(exc);               
            }
        }
        else
        {
            String h = NdSystemProperties.getSystemProperty("RMA_DEPLOY_HOST");
            if (sysDef != null)
            {
                NdSystemEnvironmentSettings setts = sysDef.getEnvironmentSettings();
                if (h == null || h.length() < 1)
                    h = setts.get("Host");
                else
                    setts.set("Host", h);
            }

            String p = NdSystemProperties.getSystemProperty("RMA_DEPLOY_PORT");
            if (sysDef != null)
            {
                NdSystemEnvironmentSettings setts = sysDef.getEnvironmentSettings();
                if (p == null || p.length() < 1)
                    p = setts.get("Port");
                else
                    setts.set("Port", p);
            }

            try
            {
                endpointUrl = new URL("http://" + (h != null ? h : "localhost") + (p != null ? ":" + p : ":8080") + "/");
            }
            catch (MalformedURLException exc)
            {
                throw new NdRmaServerException(exc);
            }
        }

        return endpointUrl;
    }
    
    /**
     * Delegates so that directory names here and in NdRmaAdbSupport are derived by the same rule.
     */
    private static String dropSpecialCharacters (String s)
    {
        return NdRmaAdbSupport.dropSpecialCharacters(s);
    }

    /**
     * A fresh mapper is made on each call. It pretty-prints, ignores JSON fields unknown to the
     * target class when reading, and leaves null properties out of what it writes.
     */
    private static ObjectMapper createJsonMapper()
    {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);            
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return mapper;
    }
    
    /**
     * File(parent, child) joins the two even though the child has a leading slash, so a DMP home
     * of /dmp gives /dmp/DMP-INF/component.json.
     */
    private static File getComponentJsonFile (String dmpHome)
    {
        return new File(dmpHome, "/DMP-INF/component.json");
    }
    
    private static ComponentDescriptor loadComponentDescriptor (String dmpHome)
    {
        return ComponentDescriptor.load(getComponentJsonFile(dmpHome).getAbsolutePath());
    }

    /**
     * Keeps web service and REST endpoint contributions in their original order and drops every
     * other contribution kind. An empty array results when there are none.
     */
    public static EndpointDescriptor[] getEndpointDescriptors (ComponentDescriptor compdesc)
    {
        List<EndpointDescriptor> list = new ArrayList<EndpointDescriptor>();
        List<DescriptorElement> elems = compdesc.getContributions();
        for (DescriptorElement elem : elems)
        {
            if ((elem instanceof WSEndpointDescriptor) || (elem instanceof RESTEndpointDescriptor))
                list.add((EndpointDescriptor)elem);
        }
        return (EndpointDescriptor[])list.toArray( new EndpointDescriptor[list.size()]);
    }
    
    /**
     * Adds the given endpoints to the in-memory descriptor's contribution list and rewrites
     * component.json with the whole descriptor. An empty array leaves both the descriptor and the
     * file untouched.
     */
    public static void appendEndpoints (String dmpHome, ComponentDescriptor compdesc, EndpointDescriptor[] epds)
        throws IOException,JsonProcessingException
    {
        if (epds.length > 0)
        {
            List<DescriptorElement> elems = compdesc.getContributions();
            for (EndpointDescriptor epd : epds)
                elems.add(epd);

            File jsonFile = getComponentJsonFile(dmpHome);
            ObjectMapper rwomapper = createJsonMapper();
            rwomapper.writeValue(jsonFile, compdesc);
        }
    }
    
    /**
     * Reloads the descriptor from disk, appends every endpoint and always rewrites the file, even
     * for an empty list. Ids are not compared with existing entries, so repeating a call appends
     * the same endpoints again.
     */
    public static void addEndpointsToComponent (String dmpHome, List<EndpointDescriptor> epds)
        throws IOException,JsonProcessingException
    {
        File jsonFile = getComponentJsonFile(dmpHome);
        ComponentDescriptor compdesc = ComponentDescriptor.load(jsonFile.getAbsolutePath());
        List<DescriptorElement> elems = compdesc.getContributions();
        elems.addAll(epds);
        ObjectMapper rwomapper = createJsonMapper();
        rwomapper.writeValue(jsonFile, compdesc);
    }
    
    /**
     * The file is rewritten only when at least one endpoint was removed and updateFile is true.
     * Otherwise the removal affects only the descriptor loaded here, which is then discarded.
     */
    public static void removeEndpoints (String dmpHome, String guid, boolean updateFile)
        throws IOException,JsonProcessingException
    {
        File jsonFile = getComponentJsonFile(dmpHome);
        ComponentDescriptor compdesc = ComponentDescriptor.load(jsonFile.getAbsolutePath());
        int cnt = removeEndpointsById(compdesc, guid);
        if (cnt > 0)
        {
            if (updateFile)
            {
                ObjectMapper rwomapper = createJsonMapper();
                rwomapper.writeValue(jsonFile, compdesc);
            }
        }
    }

    /**
     * Returns how many endpoints were removed. A null guid removes every web service and REST
     * endpoint, and an endpoint with a null id is removed whatever the guid. Otherwise the project
     * GUID is parsed out of the endpoint id and compared. Matches are collected first and removed
     * afterwards, because changing the list while iterating over it would throw
     * ConcurrentModificationException.
     */
    private static int removeEndpointsById (ComponentDescriptor compdesc, String guid)
    {
        List<DescriptorElement> elems = compdesc.getContributions();
        List<DescriptorElement> found = new ArrayList<DescriptorElement>();
        for (DescriptorElement elem : elems)
        {
            if ((elem instanceof WSEndpointDescriptor) || (elem instanceof RESTEndpointDescriptor))
            {
                String name = elem.getId();
                if (guid == null || name == null)
                    found.add(elem);
                else
                {
                    if (guid.equals(NdRmaServiceDeploymentBuilder.getProjectGuidFromEndpointId(name)))
                        found.add(elem);
                }
            }
        }
        elems.removeAll(found);
        return found.size();
    }
    
    /**
     * Stops at the first REST descriptor. An empty list yields false.
     */
    private static boolean containsRestEndpoint (List<EndpointDescriptor> epds)
    {
        for (EndpointDescriptor epd : epds)
        {
            if (epd instanceof RESTEndpointDescriptor)
                return true;
        }
        return false;
    }
    
    /**
     * Maps a collection display name back to its collection name. A name that isn't a collection
     * display name comes back unchanged.
     */
    private static String getCollectionName (String name)
    {
        String s = NdCollection.getCollectionNameFromDisplayName(name);
        if (s == null)
            s = name;
        return s;
    }
    
    /**
     * With showDisplayNames false the raw type name is kept. This gives the second signature form
     * that updateEntryPointValue tries when the display form isn't allowed.
     */
    private static String getTypeDisplayName (String name, boolean showDisplayNames)
    {
        String s = name;
        if (showDisplayNames)
            s = NdCollection.getCollectionDisplayName(name);
        return s;
    }
    
    /**
     * Checks only the direct subprojects, and matches the display name "DMP" exactly and
     * case-sensitively.
     */
    private static boolean containsDmpSubProject (NdPromProject project) throws NdRomException
    {
        boolean found = false;
        NdPromProject[] sprojs = project.getSubProjects();
        for (int ii = 0; ii < sprojs.length; ++ii)
        {
            if ("DMP".equals(sprojs[ii].getDisplayName()))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Result of selectDefinitionsForType. The three indices always point into their arrays,
     * because the selection either sets all of them to 0 or throws when any is still -1.
     * entryPointConfig is null when no entry point location was given.
     */
    private static final class DeploySelection
    {
        public final NdRmaProject project;
        public final NdDeploymentEntityExtractor deployExtractor;
        public final NdRuleServiceDefinition[] rsds;
        public final NdDeploymentDefinition[] dds;
        public final NdSystemDefinition[] sds;
        public final int rsIndex;
        public final int ddIndex;
        public final int sdIndex;
        public final boolean needsEntryPoint;
        public final String entryPointLocation;
        public final boolean explicitEntryPoint;
        public final NdPromInstance entryPointConfig;
        
        DeploySelection (NdRmaProject project, NdDeploymentEntityExtractor deployExtractor,
            NdRuleServiceDefinition[] rsds, NdDeploymentDefinition[] dds, NdSystemDefinition[] sds,
            int rsIndex, int ddIndex, int sdIndex, boolean needsEntryPoint, String entryPointLocation,
            boolean explicitEntryPoint, NdPromInstance entryPointConfig)
        {
            this.project = project;
            this.deployExtractor = deployExtractor;
            this.rsds = rsds;
            this.dds = dds;
            this.sds = sds;
            this.rsIndex = rsIndex;
            this.ddIndex = ddIndex;
            this.sdIndex = sdIndex;
            this.needsEntryPoint = needsEntryPoint;
            this.entryPointLocation = entryPointLocation;
            this.explicitEntryPoint = explicitEntryPoint;
            this.entryPointConfig = entryPointConfig;
        }
    }

    /**
     * Always selects as for a web service, so the project's selected definitions from
     * NdDMPDeploymentDefinitionSupport are used whatever entry point config is passed.
     */
    private static DeploySelection selectDefinitions (NdRmaProject project, String entryPointConfig, String entryPointLocation1)
        throws Exception
    {
        return selectDefinitionsForType(project, entryPointConfig, entryPointLocation1, DeploymentType.WebService);
    }

    /**
     * Picks one rule service, deployment and system definition, decides whether a default entry
     * point may be needed, and resolves the entry point configuration instance. It may also write
     * a deployment environment into one of the extracted definitions.
     */
    private static DeploySelection selectDefinitionsForType (NdRmaProject project, String entryPointConfig, String entryPointLocation1,
        DeploymentType deployType)
        throws Exception
    {
        NdRmaProject rmaProject = project;
        NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectHolder)rmaProject).getPromProject();
        NdDeploymentEntityExtractor deployExtractor;
        NdRuleServiceDefinition[] rsds;
        NdDeploymentDefinition[] dds;
        NdSystemDefinition[] sds;

        // Web services, and any call with an explicit entry point config, use the project's
        // selected definitions. A function deployment without a config scans every definition in
        // the project instead.
        if (deployType == DeploymentType.WebService || entryPointConfig != null)
        {
            NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo info =
                NdDMPDeploymentDefinitionSupport.getSelectedDeploymentDefinitions(promProject);

            deployExtractor = info.deployExtractor;
            rsds = info.rsds;
            dds = info.dds;
            sds = info.sds;
        }
        else
        {
            deployExtractor = new NdDeploymentEntityExtractor(promProject, true);
            rsds = deployExtractor.getAllRuleServiceDefintions();
            dds = deployExtractor.getAllDeploymentDefintions();
            sds = deployExtractor.getAllSystemDefintions();
        }

        // -1 means nothing has been chosen yet. Only the multi-definition branch can leave an
        // index at -1, and it throws in that case.
        int rsIndex = -1;
        int ddIndex = -1;
        int sdIndex = -1;

        boolean needsEntryPoint = false;
        // Both flags start true and are cleared only when a chosen definition lies outside the
        // excluded and common folders. They decide the environment copy that follows the
        // selection.
        boolean rddExcluded = true;
        boolean rsdExcluded = true;

        // When the project has a DMP subproject, definitions in the excluded or common folders may
        // also be chosen by the loops below.
        boolean containsDMP = containsDmpSubProject(promProject);
        // With exactly one definition of each kind, all three are taken whatever their location.
        // The location only decides needsEntryPoint and the two excluded flags.
        if (rsds.length == 1 && dds.length == 1 && sds.length == 1)
        {
            rsIndex = 0;
            String rsLocStr = (String)rsds[rsIndex].get("promItemLocation");
            // The project's own excluded folder is its location with the last component removed,
            // followed by "/Excluded from RMA". It is tested alongside the fixed Decision Executor
            // excluded folder.
            String rootLocStr = rmaProject.getLocation().removeLastExternalComponent().toString();
            String excludedStr = rootLocStr + "/Excluded from RMA";

            if (rsLocStr != null &&
                (rsLocStr.startsWith(excludedStr)
                    || rsLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/"))
                )
                needsEntryPoint = true;

            ddIndex = 0;
            sdIndex = 0;

            String ddLocStr = (String)dds[ddIndex].get("promItemLocation");
            // A definition with a null location keeps its excluded flag true, just like one inside
            // an excluded or common folder.
            if (ddLocStr != null
                    && !ddLocStr.startsWith(excludedStr)
                    && !ddLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/")
                    && !ddLocStr.startsWith("/Common DM Project Folder"))
                rddExcluded = false;

            String sdLocStr = (String)sds[sdIndex].get("promItemLocation");
            if (sdLocStr != null
                    && !sdLocStr.startsWith(excludedStr)
                    && !sdLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/")
                    && !sdLocStr.startsWith("/Common DM Project Folder"))
                rsdExcluded = false;
        }
        else
        {
            // Takes the first rule service definition outside the Decision Executor excluded
            // folder. Only that fixed prefix is tested here, not the project's own excluded
            // folder.
            if (rsds.length > 0)
            {
                for (int ii = 0; ii < rsds.length; ++ii)
                {
                    String rsLocStr = (String)rsds[ii].get("promItemLocation");
                    if (rsLocStr != null && !rsLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/"))
                    {
                        rsIndex = ii;
                        break;
                    }
                }
                // The fallback takes the first definition only if it has a location, and marks it
                // as needing an entry point.
                if (rsIndex == -1)  // backup if RD is in the Decision Executor Folder
                {
                    String xx = (String)rsds[0].get("promItemLocation");
                    if (xx != null)
                    {
                        rsIndex = 0;
                        needsEntryPoint = true;
                    }
                }

            }

            // The first definition outside the excluded and common folders wins and clears
            // rddExcluded. An excluded one is accepted only when containsDMP, and entries with
            // null locations are skipped. For example, with locations [null, "/Common DM Project
            // Folder/x", "/P/dd"] and no DMP subproject, index 2 is chosen; with a DMP subproject,
            // index 1 is chosen and rddExcluded stays true.
            if (dds.length > 0)
            {
                for (int ii = 0; ii < dds.length; ++ii)
                {
                    String ddLocStr = (String)dds[ii].get("promItemLocation");
                    if (ddLocStr != null)
                    {
                        if (ddLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/")
                            || ddLocStr.startsWith("/Common DM Project Folder"))
                        {
                            if (containsDMP)
                            {
                                ddIndex = ii;
                                break;
                            }
                        }
                        else
                        {
                            ddIndex = ii;
                            rddExcluded = false;
                            break;
                        }
                    }
                }
                // The fallback needs a non-null location at index 0. Otherwise ddIndex stays -1
                // and the check below throws.
                if (ddIndex == -1)  // backup if DD is in the Decision Executor Folder or External DERS
                {
                    String xx = (String)dds[0].get("promItemLocation");
                    if (xx != null)
                        ddIndex = 0;
                }
            }

            // Same rules as the deployment definition loop, except that the fallback after it
            // takes index 0 without checking the location.
            if (sds.length > 0)
            {
                for (int ii = 0; ii < sds.length; ++ii)
                {
                    String sdLocStr = (String)sds[ii].get("promItemLocation");
                    if (sdLocStr != null)
                    {
                        if (sdLocStr.startsWith("/Decision Executor Folder/Excluded from RMA/")
                            || sdLocStr.startsWith("/Common DM Project Folder"))
                        {
                            if (containsDMP)
                            {
                                sdIndex = ii;
                                break;
                            }
                        }
                        else
                        {
                            sdIndex = ii;
                            rsdExcluded = false;
                            break;
                        }
                    }
                }

                if (sdIndex == -1)  // backup if SD is in Decision Executor Folder or External DERS
                    sdIndex = 0;
            }

            // Any array that is empty, or with no usable entry, ends the selection here. For
            // example, zero rule service definitions leave rsIndex at -1.
            if (rsIndex == -1 || ddIndex == -1 || sdIndex == -1)
                throw new NdRMAException(NdStrings.getText("ExactlyOneRSDandDDandSDRequiredToDeploy"));
        }

        // if only one of DD and SD is excluded, it takes the environment of the other
        if (rddExcluded != rsdExcluded)
        {
            // The environment is written into the extracted definitions themselves, before
            // performDeployment copies them. If both definitions are excluded, or neither is,
            // nothing changes.
            if (rddExcluded)  // DD is excluded, SD is not
            {
                String environment = (String)sds[sdIndex].getDeploymentEnvironment();
                dds[ddIndex].set("deploymentEnvironment", environment);
            }
            else
            {
                String environment = (String)dds[ddIndex].getDeploymentEnvironment();
                sds[sdIndex].set("deploymentEnvironment", environment);
            }
        }

        // An explicit, non-blank entryPointConfig takes precedence. Otherwise entryPointLocation1
        // is used and the entry point counts as not explicit, which relaxes
        // lookupEntryPointElement. For example, ("  ", " /P/EP ") resolves to "/P/EP" with
        // explicitEntryPoint false.
        boolean explicitEntryPoint = true;
        NdLocation entryPointLoc = null;
        String epLocStr = entryPointConfig;
        if (epLocStr == null || epLocStr.trim().length() == 0)
        {
            epLocStr = entryPointLocation1;
            explicitEntryPoint = false;
        }
        if (epLocStr != null && epLocStr.trim().length() > 0)
        {
            epLocStr = epLocStr.trim();
            entryPointLoc =  NdLocationFactory.createLocation(epLocStr);
        }

        NdPromInstance epConfig = null;
        if (entryPointLoc != null)
        {
            // A location that names no entry fails here with that location in the message. A found
            // entry's stored content is taken as the configuration instance.
            NdPromItem epEntry = (NdPromItem)promProject.lookupEntryByAbsoluteLocation(entryPointLoc);
            if (epEntry == null)
                throw new NdRMAException(NdStrings.formatWithOneArg("UnableToFindEntryPointConfigInstance", epLocStr));

            epConfig = (NdPromInstance)epEntry.getItemStorageContent();
        }

        // entryPointLocation holds the trimmed location that was used, or the original null or
        // blank value when neither argument gave one.
        return new DeploySelection(
            project, deployExtractor, rsds, dds, sds, rsIndex, ddIndex, sdIndex, needsEntryPoint,
            epLocStr, explicitEntryPoint, epConfig);
    }

    /**
     * Both callers check entryPointConfig first. A missing element is an error only for an
     * explicit config; for a fallback location, null is returned and the caller decides what to
     * do.
     */
    private static NdInstantiationElement lookupEntryPointElement (DeploySelection ds)
        throws Exception
    {
        NdInstantiationElement objEle = NdPromInstanceUtil.lookupElementByIdeName(
            ds.entryPointConfig, RULE_SERVICE_ENTRY_POINT);
        if (objEle == null && ds.explicitEntryPoint)
            throw new NdRMAException(NdStrings.formatWithTwoArgs("UnableToFindRuleServiceEntryPointValueHolder",
                RULE_SERVICE_ENTRY_POINT, ds.entryPointLocation));

        return objEle;
    }
    
    /**
     * True only when every condition holds: the selection flagged the rule service as needing an
     * entry point, that definition has none, DMP is enabled, and its repository directory is not
     * empty.
     */
    private static boolean needsDefaultEntryPoint (DeploySelection ds) throws NdRmaServerException
    {
        boolean addEP = false;

        if (ds.needsEntryPoint)
        {
            if (ds.rsds[ds.rsIndex].getEntryPoints().length < 1)
            {
                String dmpHome = DeployPaths.getDmpHomeIfEnabled();
                boolean rmaProjectExists = false;

                if (dmpHome != null)
                {
                    // The scanned directory is dmpHome/DMP-INF/repository; without DMP nothing is
                    // scanned and the result stays false.
                    String repositoryDir = new File(new File(dmpHome, DMP_INF_DIR), "repository").getPath();
                    rmaProjectExists = !DmpUploadChecks.scanDirectory(repositoryDir).isEmpty;
                }

                if (rmaProjectExists)
                    addEP = true;
            }
        }

        return addEP;
    }

    /**
     * Adds one generic entry point with id and name "dmpentrypoint", taking one Object parameter
     * and returning Object.
     */
    private static void addDefaultEntryPoint (NdRuleServiceDefinition rsd)
    {
        final String epid = "dmpentrypoint";

        rsd.addEntryPoint(epid, epid, "Object", new String[]{"Object"});
    }
    
    /**
     * Produces the text form that createRuleServiceDefinitionCopy later parses back, for example
     * "score(Applicant, Loan) : Decision". The " : type" part is omitted when the return type is
     * null or NO_RETURN_TYPE, and a null parameter array gives "name()".
     */
    private static String getEntryPointSignature (NdSrlInvocationFunctional entryPoint, boolean showDisplayNames)
    {
        StringBuffer sb = new StringBuffer(entryPoint.getSrlName());
        sb.append("(");
        String[] params = entryPoint.getSrlArgumentType();
        if (params != null)
        {
            for (int ii = 0; ii < params.length; ++ii)
            {
                if (ii > 0)
                    sb.append(", ");

                String s = getTypeDisplayName(params[ii], showDisplayNames);
                sb.append(s);
            }
        }
        sb.append(")");

        String ret = entryPoint.getSrlReturnType();
        if (ret != null && !NdSrlTypeConstants.NO_RETURN_TYPE.equals(ret))
        {
            sb.append(" : ");
            String s = getTypeDisplayName(ret, showDisplayNames);
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Fills the entry point element of the configuration instance with signatures from the
     * generated deployment model. Returns true when the caller must refresh its view. With
     * initialize false, only an empty element is filled.
     */
    public static boolean updateEntryPointValue (NdRmaProject project, String entryPointConfig, String entryPointLocation1,
        boolean initialize)
        throws Exception
    {
        boolean needsRefresh = false;

        DeploySelection ds = selectDefinitions(project, entryPointConfig, entryPointLocation1);
        // Without a configuration instance there is nothing to fill, so false is returned.
        if (ds.entryPointConfig == null)
            return needsRefresh;
        NdInstantiationElement objEle = lookupEntryPointElement(ds);

        if (objEle != null)
        {
            // A list counts as empty when it has no elements, or one element whose value is null
            // or blank. A single value counts as empty when it is null or blank. A list with two
            // or more elements is never refilled unless initialize is set.
            boolean needsUpdate = initialize;
            if (!initialize)
            {
                if (objEle instanceof NdInstantiationList)
                {
                    NdInstantiationList iList = (NdInstantiationList)objEle;
                    if (iList.getElementCount() == 0)
                        needsUpdate = true;
                    else if (iList.getElementCount() == 1)
                    {
                        NdValuedInstance valObj = (NdValuedInstance)iList.getElement(0);
                        if (valObj == null || valObj.getValue() == null || valObj.getValue().trim().length() < 1)
                            needsUpdate = true;
                    }
                }
                else
                {
                    String epVal = ((NdValuedInstance)objEle).getValue();
                    if (epVal == null || epVal.trim().length() < 1)
                        needsUpdate = true;
                }
            }

            if (needsUpdate)
            {
                NdRuleServiceDefinition rsd;
                boolean showDisplayNames = true;

                // The default entry point goes onto a clone, so the project's stored rule service
                // definition never gains it.
                if (needsDefaultEntryPoint(ds))
                {
                    rsd = (NdRuleServiceDefinition)ds.rsds[ds.rsIndex].clone();
                    addDefaultEntryPoint(rsd);
                }
                else
                {
                    rsd = ds.rsds[ds.rsIndex];
                }

                NdDeploymentDefinition dd = ds.dds[ds.ddIndex];
                NdSystemDefinition sd = ds.sds[ds.sdIndex];

                NdConfigDefinitionToQDeployerModelAdapter adapter = null;
                // If the deepest cause is a server exception, the uncorrected adapter is still
                // used. Any other failure is rethrown as a plain Exception carrying the message of
                // the next cause, or as the original exception when there is no next cause.
                try
                {
                    adapter = ds.deployExtractor.createQDeployerModelAdapter(rsd, dd, sd);
                }
                catch (NdDeploymentEntityExtractor.NdQDeployerModelAdapterException exc)
                {
                    Throwable throwable = (Throwable)NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
                    if (throwable instanceof NdServerException)
                        adapter = exc.getUncorrectedAdapter();
                    else
                    {
                        throwable = NdWrappedExceptionSupport.getNextSourceThrowable(exc);
                        if (throwable != null)
                            throw new Exception(throwable.getMessage());
                        else
                            throw exc;
                    }
                }

                // Entry points are read from the first rule service config of the adapter's server
                // config, so they reflect the adapter's generated model.
                NdDeployRulesServiceEntryPointConfig[] epcs =
                    adapter.getServerConfig().getDeployRulesServiceConfig(0).
                        getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();

                if (epcs.length > 0)
                {
                    // The element's allowed values act as a set of acceptable signatures. It stays
                    // null when nothing is allowed, and the list branch then does nothing.
                    NdHashMap epSigHash = null;
                    String[] selected = objEle.getAllowedInstantiationValues();
                    if (selected.length > 0)
                    {
                        epSigHash = new NdHashMap();
                        for (int ii = 0; ii < selected.length; ++ii)
                            epSigHash.put(selected[ii], selected[ii]);
                    }

                    if (objEle instanceof NdInstantiationList)
                    {
                        NdInstantiationList iList = (NdInstantiationList)objEle;

                        // A non-empty list with allowed values forces a refresh even if no value
                        // changes below.
                        if (iList.getElementCount() > 0 && epSigHash != null)
                            needsRefresh = true;

                        // One element with a null value is removed so that the elements are
                        // created fresh below instead of edited in place.
                        boolean clearedFirst = false;
                        if (iList.getElementCount() == 1)
                        {
                            NdInstantiationElement objEle2 = (NdInstantiationElement)iList.getElement(0);
                            if (objEle2 instanceof NdValuedInstance && ((NdValuedInstance)objEle2).getValue() == null)
                            {
                                iList.removeAll();
                                clearedFirst = true;
                            }
                        }

                        if (epSigHash != null)
                        {
                            // Counts matched entry points, so each new element is created at the
                            // next position: 0, 1, 2 and so on.
                            int selectedIndex = 0;
                            for (int ii = 0; ii < epcs.length; ++ii)
                            {
                                NdSrlInvocationFunctional epInvocFunc = epcs[ii].getSrlInvocationFunctional();
                                if (epInvocFunc != null)
                                {
                                    // The display-name form is tried first and the raw-name form
                                    // second. Whichever is allowed becomes the value written.
                                    String epSig = getEntryPointSignature(epInvocFunc, showDisplayNames);
                                    boolean useEp = true;
                                    if (epSigHash != null && !epSigHash.containsKey(epSig))
                                    {
                                        useEp = false;
                                        String s2 = getEntryPointSignature(epInvocFunc, !showDisplayNames);
                                        if (epSigHash.containsKey(s2))
                                        {
                                            epSig = s2;
                                            useEp = true;
                                        }
                                    }

                                    if (useEp)
                                    {
                                        // Scans the existing values from last to first and
                                        // replaces the first one that starts with "name(" and
                                        // whose comma split has as many parts as the entry point
                                        // has parameters. For example, "score(A, B) : R" splits
                                        // into 2 parts and matches a 2-parameter score. A value
                                        // with no comma splits into 1 part, so it only matches
                                        // when there is 1 parameter.
                                        if (!clearedFirst)
                                        {
                                            int numParams = epInvocFunc.getSrlArgumentType().length;
                                            String prefix = epInvocFunc.getSrlName() + "(";

                                            for (int jj = iList.getElementCount() - 1; jj >= 0; --jj)
                                            {
                                                NdInstantiationElement objEle2 =
                                                    (NdInstantiationElement)iList.getElement(jj);
                                                if (objEle2 instanceof NdValuedInstance)
                                                {
                                                    NdValuedInstance valObj = (NdValuedInstance)objEle2;
                                                    String strVal = valObj.getValue();
                                                    if (strVal != null)
                                                    {
                                                        final java.lang.String delim = ",";
                                                        String[] strArray = strVal.split(delim);
                                                        if (strVal.startsWith(prefix) && strArray.length == numParams)
                                                        {
                                                            valObj.setValue(epSig);
                                                            needsRefresh = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // After the list was cleared, each matched signature
                                            // gets a new element at selectedIndex.
                                            NdValuedInstance valObj2 =
                                                (NdValuedInstance)(
                                                    (NdInstantiationList)iList).createElementAt(selectedIndex);
                                            valObj2.setValue(epSig);
                                            needsRefresh = true;
                                        }
                                        ++selectedIndex;
                                    }
                                }
                            }
                        }
                    }
                    else  // objEle is NdValuedInstance
                    {
                        // A single value takes the first entry point whose signature, in either
                        // form, is allowed, and the loop stops there.
                        NdValuedInstance vi = (NdValuedInstance)objEle;
                        if (epSigHash != null)
                        {
                            String epSig = null;
                            for (int ii = 0; ii < epcs.length; ++ii)
                            {
                                NdSrlInvocationFunctional epInvocFunc = epcs[ii].getSrlInvocationFunctional();
                                if (epInvocFunc != null)
                                {
                                    epSig = getEntryPointSignature(epInvocFunc, showDisplayNames);
                                    boolean useEp = true;
                                    if (epSigHash != null && !epSigHash.containsKey(epSig))
                                    {
                                        useEp = false;
                                        String s2 = getEntryPointSignature(epInvocFunc, !showDisplayNames);
                                        if (epSigHash.containsKey(s2))
                                        {
                                            epSig = s2;
                                            useEp = true;
                                        }
                                    }

                                    if (useEp)
                                    {
                                        vi.setValue(epSig);
                                        needsRefresh = true;
                                        break;
                                    }
                                }
                            }
                        }
                        else  // epSigHash == null
                        {
                            // With no allowed values, a non-empty value is cleared to "" and a
                            // refresh is requested.
                            String epv = vi.getValue();
                            if (epv != null && epv.length() > 0)
                            {
                                vi.setValue("");
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
        }

        return needsRefresh;
    }
    
    /**
     * Finds the definition's entry through its promItemLocation, optionally checks it out, writes
     * the definition into the item's XML entity and saves the item. The check-in uses an empty
     * comment. A failure before check-in leaves the entry checked out.
     */
    private static void saveRuleServiceDefinition (NdRmaProject project, boolean checkOut, NdRuleServiceDefinition rsd)
        throws Exception
    {
        NdRmaProject rmaProject = project;
        NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectHolder)rmaProject).getPromProject();
        NdLocation rsdLoc = NdLocationFactory.createLocation((String)rsd.get("promItemLocation"));
        NdRmaEntry rsdEntry = project.lookupEntryByLocation(rsdLoc);

        if (checkOut) NdRmaSessionSupport.handleImplicitCheckOut(rsdEntry, true);

        NdPromItem promItem = (NdPromItem)promProject.lookupEntryByAbsoluteLocation(rsdLoc);
        NdPromXmlEntity xmlEntity = (NdPromXmlEntity)((NdPromItem)promItem).getItemContent();
        NdConfigDefinitionWriter cdefWriter = new NdConfigDefinitionWriter();
        cdefWriter.saveDefinition(xmlEntity, rsd, promProject);
        promItem.save();

        if (checkOut) NdRmaSessionSupport.handleImplicitCheckIn(rsdEntry, "");
    }
    
    /**
     * Reads the first entry point of the selected rule service. A definition with no entry points
     * makes the [0] access throw ArrayIndexOutOfBoundsException.
     */
    public static String getEntryPointName (NdRmaProject project) throws Exception
    {
        DeploySelection ds = selectDefinitions(project, null, null);
        NdRuleServiceDefinition rsd = ds.rsds[ds.rsIndex];
        return (rsd.getEntryPoint()[0].getSrlInvocationFunctional().getSrlName());
    }
    
    /**
     * The SRL name and the entry point id are both set to epName, and the edit is made on the
     * extracted definition itself, then saved.
     */
    public static void setEntryPointName (NdRmaProject project, String epName, boolean checkOut) throws Exception
    {
        DeploySelection ds = selectDefinitions(project, null, null);
        NdRuleServiceDefinition rsd = ds.rsds[ds.rsIndex];
        rsd.getEntryPoint()[0].getSrlInvocationFunctional().setSrlName(epName);
        rsd.getEntryPoint()[0].setEntryPointId(epName);
        saveRuleServiceDefinition(project, checkOut, rsd);
    }
    
    /**
     * Replaces the parameter and return types of the first entry point and saves. The name and id
     * are left unchanged.
     */
    public static void setEntryPointSignature (NdRmaProject project, String[] paramList, String returnType, boolean checkOut)
        throws Exception
    {
        DeploySelection ds = selectDefinitions(project, null, null);
        NdRuleServiceDefinition rsd = ds.rsds[ds.rsIndex];
        rsd.getEntryPoint()[0].getSrlInvocationFunctional().setSrlArgumentType(paramList);
        rsd.getEntryPoint()[0].getSrlInvocationFunctional().setSrlReturnType(returnType);
        saveRuleServiceDefinition(project, checkOut, rsd);
    }
    
    /**
     * Result of a function deployment: every built file, the main file as found in the deploy
     * directory, and the generated server class name.
     */
    public static final class NdDeployFunctionInfo
    {
        public final File mainDeploymentFile;
        public final File[] deploymentFiles;
        public final String serverClassName;

        NdDeployFunctionInfo (DeployResult result)
        {
            this.deploymentFiles = result.files;
            // The main file is re-rooted under the deploy directory using the built file's name.
            // For example, a built /dmp/temp/x/Loans.jar with deploy directory /dmp/deployments
            // gives /dmp/deployments/Loans.jar.
            this.mainDeploymentFile = new File(result.deployDir, result.warFile.getName());
            this.serverClassName = result.serverClassName;
        }
    }
    
    /**
     * Copies the selected rule service definition. When a configuration instance exists, the entry
     * points are taken from it: either they replace all existing ones, or, when the element is
     * absent, a default entry point may be added. Without a configuration instance the copy keeps
     * its own entry points.
     */
    private static NdRuleServiceDefinition createRuleServiceDefinitionCopy (DeploySelection ds) throws Exception
    {
        NdRuleServiceDefinition rsd;

        rsd = (NdRuleServiceDefinition)((ds.rsds[ds.rsIndex]).createCopy());

        if (ds.entryPointConfig != null)
        {
            NdInstantiationElement objEle = lookupEntryPointElement(ds);
            if (objEle == null)
            {
                if (needsDefaultEntryPoint(ds))
                    addDefaultEntryPoint(rsd);
            }
            else
            {
                // Gathers the trimmed, non-blank signatures. Null elements and blank values are
                // skipped, so an all-blank element results in a definition with no entry points.
                NdArrayList sigList = new NdArrayList();
                if (objEle instanceof NdInstantiationList)
                {
                    NdInstantiationList iList = (NdInstantiationList)objEle;
                    for (int ii = 0; ii < iList.getElementCount(); ++ii)
                    {
                        NdValuedInstance valObj = (NdValuedInstance)iList.getElement(ii);
                        if (valObj != null)
                        {
                            String str = valObj.getValue();
                            if (str != null)
                            {
                                str = str.trim();
                                if (str.length() >= 1)
                                    sigList.addElement(str);
                            }
                        }
                    }
                }
                else if (objEle != null)
                {
                    String epSig = ((NdValuedInstance)objEle).getValue();
                    if (epSig != null)
                    {
                        epSig = epSig.trim();
                        if (epSig.length() > 0)  sigList.addElement(epSig);
                    }
                }

                // Every existing entry point is removed before the parsed ones are added, so the
                // definition ends with exactly the configured signatures.
                NdDeployRulesServiceEntryPointConfig[] epConfigs = rsd.getEntryPoints();
                for (int ii = 0; ii < epConfigs.length; ++ii)
                {
                    rsd.removeEntryPoint(epConfigs[ii].getEntryPointId());
                }

                for (int ii = 0; ii < sigList.size(); ++ii)
                {
                    String epSig = (String)(sigList.elementAt(ii));
                    // For example, "score(Applicant, Loan) : Decision" has '(' at 5 and ')' at 21.
                    // This gives name "score", parameters "Applicant" and "Loan" (each passed
                    // through getCollectionName) and return type "Decision". A signature without
                    // '(' makes substring(0, -1) throw StringIndexOutOfBoundsException.
                    int left = epSig.indexOf('(');
                    String epName = epSig.substring(0, left).trim();

                    int right = epSig.indexOf(')');
                    java.lang.String[] paramTypes;
                    // Parentheses with nothing between them, as in "init()", give right equal to
                    // left + 1, so there are no parameters.
                    if (right > left + 1)
                    {
                        String str = epSig.substring(left + 1, right);
                        StringTokenizer st = new StringTokenizer(str, ",");
                        paramTypes = new java.lang.String[st.countTokens()];
                        for (int jj = 0; st.hasMoreTokens(); ++jj)
                        {
                            paramTypes[jj] = getCollectionName(st.nextToken().trim());
                        }
                    }
                    else
                        paramTypes = new java.lang.String[0];

                    String returnType;
                    int colon = epSig.indexOf(':');
                    // Without a colon the entry point gets NO_RETURN_TYPE, so "init()" parses as
                    // no parameters and no return value.
                    if (colon > 0)
                        returnType = getCollectionName(epSig.substring(colon + 1).trim());
                    else
                        returnType = NdSrlTypeConstants.NO_RETURN_TYPE;

                    rsd.addEntryPoint(epName, epName, returnType, paramTypes);
                }
            }
        }

        return rsd;
    }

    /**
     * Resolves the service directory name.
     * <p>For {@link DeploymentType#WebService} deployments the RMA project GUID (after removing special
     * characters) is used; for {@link DeploymentType#DMPFunction} deployments the given service name
     * is made a valid file name with {@link NdDeploymentUtil#makeFileNameValid(String)}.
     * </p>
     * @param ds RMA project deployment inputs
     * @param serviceName The RuleService design element name if it's available.
     * <br/>In {@link DeploymentType#WebService} case this argument is ignored.
     * @param deployType Requested deployment type
     * @return Service Name
     * @throws com.quarilix.rma.NdRMAException
     */
    private static String getServiceName (DeploySelection ds, String serviceName, DeploymentType deployType)
        throws NdRMAException
    {
        String serviceDir;

        // For example, a function deployment named "My Rules" gets whatever file-safe form
        // makeFileNameValid gives. A web service always uses the project GUID, so redeploying the
        // same project reuses its directory.
        if (deployType == DeploymentType.DMPFunction)
            serviceDir = NdDeploymentUtil.makeFileNameValid(serviceName);
        else
        {
            serviceDir = RuleServiceDeployer.dropSpecialCharacters(
                NdRmaProjectEndpointsHelper.getRmaProjectGUID(ds.project));
        }

        return serviceDir;
    }
    /**
     * Creates a new instance of {@link NdRuleServiceDefinition}.
     * @param project RMA project
     * @param entryPointConfig RuleService entry point configuration location
     * @param entryPointLocation Location of entry point configuration
     * @param serviceName The RuleService design element name if it's available
     * @return RuleService definition
     * @throws Exception
     */
    public static NdRuleServiceDefinition createRuleServiceDefinition (NdRmaProject project,
        String entryPointConfig, String entryPointLocation, String serviceName)
        throws Exception
    {
        // Selection follows web service rules, through selectDefinitions, while the name follows
        // function rules.
        DeploySelection ds = selectDefinitions(project, entryPointConfig, entryPointLocation);
        NdRuleServiceDefinition rsd = createRuleServiceDefinitionCopy(ds);
        rsd.setRuleServiceName(getServiceName(ds, serviceName, DeploymentType.DMPFunction));
        return (rsd);
    }

    /**
     * Creates a new instance of {@link NdRuleServiceDefinition} for Web Service deployable project export.
     * @param project RMA project
     * @param entryPointConfig RuleService entry point configuration location
     * @param entryPointLocation Location of entry point configuration
     * @return RuleService definition
     * @throws Exception
     */
    public static NdRuleServiceDefinition createWebRuleServiceDefinition (NdRmaProject project,
        String entryPointConfig, String entryPointLocation) throws Exception
    {
        DeploySelection ds = selectDefinitions(project, entryPointConfig, entryPointLocation);

        NdRuleServiceDefinition rsd = createRuleServiceDefinitionCopy(ds);

        // Web service exports always use this fixed name, matching what performDeployment sets for
        // web services.
        rsd.setRuleServiceName("RmaDynamicWeb");
        return (rsd);
    }
    
    public NdDeployFunctionInfo deployFunction (NdRmaSession session, String projectLocation,
            String entryPointConfig, String serviceName, String indexingKey,
            NdDiagnosticListener diagnostics, NdProgressMonitor progressMonitor)
        throws Exception
    {
        // No override location is passed. With a null entryPointConfig, the function selection
        // scans every definition in the project.
        DeployResult result = performDeployment(session, projectLocation, entryPointConfig,
                null,   // no overriding entry point
                serviceName,
                indexingKey,
                diagnostics,
                progressMonitor,
                DeploymentType.DMPFunction);
        return new NdDeployFunctionInfo(result);
    }

    public NdDeployRulesResponse deployWebService (NdRmaSession session, String projectLocation,
            String entryPointConfig, String entryPointLocation1)
        throws Exception
    {
        // Runs without diagnostics or progress reporting. The response carries the WSDL URL and
        // the project display name.
        DeployResult result = performDeployment(
            session,
            projectLocation, entryPointConfig, entryPointLocation1,
            null,   // service name - not applicable
            null,   // indexing key - not applicable
            null, null,
            DeploymentType.WebService);
        return new NdDeployRulesResponse(result.wsdlUrl, result.projectName);
    }
    
    public NdDeployRulesResponse deployWebServiceChecked (NdRmaSession session, String projectLocation,
            String entryPointConfig, String entryPointLocation1)
        throws Exception
    {
        // Same inputs as deployWebService, but any failure comes back wrapped in
        // NdWrappedException2.
        DeployResult result = performDeploymentChecked(
            session,
            projectLocation, entryPointConfig, entryPointLocation1,
            null,   // service name - not applicable
            null,   // indexing key - not applicable
            null, null,
            DeploymentType.WebService);
        return new NdDeployRulesResponse(result.wsdlUrl, result.projectName);
    }
    
    /**
     * Deployment type specifies how the project is deployed.
     */
    protected enum DeploymentType {
        /**
         * Deploys the project as a web service.
         */
        WebService,

        /**
         * Builds the project as a POJO rule service function.
         */
        DMPFunction;
    }
    
    /**
     * Values returned by both deployment paths. wsdlUrl is null for function deployments, and
     * warFile is null when no .war file was built.
     */
    private static final class DeployResult
    {
        public final File warFile;
        public final File[] files;
        public final String deployDir;
        public final String serverClassName;
        public final String projectName;
        public final String wsdlUrl;
        
        DeployResult (File warFile, File[] files, String deployDir, String serverClassName,
                String wsdlUrl, String projectName)
        {
            this.warFile = warFile;
            this.files = files;
            this.deployDir = deployDir;
            this.serverClassName = serverClassName;
            this.wsdlUrl = wsdlUrl;
            this.projectName = projectName;
        }
    }
    
    /**
     * Builds and deploys one project. It resolves directories, selects and copies definitions,
     * sets their environment and logging, builds the classpath, prepares and builds the
     * deployment, registers endpoints and returns the files and URLs. Under DMP, for non-function
     * environments, it also pauses change monitoring and recreates the deployment manager.
     */
    private DeployResult performDeployment (NdRmaSession session, String projectLocation,
            String entryPointConfig, String entryPointLocation1, String serviceName,
            String indexingKey, NdDiagnosticListener diagnostics,
            NdProgressMonitor progressMonitor, DeploymentType deploymentType)
        throws Exception
    {
        File[] files;

        // Must run first, because every directory used below comes from the paths field.
        initPaths(session, deploymentType);

        NdRmaProject project = null;
        boolean changeMonitorSet = false;
        boolean changeMonitorResetted = false;

        try
        {
            // May return the session's own project, which the finally block then does not dispose.
            project = RuleServiceDeployer.openProject(session, projectLocation);
            DeploySelection ds = selectDefinitionsForType(project, entryPointConfig, entryPointLocation1, deploymentType);
            String projectGuid = NdRmaProjectEndpointsHelper.getRmaProjectGUID(ds.project);

            String deploymentStagingDir;
            String projectJarsRootDir;
            File projectJarsDirectory;
            // Project jars are looked for first in DMP-INF/projectJars under the DMP home, then in
            // projectJars under the repo directory. Without DMP, the session's file storage
            // location and the application root play those roles.
            if (paths.dmpEnabled)
            {
                deploymentStagingDir = paths.tmpDir;
                projectJarsRootDir = paths.repoDir;

                projectJarsDirectory = new File(new File(paths.dmpHome, DMP_INF_DIR), "projectJars");
                if (!projectJarsDirectory.exists())
                    projectJarsDirectory = new File(paths.repoDir, "projectJars");
            }
            else
            {
                String applicationRoot = getApplicationContextRoot(session);
                projectJarsRootDir = applicationRoot;
                NdRmaSessionProperties sessionProperties = session.getSessionProperties();
                deploymentStagingDir = NdRmaAdbSupport.getFullPath(sessionProperties.getFileStorageLocation(), applicationRoot);

                projectJarsDirectory = new File(
                    new File(sessionProperties.getFileStorageLocation(), DMP_INF_DIR), "projectJars");
                if (!projectJarsDirectory.exists())
                    projectJarsDirectory = new File(applicationRoot, "projectJars");
            }

            // The build stages under deploymentStaging below the staging root, in a subfolder
            // named by serviceDir. Jars generated for the project are read from deploymentJars
            // under the jars root.
            String parentDir = NdRmaAdbSupport.getFullPath("deploymentStaging", deploymentStagingDir);

            String serviceDir = getServiceName(ds, serviceName, deploymentType);

            String path = NdRmaAdbSupport.getFullPath(serviceDir, parentDir);
            String dir2 = NdRmaAdbSupport.getFullPath("deploymentJars", projectJarsRootDir);
            NdRuleServiceDefinition rsd = createRuleServiceDefinitionCopy(ds);

            // Entry points are checked after they are rebuilt from the configuration, so a
            // configuration with only blank signatures fails here.
            if (rsd.getEntryPoints().length < 1)
                throw new NdRMAException(NdStrings.getText("NoRuleServiceEntryPointsSpecified"));

            // Copies are made so the environment, name and option changes below never reach the
            // project's stored definitions.
            NdDeploymentDefinition dd = (NdDeploymentDefinition)((ds.dds[ds.ddIndex]).createCopy());
            NdSystemDefinition sd = (NdSystemDefinition)((ds.sds[ds.sdIndex]).createCopy());

            if (deploymentType == DeploymentType.DMPFunction)
                rsd.setRuleServiceName(serviceDir);
            else
                rsd.setRuleServiceName("RmaDynamicWeb");

            dd.setRuleServerName(null);

            boolean invocationLoggingEnabled, payloadLoggingEnabled, ruleServiceLoggingEnabled;
            // The defaults are: invocation logging on unless nd.dmpInvocationLoggingDisabled is
            // set, payload logging off, and rule service logging only for functions with
            // RuleFiredEvent logging enabled. The configuration instance below can override each
            // one.
            invocationLoggingEnabled = !NdSystemProperties.getBooleanSystemProperty("nd.dmpInvocationLoggingDisabled");
            payloadLoggingEnabled = false;
            ruleServiceLoggingEnabled =
                deploymentType == DeploymentType.DMPFunction &&
                NdDMPUtil.getEventLoggingSettings().isFunctionEventLoggingEnabled(
                    "com.fico.blaze.RuleFiredEvent", loggingContext);

            NdRmaProject rmaProject = ds.project;

            // return types of entry points determine the deployment environment
            NdDeployRulesServiceEntryPointConfig[] epConfigs = rsd.getEntryPoints();
            // For example, two entry points returning Java-backed types give
            // {"RMA_POJO_webservice"}. One XML-backed and one Java-backed return type give both
            // values, which setDeploymentEnvironment rejects. Types without a BOM class add
            // nothing.
            Set<String> def = new HashSet<String>();
            for (int ii = 0; ii < epConfigs.length; ++ii)
            {
                String rt = RuleServiceDeployer.getReturnTypeEnvironment(
                    rmaProject, epConfigs[ii].getSrlInvocationFunctional().getSrlReturnType());
                if (rt != null)
                    def.add(rt);
            }
            RuleServiceDeployer.setDeploymentEnvironment(def, dd, sd);

            if (ds.entryPointConfig != null)
            {
                NdInstantiationElement objEle = NdPromInstanceUtil.lookupElementByIdeName(
                    ds.entryPointConfig, RULE_SERVICE_LOGGING);
                if (objEle != null)
                    ruleServiceLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();

                // The payload logging element is read only while the nd.dmpPayloadLoggingDisabled
                // property is not set, so that property keeps payload logging off.
                if (!NdSystemProperties.getBooleanSystemProperty("nd.dmpPayloadLoggingDisabled")) {
                    objEle = NdPromInstanceUtil.lookupElementByIdeName(
                        ds.entryPointConfig, PAYLOAD_LOGGING);
                    if (objEle != null)
                        payloadLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();
                }

                objEle = NdPromInstanceUtil.lookupElementByIdeName(
                    ds.entryPointConfig, INVOCATION_LOGGING);
                if (objEle != null)
                    invocationLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();
            }

            // Absolute paths and preserved variable references are set for both deployment types.
            dd.setUsingAbsolutePath(true);
            dd.setPreserveVariableReferencesEnabled(true);
            NdDeploymentManagerOptions opts = dd.getDeploymentManagerOptions();
            if (deploymentType == DeploymentType.DMPFunction)
            {
                // Only the two POJO environments can be deployed as a function. Either one is then
                // forced to RMA_POJO_function on both definitions, and an enabled deployment
                // manager is switched off.
                java.lang.String deployEnv = dd.getDeploymentEnvironment();

                if (!("RMA_POJO_webservice".equals(deployEnv) ||
                        "RMA_POJO_function".equals(deployEnv)))
                {
                    throw new NdRMAException(NdStrings.formatWithThreeArgs("InvalidDeploymentType",
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName(deployEnv),
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName("POJO_webservice"),
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName("Java")));
                }
                dd.setDeploymentEnvironment("RMA_POJO_function");
                if (Boolean.TRUE.equals(opts.getEnabled()))
                    opts.setEnabled(false);
                sd.setDeploymentEnvironment("RMA_POJO_function");
            }
            else  // deploymentType == DeploymentType.WebService
            {
                // An enabled deployment manager uses the RMI type in a DMP environment and the
                // private Java type otherwise. With change monitoring requested, it is set to
                // watch repository changes through the DMP change monitor class.
                if (Boolean.TRUE.equals(opts.getEnabled()))
                {
                    if (NdDMPDeploymentUtil.isDMPEnv())
                        opts.setEnumServerManagerType(
                            NdDeploymentConstants.ServerManagerType.RMI);
                    else
                        opts.setEnumServerManagerType(
                            NdDeploymentConstants.ServerManagerType.JAVA_PRIVATE);
                    if (Boolean.TRUE.equals(opts.getMonitorChanges()))
                    {
                        opts.setMonitorRepositoryChanges(Boolean.TRUE);
                        opts.setChangeMonitorClass(NdDMPDeploymentManagerChangeMonitor.class.getName());
                    }
                }
            }

            // The system definition's target directory is the per-service staging path built
            // above.
            sd.setTargetDirectory(path);
            
            URL fullEp = null;
            if (deploymentType == DeploymentType.WebService)
            {
                // Web services need environment settings. The namespace is set there, and
                // getEndpointUrl also writes Host and Port into them.
                NdSystemEnvironmentSettings setts = sd.getEnvironmentSettings();

                if (setts == null)
                    throw new NdRMAException(NdStrings.getText("InvalidSystemDefinition"));

                setts.set("WebServiceNamespace", "http://fico.com/blaze/advisor/rma/");

                fullEp = getEndpointUrl(sd);
            }

            NdRmaServiceDeploymentBuilder builder =
                new NdRmaServiceDeploymentBuilder(diagnostics, progressMonitor, javaTypes);

            // The three core runtime jars are added for both deployment types, before anything
            // else.
            String commonLibDir = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + "/lib/";
            builder.addClasspathJar(commonLibDir + "AdvCommon" + ".jar");

            String advisorLibDir = NdProductInfo.getInstallDirectory("NdAdvisor") + "/lib/";
            builder.addClasspathJar(advisorLibDir + "Advisor" + ".jar");
            String serverLibDir = NdProductInfo.getInstallDirectory("NdAdvisorServer") + "/lib/";
            builder.addClasspathJar(serverLibDir + "AdvisorSvr" + ".jar");

            // Compilation and code generation jars are added only for web services.
            if (deploymentType != DeploymentType.DMPFunction)
            {
                // Add the jars required for compilation and code gen
                builder.addClasspathJar(commonLibDir + "bouncycastle-extracted.jar");
                builder.addClasspathJar(commonLibDir + "ecj.jar");
                String innovatorLibDir = NdProductInfo.getInstallDirectory("NdInnovator") + "/lib/";
                builder.addClasspathJar(innovatorLibDir + "InnovatorRT.jar");
                
                // SRL and PMML runtime jars are only added in DMP environments
                if (paths.dmpEnabled)
                {
                    // Add SRL jars only if SRL entities exist in the selected project.
                    NdRmaInstance[] sriItems = project.getInstancesBySubType(false, 56);
                    // Items of subtype 56 add four runtime jars from the srl-runtime folder.
                    if (sriItems != null && sriItems.length > 0)
                    {
                        String srlRuntimeRoot = innovatorLibDir + "sas2srl/srl-runtime/";
                        builder.addClasspathJar(srlRuntimeRoot + "carolina-srl-runtime-3.9.3.jar");                        
                        builder.addClasspathJar(srlRuntimeRoot + "commons-lang3-3.4.jar");                        
                        builder.addClasspathJar(srlRuntimeRoot + "commons-io-2.10.0.jar");
                        builder.addClasspathJar(srlRuntimeRoot + "joda-time-2.10.1.jar");
                    }

                    // Add the jars required for PMML code gen only if PMML entities exist
                    NdRmaInstance[] pmmlInstances = project.getInstancesBySubType(false, 59);
                    // Instances of subtype 59 add three pmml jars.
                    if (pmmlInstances != null && pmmlInstances.length > 0)
                    {
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-model-1.5.15.jar");
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-evaluator-1.5.15.jar");
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-evaluator-extension-1.5.15.jar");
                    }

                    // Shared jars needed by both SRL and PMML entities
                    if ((sriItems != null && sriItems.length > 0) || (pmmlInstances != null && pmmlInstances.length > 0)) {
                        builder.addClasspathJar(commonLibDir + "commons-math3-3.6.1.jar");
                        builder.addClasspathJar(commonLibDir + "guava-jre-30.1.jar");
                        builder.addClasspathJar(commonLibDir + "failureaccess-1.0.1.jar");
                    }
                }
            }

            // Added after the conditional jars for both deployment types.
            builder.addClasspathJar(advisorLibDir + "opsjdev.jar");
            
            // Add the project and code generation jars
            // license.jar is only added for function deployments
            NdFile projectJarsFile = NdDotNETLib.getFileSupport().getFile(dir2);
            // The deploymentJars folder is listed, and only names ending in .jar in any case are
            // added. For example, "LICENSE.JAR" is lowercased to "license.jar", so it is kept for
            // functions and skipped for web services.
            java.lang.String[] projectJarNames = projectJarsFile.list();
            for (int ii = 0; ii < projectJarNames.length; ++ii)
            {
                if ((projectJarNames[ii].toLowerCase()).endsWith(".jar") &&
                        ((deploymentType == DeploymentType.DMPFunction) ||
                        !projectJarNames[ii].toLowerCase().equals("license.jar"))
                   )
                    builder.addClasspathJar(NdDotNETLib.getFileSupport().getFile(projectJarsFile, projectJarNames[ii]).
                        getAbsolutePath());
            }

            // Jars from the projectJars folder are added only if it exists and either the
            // environment is the function environment, or the vendor is set, does not start with
            // SERVER_VENDOR and the setup is not multi-tenant.
            String serverVendor = sd.getVendor();
            if ((dd.getDeploymentEnvironmentEnum().getName().equals("RMA_POJO_function") ||
                    (serverVendor != null && !serverVendor.startsWith(SERVER_VENDOR) && !NdDMPUtil.isMultiTenant())) && projectJarsDirectory.exists()) {
                String[] jarsFileNames = projectJarsDirectory.list();
                for (int j = 0; j < jarsFileNames.length; j++) {
                    if ((jarsFileNames[j].toLowerCase()).endsWith(".jar")) {
                        builder.addClasspathJar(new File(projectJarsDirectory, jarsFileNames[j]).getAbsolutePath());
                    }
                }                
            }

            
            // The component type is read from component.json only under DMP; otherwise the builder
            // receives null.
            java.lang.String componentType = null;
            if (paths.dmpEnabled)
            {
                // Get the component descriptor
                ComponentDescriptor compdesc = RuleServiceDeployer.loadComponentDescriptor(paths.dmpHome);
                componentType = compdesc.getType();
            }

            Properties props = RuleServiceDeployer.buildRuntimeProperties(
                    deploymentType,
                    projectGuid,
                    project.getDisplayName());
            
            NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectHolder)(ds.project)).getPromProject();
            // Must run before buildDeployment, with the tuned copies and the final logging flags.
            builder.prepareDeployment(promProject, rsd, dd, sd,
                    invocationLoggingEnabled, payloadLoggingEnabled, ruleServiceLoggingEnabled,
                    props, componentType, indexingKey, this.loggingContext);
            
            // Change monitoring is paused with 15000L while a non-function project is built under
            // DMP. changeMonitorSet makes the finally block resume it. Whether the project was
            // already deployed is kept as the reset flag for the deployment manager created later.
            if (paths.dmpEnabled && !"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName()))
            {
                NdDMPDeploymentManagerChangeMonitor.pauseMonitoring(15000L);
                changeMonitorSet = true;

                boolean dmpProjectExists = NdDMPDeploymentUtil.isProjectDeployed(projectGuid);
                changeMonitorResetted = dmpProjectExists;
            }

            // Output goes to the deploy directory. serviceDir names the service, and dmpHome is
            // null when DMP is off.
            files = builder.buildDeployment(paths.deployDir, paths.dmpHome, serviceDir);

            File warFile = null;

            File xmlFile = null;

            // For a non-function environment, the last .war and the last .xml in the array are
            // taken. For a function, the first built file counts as the main file, and an empty
            // array throws ArrayIndexOutOfBoundsException here.
            if (!"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName()))
            {
                for (int ii = 0; ii < files.length; ++ii)
                {
                    File ff = files[ii];
                    if (ff.getName().endsWith(".war"))
                        warFile = ff;
                    else if (ff.getName().endsWith(".xml"))
                        xmlFile = ff;
                }
            }
            else
                warFile = files[0];

            // Only web services under DMP record endpoints, and they are appended to whatever
            // component.json already holds.
            if (deploymentType != DeploymentType.DMPFunction && paths.dmpEnabled)
            {
                // Append the endpoints for this generated service into the component.json file
                RuleServiceDeployer.addEndpointsToComponent(paths.dmpHome, builder.getEndpointDescriptors());
            }

            String wsdlUrl = null;
            if (deploymentType == DeploymentType.WebService)
                wsdlUrl = RuleServiceDeployer.buildWsdlUrl(fullEp.toString(), serviceDir);
            
            // Created only for the same DMP, non-function case that paused monitoring, and with
            // the reset flag recorded before the build.
            if (paths.dmpEnabled && !"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName()))
                NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(false, projectGuid, changeMonitorResetted);

            // For example, source package "rules.gen" and service name "RmaDynamicWeb" give
            // "rules.gen.RmaDynamicWeb".
            String cgopts = dd.getCodeGenerationOptions().getSourcePackageName();
            String serverClassName = cgopts + "." + rsd.getRuleServiceName();

            // The metadata file, when one is made, is appended as the last element.
            files = appendRulesMetadataFile(files, rsd, promProject, deploymentType);

            return new DeployResult(warFile, files, paths.deployDir, serverClassName, wsdlUrl, ds.project.getDisplayName());
        }
        finally
        {
            // Runs even when the build fails, so a paused monitor is always resumed.
            if (changeMonitorSet)
                NdDMPDeploymentManagerChangeMonitor.resumeMonitoring(0L);
            
            // Release the project if it's not being used by the application
            NdRmaServiceSupport.projectDispose(getProjectToDispose(session, project));
        }
    }
    
    /**
     * Follows performDeployment step by step, with these differences: it adds the swagger
     * annotations jar, uses commons-io-2.6, also leaves license-pmml-executor.jar out of web
     * services, never pauses change monitoring or creates a deployment manager, and wraps every
     * exception in NdWrappedException2.
     */
    private DeployResult performDeploymentChecked (NdRmaSession session, String projectLocation,
            String entryPointConfig, String entryPointLocation1, String serviceName,
            String indexingKey, NdDiagnosticListener diagnostics,
            NdProgressMonitor progressMonitor, DeploymentType deploymentType)
    throws Exception
    {
        File[] files;

        initPaths(session, deploymentType);

        NdRmaProject project = null;

        try
        {
            project = RuleServiceDeployer.openProject(session, projectLocation);
            DeploySelection ds = selectDefinitionsForType(project, entryPointConfig, entryPointLocation1, deploymentType);
            String projectGuid = NdRmaProjectEndpointsHelper.getRmaProjectGUID(ds.project);

            String deploymentStagingDir;
            String projectJarsRootDir;
            File projectJarsDirectory;
            if (paths.dmpEnabled)
            {
                deploymentStagingDir = paths.tmpDir;
                projectJarsRootDir = paths.repoDir;

                projectJarsDirectory = new File(new File(paths.dmpHome, DMP_INF_DIR), "projectJars");
                if (!projectJarsDirectory.exists())
                    projectJarsDirectory = new File(paths.repoDir, "projectJars");
            }
            else
            {
                String applicationRoot = getApplicationContextRoot(session);
                projectJarsRootDir = applicationRoot;
                NdRmaSessionProperties sessionProperties = session.getSessionProperties();
                deploymentStagingDir = NdRmaAdbSupport.getFullPath(sessionProperties.getFileStorageLocation(), applicationRoot);

                projectJarsDirectory = new File(
                    new File(sessionProperties.getFileStorageLocation(), DMP_INF_DIR), "projectJars");
                if (!projectJarsDirectory.exists())
                    projectJarsDirectory = new File(applicationRoot, "projectJars");
            }

            String parentDir = NdRmaAdbSupport.getFullPath("deploymentStaging", deploymentStagingDir);

            String serviceDir = getServiceName(ds, serviceName, deploymentType);

            String path = NdRmaAdbSupport.getFullPath(serviceDir, parentDir);
            String dir2 = NdRmaAdbSupport.getFullPath("deploymentJars", projectJarsRootDir);
            NdRuleServiceDefinition rsd = createRuleServiceDefinitionCopy(ds);

            if (rsd.getEntryPoints().length < 1)
                throw new NdRMAException(NdStrings.getText("NoRuleServiceEntryPointsSpecified"));

            NdDeploymentDefinition dd = (NdDeploymentDefinition)((ds.dds[ds.ddIndex]).createCopy());
            NdSystemDefinition sd = (NdSystemDefinition)((ds.sds[ds.sdIndex]).createCopy());

            if (deploymentType == DeploymentType.DMPFunction)
                rsd.setRuleServiceName(serviceDir);
            else
                rsd.setRuleServiceName("RmaDynamicWeb");

            dd.setRuleServerName(null);

            boolean invocationLoggingEnabled, payloadLoggingEnabled, ruleServiceLoggingEnabled;
            invocationLoggingEnabled = !NdSystemProperties.getBooleanSystemProperty("nd.dmpInvocationLoggingDisabled");
            payloadLoggingEnabled = false;
                    
            ruleServiceLoggingEnabled =
                deploymentType == DeploymentType.DMPFunction &&
                NdDMPUtil.getEventLoggingSettings().isFunctionEventLoggingEnabled(
                    "com.fico.blaze.RuleFiredEvent", loggingContext);

            NdRmaProject rmaProject = ds.project;

            // return types of entry points determine the deployment environment
            NdDeployRulesServiceEntryPointConfig[] epConfigs = rsd.getEntryPoints();
            Set<String> def = new HashSet<String>();
            for (int ii = 0; ii < epConfigs.length; ++ii)
            {
                String rt = RuleServiceDeployer.getReturnTypeEnvironment(
                    rmaProject, epConfigs[ii].getSrlInvocationFunctional().getSrlReturnType());
                if (rt != null)
                    def.add(rt);
            }
            RuleServiceDeployer.setDeploymentEnvironment(def, dd, sd);

            if (ds.entryPointConfig != null)
            {
                NdInstantiationElement objEle = NdPromInstanceUtil.lookupElementByIdeName(
                    ds.entryPointConfig, RULE_SERVICE_LOGGING);
                if (objEle != null)
                    ruleServiceLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();

                if (!NdSystemProperties.getBooleanSystemProperty("nd.dmpPayloadLoggingDisabled")) {
                    objEle = NdPromInstanceUtil.lookupElementByIdeName(
                        ds.entryPointConfig, PAYLOAD_LOGGING);
                    if (objEle != null)
                        payloadLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();
                }

                objEle = NdPromInstanceUtil.lookupElementByIdeName(
                    ds.entryPointConfig, INVOCATION_LOGGING);
                if (objEle != null)
                    invocationLoggingEnabled = ((Boolean)((NdValuedInstance)objEle).getJavaObject()).booleanValue();
            }

            dd.setUsingAbsolutePath(true);
            dd.setPreserveVariableReferencesEnabled(true);
            NdDeploymentManagerOptions opts = dd.getDeploymentManagerOptions();
            if (deploymentType == DeploymentType.DMPFunction)
            {
                java.lang.String deployEnv = dd.getDeploymentEnvironment();

                if (!("RMA_POJO_webservice".equals(deployEnv) ||
                        "RMA_POJO_function".equals(deployEnv)))
                {
                    throw new NdRMAException(NdStrings.formatWithThreeArgs("InvalidDeploymentType",
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName(deployEnv),
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName("POJO_webservice"),
                        NdRuleServiceDefinition.getDeploymentTypeDisplayName("Java")));
                }
                dd.setDeploymentEnvironment("RMA_POJO_function");
                if (Boolean.TRUE.equals(opts.getEnabled()))
                    opts.setEnabled(false);
                sd.setDeploymentEnvironment("RMA_POJO_function");
            }
            else  // deploymentType == DeploymentType.WebService
            {
                if (Boolean.TRUE.equals(opts.getEnabled()))
                {
                    if (NdDMPDeploymentUtil.isDMPEnv())
                        opts.setEnumServerManagerType(
                            NdDeploymentConstants.ServerManagerType.RMI);
                    else
                        opts.setEnumServerManagerType(
                            NdDeploymentConstants.ServerManagerType.JAVA_PRIVATE);
                    if (Boolean.TRUE.equals(opts.getMonitorChanges()))
                    {
                        opts.setMonitorRepositoryChanges(Boolean.TRUE);
                        opts.setChangeMonitorClass(NdDMPDeploymentManagerChangeMonitor.class.getName());
                    }
                }
            }

            sd.setTargetDirectory(path);
            
            URL fullEp = null;
            if (deploymentType == DeploymentType.WebService)
            {
                NdSystemEnvironmentSettings setts = sd.getEnvironmentSettings();

                if (setts == null)
                    throw new NdRMAException(NdStrings.getText("InvalidSystemDefinition"));

                setts.set("WebServiceNamespace", "http://fico.com/blaze/advisor/rma/");

                fullEp = getEndpointUrl(sd);
            }

            NdRmaServiceDeploymentBuilder builder =
                new NdRmaServiceDeploymentBuilder(diagnostics, progressMonitor, javaTypes);

            String commonLibDir = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + "/lib/";
            builder.addClasspathJar(commonLibDir + "AdvCommon" + ".jar");

            String advisorLibDir = NdProductInfo.getInstallDirectory("NdAdvisor") + "/lib/";
            builder.addClasspathJar(advisorLibDir + "Advisor" + ".jar");
            String serverLibDir = NdProductInfo.getInstallDirectory("NdAdvisorServer") + "/lib/";
            builder.addClasspathJar(serverLibDir + "AdvisorSvr" + ".jar");
            builder.addClasspathJar(serverLibDir + "swagger-annotations-2.1.2.jar");

            if (deploymentType != DeploymentType.DMPFunction)
            {
                // Add the jars required for compilation and code gen
                builder.addClasspathJar(commonLibDir + "bouncycastle-extracted.jar");
                builder.addClasspathJar(commonLibDir + "ecj.jar");
                String innovatorLibDir = NdProductInfo.getInstallDirectory("NdInnovator") + "/lib/";
                builder.addClasspathJar(innovatorLibDir + "InnovatorRT.jar");
                
                // SRL and PMML runtime jars are only added in DMP environments
                if (paths.dmpEnabled)
                {
                    // Add SRL jars only if SRL entities exist in the selected project.
                    NdRmaInstance[] sriItems = project.getInstancesBySubType(false, 56);
                    if (sriItems != null && sriItems.length > 0)
                    {
                        String srlRuntimeRoot = innovatorLibDir + "sas2srl/srl-runtime/";
                        builder.addClasspathJar(srlRuntimeRoot + "carolina-srl-runtime-3.9.3.jar");                        
                        builder.addClasspathJar(srlRuntimeRoot + "commons-lang3-3.4.jar");                        
                        builder.addClasspathJar(srlRuntimeRoot + "commons-io-2.6.jar");
                        builder.addClasspathJar(srlRuntimeRoot + "joda-time-2.10.1.jar");
                    }

                    // Add the jars required for PMML code gen only if PMML entities exist
                    NdRmaInstance[] pmmlInstances = project.getInstancesBySubType(false, 59);
                    if (pmmlInstances != null && pmmlInstances.length > 0)
                    {
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-model-1.5.15.jar");
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-evaluator-1.5.15.jar");
                        builder.addClasspathJar(commonLibDir + "pmml/pmml-evaluator-extension-1.5.15.jar");
                    }

                    // Shared jars needed by both SRL and PMML entities
                    if ((sriItems != null && sriItems.length > 0) || (pmmlInstances != null && pmmlInstances.length > 0)) {
                        builder.addClasspathJar(commonLibDir + "commons-math3-3.6.1.jar");
                        builder.addClasspathJar(commonLibDir + "guava-jre-30.1.jar");
                        builder.addClasspathJar(commonLibDir + "failureaccess-1.0.1.jar");
                    }
                }
            }

            builder.addClasspathJar(advisorLibDir + "opsjdev.jar");
            
            // Add the project and code generation jars
            // license jars are only added for function deployments
            NdFile projectJarsFile = NdDotNETLib.getFileSupport().getFile(dir2);
            java.lang.String[] projectJarNames = projectJarsFile.list();
            for (int ii = 0; ii < projectJarNames.length; ++ii)
            {
                if ((projectJarNames[ii].toLowerCase()).endsWith(".jar") &&
                        ((deploymentType == DeploymentType.DMPFunction) ||
                        !(projectJarNames[ii].toLowerCase().equals("license.jar") ||
                        projectJarNames[ii].toLowerCase().equals("license-pmml-executor.jar")))
                   )
                    builder.addClasspathJar(NdDotNETLib.getFileSupport().getFile(projectJarsFile, projectJarNames[ii]).
                        getAbsolutePath());
            }

            String serverVendor = sd.getVendor();
            if ((dd.getDeploymentEnvironmentEnum().getName().equals("RMA_POJO_function") ||
                    (serverVendor != null && !serverVendor.startsWith(SERVER_VENDOR) && !NdDMPUtil.isMultiTenant())) && projectJarsDirectory.exists()) {
                String[] jarsFileNames = projectJarsDirectory.list();
                for (int j = 0; j < jarsFileNames.length; j++) {
                    if ((jarsFileNames[j].toLowerCase()).endsWith(".jar")) {
                        builder.addClasspathJar(new File(projectJarsDirectory, jarsFileNames[j]).getAbsolutePath());
                    }
                }                
            }
            
            java.lang.String componentType = null;
            if (paths.dmpEnabled)
            {
                // Get the component descriptor
                ComponentDescriptor compdesc = RuleServiceDeployer.loadComponentDescriptor(paths.dmpHome);
                componentType = compdesc.getType();
            }

            Properties props = RuleServiceDeployer.buildRuntimeProperties(
                    deploymentType,
                    projectGuid,
                    project.getDisplayName());
            
            NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectHolder)(ds.project)).getPromProject();
            builder.prepareDeployment(promProject, rsd, dd, sd,
                    invocationLoggingEnabled, payloadLoggingEnabled, ruleServiceLoggingEnabled,
                    props, componentType, indexingKey, this.loggingContext);
            
            files = builder.buildDeployment(paths.deployDir, paths.dmpHome, serviceDir);

            File warFile = null;

            File xmlFile = null;

            if (!"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName()))
            {
                for (int ii = 0; ii < files.length; ++ii)
                {
                    File ff = files[ii];
                    if (ff.getName().endsWith(".war"))
                        warFile = ff;
                    else if (ff.getName().endsWith(".xml"))
                        xmlFile = ff;
                }
            }
            else
                warFile = files[0];

            if (deploymentType != DeploymentType.DMPFunction && paths.dmpEnabled)
            {
                // Append the endpoints for this generated service into the component.json file
                RuleServiceDeployer.addEndpointsToComponent(paths.dmpHome, builder.getEndpointDescriptors());
            }

            String wsdlUrl = null;
            if (deploymentType == DeploymentType.WebService)
                wsdlUrl = RuleServiceDeployer.buildWsdlUrl(fullEp.toString(), serviceDir);
            
            String cgopts = dd.getCodeGenerationOptions().getSourcePackageName();
            String serverClassName = cgopts + "." + rsd.getRuleServiceName();

            files = appendRulesMetadataFile(files, rsd, promProject, deploymentType);

            return new DeployResult(warFile, files, paths.deployDir, serverClassName, wsdlUrl, ds.project.getDisplayName());
        }
        catch (Exception e) {
            // Each failure, including NdRMAException from the checks above, leaves this method
            // wrapped in NdWrappedException2.
            throw new NdWrappedException2(e);
        }
        finally
        {
            // Release the project if it's not being used by the application
            NdRmaServiceSupport.projectDispose(getProjectToDispose(session, project));
        }
    }

    /**
     * The project opened here is released unless it is the session's own.
     */
    public static void generateFunctionMetadata (NdRmaSession session, String projectLocationPath, String entryPointConfig,
        String entryPointLocation1) throws NdRMAException
    {
        // The project is opened before the try block, so if opening fails there is nothing to
        // dispose. Server, configuration, repository and I/O errors become NdRMAException, and any
        // other exception passes through unchanged.
        NdDMFunctionGenerator generator = new NdDMFunctionGenerator();
        NdRmaProject project = RuleServiceDeployer.openProject(session, projectLocationPath);

        try
        {
            boolean isServerlessExecutionSupported = NdDMPUtil.isServerlessExecutionSupported();
            generator.setIsServerlessExecutionSupported(isServerlessExecutionSupported);

            generator.generateFunctionsMetaData(project, entryPointConfig, entryPointLocation1);
        }
        catch (NdServerException | NdConfigurationException | NdRepositoryException | IOException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            NdRmaServiceSupport.projectDispose(getProjectToDispose(session, project));
        }
    }

    /**
     * The array grows by one only when a metadata file was produced and exists. Otherwise the same
     * array is returned unchanged.
     */
    private File[] appendRulesMetadataFile(File[] files, NdRuleServiceDefinition rsd, NdPromRulesProject promProject,
        DeploymentType deploymentType)
            throws NdRMAException
    {
        File projectMetadata = generateRulesMetadataFile(rsd, promProject, null, deploymentType);
        if (projectMetadata != null && projectMetadata.exists()) {
            File[] replacement = new File[files.length + 1];
            System.arraycopy(files, 0, replacement, 0, files.length);
            replacement[files.length] = projectMetadata;
            files = replacement;
        }
        return files;
    }

    /**
     * Produces metadata only for function deployments, only when the DMP property
     * nd.rulesFiredInfoEnabled equals "true" ignoring case, and only when the definition has entry
     * points; otherwise it returns null. The file is written into paths.deployDir, so paths must
     * already be set.
     */
    private File generateRulesMetadataFile(NdRuleServiceDefinition rsd, NdPromRulesProject promProject,
        String displayName, DeploymentType deploymentType)
            throws NdRMAException
    {
        File result = null;
        if (deploymentType == DeploymentType.DMPFunction) {
            NdDeployRulesServiceEntryPointConfig[] entryPoints = rsd.getEntryPoints();
            String propertyValue = NdDMPUtil.
                getDmpProperty("nd.rulesFiredInfoEnabled");
            boolean reportRulesFired = Boolean.TRUE.toString().equalsIgnoreCase(propertyValue);
            if (reportRulesFired && entryPoints != null && entryPoints.length > 0) {
                try {
                    NdAdvisorRmaDMPRuleDataAccessor accessor = new NdAdvisorRmaDMPRuleDataAccessor();
                    List staticRuleSetData = accessor.getStaticRulesetsData(promProject);

                    // For example, displayName "Loans" gives "Loans-metadata.json". A null
                    // displayName uses the project's storage name instead.
                    String name = (displayName != null ? displayName : promProject.getStorageName())
                            + METADATA_SUFFIX;
                    NdRmaProjectMetadata metadata =
                            new NdRmaProjectMetadata(promProject.getStorageName(), staticRuleSetData);

                    ObjectMapper mapper = createJsonMapper();
                    ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());
                    result = new File(paths.deployDir, name);
                    writer.writeValue(result, metadata);
                }
                catch (Exception rsdiExc) {
                    if (loggingContext != null) {
                        loggingContext.log("Error generating ruleset meta-data for " +
                                promProject.getStorageName(), rsdiExc);
                    }
                    throw new NdRMAException(rsdiExc);
                }
            }
        }
        return result;
    }

    /**
     * Generates the JSON rules metadata of an RMA project into the deployment directory.
     * <p>This method does not do any deployment but updates the output directory.</p>
     * <br/><strong>The caller manages the output directory and keeps it free of stale files.</strong>
     * @param session RMA session
     * @param projectLocationPath Project location
     * @param entryPointConfig Entry point configuration path
     * @param displayName Function/RuleService name that will be used to set up a file name for the generated
     * JSON metadata.
     * @return File object with the path to the generated file
     */
    public File generateMetadataFile (NdRmaSession session, String projectLocationPath, String entryPointConfig,
        String displayName)
        throws Exception
    {
        // The project opened here is released unless it is the session's own.
        initPaths(session, DeploymentType.DMPFunction);

        // Paths were initialized for a function deployment just above, because the metadata file
        // is written to paths.deployDir.
        NdRmaProject project = RuleServiceDeployer.openProject(session, projectLocationPath);
        try
        {
            NdPromRulesProject promProject = (NdPromRulesProject)((NdPromProjectHolder)project).getPromProject();
            // Only the explicit config is passed. When it is null, every definition in the project
            // is scanned, as for a function deployment.
            DeploySelection ds = selectDefinitionsForType(project, entryPointConfig, null, DeploymentType.DMPFunction);

            NdRuleServiceDefinition rsd = createRuleServiceDefinitionCopy(ds);

            File dep = new File(paths.deployDir);
            // mkdir creates only the last folder and its result is ignored, so a missing parent
            // shows up later as a write failure.
            if (!dep.exists()) dep.mkdir();
            return (generateRulesMetadataFile(rsd, promProject, displayName, DeploymentType.DMPFunction));
        }
        finally
        {
            NdRmaServiceSupport.projectDispose(getProjectToDispose(session, project));
        }
    }

    /**
     * Starts from the runtime properties file when it exists and, for web services in a
     * multi-tenant DMP setup, adds DISABLE_ADM. A file that disappears between the existence check
     * and the open is treated as absent.
     */
    public static Properties buildRuntimeProperties (
        DeploymentType deploymentType, String projectGuid, String projectName)
        throws NdRmaServerException
    {
        Properties props = new Properties();

        // Load the runtime properties file, if present
        if (NdComponentExtensionConstants.getRuntimePropertiesFile().exists())
        {
            try (FileInputStream in = new FileInputStream(NdComponentExtensionConstants.getRuntimePropertiesFile()))
            {
                props.load(in);
            }
            catch (FileNotFoundException exc)
            {
            }
            catch (IOException exc)
            {
                throw new NdRmaServerException(exc);
            }

        }

        // DISABLE_ADM is only set for web service deployments in a multi-tenant DMP environment
        if (NdDMPUtil.isMultiTenant() && !deploymentType.equals(DeploymentType.DMPFunction))
        {
            // Set the admin features flag from the component feature manager
            props.put(
                    "DISABLE_ADM",
                    Boolean.valueOf(!NdComponentFeatureManagerFactory.getComponentFeatureManager()
                            .isFeatureActive(NdComponentFeature.ADM).booleanValue()).toString());
        }

        return props;
    }
    
    /**
     * Uses paths resolved for a web service; the returned response carries the project GUID.
     */
    public NdUndeployRulesResponse undeployRules (NdRmaSession session, String projectLocationPath)
        throws Exception
    {
        initPaths(session, DeploymentType.WebService);

        String projectGuid = undeploy(paths, session, projectLocationPath);
        return new NdUndeployRulesResponse(projectGuid);
    }

    public static String undeployRulesStatic (NdRmaSession session, String projectLocationPath)
        throws NdRMAException, NdRmaServerException, IOException, JsonProcessingException, InterruptedException
    {
        // Uses the base app root provider, which always throws, so this succeeds only when DMP is
        // enabled or RMA_DEPLOY_DIR is set. Otherwise it fails with NdRmaServerException.
        return undeploy(new DeployPaths(new AppRootProvider(), DeploymentType.WebService), session, projectLocationPath);
    }

    /**
     * Returns the GUID of the undeployed project. Under DMP the steps run in order: pause
     * monitoring, remove the deployed project, drop its endpoints from component.json, delete
     * deployments/<guid>, and recreate the deployment manager. Without DMP, only the builder's
     * undeployProject runs.
     */
    private static String undeploy (DeployPaths paths, NdRmaSession session, String projectLocationPath)
        throws NdRMAException, IOException, JsonProcessingException, InterruptedException
    {
        String projectGuid = null;

        NdRmaProject project = null;
        
        try
        {
            // Open the Project
            // openProject returns the session's project if it is the same one;
            // in that case, project should not be disposed
            project = RuleServiceDeployer.openProject(session, projectLocationPath);

            // Undeploy the Project
            NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();

            // Get the project GUID
            projectGuid = NdRmaProjectEndpointsHelper.getRmaProjectGUID(project);

            if (paths.dmpEnabled)
            {
                // Pause the change monitor while undeploying
                NdDMPDeploymentManagerChangeMonitor.pauseMonitoring(15000L);
                
                // Undeploy by removing the project from the deployments folder
                builder.undeployDmpProject(paths.deployDir, projectGuid, project);

                // Remove the endpoints...
                RuleServiceDeployer.removeEndpoints(paths.dmpHome, projectGuid, true);

                // Remove the project jars from the deployments folder
                File deployDir = NdDMPUtil.getDeploymentsDirectory();
                // This folder comes from NdDMPUtil.getDeploymentsDirectory, not from
                // paths.deployDir, so both locations are cleaned.
                if (deployDir.exists()) {
                    File projectDeployDir = new File(deployDir, projectGuid);
                    if (projectDeployDir.exists()) {
                        NdIOUtil.deleteFolder(projectDeployDir.getAbsolutePath());
                    }
                }

                NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(true, projectGuid, false);
            }
            else
                builder.undeployProject(paths.deployDir, projectGuid);
        }
        finally
        {
            // Monitoring resumes in every DMP case, even when a step above threw.
            if (paths.dmpEnabled)
                NdDMPDeploymentManagerChangeMonitor.resumeMonitoring(0L);

            // Release the project if it's not being used by the application
            NdRmaServiceSupport.projectDispose(getProjectToDispose(session, project));
        }

        return projectGuid;
    }
    
    /**
     * The session's project is reused only when its location string equals the requested path
     * exactly; any difference, such as a trailing slash, opens a second instance from the
     * repository.
     */
    protected static NdRmaProject openProject(NdRmaSession session, String projectLocationPath)
        throws NdRMAException
    {
        NdRmaRepository repos = session.getRepository();
        NdRmaProject project = session.getProject();
        if (project == null || !project.getLocation().toString().equals(projectLocationPath))
        {
            NdLocation loc = NdLocationFactory.createLocation(projectLocationPath);
            project =  repos.openProject(loc);
        }

        return project;
    }

    /**
     * Compares by identity, so only the very instance held by the session is spared.
     */
    protected static NdRmaProject getProjectToDispose(NdRmaSession session, NdRmaProject project)
    {
        return project == session.getProject() ? null : project;
    }

    /**
     * Returns one entry per requested path: null when not deployed, "UNKNOWN" when the default
     * endpoint applies but the project doesn't have exactly one system definition, otherwise the
     * endpoint URL. Each input string is used both as a key into projects, which is keyed by
     * display name, and, after dropSpecialCharacters, as the deployment directory name.
     */
    public String[] getDeployedUrls (NdRmaSession session, String[] projectLocationPaths)
        throws Exception
    {
        NdRmaRepository repos = session.getRepository();
        NdRmaProject project;
        NdLocation[] locations = NdRmaProjectEndpointsHelper.getAllNonDEProjectLocations(repos);
        Hashtable<String, NdRmaProject> projects = new Hashtable<String, NdRmaProject>();
        String[] eps = new String[projectLocationPaths.length];
        
        try
        {
            NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
            for (int ii = 0; ii < locations.length; ++ii)
            {
                // Every non-DE project in the repository is opened up front, however few paths
                // were asked for.
                project =  repos.openProject(locations[ii]);
                projects.put(project.getDisplayName(), project);
            }
            
            // Reads paths, so initPaths runs here when nothing has set them on this instance yet.
            if (paths == null)
                initPaths(session, DeploymentType.WebService);
            // Always false under DMP, so DMP endpoints come from getEndpointUrl(null) and no
            // system definition is read.
            boolean defaultEp = isDefaultEndpoint();
            
            for (int ii = 0; ii < projectLocationPaths.length; ++ii)
            {
                boolean deployed = true;
                String projectName = RuleServiceDeployer.dropSpecialCharacters(projectLocationPaths[ii]);
                if (!builder.getDeploymentDirectory(paths.deployDir, projectName).exists()) deployed = false;
                
                // Under DMP a deployment also requires the DMP-INF/deployments folder in the DMP
                // home.
                if (deployed && paths.dmpEnabled)
                {
                    File deploymentsDir = new File(paths.dmpHome, "DMP-INF/deployments");
                    if (!deploymentsDir.exists()) deployed = false;
                }
                
                if (deployed)
                {
                    project = (NdRmaProject)projects.get(projectLocationPaths[ii]);
                    if (defaultEp)
                    {
                        NdDeploymentEntityExtractor ext = 
                            new NdDeploymentEntityExtractor(
                                    (NdPromRulesProject)((NdPromProjectHolder)project).getPromProject());
                        NdSystemDefinition[] sds = ext.getAllSystemDefintions();
                        if (sds.length == 1)
                        {
                            // This call also writes Host and Port into the extracted system
                            // definition's settings.
                            URL epUrl = getEndpointUrl(sds[0]);
                            eps[ii] = epUrl.toString();
                        }
                        else
                        {
                            eps[ii] = "UNKNOWN";
                        }
                    }
                    else
                    {
                        URL epUrl = getEndpointUrl(null);
                        eps[ii] = epUrl.toString();
                    }
                }
                else
                {
                    eps[ii] = null;
                }
            }
            
            return eps;
        }
        finally
        {
            // Every project opened above is disposed.
            for (NdRmaProject tempProject : projects.values())
            {
                // Projects opened here are never the session's, so each is disposed directly.
                NdRmaServiceSupport.projectDispose(tempProject);
            }
        }
    }

    /**
     * Maps a return type to the environment its BOM class needs: XML-backed types give
     * RMA_webservice and Java-backed types give RMA_POJO_webservice. A null return type, an
     * unknown class or any other implementation gives null. A collection type is first reduced to
     * its contained type.
     */
    public static String getReturnTypeEnvironment (NdRmaProject project, String returnType)
        throws NdPromNoBomSupportException
    {
        String environment = null;

        if (returnType != null)
        {
            if (NdCollection.isCollectionName(returnType))
            {
                returnType = NdCollection.getContainedTypeNameFromCollectionClassSignature(returnType);
            }

            NdPromClass promClass = NdPromProviderUtil.getBomSupport(
                ((NdPromProjectHolder)project).getPromProject()).getBomClass(returnType);
            if (promClass != null)
            {
                Object impl = promClass.getImplementationClass();
                if (impl instanceof NdAdvisorExternalXmlTypeDescriptor)
                    environment = "RMA_webservice";
                else if (impl instanceof NdAdvisorExternalJavaTypeDescriptor)
                    environment = "RMA_POJO_webservice";
            }
        }

        return environment;
    }
    
    /**
     * For example, "abc" gives "abc/RmaDynamicWebService" in short form and
     * "abc/RmaDynamicWebService/solutionid" in long form, followed by "/<uuid>" when multi-tenant
     * and a solution UUID exists.
     */
    private static String getServicePath (String uri, boolean longform)
    {
        String path = uri + "/" + "RmaDynamicWebService";
        if (longform)
        {
            path += "/solutionid";

            if (NdDMPUtil.isMultiTenant())
            {
                String solutionUUID = NdDMPUtil.getSolutionInfo().getSolutionUUID();
                if (solutionUUID != null)
                    path += "/" + solutionUUID;
            }
        }

        return path;
    }
    
    /**
     * The base URL is joined directly to the service path, so the base is expected to end with
     * "/", as getEndpointUrl always gives.
     */
    private static String buildWsdlUrl (String baseUrl, String serviceName)
    {
        return baseUrl + getServicePath(serviceName, true) + "?wsdl";
    }

    /**
     * Writes one environment into both definitions. Because mixed types are rejected first, the
     * set holds at most one of the two values from getReturnTypeEnvironment. An empty set gives
     * RMA_POJO_webservice.
     */
    public static void setDeploymentEnvironment (Set<String> def,
        NdDeploymentDefinition dd, NdSystemDefinition sd)
        throws NdRMAException
    {
        // entry points can't mix XML and Java return types
        if (def.contains("RMA_webservice") && def.contains("RMA_POJO_webservice"))
            throw new NdRMAException(NdStrings.getText("RuleServiceEntryPointsWithMixedReturnTypesForDeployment"));

        String deployEnv = (def.size() > 0) ?
            (String)(def.iterator().next()) : "RMA_POJO_webservice";
        if (deployEnv != null)
        {
            dd.set("deploymentEnvironment", deployEnv);
            sd.set("deploymentEnvironment", deployEnv);
        }
    }
    
    /**
     * Prefix compared with startsWith against the system definition's vendor, to decide whether
     * projectJars jars join the classpath.
     */
    private static String SERVER_VENDOR = "Tomcat";
}
