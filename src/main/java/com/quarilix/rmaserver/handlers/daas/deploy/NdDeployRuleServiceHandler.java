/*
 * Handles the deployRuleService, undeployRuleService and getWsdlLink actions: execute recomputes
 * the deploy directories for each request, dispatches on the action id and puts the result or any
 * exception into the action's response document. Deployment picks one rule service, deployment and
 * system definition from the project and copies them. It rewrites their entry points and logging
 * flags from an entry point configuration instance, builds a classpath and has
 * NdRmaServiceDeploymentBuilder generate and write the service, with extra endpoint, monitoring
 * and registration steps when DMP_ENV is set. Undeployment removes the service and the project's
 * persisted functions, and the WSDL action reports a link for each named project whose service
 * directory exists. The static trySyncDeploymentInstanceToRSD uses the same definition selection
 * but works the other way, writing signatures from the rule service definition into the
 * configuration instance that deployment later parses.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdTypeConstants;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.preferences.NdUIPreferncesStoreException;
import com.quarilix.rmaserver.server.java.dmp.NdComponentRestarter;
import com.quarilix.rmaserver.server.java.dmp.project.NdADMRegistrationEndpointsHelper;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobProvider;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.serverless.NdPersistedRSDBKMFunction;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.component.descriptor.ComponentDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements the handler contract through execute. The deployPaths field is rebuilt on every
 * execute call and read by the instance helpers, so those helpers may only run after
 * initDeployPaths within the same request.
 */
public final class NdDeployRuleServiceHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {

	/**
	 * Ide name of the value holder in the entry point configuration instance that lists entry
	 * point signatures; it is looked up with findElementByIdeName and named in the error raised
	 * when an explicitly given location lacks it.
	 */
	public static final String RULE_SERVICE_ENTRY_POINT_CONFIG_VH_NAME =	"Rule Service Entry Point"; //$NON-NLS-1$
	/**
	 * Ide names of the three boolean value holders whose values replace the logging flags passed
	 * to generateDeployment.
	 */
	private static final String INVOCATION_LOGGING_VH_NAME = "Invocation Logging"; //$NON-NLS-1$
	private static final String PAYLOAD_LOGGING_VH_NAME = "Payload Logging"; //$NON-NLS-1$
	private static final String RULE_SERVICE_LOGGING_VH_NAME = "Rule Service Logging"; //$NON-NLS-1$

	/**
	 * Folder under the DMP root (or under the file storage location outside DMP mode) that holds
	 * projectJars and the repository folder checked by needsDefaultEntryPoint.
	 */
	private static final String DMP_INF_DIR = "DMP-INF"; //$NON-NLS-1$
	
	/**
	 * Null until initDeployPaths runs at the start of execute.
	 */
	private DeployPaths deployPaths;
	
	/**
	 * Reads the applicationRoot init parameter; the non-DMP deploy directory fallback and the
	 * non-DMP staging layout in deployRuleService both depend on it, and a missing value raises
	 * NdUIPreferncesStoreException.
	 */
	final String getApplicationRoot() throws NdUIPreferncesStoreException {
		String applicationRoot = (String) getInitParameter("applicationRoot"); //$NON-NLS-1$
		if (applicationRoot == null) {
			throw new NdUIPreferncesStoreException(NdStrings.getText("ApplictionRootMustBeDefined")); //$NON-NLS-1$
		} else {
			return applicationRoot;
		}
	}
	
	/**
	 * Supplies the application root to DeployPaths. This base version always throws, so static
	 * callers that construct it directly (undeploy, undeployForMultiProject) can only get a deploy
	 * directory from DMP settings or RMA_DEPLOY_DIR, while initDeployPaths overrides it with
	 * getApplicationRoot.
	 */
	static class ApplicationRootProvider {
		public String resolveApplicationRoot() throws NdUIPreferncesStoreException {
			throw new NdUIPreferncesStoreException(NdStrings.getText("ApplictionRootMustBeDefined"));  //$NON-NLS-1$
		}
	}
	
	/**
	 * Resolves the directories from system properties at construction; each final field is
	 * assigned exactly once on every branch, and outside DMP mode all but deployDir are null.
	 */
	private static class DeployPaths {
		
		/**
		 * Field initializers run before the constructor body, so this flag is already set when the
		 * constructor branches on it.
		 */
		public final boolean dmpEnabled = (NdSystemProperties.getSystemProperty("DMP_ENV") != null); //$NON-NLS-1$
		
		public final String dmpRootDir;
		public final String repositoryDir;
		public final String tempDir;
		public final String deployDir;
		
		/**
		 * Static check for places that have no DeployPaths instance; returns null when DMP_ENV is
		 * unset.
		 */
		static String findDmpRoot() throws NdRmaServerException {
			if (NdSystemProperties.getSystemProperty("DMP_ENV") != null) {
				return NdDMPUtil.getDMPRootDir();
			} else {
				return null;
			}
		}
		
		DeployPaths(ApplicationRootProvider applicationRootProvider) throws NdRmaServerException {
			if (dmpEnabled) {
				dmpRootDir = NdDMPUtil.getDMPRootDir();
				// Inside the DMP runtime the repository, temp and deploy directories come from
				// DMP_REPO_DIR, DMP_TMP_DIR and DMP_DEPLOY_DIR; a missing or empty repository or
				// temp value is rejected, and the deploy directory is made canonical.
				if (NdDMPUtil.isDMPRuntime()) {
					repositoryDir = NdSystemProperties.getSystemProperty("DMP_REPO_DIR"); //$NON-NLS-1$
					if (repositoryDir == null || repositoryDir.length() < 1) {
						throw new NdRmaServerException(NdStrings.getText("DMP_REPO_DIRNotSpecified")); //$NON-NLS-1$
					}
					
					tempDir = NdSystemProperties.getSystemProperty("DMP_TMP_DIR"); //$NON-NLS-1$
					if (tempDir == null || tempDir.length() < 1) {
						throw new NdRmaServerException(NdStrings.getText("DMP_TMP_DIRNotSpecified")); //$NON-NLS-1$
					}
					
					try {
						deployDir = new File(NdSystemProperties.getSystemProperty("DMP_DEPLOY_DIR")).getCanonicalPath(); //$NON-NLS-1$
					} catch (IOException ex) {
						throw new NdRmaServerException(ex);
					}
				} else {
					// Otherwise in DMP mode the directories sit beside the wtp.deploy folder: for
					// wtp.deploy "/srv/x/deploy" the canonical paths are "/srv/x/temp" and
					// "/srv/x/webapps", and the DMP root doubles as the repository directory.
					String wtpDeploy = NdSystemProperties.getSystemProperty("wtp.deploy"); //$NON-NLS-1$
					if (wtpDeploy == null || wtpDeploy.length() < 1) {
						throw new NdRmaServerException(NdStrings.getText("WTPDeployNotSpecified")); //$NON-NLS-1$
					}

					try {
						tempDir = new File(wtpDeploy, "../temp").getCanonicalPath(); //$NON-NLS-1$
					} catch (IOException e) {
						throw new NdRmaServerException(e);
					}

					try {
						deployDir = new File(wtpDeploy, "../webapps").getCanonicalPath(); //$NON-NLS-1$
					} catch (IOException e) {
						throw new NdRmaServerException(e);
					}

					repositoryDir = dmpRootDir;
				}
			} else {
				dmpRootDir = null;
				repositoryDir = null;
				tempDir = null;

				// Outside DMP mode only deployDir is set: RMA_DEPLOY_DIR is used as given, without
				// canonicalizing, otherwise a webapps folder one or two levels above the
				// application root is used.
				String deployDirProp = NdSystemProperties.getSystemProperty("RMA_DEPLOY_DIR"); //$NON-NLS-1$
				if (deployDirProp == null) {
					try {
						File deployF = new File(applicationRootProvider.resolveApplicationRoot(), "../webapps"); //$NON-NLS-1$
						// Example: for root "/opt/a/root", "/opt/a/webapps" is tried first and
						// "/opt/webapps" is used when it does not exist; the second path is taken
						// whether it exists or not.
						if (!deployF.exists()) {
							deployF = new File(applicationRootProvider.resolveApplicationRoot(), "../../webapps"); //$NON-NLS-1$
						}
						deployDir = deployF.getCanonicalPath();
					} catch (NdUIPreferncesStoreException ex) {
						// Both failure kinds are wrapped so the constructor throws only
						// NdRmaServerException.
						throw new NdRmaServerException(ex);
					} catch (IOException ex) {
						throw new NdRmaServerException(ex);
					}
				} else {
					deployDir = deployDirProp;
				}
			}
		}
		
	}
	
	/**
	 * Rebuilds the paths with a provider that delegates to getApplicationRoot, so the non-DMP
	 * fallback can consult the init parameter.
	 */
	private void initDeployPaths(NdActionRequest request) throws NdRmaServerException {
		deployPaths = new DeployPaths(new ApplicationRootProvider() {
			@Override
			public String resolveApplicationRoot() throws NdUIPreferncesStoreException {
				return getApplicationRoot();
			}
		});
	}
	
	/**
	 * Decides whether getWsdlLinks derives each project's address from its own system definition;
	 * in DMP mode the address never counts as defaulted, because buildDeployUrl then takes it from
	 * OPENSHIFT_APP_DNS.
	 */
	private boolean isDeployAddressDefaulted() {
		boolean defaulted;
		if (deployPaths.dmpEnabled) {
			defaulted = false;
		} else {
			String deployHost = NdSystemProperties.getSystemProperty("RMA_DEPLOY_HOST"); //$NON-NLS-1$
			boolean hostDefaulted = (deployHost == null || deployHost.length() < 1);

			String deployPort = NdSystemProperties.getSystemProperty("RMA_DEPLOY_PORT"); //$NON-NLS-1$
			defaulted = (deployPort == null || deployPort.length() < 1);
		}
		return defaulted;
	}
	
	/**
	 * Builds the base deploy URL and writes the chosen host and port back into the system
	 * definition's environment settings when a definition is given; a null definition yields a URL
	 * from system properties and defaults alone.
	 */
	private URL buildDeployUrl(NdSystemDefinition systemDefinition) throws NdRmaServerException, NdConfigurationException {
		URL deployUrl;
		if (deployPaths.dmpEnabled) {
			try {
				// java.net.URL.getPort returns -1 when the OPENSHIFT_APP_DNS value carries no
				// explicit port, and that -1 is what gets stored as Port.
				deployUrl = new URL("http://" + NdSystemProperties.getSystemProperty("OPENSHIFT_APP_DNS") + "/");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				if (systemDefinition != null) {
					NdSystemEnvironmentSettings settings = systemDefinition.getEnvironmentSettings();
					settings.set("Host", deployUrl.getHost()); //$NON-NLS-1$
					settings.set("Port", Integer.toString(deployUrl.getPort())); //$NON-NLS-1$
				}
			} catch (MalformedURLException e) {
				throw new NdRmaServerException(e);
			}
		} else {
			// A non-empty RMA_DEPLOY_HOST wins and is copied into the settings, otherwise the
			// settings' Host is read; the port below follows the same rule.
			String host = NdSystemProperties.getSystemProperty("RMA_DEPLOY_HOST"); //$NON-NLS-1$
			if (systemDefinition != null) {
				NdSystemEnvironmentSettings settings = systemDefinition.getEnvironmentSettings();
				if (host == null || host.length() < 1) {
					host = settings.get("Host"); //$NON-NLS-1$
				} else {
					settings.set("Host", host); //$NON-NLS-1$
				}
			}

			String port = NdSystemProperties.getSystemProperty("RMA_DEPLOY_PORT"); //$NON-NLS-1$
			if (systemDefinition != null) {
				NdSystemEnvironmentSettings settings = systemDefinition.getEnvironmentSettings();
				if (port == null || port.length() < 1) {
					port = settings.get("Port"); //$NON-NLS-1$
				} else {
					settings.set("Port", port); //$NON-NLS-1$
				}
			}

			try {
				deployUrl = new URL("http://" //$NON-NLS-1$
						+ (host != null ? host : "localhost") //$NON-NLS-1$
						+ (port != null ? ":" + port : ":8080") //$NON-NLS-1$ //$NON-NLS-2$
						+ "/"); //$NON-NLS-1$
			} catch (MalformedURLException e) {
				throw new NdRmaServerException(e);
			}
		}
		return deployUrl;
	}

	/**
	 * The execute method that launches the operation requested.
	 * 
	 * @param request
	 *            - the NdActionRequest to launch
	 * @return the Document containing the result of the method, as well as
	 *         status information
	 * @throws NdRmaServerException
	 *             if an unexpected error occurs while executing the method
	 */
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException {
		// Paths are recomputed from the current system properties before anything else reads
		// deployPaths.
		initDeployPaths(request);
		
		NdRmaSession rmaSession = getRmaSession(request);
		NdAction action = request.getAction();
		// An invalid session returns the response document without any status being set here.
		if (!isSessionValid(request, rmaSession))
			return action.getDocumentForResponse();
		try {
			// Thrown inside the try so it is reported through the error status like any other
			// failure.
			if (deployPaths.deployDir == null) {
				throw new RuntimeException(NdStrings.getText("NoServiceDeploymentDirectoryDefined")); //$NON-NLS-1$
			}
			Element response = null;
			if (action.getId().equals("deployRuleService")) { //$NON-NLS-1$
				// When deploying a service, search index is invalidated.
				if (!rmaSession.getSessionProperties().isBKMHostEnabled()) {
					NdRmaSearchHelper rmaSearchHelper = new NdRmaSearchHelper(rmaSession);
					rmaSearchHelper.deleteSearchIndex();
				}

				response = deployRuleService(request);
			} else if (action.getId().equals("undeployRuleService")) { //$NON-NLS-1$
				response = undeployRuleService(request);
			} else if (action.getId().equals("getWsdlLink")) { //$NON-NLS-1$
				response = getWsdlLinks(request);
			}
			
			if (response != null)
				action.setResponseData(response);
			// Reached for any action id, including one that no branch matches, which therefore
			// succeeds with no response data.
			action.setResponseStatus("success"); //$NON-NLS-1$
		} catch (Exception e) {
			// Any exception from the helpers becomes a single-element exception array on the
			// response with status error; nothing is rethrown to the caller.
			action.setResponseExceptions(new Exception[] { e });
			action.setResponseStatus("error"); //$NON-NLS-1$
		}

		return action.getDocumentForResponse();
	}

	/**
	 * Removes special characters through NdRmaAdbSupport; deployment names its service directory
	 * with it and getWsdlLinks applies it to UI names, so both sides must use the same rule.
	 */
	private static String sanitizeName(String name) {
		return NdRmaAdbSupport.dropSpecialCharacters(name);
	}
	
	/**
	 * The descriptor sits at DMP-INF/component.json under the given root; only DMP mode reads it.
	 */
	private static File getComponentDescriptorFile(String rootDir) {
		return new File(rootDir, "/DMP-INF/component.json"); //$NON-NLS-1$
	}
	
	private static ComponentDescriptor loadComponentDescriptor(String rootDir) {
		return ComponentDescriptor.load(getComponentDescriptorFile(rootDir).getAbsolutePath());
	}

	/**
	 * Maps a collection display name to its collection name, keeping the input when no mapping
	 * exists, so plain type names pass through unchanged.
	 */
	private static String toCollectionName(String name) {
		String collName = NdCollection.getCollectionNameFromDisplayName(name);
		if (collName == null) {
			collName = name;
		}
		return collName;
	}

	/**
	 * Reverse direction used when building signatures: display names when the flag is set, names
	 * unchanged otherwise.
	 */
	private static String toCollectionNameOrDisplay(String name, boolean toDisplayName) {
		return (toDisplayName ? NdCollection.getCollectionDisplayName(name) : name);
	}
	
	/**
	 * Returns the first element whose template parameter has the given ide name, skipping elements
	 * without a parameter, or null when none matches.
	 */
	private static NdInstantiationElement findElementByIdeName(NdPromInstance instance, String ideName) {
		NdInstantiationElement element = null;
		NdInstantiationElement[] elements = instance.getElements();
		for (int i = 0; i < elements.length; i++) {
		    NdInstantiationElement elem = elements[i];
		    NdTemplateParameter p = elem.tryGetParameter();
		    if (p != null && NdBaseObject.areIdentical(ideName, p.getIdeName())) {
		    	element = elem;
		    	break;
		    }
		}
		return element;
	}
	
	/**
	 * True when a direct sub project has the display name exactly "DMP"; it decides which of two
	 * definitions is kept when one of them lies in the excluded folder.
	 */
	private static boolean hasDmpSubProject(NdPromProject promProject) throws NdRomException {
		boolean found = false;
		NdPromProject[] subProjects = promProject.getSubProjects();
		for (int i = 0; i < subProjects.length; i++) {
			if ("DMP".equals(subProjects[i].getDisplayName())) { //$NON-NLS-1$
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Immutable result of resolveDeploymentSelection. The arrays are the ones returned by
	 * NdDMPDeploymentDefinitionSupport, so changes made to their elements during selection stay
	 * visible through them; entryPointInstance is null when no entry point location could be
	 * resolved.
	 */
	private static final class DeploymentSelection {
		public final NdRmaProject project;
		public final NdDeploymentEntityExtractor extractor;
		public final NdRuleServiceDefinition[] ruleServiceDefinitions; 
		public final NdDeploymentDefinition[] deploymentDefinitions; 
		public final NdSystemDefinition[] systemDefinitions; 
		public final int ruleServiceIndex; 
		public final int deploymentIndex; 
		public final int systemIndex; 
		public final boolean ruleServiceExcluded;
		public final String entryPointLocation;
		public final boolean locationGiven;
		public final NdPromInstance entryPointInstance;
		
		DeploymentSelection(
				NdRmaProject project,
				NdDeploymentEntityExtractor extractor,
				NdRuleServiceDefinition[] ruleServiceDefinitions,
				NdDeploymentDefinition[] deploymentDefinitions,
				NdSystemDefinition[] systemDefinitions,
				int ruleServiceIndex,
				int deploymentIndex,
				int systemIndex,
				boolean ruleServiceExcluded,
				String entryPointLocation,
				boolean locationGiven,
				NdPromInstance entryPointInstance
		) {
			this.project = project;
			this.extractor = extractor;
			this.ruleServiceDefinitions = ruleServiceDefinitions;
			this.deploymentDefinitions = deploymentDefinitions;
			this.systemDefinitions = systemDefinitions;
			this.ruleServiceIndex = ruleServiceIndex;
			this.deploymentIndex = deploymentIndex;
			this.systemIndex = systemIndex;
			this.ruleServiceExcluded = ruleServiceExcluded;
			this.entryPointLocation = entryPointLocation;
			this.locationGiven = locationGiven;
			this.entryPointInstance = entryPointInstance;
		}
	}
	
	/**
	 * Fetches the configured definitions from the project and selects the
	 * rule service, deployment and system definitions to deploy.
	 */
	private static DeploymentSelection resolveDeploymentSelection(NdRmaProject project, String ruleServiceDefinitionLocation, String entryPointConfigInstancePath) throws Exception {
		// The casts require an NdRmaProjectImpl whose prom project is a rules project; any other
		// type fails with ClassCastException.
		NdPromRulesProject rulesProject = (NdPromRulesProject) ((NdRmaProjectImpl) project).getPromProject();
		NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo info = NdDMPDeploymentDefinitionSupport.getSelectedDeploymentDefinitions(rulesProject);
		NdRuleServiceDefinition[] ruleServiceDefinitions = info.rsds;
		NdDeploymentDefinition[] deploymentDefinitions = info.dds;
		NdSystemDefinition[] systemDefinitions = info.sds;
		// Indexes of the chosen definitions; -1 means none has been chosen yet.
		int ruleServiceIndex = -1;
		int deploymentIndex = -1;
		int systemIndex = -1;

		// Set when the chosen rule service definition lies under the Excluded from RMA folder;
		// needsDefaultEntryPoint reads it.
		boolean ruleServiceExcluded = false;
		
		// Both flags start true and are cleared only where a definition outside the excluded
		// folder is chosen; they are used only to align deployment environments further down.
		boolean deploymentExcluded = true;
		boolean systemExcluded = true;

		// Exactly one definition of each kind: all indexes are 0 and no selection error is
		// possible; a deployment or system definition without promItemLocation keeps its flag
		// true.
		if (ruleServiceDefinitions.length == 1 && deploymentDefinitions.length == 1 && systemDefinitions.length == 1) {
			ruleServiceIndex = 0;
			String ruleServiceLocation = ruleServiceDefinitions[ruleServiceIndex].get("promItemLocation"); //$NON-NLS-1$
			if (ruleServiceLocation != null && ruleServiceLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
				ruleServiceExcluded = true;
			}
			
			deploymentIndex = 0;
			systemIndex = 0;
			
			String ddLocation = deploymentDefinitions[deploymentIndex].get("promItemLocation"); //$NON-NLS-1$
			if (ddLocation != null && !ddLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
				deploymentExcluded = false;
			}
			
			String sysLocation = systemDefinitions[systemIndex].get("promItemLocation"); //$NON-NLS-1$
			if (sysLocation != null && !sysLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
				systemExcluded = false;
			}
		} else {
			// With two rule service definitions the one not under the excluded folder is chosen,
			// checking the first before the second; if neither is excluded the index stays -1 and
			// the error below is raised.
			if (ruleServiceDefinitions.length == 2) {
				String ruleServiceLocation = ruleServiceDefinitions[0].get("promItemLocation"); //$NON-NLS-1$
				if (ruleServiceLocation != null && ruleServiceLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
					ruleServiceIndex = 1;
				} else {
					String ruleServiceLocation1 = ruleServiceDefinitions[1].get("promItemLocation"); //$NON-NLS-1$
					if (ruleServiceLocation1 != null && ruleServiceLocation1.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
						ruleServiceIndex = 0;
					}
				}
			} else if (ruleServiceDefinitions.length == 1) {
				ruleServiceIndex = 0;
				
				String ruleServiceLocation = ruleServiceDefinitions[ruleServiceIndex].get("promItemLocation"); //$NON-NLS-1$
				if (ruleServiceLocation != null && ruleServiceLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
					ruleServiceExcluded = true;
				}
			}

			// With two deployment definitions and one of them excluded, a project with a DMP sub
			// project keeps the excluded one and its flag, other projects take the other one and
			// clear the flag. Example: first excluded, no DMP sub project, gives index 1 and
			// deploymentExcluded false.
			if (deploymentDefinitions.length == 2) {
				String ddLocation = deploymentDefinitions[0].get("promItemLocation"); //$NON-NLS-1$
				if (ddLocation != null && ddLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
					if (hasDmpSubProject(rulesProject)) {
						deploymentIndex = 0;
					} else {
						deploymentIndex = 1;
						deploymentExcluded = false;
					}
				} else {
					String ddLocation1 = deploymentDefinitions[1].get("promItemLocation"); //$NON-NLS-1$
					if (ddLocation1 != null && ddLocation1.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
						if (hasDmpSubProject(rulesProject)) {
							deploymentIndex = 1;
						} else {
							deploymentIndex = 0;
							deploymentExcluded = false;
						}
					}
				}
			} else if (deploymentDefinitions.length == 1) {
				// A single deployment definition is taken as it is and its flag stays true.
				deploymentIndex = 0;
			}
			
			// System definitions follow the same rule as deployment definitions, including the DMP
			// sub project check.
			if (systemDefinitions.length == 2) {
				String sysLocation = systemDefinitions[0].get("promItemLocation"); //$NON-NLS-1$
				if (sysLocation != null && sysLocation.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
					if (hasDmpSubProject(rulesProject)) {
						systemIndex = 0;
					} else {
						systemIndex = 1;
						systemExcluded = false;
					}
				} else {
					String sysLocation1 = systemDefinitions[1].get("promItemLocation"); //$NON-NLS-1$
					if (sysLocation1 != null && sysLocation1.startsWith("/Decision Executor Folder/Excluded from RMA/")) { //$NON-NLS-1$
						if (hasDmpSubProject(rulesProject)) {
							systemIndex = 1;
						} else {
							systemIndex = 0;
							systemExcluded = false;
						}
					}
				}
			} else if (systemDefinitions.length == 1) {
				systemIndex = 0;
			}

			// Zero or more than two definitions of any kind, or two of which none is excluded,
			// leave an index at -1 and abort.
			if (ruleServiceIndex == -1 || deploymentIndex == -1 || systemIndex == -1) {
				throw new NdRMAException(NdStrings.getText("ExactlyOneRSDandDDandSDRequiredToDeploy")); //$NON-NLS-1$
			}
		}
			
		// keep the deployment environment of the excluded definition in line with the other one
		if (deploymentExcluded != systemExcluded)	{
			if (deploymentExcluded) {
				String deploymentEnvironment = systemDefinitions[systemIndex].getDeploymentEnvironment();
				deploymentDefinitions[deploymentIndex].set("deploymentEnvironment", deploymentEnvironment); //$NON-NLS-1$
			} else {
				String deploymentEnvironment = deploymentDefinitions[deploymentIndex].getDeploymentEnvironment();
				systemDefinitions[systemIndex].set("deploymentEnvironment", deploymentEnvironment); //$NON-NLS-1$
			}
		}

		NdLocation entryPointLocation = null;
		
		// Becomes false when the rule service definition location is blank and the entry point
		// path is used instead; findEntryPointElement then accepts a missing value holder.
		boolean locationGiven = true;

		String entryPointLocationStr = ruleServiceDefinitionLocation;
		
		// fall back to the entry point config instance path when no location is given
		if (entryPointLocationStr == null || entryPointLocationStr.trim().length() == 0) {
			entryPointLocationStr = entryPointConfigInstancePath;
			locationGiven = false;
		}

		// When both inputs are blank no location is built and entryPointInstance stays null, which
		// makes callers skip all entry point handling.
		if (entryPointLocationStr != null && entryPointLocationStr.trim().length() > 0) {
			entryPointLocationStr = entryPointLocationStr.trim();
			entryPointLocation = NdLocationFactory.createLocation(entryPointLocationStr);
		}
		
		NdPromInstance entryPointInstance = null;
		if (entryPointLocation != null) {
			// The location is resolved as absolute within the rules project; a missing item is an
			// error, and the item's stored content must be an NdPromInstance.
			NdPromItem item = (NdPromItem) rulesProject.lookupEntryByAbsoluteLocation(entryPointLocation);
			if (item == null) {
				throw new NdRMAException(NdStrings.formatWithOneArg("UnableToFindEntryPointConfigInstance", entryPointLocationStr)); //$NON-NLS-1$
			}
			entryPointInstance = (NdPromInstance) item.getItemStorageContent();
		}
		
		return new DeploymentSelection(
				project,
				info.deployExtractor,
				ruleServiceDefinitions,
				deploymentDefinitions,
				systemDefinitions,
				ruleServiceIndex,
				deploymentIndex,
				systemIndex,
				ruleServiceExcluded,
				entryPointLocationStr,
				locationGiven,
				entryPointInstance
		);
	}
	
	/**
	 * Looks up the entry point value holder; when it is missing, an explicitly given location is
	 * an error, while the fallback path yields null so the caller can decide on a default entry
	 * point.
	 */
	private static NdInstantiationElement findEntryPointElement(DeploymentSelection selection) throws Exception {
		NdInstantiationElement element = findElementByIdeName(selection.entryPointInstance, RULE_SERVICE_ENTRY_POINT_CONFIG_VH_NAME);
		if (element == null) {
			if(selection.locationGiven) {
                throw new NdRMAException(NdStrings.formatWithTwoArgs("UnableToFindRuleServiceEntryPointValueHolder", RULE_SERVICE_ENTRY_POINT_CONFIG_VH_NAME, selection.entryPointLocation));  //$NON-NLS-1$
            }
		}
		return element;
	}
	
	/**
	 * Only an excluded rule service definition without entry points can need the default, and only
	 * when DMP_ENV is set and the repository folder under DMP-INF lists at least one entry.
	 */
	private static boolean needsDefaultEntryPoint(DeploymentSelection selection) throws NdRmaServerException {
		boolean needsDefaultEntryPoint = false;
		
		if (selection.ruleServiceExcluded && 
				selection.ruleServiceDefinitions[selection.ruleServiceIndex].getEntryPoints().length < 1) {
			String dmpRootDir = DeployPaths.findDmpRoot();
			if (dmpRootDir != null) {
				String repositoryDirPath = new File(
						new File(dmpRootDir, DMP_INF_DIR),
						"repository" //$NON-NLS-1$
				).getPath();
				// an empty repository needs no default entry point
				if (!DmpUploadChecks.listRepositoryEntries(repositoryDirPath).isEmpty) {
					needsDefaultEntryPoint = true;
				}
			}
		}
		
		return needsDefaultEntryPoint;
	}
	
	/**
	 * Adds an entry point named dmpentrypoint that, by the argument order deployRuleService uses
	 * for addEntryPoint, returns Object and takes one Object argument.
	 */
	private static void addDefaultEntryPoint(NdRuleServiceDefinition rsd) {
		rsd.addEntryPoint(
			"dmpentrypoint", //$NON-NLS-1$
			"dmpentrypoint", //$NON-NLS-1$
			"Object", //$NON-NLS-1$
			new String[] { "Object" } //$NON-NLS-1$
		);
	}
	
	/**
	 * Builds the signature text stored in value holders and parsed again in deployRuleService.
	 * Example: name "score", argument types A and B, return type R give "score(A, B) : R"; with a
	 * null or void return type the part after the parenthesis is left out.
	 */
	private static String buildSrlSignature(NdSrlInvocationFunctional func, boolean toDisplayNames) {
		StringBuffer signature = new StringBuffer(func.getSrlName());
		signature.append("("); //$NON-NLS-1$
		String[] argTypes = func.getSrlArgumentType();
		if (argTypes != null) {
			for (int i = 0; i < argTypes.length; i++) {
				if (i > 0)
					signature.append(", "); //$NON-NLS-1$
				signature.append(toCollectionNameOrDisplay(argTypes[i], toDisplayNames));
			}
		}
		signature.append(")"); //$NON-NLS-1$
		String retType = func.getSrlReturnType();
		if (retType != null && !NdTypeConstants.VOID.equals(retType)) {
			signature.append(" : "); //$NON-NLS-1$
			signature.append(toCollectionNameOrDisplay(retType, toDisplayNames));
		}
		return signature.toString();
	}
	
	/**
	 * Fills the entry point value holder of the configuration instance from the rule service
	 * definition's entry points; without override it writes only when the holder is empty, and it
	 * does nothing when no configuration instance resolves or the holder is absent for a fallback
	 * location.
	 */
	public static void trySyncDeploymentInstanceToRSD(NdRmaProject project, String ruleServiceDefinitionLocation, String entryPointConfigInstancePath, boolean override) throws Exception {
		DeploymentSelection selection = resolveDeploymentSelection(project, ruleServiceDefinitionLocation, entryPointConfigInstancePath);
		if (selection.entryPointInstance != null) {
			NdInstantiationElement element = findEntryPointElement(selection);
			
			if (element != null) {
				boolean doSync = override;
				// Empty means a list with no elements, a list whose single element is null or has
				// a null or blank value, or a non-list holder with a blank value.
				if (!override) {
					if (element instanceof NdInstantiationList) {
					    NdInstantiationList listElem = (NdInstantiationList)element;
					    NdValuedInstance valueInstance;
					    doSync = (listElem.getElementCount() == 0);
					    if (!doSync && listElem.getElementCount() == 1) {
							valueInstance = (NdValuedInstance)listElem.getElement(0);
							doSync = (valueInstance == null || valueInstance.getValue() == null || valueInstance.getValue().trim().length() < 1);
					    }
                    } else {
                    	//the entry point Value holder is not a list.
                    	String val = ((NdValuedInstance)element).getValue();
                    	doSync = (val == null || val.trim().length() < 1);
                    }
				}

				if (doSync) {
					NdRuleServiceDefinition rsd;
					// When a default entry point is needed it is added to a clone, so the
					// project's stored definition keeps its entry points.
					if (needsDefaultEntryPoint(selection)) {
						rsd = (NdRuleServiceDefinition) selection.ruleServiceDefinitions[selection.ruleServiceIndex].clone();
						addDefaultEntryPoint(rsd);
					} else {
						rsd = selection.ruleServiceDefinitions[selection.ruleServiceIndex];
					}
					NdDeploymentDefinition dd =
							selection.deploymentDefinitions[selection.deploymentIndex];
					NdSystemDefinition sd =
							selection.systemDefinitions[selection.systemIndex];
					
					NdConfigDefinitionToQDeployerModelAdapter adapterModel;
					// An adapter error whose original cause is an NdServerException still yields
					// the uncorrected adapter; any other cause is rethrown.
					try {
						adapterModel = selection.extractor.createQDeployerModelAdapter(rsd, dd, sd);
					} catch (NdDeploymentEntityExtractor.NdQDeployerModelAdapterException e) {
						Throwable originalCause = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
						if (originalCause instanceof NdServerException) {
							adapterModel = e.getUncorrectedAdapter();
						} else {
							throw e;
						}
					}
					
					// Only the first deploy rules service configuration is read; when it has no
					// entry point configs the value holder is left untouched.
					NdDeployRulesServiceEntryPointConfig[] epConfigs = adapterModel.getServerConfig().getDeployRulesServiceConfig(0).getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
					if (epConfigs.length > 0) {
						// The allowed values become a lookup map; when the holder declares none,
						// every signature is accepted.
						String[] allowedValues = element.getAllowedInstantiationValues();
						NdHashMap allowedSrlSigs;
						if (allowedValues.length > 0) {
							allowedSrlSigs = new NdHashMap();
							for (int i = 0; i < allowedValues.length; i++) {
								allowedSrlSigs.put(allowedValues[i], allowedValues[i]);
							}
						} else {
							allowedSrlSigs = null;
						}

		                // A non-list holder receives the signature of the first configuration that
		                // has a functional, and the method then returns; when none has one the
		                // value is left unchanged.
		                if (!(element instanceof NdInstantiationList)) {
		                	//a single SRL entry point is set.
		                	NdSrlInvocationFunctional singleSrlFunc = null;
		                	for (int i = 0; i < epConfigs.length; i++) {
		                    	singleSrlFunc = epConfigs[i].getSrlInvocationFunctional();
		                    	if (singleSrlFunc != null) break;
		                    }
		                	if(singleSrlFunc != null) {
		                		String srlSignature = buildSrlSignature(singleSrlFunc, true);
	                			// The display-name form is preferred; the raw form replaces it
	                			// only when it alone is allowed, and if neither is allowed the
	                			// display form is written anyway.
	                			if (allowedSrlSigs != null && !allowedSrlSigs.containsKey(srlSignature)) {
	                				String srlSignatureAlt = buildSrlSignature(singleSrlFunc, false);
	                				if (allowedSrlSigs.containsKey(srlSignatureAlt)) {
	                					srlSignature = srlSignatureAlt;
	                				}
	                			}
	                			((NdValuedInstance)element).setValue(srlSignature);
	                		}
		                	return;
		                }

						NdInstantiationList listElem = (NdInstantiationList) element;
						
						// The list is cleared before refilling, so a sync with override replaces
						// every earlier entry.
						listElem.removeAll();
						
						// elemIdx advances only for written elements, so configurations without a
						// functional leave no gaps in the list.
						int elemIdx = 0;
						for (int j = 0; j < epConfigs.length; j++) {
							NdSrlInvocationFunctional srlFunc = epConfigs[j].getSrlInvocationFunctional();
							if (srlFunc == null) continue;
							NdValuedInstance elem = (NdValuedInstance) listElem.createElementAt(elemIdx);
							String srlSignature = buildSrlSignature(srlFunc, true);
                			if (allowedSrlSigs != null && !allowedSrlSigs.containsKey(srlSignature)) {
                				String srlSignatureAlt = buildSrlSignature(srlFunc, false);
                				if (allowedSrlSigs.containsKey(srlSignatureAlt)) {
                					srlSignature = srlSignatureAlt;
                				}
                			}
							elem.setValue(srlSignature); 
		                	elemIdx++; 
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calls the rule service deployer to publish the Rule Project and creates
	 * the following Elements in the Document for return:
	 * <ul>
	 * <li>wsdlLink</li>
	 * <li>restfulLink</li>
	 * <li>displayName</li>
	 * </ul>
	 * 
	 * @param request
	 *            - the NdActionRequest
	 * @return the Element containing the response data
	 * @throws Exception
	 *             if an error occurs
	 */
	private Element deployRuleService(NdActionRequest request) throws Exception {
		NdRmaSession rmaSession = getRmaSession(request);
		NdAction action = request.getAction();
		// Records whether monitoring was suspended so the finally block resumes it only in that
		// case.
		boolean monitoringSuspended = false;
		boolean isProjectDeployed = false;
		NdRmaProject proj = null;
		try {
			// The project is reused from the session when its location matches, otherwise opened;
			// the finally block disposes it only in the latter case.
			String projectPath = action.getRequestParameter("selected_project_path"); //$NON-NLS-1$
			proj = _getRelevantProject(rmaSession, projectPath);

			DeploymentSelection selection = resolveDeploymentSelection(
				proj,
				action.getRequestParameter(NdDaasConstants.RSD_CONFIG_PATH),
				action.getRequestParameter("entryPointPath") //$NON-NLS-1$
			);
			
			// The project GUID, sanitized, names the staging folder, the deployed service and the
			// WSDL path.
			String projectId = NdRmaProjectEndpointsHelper.getRmaProjectGUID(proj);
			String projectName = sanitizeName(projectId);
			String deployStagingDir;
			String advisorEARHome;
			File projectJarsDir;
			// In DMP mode staging and the deploymentJars home come from DeployPaths; outside it
			// staging comes from the session's file storage location resolved against the
			// application root, which is also the jar home. projectJars is looked for under
			// DMP-INF first, with the other location as fallback.
			if (deployPaths.dmpEnabled) {
				deployStagingDir = deployPaths.tempDir;
				advisorEARHome = deployPaths.repositoryDir;

				projectJarsDir = new File(new File(deployPaths.dmpRootDir, DMP_INF_DIR), "projectJars"); //$NON-NLS-1$
				if (!projectJarsDir.exists()) {
					projectJarsDir = new File(deployPaths.repositoryDir, "projectJars"); //$NON-NLS-1$
				}
			} else {
				String appRoot = getApplicationRoot();
				advisorEARHome = appRoot;
				NdRmaSessionProperties sessionProps = getRmaSession(request).getSessionProperties();
				deployStagingDir = NdRmaAdbSupport.getFullPath(sessionProps.getFileStorageLocation(), appRoot);
				
				projectJarsDir = new File(new File(sessionProps.getFileStorageLocation(), DMP_INF_DIR), "projectJars"); //$NON-NLS-1$
				if (!projectJarsDir.exists()) {
					projectJarsDir = new File(appRoot, "projectJars"); //$NON-NLS-1$
				}
			}
			// Staging folder for this project under deploymentStaging; it becomes the system
			// definition's target directory.
			String deploymentStagingDir = NdRmaAdbSupport.getFullPath(projectName, NdRmaAdbSupport.getFullPath(
					"deploymentStaging", deployStagingDir)); //$NON-NLS-1$
			String jarDirectory = NdRmaAdbSupport.getFullPath("deploymentJars", //$NON-NLS-1$
					advisorEARHome);

			// Working copies, so the renames, entry point changes and settings written below leave
			// the project's definitions as they are.
			NdRuleServiceDefinition rsd = (NdRuleServiceDefinition) selection.ruleServiceDefinitions[selection.ruleServiceIndex].createCopy();
			NdDeploymentDefinition dd = (NdDeploymentDefinition) selection.deploymentDefinitions[selection.deploymentIndex].createCopy();
			NdSystemDefinition sd = (NdSystemDefinition) selection.systemDefinitions[selection.systemIndex].createCopy();
			
			rsd.setRuleServiceName("RmaDynamicWeb"); //$NON-NLS-1$

			dd.setRuleServerName(null);
			
            // Default value for extra logging settings:
            boolean ruleServiceLogging = false;
            boolean payloadLogging = false;
            // Invocation logging is on unless the nd.dmpInvocationLoggingDisabled property is
            // true; the logging value holders further down may replace all three flags.
            boolean invocationLogging = !NdSystemProperties.getBooleanSystemProperty("nd.dmpInvocationLoggingDisabled"); //$NON-NLS-1$
            
			// All entry point and logging overrides apply only when a configuration instance was
			// resolved.
			if (selection.entryPointInstance != null) {
				NdInstantiationElement element = findEntryPointElement(selection);
				if (element == null) {
					//if no value holder set, add dmpentrypoint as an entry point when needed
					if (needsDefaultEntryPoint(selection)) {
						addDefaultEntryPoint(rsd);
					}
				} else {
					//a value holder is set
					NdArrayList entryPointStringList = new NdArrayList();
					// Trimmed non-blank values are collected from either holder shape; blank and
					// null values are dropped, so a holder with only blanks leads to the error
					// below.
					if (element instanceof NdInstantiationList) {
						NdInstantiationList listElem = (NdInstantiationList) element;
						for (int j = 0; j < listElem.getElementCount(); j++) {
							NdValuedInstance valueInstance = (NdValuedInstance)listElem.getElement(j);
							if (valueInstance != null) {
								String entryPointString = (String)valueInstance.getValue();
								if (entryPointString != null) {
									entryPointString = entryPointString.trim();
									if (entryPointString.length() >= 1) {
										entryPointStringList.addElement(entryPointString);
									}
								}
							}
						}
					} else if (element != null) {
						//if the element is not a list, it must be a ValuedInstance
						String entryPointString = (String)((NdValuedInstance)element).getValue();
						if (entryPointString != null) {
							entryPointString = entryPointString.trim();
							if (entryPointString.length() > 0) {
								entryPointStringList.addElement(entryPointString);
							}
						}
					}
					
	                if (entryPointStringList.size() < 1) {
	                    throw new NdRMAException(NdStrings.getText("NoRuleServiceEntryPointsSpecified"));  //$NON-NLS-1$
				    }
	                
	                //remove the existing entry points before adding the configured ones.
	                NdDeployRulesServiceEntryPointConfig[] eps = rsd.getEntryPoints();
	                for (int i = 0; i < eps.length; i++) {
						rsd.removeEntryPoint(eps[i].getEntryPointId());
					}
	                
	                // Collects the environments implied by the entry points' return types;
	                // duplicates collapse in the set before
	                // RuleServiceDeployer.setDeploymentEnvironment applies them to the copies.
	                Set deployEnvironmentsByReturnTypes = new HashSet();
	                
				    for (int j = 0; j < entryPointStringList.size(); j++) {
	                    String entryPointStr = (String)entryPointStringList.elementAt(j);
	                    //construct an entry point
	                    int lIndex = entryPointStr.indexOf('(');
	                    String ruleName = entryPointStr.substring(0, lIndex).trim();
	                    int rIndex = entryPointStr.indexOf(')');
	                    String[] argTypes = new String[0];
	                    if (rIndex > lIndex + 1) {
	                    	String argTypesStr = entryPointStr.substring(lIndex + 1, rIndex);
	                        StringTokenizer argumentSt = new StringTokenizer(argTypesStr, ",");  //$NON-NLS-1$
	                        argTypes = new String[argumentSt.countTokens()];
	                        int k = 0;
	                        while (argumentSt.hasMoreTokens()) {
	                        	argTypes[k++] = toCollectionName(argumentSt.nextToken().trim());
	                        }
	                    }
	                    String returnType = NdTypeConstants.VOID;
	                    int returnTypeIndex = entryPointStr.indexOf(':');
	                    // With no colon the return type stays void and no environment is added.
	                    if (returnTypeIndex > 0) {
	                    	returnType = toCollectionName(entryPointStr.substring(returnTypeIndex + 1).trim());
	                    	String deployEnv = RuleServiceDeployer.getReturnTypeEnvironment(selection.project, returnType);
	                    	if (deployEnv != null) {
	                    		deployEnvironmentsByReturnTypes.add(deployEnv);
	                    	}
	                    }
	                    
	                    rsd.addEntryPoint(
	                			ruleName, 
	                	        ruleName, 
	                		    returnType, 
	                			argTypes);
				    }

                    RuleServiceDeployer.setDeploymentEnvironment(deployEnvironmentsByReturnTypes, dd, sd);
				}
				
				// Each logging holder's Java object is cast to Boolean and unboxed to replace the
				// default.
				NdInstantiationElement loggingElement = findElementByIdeName(selection.entryPointInstance, RULE_SERVICE_LOGGING_VH_NAME);
				if (loggingElement != null) {
					ruleServiceLogging = (Boolean) ((NdValuedInstance)loggingElement).getJavaObject();
				}
				
				loggingElement = findElementByIdeName(selection.entryPointInstance, PAYLOAD_LOGGING_VH_NAME);
				if (loggingElement != null) {
					payloadLogging = (Boolean) ((NdValuedInstance)loggingElement).getJavaObject();
				}
				
				loggingElement = findElementByIdeName(selection.entryPointInstance, INVOCATION_LOGGING_VH_NAME);
				if (loggingElement != null) {
					invocationLogging = (Boolean) ((NdValuedInstance)loggingElement).getJavaObject();
				}
			}

			dd.setUsingAbsolutePath(true);
			dd.setPreserveVariableReferencesEnabled(true);
			NdDeploymentManagerOptions dmOpts = dd.getDeploymentManagerOptions();
			// When the deployment manager is enabled its server manager type depends on
			// NdDMPDeploymentUtil.isDMPEnv, and change monitoring turns on repository monitoring
			// with NdDMPDeploymentManagerChangeMonitor as the monitor class.
			if (Boolean.TRUE.equals(dmOpts.getEnabled())) {
				if (NdDMPDeploymentUtil.isDMPEnv()) {
					dmOpts.setEnumServerManagerType(NdDeploymentConstants.ServerManagerType.RMI);
				} else {
					dmOpts.setEnumServerManagerType(NdDeploymentConstants.ServerManagerType.JAVA_PRIVATE);
				}
				if (Boolean.TRUE.equals(dmOpts.getMonitorChanges())) {
					dmOpts.setMonitorRepositoryChanges(Boolean.TRUE);
					dmOpts.setChangeMonitorClass(NdDMPDeploymentManagerChangeMonitor.class.getName());
				}
			}
			sd.setTargetDirectory(deploymentStagingDir);
			NdSystemEnvironmentSettings systemSettings = sd.getEnvironmentSettings();
			// A system definition without environment settings aborts here, before the namespace
			// and the address are written into them.
			if (systemSettings == null) {
				throw new NdRMAException(NdStrings.getText("InvalidSystemDefinition"));  //$NON-NLS-1$
			}
			systemSettings.set("WebServiceNamespace",  //$NON-NLS-1$
					"http://rules.example/rma/"); //$NON-NLS-1$

			// Also writes the resolved host and port into the copy's settings, so the generated
			// deployment carries them.
			URL deployUrl = buildDeployUrl(sd);

			NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();

			String advCommonLib;
			String advLib;
			String innovatorLib;

			{
				// Classpath entries are added in this order, starting from the installation
				// directories reported by NdProductInfo; advCommonLib, advLib and innovatorLib are
				// reused by later blocks.
				advCommonLib = NdProductInfo.getInstallDirectory("NdAdvisorCommon") + "/lib/"; //$NON-NLS-1$ //$NON-NLS-2$

				builder.addClasspathEntry(advCommonLib + "AdvCommon.jar"); //$NON-NLS-1$
			}
			
			{
				advLib = NdProductInfo.getInstallDirectory("NdAdvisor") + "/lib/"; //$NON-NLS-1$ //$NON-NLS-2$

				builder.addClasspathEntry(advLib + "Advisor.jar"); //$NON-NLS-1$
			}
			
			{
				String advServerLib = NdProductInfo.getInstallDirectory("NdAdvisorServer") + "/lib/"; //$NON-NLS-1$ //$NON-NLS-2$

				builder.addClasspathEntry(advServerLib + "AdvisorSvr.jar"); //$NON-NLS-1$
			}
			
			{
				builder.addClasspathEntry(advCommonLib + "bouncycastle-extracted.jar");  //$NON-NLS-1$
				builder.addClasspathEntry(advCommonLib + "ecj.jar");  //$NON-NLS-1$
			}

			{
				innovatorLib = NdProductInfo.getInstallDirectory("NdInnovator") + "/lib/"; //$NON-NLS-1$ //$NON-NLS-2$

				builder.addClasspathEntry(innovatorLib + "InnovatorRT.jar"); //$NON-NLS-1$
			}

			{
				// In DMP mode extra runtime jars are added only when the project has instances of
				// subtype 56 or 59, plus a shared set when either kind is present.
				if (deployPaths.dmpEnabled) {
					NdRmaInstance[] srlInstances = proj.getInstancesBySubType(false, 56);
					if (srlInstances != null && srlInstances.length > 0) {
						String srlLib = innovatorLib + "sas2srl/srl-runtime/"; //$NON-NLS-1$
						builder.addClasspathEntry(srlLib + "carolina-srl-runtime-3.9.3.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(srlLib + "commons-lang3-3.4.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(srlLib + "commons-io-2.10.0.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(srlLib + "joda-time-2.10.1.jar"); //$NON-NLS-1$
					}
				
					NdRmaInstance[] pmmlInstances = proj.getInstancesBySubType(false, 59);
					if (pmmlInstances != null && pmmlInstances.length > 0) {
						String pmmlLib = advCommonLib + "pmml/"; //$NON-NLS-1$
						builder.addClasspathEntry(pmmlLib + "pmml-model-1.5.15.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(pmmlLib + "pmml-evaluator-1.5.15.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(pmmlLib + "pmml-evaluator-extension-1.5.15.jar"); //$NON-NLS-1$
					}
					
					if ((srlInstances != null && srlInstances.length > 0) || (pmmlInstances != null && pmmlInstances.length > 0)) {
						builder.addClasspathEntry(advCommonLib + "commons-math3-3.6.1.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(advCommonLib + "guava-jre-30.1.jar"); //$NON-NLS-1$
						builder.addClasspathEntry(advCommonLib + "failureaccess-1.0.1.jar"); //$NON-NLS-1$
					}
				}
			}
			
			{
				builder.addClasspathEntry(advLib + "opsjdev.jar"); //$NON-NLS-1$
			}

            // Every .jar in the deploymentJars folder is added except license.jar and
            // license-pmml-executor.jar, compared case-insensitively.
            NdFile jarDir = NdDotNETLib.getFileSupport().getFile(jarDirectory);
			String[] jarList = jarDir.list();

			for (int j = 0; j < jarList.length; j++) {
				if (jarList[j].toLowerCase().endsWith(".jar")  //$NON-NLS-1$
						&& !jarList[j].toLowerCase().equals("license.jar") //$NON-NLS-1$
						&& !jarList[j].toLowerCase().equals("license-pmml-executor.jar")) { //$NON-NLS-1$
				    String jarFullPath = NdDotNETLib.getFileSupport().getFile(jarDir, jarList[j]).getAbsolutePath();
					builder.addClasspathEntry(jarFullPath);
				}
			}

			//add JARs imported with the Rules project only for non-Tomcat vendors outside the DMP runtime.
			String vendor = sd.getVendor();
			// A null vendor skips these jars as well.
			if (vendor != null && !vendor.startsWith(TOMCAT_VENDOR) && !NdDMPUtil.isDMPRuntime()) {
				if (projectJarsDir.exists()) {
					jarList = projectJarsDir.list();
					for (int j = 0; j < jarList.length; j++) {
						if (jarList[j].toLowerCase().endsWith(".jar")) { //$NON-NLS-1$
							builder.addClasspathEntry(new File(projectJarsDir, jarList[j]).getAbsolutePath());
						}
					}
				}
			}
			
			File[] files = null;
            String componentType = null;
            // The component type comes from DMP-INF/component.json only in DMP mode and is null
            // otherwise.
            if (deployPaths.dmpEnabled) {
            	componentType = loadComponentDescriptor(deployPaths.dmpRootDir).getType();
            }
            
            // Runtime properties are built for the web service deployment type from the project
            // GUID and display name.
            Properties additionalRuntimeProperties = RuleServiceDeployer.buildRuntimeProperties(
            		RuleServiceDeployer.DeploymentType.WebService,
            		projectId,
            		proj.getDisplayName());
			// Generation uses the selection's rules project but the edited copies of the three
			// definitions.
			builder.generateDeployment(
					(NdPromRulesProject) ((NdRmaProjectImpl) selection.project).getPromProject(),
					rsd,
					dd,
					sd,
					invocationLogging,
					payloadLogging,
					ruleServiceLogging,
					additionalRuntimeProperties,
					componentType);

			// For DMP deployments other than RMA_POJO_function, repository monitoring is paused
			// for 15000L and the deployed state is captured before any files change, so
			// createDeploymentManagerForProject below can tell a first deploy from a redeploy.
			if (deployPaths.dmpEnabled && !"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName())) { //$NON-NLS-1$
				NdDMPDeploymentManagerChangeMonitor.suspendMonitoring(15000L);
				monitoringSuspended = true;

				if (NdDMPDeploymentUtil.isProjectDeployed(projectId))
				{
					isProjectDeployed = true;
				}
			}
			
			// Old endpoints are removed before the new service is written and added back from the
			// builder afterwards, so stale endpoints do not remain.
			// The component descriptor exists in DMP mode only (dmpRootDir is null outside it), as in undeploy.
			if (deployPaths.dmpEnabled)
			RuleServiceDeployer.removeEndpoints(deployPaths.dmpRootDir, projectId, true);

			//setup service deployment directory, and build WAR/EAR/jar
			files = builder.deployService(deployPaths.deployDir, deployPaths.dmpRootDir, projectName);
				
			// For server deployments the last .war and the last .xml among the returned files are
			// kept; for RMA_POJO_function the first file is taken as the XML.
			File warFile = null;
			File xmlFile = null;

			// Find files that were generated for a regular deploy to a server.
            if (!dd.getDeploymentEnvironmentEnum().getName().equals("RMA_POJO_function")) { //$NON-NLS-1$
                for(File f: files) {
                    if (f.getName().endsWith(".war")) { //$NON-NLS-1$
                        warFile = f;
                    } else if (f.getName().endsWith(".xml")) { //$NON-NLS-1$
                        xmlFile = f;
                    }
                }
			} else {
			    xmlFile = files[0];
			}
			
			if (deployPaths.dmpEnabled)
			RuleServiceDeployer.addEndpointsToComponent(deployPaths.dmpRootDir, builder.getEndpoints());

			if (deployPaths.dmpEnabled && !"RMA_POJO_function".equals(dd.getDeploymentEnvironmentEnum().getName())) { //$NON-NLS-1$
				NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(false, projectId, isProjectDeployed);
			}
			
			// Inside the DMP runtime no links are built and both stay empty; the OpenAPI link
			// exists only for the RMA_POJO_webservice environment.
			String wsdlUrl = "";  //$NON-NLS-1$
			String openApiUrl = ""; //$NON-NLS-1$
			if (!NdDMPUtil.isDMPRuntime()) {
				wsdlUrl = buildWsdlUrl(deployUrl.toString(),  projectName);
			
				if ("RMA_POJO_webservice".equals(dd.getDeploymentEnvironment())) { //$NON-NLS-1$
					openApiUrl = buildOpenApiUrl(deployUrl.toString(),  projectName);
				}
			}
			
			// After the service is written the project's status is set to configured and function
			// metadata is generated for the project path.
			NdRmaProjectEndpointsHelper.updateProjectLCMStatusToConfigured(rmaSession, projectId);

			RuleServiceDeployer.generateFunctionMetadata(rmaSession, projectPath, projectId, proj.getDisplayName());

			// Registers the DM namespaces of the project when enabled.
			if (NdDMPUtil.isDMNamespaceRegistrationEnabled()) {
				NdDMPUtil.getDMPContext();
				String dmNamespace = NdDMPUtil.getDMNamespace();
				String dmNamespacePrefix = NdDMPUtil.getDMNamespacePrefix();
	
				// A single project info carrying the GUID and display name is registered together
				// with the current environment id.
				NdDecisionModelerProjectInfoV1 projectInfo1 = new NdDecisionModelerProjectInfoV1();
				projectInfo1.setId(projectId);
				projectInfo1.setName(proj.getDisplayName());
				
				String envId = NdDMPUtil.getEnvironmentId();
				NdADMRegistrationEndpointsHelper.registerDMNamespaces(dmNamespacePrefix, dmNamespace, 
						new NdDecisionModelerProjectInfoV1[] {projectInfo1}, envId, true);
			}

			// The displayName element of the response receives the project GUID; the component
			// restart is requested after the response is built and before it is returned.
			Element response = buildWsdlLinkResponse(wsdlUrl, openApiUrl, projectId);
			NdComponentRestarter.restartComponent(1000l);
			return response;
		} finally {
			// Resume runs even when the deploy failed after suspension; disposal skips the
			// session's own project.
			if (monitoringSuspended) { 
				NdDMPDeploymentManagerChangeMonitor.resumeMonitoring(0L);
			}
			NdRmaServiceSupport.projectDispose(_getRelevantProjectToBeDisposed(
					rmaSession, proj));
		}
	}

	/**
	 * Calls the rule service Undeployer to undeploy the Rule Service
	 * 
	 * @param request
	 *            - the NdActionRequest
	 * @return the Element in the form of the name of ruleservice being undeployed
	 * @throws Exception
	 *             if an error occurs
	 */
	private Element undeployRuleService(NdActionRequest request)
			throws Exception {
		NdRmaSession rmaSession = getRmaSession(request);
		NdAction action = request.getAction();
		String name = action.getRequestParameter("selected_project_path"); //$NON-NLS-1$

		// Returns the project GUID, which is what the displayName element of the response
		// receives.
		name = undeployProject(deployPaths, rmaSession, name);

		return buildDisplayNameResponse(name);
	}

	/**
	 * Static entry point for callers without a handler instance; it builds DeployPaths with the
	 * base provider, so outside DMP mode without RMA_DEPLOY_DIR the constructor fails with
	 * NdRmaServerException.
	 */
	public static String undeploy(
			NdRmaSession rmaSession,
			String projectPath
	) throws NdRMAException, NdRmaServerException, IOException, JsonProcessingException, InterruptedException {
		return undeployProject(new DeployPaths(new ApplicationRootProvider()), rmaSession, projectPath);
	}

	/**
	 * Same as undeploy but uses the variant that neither pauses monitoring nor recreates the
	 * deployment manager.
	 */
	public static String undeployForMultiProject(
			NdRmaSession rmaSession,
			String projectPath
	) throws NdRMAException, NdRmaServerException, IOException, JsonProcessingException, InterruptedException {
		return undeployProjectForMultiProject(
				new DeployPaths(new ApplicationRootProvider()), rmaSession, projectPath);
	}

	/**
	 * Undeploys by project GUID. In DMP mode the builder removes the deployment, endpoints and the
	 * project folder are deleted, the deployment manager is recreated and any compilation job is
	 * deleted; otherwise the builder removes the service from the deploy directory. The project's
	 * persisted functions are deleted in both modes.
	 */
	private static String undeployProject(
			DeployPaths deployPaths,
			NdRmaSession rmaSession,
			String projectPath
	) throws NdRMAException, IOException, JsonProcessingException, InterruptedException {
		NdRmaProject proj = null;
		try {
			proj = _getRelevantProject(rmaSession, projectPath);
			String displayName = proj.getDisplayName();

			NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
			String name = NdRmaProjectEndpointsHelper.getRmaProjectGUID(proj);
			if (deployPaths.dmpEnabled) {
				// Monitoring is paused for DMP undeploys, and the finally block resumes it
				// whenever DMP mode is on.
				NdDMPDeploymentManagerChangeMonitor.suspendMonitoring(0x3a98L);

				builder.undeployFromDMP(deployPaths.deployDir, name, proj);
				RuleServiceDeployer.removeEndpoints(deployPaths.dmpRootDir, name, true);
				File dmpProjectDir = NdDMPUtil.getProjectsDir();
				if (dmpProjectDir.exists())
				{
					File projectDir = new File(dmpProjectDir, name);
					if (projectDir.exists())
					{
						NdIOUtil.deleteFolder(projectDir.getAbsolutePath());
					}
				}
				NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(true, name, false);
				//check/remove compilation k8s job for the project
				if (NdDMPDeploymentUtil.isRunningInDMP() && NdDMPDeploymentUtil.isK8sCompilationJobEnabled()) {
					// The job is addressed by the GUID in lower case.
					NdDMK8sJobProvider.deleteK8sJobForCompilation(name.toLowerCase(), true);
				}
			} else {
				builder.undeployService(deployPaths.deployDir, name);
			}
			new NdPersistedRSDBKMFunction(NdDMPUtil.getBKMFunctionsDir().getAbsolutePath()).deleteFunctionsByProject(name);
			return name;
		} finally {
			if (deployPaths.dmpEnabled) { 
				NdDMPDeploymentManagerChangeMonitor.resumeMonitoring(0L);
			}
			NdRmaServiceSupport.projectDispose(_getRelevantProjectToBeDisposed(
					rmaSession, proj));
		}
	}

	/**
	 * Multi-project variant with the same removal steps, but without pausing monitoring and
	 * without the createDeploymentManagerForProject call.
	 */
	private static String undeployProjectForMultiProject(
			DeployPaths deployPaths,
			NdRmaSession rmaSession,
			String projectPath
	) throws NdRMAException, IOException, JsonProcessingException, InterruptedException {
		NdRmaProject proj = null;
		try {
			proj = _getRelevantProject(rmaSession, projectPath);
			String displayName = proj.getDisplayName();

			NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
			String name = NdRmaProjectEndpointsHelper.getRmaProjectGUID(proj);
			if (deployPaths.dmpEnabled) {
				builder.undeployFromDMP(deployPaths.deployDir, name, proj);
				RuleServiceDeployer.removeEndpoints(deployPaths.dmpRootDir, name, true);
				File dmpProjectDir = NdDMPUtil.getProjectsDir();
				if (dmpProjectDir.exists())
				{
					File projectDir = new File(dmpProjectDir, name);
					if (projectDir.exists())
					{
						NdIOUtil.deleteFolder(projectDir.getAbsolutePath());
					}
				}
				if (NdDMPDeploymentUtil.isRunningInDMP() && NdDMPDeploymentUtil.isK8sCompilationJobEnabled()) {
					NdDMK8sJobProvider.deleteK8sJobForCompilation(name.toLowerCase(), true);
				}
			} else {
				builder.undeployService(deployPaths.deployDir, name);
			}
			new NdPersistedRSDBKMFunction(NdDMPUtil.getBKMFunctionsDir().getAbsolutePath()).deleteFunctionsByProject(name);
			return name;
		} finally {
			NdRmaServiceSupport.projectDispose(_getRelevantProjectToBeDisposed(
					rmaSession, proj));
		}
	}

	/**
	 * Returns the session's project if it is at the given location, otherwise
	 * opens the project at that location.
	 * 
	 * @param rmaSession
	 *            - the current session
	 * @param location
	 *            - the location of the project
	 * @return the project
	 * @throws NdRMAException
	 *             if an error occurs
	 */
	protected static NdRmaProject _getRelevantProject(NdRmaSession rmaSession, String location) throws NdRMAException {
		// Matches by the string form of the project location; the session project is reused on an
		// exact match, otherwise a project is opened that the caller hands to
		// _getRelevantProjectToBeDisposed.
		NdRmaRepository repository = rmaSession.getRepository();
		NdRmaProject proj = rmaSession.getProject();
		if ((proj == null)
				|| !proj.getLocation().toString().equals(location)) {
			proj = (NdRmaProject)repository.openProject(NdLocationFactory.createLocation(location));
		} 
		return proj;
	}
	
	protected static NdRmaProject _getRelevantProjectToBeDisposed(
			NdRmaSession rmaSession,
			NdRmaProject project
	) {
		// Identity comparison: only a project other than the session's own is returned for
		// disposal, null otherwise.
		return (project == rmaSession.getProject()) ? null : project;
	}

	/**
	 * Loads the location(s) of the deployed WSDLs and creates the following
	 * Elements in the Document for return:
	 * <ul>
	 * <li>list</li>
	 * </ul>
	 * 
	 * @param request
	 *            - the NdActionRequest containing the location of the service
	 * @return the Element containing the response data
	 * @throws Exception
	 *             if an error occurs
	 */
	private Element getWsdlLinks(NdActionRequest request) throws Exception {
		NdAction action = request.getAction();
		// Names of the projects to report; they are matched against project display names.
		String[] serviceNames = action.getRequestParameterValues("list_projects"); //$NON-NLS-1$

		NdRmaRepository rmaRepository = getRmaSession(request).getRepository();
        // Every project is opened and keyed by display name, and all opened projects are
        // disposed in finally.
        NdLocation[] rmaLocations = NdRmaProjectEndpointsHelper.getAllNonDEProjectLocations(rmaRepository);
        Hashtable projectMap = new Hashtable();
        // One link per requested name, null meaning not deployed; buildPreferenceResponse reads it
        // with the same indexes as the names.
        String[] previewLinks = new String[serviceNames.length];
        try {
	
			NdRmaServiceDeploymentBuilder builder = new NdRmaServiceDeploymentBuilder();
			for (int i = 0; i < rmaLocations.length; i++) {
			    NdRmaProject proj = rmaRepository.openProject(rmaLocations[i]);
				projectMap.put(proj.getDisplayName(), proj);
			}
			// Computed once for all names from the current system properties.
			boolean defaultedDeployAddress =
					isDeployAddressDefaulted();

			for (int i = 0; i < serviceNames.length; i++) {
				boolean isDeployed = true;
				// the name received from the UI may contain characters that
				// are illegal in a directory/file name, so sanitize it
				String projectName = sanitizeName(serviceNames[i]);

				// A service counts as deployed when its service directory exists under the deploy
				// directory and, in DMP mode, DMP-INF/deployments also exists under the DMP root.
				File wsdlFolder = builder.getServiceDirectory(
						deployPaths.deployDir,
						projectName
				);

				if (!wsdlFolder.exists()) {
					isDeployed = false;
				}

				if (isDeployed && deployPaths.dmpEnabled) {
					File deployVersionsFolder = new File(deployPaths.dmpRootDir,
							"DMP-INF/deployments"); //$NON-NLS-1$

					if (!deployVersionsFolder.exists()) {
						isDeployed = false;
					}

				}

				if (isDeployed) {
					// the project map is keyed by the unsanitized display names
					NdRmaProject proj = (NdRmaProject) projectMap.get(serviceNames[i]);

					if (defaultedDeployAddress) {
						// take the address from the project's only system definition
						NdSystemDefinition[] systemDefs = (new NdDeploymentEntityExtractor((NdPromRulesProject)((NdRmaProjectImpl) proj).getPromProject())).getAllSystemDefintions();
					
						// With more than one system definition, or none, the link is the literal
						// UNKNOWN.
						if (systemDefs.length == 1) {
							NdSystemDefinition sd = systemDefs[0];
							URL deployUrl = buildDeployUrl(sd);
							previewLinks[i] = deployUrl.toString();
						} else {
							previewLinks[i] = "UNKNOWN"; //$NON-NLS-1$
						}
					} else {
						// With an explicit address every project shares the URL built from system
						// properties alone.
						URL defaultDeployUrl = buildDeployUrl(null);
						previewLinks[i] = defaultDeployUrl.toString();
					}
				} else {
					previewLinks[i] = null;
				}
			}

		} finally {
        	// Every opened project still held in the map is disposed, also after a failure.
        	for (Object opened : projectMap.values()) {
    			NdRmaServiceSupport.projectDispose((NdRmaProject)opened);
        	}
        }
		return buildPreferenceResponse(previewLinks, serviceNames);
	}

	/**
	 * Builds a list element holding wsdlLink, an optional restfulLink and displayName; wsdlLink is
	 * always present, possibly empty, while restfulLink is omitted when empty.
	 */
	private Element buildWsdlLinkResponse(String wsdlLink, String restfulLink, String displayName) {
		Document dom = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element parentEl = dom.createElement("list"); //$NON-NLS-1$
		dom.appendChild(parentEl);
		
		Element el = dom.createElement("wsdlLink"); //$NON-NLS-1$
		parentEl.appendChild(el);
		NdXPathUtils.setNodeValue(el, wsdlLink);

		if (restfulLink != null && restfulLink.length() > 0) {
			el = dom.createElement("restfulLink"); //$NON-NLS-1$
			parentEl.appendChild(el);
			NdXPathUtils.setNodeValue(el, restfulLink);
		}

		el = dom.createElement("displayName"); //$NON-NLS-1$
		parentEl.appendChild(el);
		NdXPathUtils.setNodeValue(el, displayName);

		return dom.getDocumentElement();
	}
	
	/**
	 * Builds a list element holding only displayName, used for the undeploy response.
	 */
	private Element buildDisplayNameResponse(String displayName) {
		Document dom = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element parentEl = dom.createElement("list"); //$NON-NLS-1$
		dom.appendChild(parentEl);

		Element el = dom.createElement("displayName"); //$NON-NLS-1$
		parentEl.appendChild(el);
		NdXPathUtils.setNodeValue(el, displayName);

		return dom.getDocumentElement();
	}
	
	/**
	 * Creates a preference node with a name and an attribute containing the URL
	 * for this service's generated WSDL
	 * 
	 * @param deployLinks
	 *            - the actual address where the service is could be deployed
	 *            (could be null if such address could not be calculated without
	 *            expensive computation).
	 * @param names
	 *            - the names of the services being published
	 * @return A node containing preference nodes
	 * @throws NdRMAException
	 *             if an error occurs
	 */
	private Element buildPreferenceResponse(String[] deployLinks, String[] names)
			throws NdRMAException, NdXPathException {
		// Each name becomes a preference element with a name attribute; the wsdlLink attribute is
		// added only for non-null links and points to the sanitized name's WSDL URL below that
		// link.
		Document dom = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element parentEl = dom.createElement("list"); //$NON-NLS-1$
		dom.appendChild(parentEl);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Element child = dom.createElement("preference"); //$NON-NLS-1$
			parentEl.appendChild(child);
			child.setAttribute("name", name); //$NON-NLS-1$
			if (deployLinks[i] != null) {
				child.setAttribute("wsdlLink",  //$NON-NLS-1$
						buildWsdlUrl(
								deployLinks[i],
								sanitizeName(name)));
			}
		}

		return dom.getDocumentElement();
	}
	
	/**
	 * Example: "p1" gives "p1/RmaDynamicWebService"; with the flag it becomes
	 * "p1/RmaDynamicWebService/solutionid", followed by "/" and the solution UUID inside the DMP
	 * runtime when the context reports one.
	 */
	private static String buildServicePath(String projectName, boolean includeSolutionId) {
		String path = new StringBuilder()
				.append(projectName)
				.append("/") //$NON-NLS-1$
				.append("RmaDynamicWebService") //$NON-NLS-1$
				.toString();
		if (includeSolutionId) {
			path = path + "/solutionid"; //$NON-NLS-1$
			if (NdDMPUtil.isDMPRuntime()) {
				String solutionId = NdDMPUtil.getDMPContext().getSolutionUUID();
				if (solutionId != null)
				{
					path = path + "/" + solutionId; //$NON-NLS-1$
				}
			}
		}
		
		return path;
	}
	

	private static String buildWsdlUrl(String deployUrl, String projectName) {
		String wsdlURL = deployUrl + buildServicePath(projectName, true) + "?wsdl"; //$NON-NLS-1$
		return wsdlURL;
	}
	
	private static String buildOpenApiUrl(String deployUrl, String projectName) {
		// The service path of the project, without the solution id, precedes the REST part.
		String openAPIURL = deployUrl + buildServicePath(projectName, false) + "/rest" + "/openapi.json"; //$NON-NLS-1$ //$NON-NLS-2$
		return openAPIURL;
	}
	
	/**
	 * Prefix matched against the system definition's vendor in deployRuleService; vendors starting
	 * with it get no projectJars entries. As a static field it is set when the class is
	 * initialized, before any method reads it.
	 */
	private static String TOMCAT_VENDOR = "Tomcat"; //$NON-NLS-1$
}
