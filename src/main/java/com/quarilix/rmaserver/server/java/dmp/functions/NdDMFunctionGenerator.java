/*
 * Decides whether to regenerate a project's persisted functions, then drives an
 * NdRSDBKMFunctionGenerator to build the functions, their metadata or a single function's
 * artifact. Each public entry point casts the project to its rules project and reads the selected
 * deployment definitions. It then calls detectSasAndJpmmlInstances before createFunctionGenerator,
 * because the jar list built there reads the two instance flags. The generator receives deployment
 * jars listed in a JSON file, project jars, the project's XSD files and a rule service definition
 * whose entry points are replaced by those in the project's cached server config. Regeneration is
 * skipped only when every persisted descriptor's timestamp is current.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rmaserver.server.java.dmp.NdDMPDeploymentStatusInfo;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.dmp.NdDMPDeploymentDefinitionSupport;
import com.quarilix.server.serverless.NdPersistedBKMFunctionInfo;
import com.quarilix.server.serverless.NdPersistedBKMFunctionInfoManager;
import com.quarilix.server.serverless.NdPersistedRSDBKMFunction;
import com.quarilix.server.serverless.NdRSDBKMFunctionGenerator;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Instances carry state between calls: the last listed descriptors, the two instance flags and the
 * serverless flag. Later calls on the same instance see values left by earlier ones.
 */
public class NdDMFunctionGenerator {
	private static final NdLogger logger = NdLog4JConsoleFactory
			.getLogger(NdDMFunctionGenerator.class.getName());
	
	/**
	 * Set by generateFunctionsIfNeeded to the descriptors it lists or re-lists; it is null until
	 * that method runs, and generateFunctionsMetaData never touches it.
	 */
	private List<FunctionDescriptor> functionDescriptors;
	
	private static final String DMP_REST_PATH = "rest/dmp"; 
	private static final String DEPLOYMENT_JARS_DIR = "deploymentJars";
	private static final String BKM_DEPLOYMENT_JARS_FILE = "bkmdeploymentjars.json";
	/**
	 * Read once when the class loads and used only by collectJarNames to check for the license
	 * jar; syncEntryPoints asks NdDMPUtil.getDmpRepoDir on each call instead.
	 */
	private static final String dmpRepoDir = NdDMPUtil.getDmpProperty("DMP_REPO_DIR");
	private static final String LICENSE_PMML_EXECUTOR_JAR = "license-pmml-executor.jar";
	private static final String BASIC_DEPLOYMENT_TYPE = "basic";
	private static final String BASIC_XML_DEPLOYMENT_TYPE = "basicXml";
	/**
	 * Keys into the JSON jar map: the sasAndJpmml list is added when either flag is set, and the
	 * other two lists only for their own flag.
	 */
	private static final String SAS_JARS_KEY = "sas";
	private static final String JPMML_JARS_KEY = "jpmml";
	private static final String SAS_AND_JPMML_JARS_KEY = "sasAndJpmml";
	// To determine if any SAS or JPMML instances present in the ruleapp 
	private boolean sasInstancesPresent = false;
	/**
	 * Both flags stay false until detectSasAndJpmmlInstances runs, and they keep their last values
	 * between calls.
	 */
	private boolean jpmmlInstancesPresent = false;

	/**
	 * Function: Generates functions if persisted functions are found to be older than the decision model - Runtime timestamp
	 */
	public List<FunctionDescriptor> generateFunctionsIfNeeded(NdRmaProject project,
			NdDMPDeploymentStatusInfo deploymentStatusInfo, 
			NdDecisionModelerProjectInfoV1 projInfo) throws Exception{
		long functionGenerationStartTime = 0;
		long functionGenerationEndTime = 0;
		boolean generateFunctions = true;
		// The casts require an NdRmaProjectImpl whose rules project is an NdPromRulesProject; any
		// other type throws ClassCastException.
		NdPromRulesProject rulesProject = (NdPromRulesProject)((NdRmaProjectImpl)project).getRulesProject();
		logger.info("Checking if functions generation is needed. Project: \"" + projInfo.getName() + "\". Id: " + projInfo.getId());
		NdPersistedRSDBKMFunction persistedBKMFunctionsUtil = new NdPersistedRSDBKMFunction(
				NdDMPUtil.getFunctionsDir().getAbsolutePath());
		// Listed before the environment check so that non-design environments still return the
		// persisted functions without regenerating them.
		functionDescriptors = persistedBKMFunctionsUtil.listFunctionsByProject(projInfo.getId());
		if (!NdDMPUtil.isDesignEnvironment()) {
			logger.info("Skipping function regeneration as DMP environment is: " +
					NdDMPUtil.getDmpEnvironment() + ". Functions are generated only in the design environment.");
			return functionDescriptors;
		}
		
		// An empty list leaves generateFunctions true, so a project with no persisted functions is
		// always generated here. Otherwise the artifact descriptor timestamps are compared, which
		// is what the false argument selects.
		if(functionDescriptors.size() > 0){
			generateFunctions = isRegenerationRequired(functionDescriptors, rulesProject, false);			
		}

		if(generateFunctions){
			logger.info("Generating functions for project: \"" + projInfo.getName() + "\". Id: " + projInfo.getId());
			functionGenerationStartTime = System.currentTimeMillis();
			// Must run before generateProjectFunctions, which builds the jar list from these
			// flags.
			detectSasAndJpmmlInstances(project);
			generateProjectFunctions(rulesProject, deploymentStatusInfo, projInfo);
			// call listFunctionsByProject once more to fetch the modified list
			functionDescriptors = persistedBKMFunctionsUtil.listFunctionsByProject(projInfo.getId());
			functionGenerationEndTime = System.currentTimeMillis();
			logger.info("Generated functions for project: \"" + projInfo.getName() + "\". Function count: " + 
					functionDescriptors.size() + ". Time taken: " + (functionGenerationEndTime - functionGenerationStartTime) + " ms.");
		}
		else{
			logger.info("Function regeneration not required. Project: \"" + projInfo.getName() + "\". Id: " + projInfo.getId());
		}
		return functionDescriptors;
		
	}
	
	/**
	 * Generates full functions from the first selected rule service definition after
	 * syncEntryPoints, using ADB file paths that deploymentStatusInfo derives for this project.
	 */
	private void generateProjectFunctions(NdPromRulesProject rulesProject,
			NdDMPDeploymentStatusInfo deploymentStatusInfo, 
			NdDecisionModelerProjectInfoV1 projInfo) throws NdServerException,
			NdConfigurationException, IOException, NdRepositoryException {
		NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitions = 
				NdDMPDeploymentDefinitionSupport.getSelectedDeploymentDefinitions(rulesProject);
		NdRSDBKMFunctionGenerator functionGenerator = createFunctionGenerator(rulesProject, deploymentDefinitions);
		functionGenerator.setAdbFilesPathInfo(deploymentStatusInfo.getAdbFilePath(projInfo), 
				deploymentStatusInfo.getAdbServerFilePath(projInfo));
		// Only rsds[0] is used, and the generator gets the synced copy rather than the stored
		// definition.
		functionGenerator.generateFunctions(
				syncEntryPoints(deploymentDefinitions.rsds[0], rulesProject, projInfo.getId()),
				getProjectXsdFiles(projInfo.getId()), true,
				projInfo.getId(), projInfo.getName());
	}

	/**
	 * Picks the jar-map key: basic when the first deployment definition's environment is named
	 * RMA_POJO_webservice, otherwise basicXml. The basicXml default also covers a null or empty
	 * dds array.
	 */
	private String getDeploymentType(NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitions) {
		String deploymentType = BASIC_XML_DEPLOYMENT_TYPE;
		if(deploymentDefinitions.dds != null &&
				deploymentDefinitions.dds.length > 0){
			if("RMA_POJO_webservice".equals(
					deploymentDefinitions.dds[0].getDeploymentEnvironmentEnum().getName())){
				deploymentType = BASIC_DEPLOYMENT_TYPE;
			}
		}
		return deploymentType;
	}
	
	// Function to detect if any SAS or JPMMl instance present in the project section
	private void detectSasAndJpmmlInstances(NdRmaProject project)
			throws NdRMAException {
		// Sub-type codes 56 and 59 are passed as given, with false as the first argument in both
		// lookups. A null or empty result sets the flag false, and each call overwrites both
		// flags.
		NdRmaInstance[] sasInstances = project.getInstancesBySubType(false, 56);
		
		sasInstancesPresent = (sasInstances != null && sasInstances.length >0);
		
		NdRmaInstance[] jpmmlInstances = project.getInstancesBySubType(false, 59);
		
		jpmmlInstancesPresent = (jpmmlInstances != null && jpmmlInstances.length >0);		
	}
	
	/**
	 * Same flow as generateFunctionsIfNeeded but produces only metadata. It compares interface
	 * descriptor timestamps (the true argument), has no design-environment check, keeps the
	 * descriptor list local and does not re-list after generating.
	 */
	public void generateFunctionsMetaData(NdRmaProject project, String projectId, String projectName) throws NdServerException,
		NdConfigurationException, IOException, NdRepositoryException, NdRMAException {
		long functionsGenerationStartTime = 0;
		long functionsGenerationEndTime = 0;
		boolean generateFunctions = true;
		logger.info("Checking if functions generation is needed. Project: \"" + projectName + "\". Id: " + projectId);
		NdPromRulesProject rulesProject = (NdPromRulesProject)((NdRmaProjectImpl)project).getRulesProject();
		NdPersistedRSDBKMFunction persistedFunctionsUtil = new NdPersistedRSDBKMFunction(
				NdDMPUtil.getFunctionsDir().getAbsolutePath());
		List<FunctionDescriptor> functionDescriptors = persistedFunctionsUtil.listFunctionsByProject(projectId);
		
		if(functionDescriptors.size() > 0){
			generateFunctions = isRegenerationRequired(functionDescriptors, rulesProject, true);			
		}
		
		if(generateFunctions){
			functionsGenerationStartTime = System.currentTimeMillis();
			detectSasAndJpmmlInstances(project);
			NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitions = 
					NdDMPDeploymentDefinitionSupport.getSelectedDeploymentDefinitions(rulesProject);
			NdRSDBKMFunctionGenerator functionsGenerator = createFunctionGenerator(rulesProject, deploymentDefinitions);
			NdRuleServiceDefinition rsd = syncEntryPoints(deploymentDefinitions.rsds[0], 
					rulesProject, projectId);
			// The synced definition is passed both whole and as its entry-point array.
			functionsGenerator.generateFunctionsMetaData(rsd, rsd.getEntryPoints(),
					getProjectXsdFiles(projectId), projectId, projectName);
			functionsGenerationEndTime = System.currentTimeMillis();
			logger.info("Generated functions for project: \"" + projectName + ". Time taken: " + 
					(functionsGenerationEndTime - functionsGenerationStartTime) + " ms.");
		}
		else{
			logger.info("Function regeneration not required. Project: \"" + projectName + "\". Id: " + projectId);
		}
	}
	
	/**
	 * Always generates, without a timestamp check, the artifact for the entry point whose id
	 * equals functionName; functionId is passed through to the generator.
	 */
	public void generateFunctionArtifact(NdRmaProject project, NdDecisionModelerProjectInfoV1 projInfo, 
			String functionId, String functionName) throws NdRMAException, NdRepositoryException, NdServerException, 
				IOException, NdConfigurationException {
		long functionGenerationStartTime = 0;
		long functionGenerationEndTime = 0;
		logger.info("Generating function artifact for function: \"" + functionName);
		functionGenerationStartTime = System.currentTimeMillis();
		detectSasAndJpmmlInstances(project);
		NdPromRulesProject rulesProject = (NdPromRulesProject)((NdRmaProjectImpl)project).getRulesProject();
		// A fresh status info object is used only to derive the ADB file paths for projInfo.
		NdDMPDeploymentStatusInfo deploymentStatusInfo = new NdDMPDeploymentStatusInfo();
		NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitions = 
				NdDMPDeploymentDefinitionSupport.getSelectedDeploymentDefinitions(rulesProject);
		NdRSDBKMFunctionGenerator functionGenerator = createFunctionGenerator(rulesProject, deploymentDefinitions);
		functionGenerator.setAdbFilesPathInfo(deploymentStatusInfo.getAdbFilePath(projInfo), 
				deploymentStatusInfo.getAdbServerFilePath(projInfo));
		NdRuleServiceDefinition rsd = syncEntryPoints(deploymentDefinitions.rsds[0], 
				rulesProject, projInfo.getId());
		NdDeployRulesServiceEntryPointConfig[] entryPoints = rsd.getEntryPoints();
		// Stays null if no entry point id equals functionName, and is then passed on as null.
		NdDeployRulesServiceEntryPointConfig entryPoint = null;
	        for (NdDeployRulesServiceEntryPointConfig singleEntryPoint : entryPoints) {
	            if (functionName.equals(singleEntryPoint.getEntryPointId())) {
	                entryPoint = singleEntryPoint;
	                break;
	            }
	        }
		functionGenerator.generateFunctionArtifact(rsd, entryPoint, getProjectXsdFiles(projInfo.getId()), 
				projInfo.getId(), functionId);
		functionGenerationEndTime = System.currentTimeMillis();
		logger.info("Generated function artifact for function: \"" + functionName + 
				". Time taken: " + (functionGenerationEndTime - functionGenerationStartTime) + " ms.");
	}
	
	/**
	 * Builds the generator from the deployment-type jars plus the flag-dependent jars, every entry
	 * of the project jars directory, the REST path and the functions directory. The serverless
	 * flag copies this instance's setting, so setIsServerlessExecutionSupported must be called
	 * first to take effect.
	 */
	private NdRSDBKMFunctionGenerator createFunctionGenerator(NdPromRulesProject rulesProject, 
			NdDMPDeploymentDefinitionSupport.NdDMPDeploymentDefinitionInfo deploymentDefinitions) 
			throws NdServerException, IOException {
		File[] bkmJars = getDeploymentJars(getDeploymentType(deploymentDefinitions));
		File[] projectJars = getProjectJars();
		NdRSDBKMFunctionGenerator functionGenerator = new NdRSDBKMFunctionGenerator(rulesProject,
				bkmJars, projectJars, DMP_REST_PATH, NdDMPUtil.getFunctionsDir().getAbsolutePath(), true);
		functionGenerator.setIsServerlessExecutionSupported(getIsServerlessExecutionSupported());
		return functionGenerator;
	}
	
	/**
	 * Counts the descriptors whose persisted timestamp the generator reports as current;
	 * checkInterfaceDescriptorOnly picks the interface or the artifact timestamp. Regeneration is
	 * skipped only when all of them count. For example, with 3 descriptors of which 2 are current,
	 * functionParsed is 2, not 3, so it returns true.
	 */
	private boolean isRegenerationRequired(List<FunctionDescriptor> functionDescriptors,
			NdPromRulesProject rulesProject, 
			boolean checkInterfaceDescriptorOnly) throws NdWrappedIOException, NdRepositoryException {
		boolean generateFunctions = true;
		int functionParsed = 0;
		NdPersistedBKMFunctionInfoManager functionsInfoMgr = new NdPersistedBKMFunctionInfoManager(
				NdDMPUtil.getFunctionsDir().getAbsolutePath());
		for(FunctionDescriptor fd: functionDescriptors) {
			// Persisted info is looked up by descriptor id in the functions directory.
			NdPersistedBKMFunctionInfo functionInfo = functionsInfoMgr.getInformationForFunction(fd.getId());
			if(!checkInterfaceDescriptorOnly) {
				if(NdRSDBKMFunctionGenerator.isFunctionDescriptorCurrent(rulesProject, 
						functionInfo.getFunctionArtifactDescriptorTimestamp())) {
					functionParsed++;
				}
			}
			else {
				if(NdRSDBKMFunctionGenerator.isFunctionDescriptorCurrent(rulesProject, 
						functionInfo.getFunctionInterfaceDescriptorTimestamp())) {
					functionParsed++;
				}
			}
		}
		if(functionDescriptors.size() == functionParsed){
			generateFunctions = false;
		}
		return generateFunctions;
	}

	public List<FunctionDescriptor> getFunctionDescriptors(){
		return functionDescriptors;
	}

	/**
	 * Defaults to false and is read by createFunctionGenerator.
	 */
	private boolean serverlessExecutionSupported;
	public void setIsServerlessExecutionSupported(boolean isServerlessExecutionSupported) {
		this.serverlessExecutionSupported = isServerlessExecutionSupported;
	}
	
	public boolean getIsServerlessExecutionSupported() {
		return this.serverlessExecutionSupported;
	}
	// Function to prepare the list of File objects to be passed above
	private File[] getDeploymentJars(String deploymentType) throws IOException {
		// Reads DMP-INF/deploymentJars/bkmdeploymentjars.json as a map from key to jar paths
		// relative to the DMP-INF directory. It returns the deploymentType list followed by the
		// collectJarNames list. A missing file or a null parse result is logged and then thrown as
		// IOException.
		File dmpInfDir = NdDMPUtil.getDmpInfDir();
		File deploymentJarsDir = new File(dmpInfDir, DEPLOYMENT_JARS_DIR);
		File jarsJSON = new File(deploymentJarsDir, BKM_DEPLOYMENT_JARS_FILE);
		if (jarsJSON.exists()) {
			Map<String, ArrayList<String>> jarsMap = NdJsonUtil.fromJSON(NdIOUtil.readAllCharsToString(
					jarsJSON.getCanonicalPath(), 
					Charset.defaultCharset().name()),
					new TypeReference<Map<String, ArrayList<String>>>(){}, 
					NdDMPUtil.getJsonOptions());
			if (jarsMap != null) {
				ArrayList<String> jarsList = jarsMap.get(deploymentType);
				ArrayList<String> systemJars = collectJarNames(jarsMap);
				// Example: two type entries and three collected ones give an array of five, with
				// indices 0 to 1 for the type jars and 2 to 4 for the rest; i keeps running across
				// both loops.
				int nJars = jarsList.size(), nSystemJars = systemJars.size(), allJarsCount = nJars + nSystemJars;
				File[] jarFiles = new File[allJarsCount];
				int i = 0;
				for(int j = 0; j < nJars; i++, j++){
					// Every name, including the license jar entry, is resolved against the DMP-INF
					// directory.
					jarFiles[i] = new File(dmpInfDir.getAbsolutePath() + File.separator  + 
							jarsList.get(j));
				}
				for(int j = 0; j < nSystemJars; i++, j++){
					jarFiles[i] = new File(dmpInfDir.getAbsolutePath() + File.separator  + 
							systemJars.get(j));
				}
				return jarFiles;
			} else {
				String msg = "Error parsing JSON containing BKM jar lists from file " + jarsJSON.getAbsolutePath();
				logger.severe(msg);
				throw new IOException(msg);
			}
		} else {
			String msg = "Error locating BKM jars, could not find " + jarsJSON.getAbsolutePath();
			logger.severe(msg);
			throw new IOException(msg);
		}	
	}
	
	/**
	 * Relies on the flags from detectSasAndJpmmlInstances. With only the jpmml flag set, the
	 * result is the sasAndJpmml list then the jpmml list; with both set, it is sasAndJpmml, sas,
	 * then jpmml. The license jar is checked separately, whatever the flags.
	 */
	private ArrayList<String> collectJarNames(Map<String, ArrayList<String>> jarsMap) {
		ArrayList<String> collectedJarNames = new ArrayList<String>();
		 
		if ((sasInstancesPresent || jpmmlInstancesPresent) && jarsMap != null) {
			collectedJarNames.addAll(jarsMap.get(SAS_AND_JPMML_JARS_KEY));
		
			if (sasInstancesPresent)
				collectedJarNames.addAll(jarsMap.get(SAS_JARS_KEY));
		
			if (jpmmlInstancesPresent)
				collectedJarNames.addAll(jarsMap.get(JPMML_JARS_KEY));
		}
		
		// Collect license-pmml-executor.jar if available in the ruleapp
		if (Files.exists(Paths.get(dmpRepoDir + File.separator +
				DEPLOYMENT_JARS_DIR + File.separator + "license-" + "pmml-executor" + ".jar")))
			collectedJarNames.add(DEPLOYMENT_JARS_DIR + File.separator + "license-" + "pmml-executor" + ".jar");		
		
		return collectedJarNames;
	}

	/**
	 * Returns every entry of the ADVISOR_PROJECT_JARS_DIR directory, unfiltered by extension, or
	 * an empty array when the directory does not exist.
	 */
	private File[] getProjectJars() throws IOException{
		// Get the list of jars from the ADVISOR_PROJECT_JARS_DIR for inclusion into the deploymentJar list
		String projectJarsDir = NdSystemProperties.getSystemProperty("ADVISOR_PROJECT_JARS_DIR");
		File file = new File(projectJarsDir);
	    File[] list = new File[0];
	    if (file.exists()) {
	        list = file.listFiles();
	    }
	    return list;
	}
	
	/**
	 * Collects the files ending in .xsd (a case-sensitive suffix) in
	 * DMP-INF/projectCache/<projectId> under the DMP root, as canonical paths in listFiles order.
	 */
	private File[] getProjectXsdFiles(String projectId) throws IOException {
		String repositoryRootDir = NdDMPUtil.getDmpRootDir() +
				File.separator + "DMP-INF" + "/" + "projectCache" + "/";
		File projectDir = new File(repositoryRootDir + projectId);
		Vector<String> xsdPaths = new Vector<String>();
		File[] files = projectDir.listFiles();
		for (int count = 0; count < files.length; count++) {
			if (files[count].getName().endsWith(".xsd")) {
				xsdPaths.addElement(files[count].getCanonicalPath());
			}
		}
		File[] xsdFiles = new File[xsdPaths.size()];
		for (int count = 0; count < xsdPaths.size(); count++) {
			String xsdPath = xsdPaths.elementAt(count);
			xsdFiles[count] = new File(xsdPath);
		}
		return xsdFiles;
	}
	
	/**
	 * Makes the definition's entry points match the project's cached server config, whose first
	 * service config supplies the host entry points; only NdDeployRulesServiceEntryPointConfig
	 * ones count. Example: the RSD has A and B, and the host has B and C. The first loop adds C to
	 * the copy; the second removes A and swaps B for the host's B, leaving the host's B and C.
	 */
	private NdRuleServiceDefinition syncEntryPoints(NdRuleServiceDefinition rsd, 
			NdPromRulesProject rulesProject, String projectId) throws NdServerException,
	        NdConfigurationException {
	    String repoDir = NdDMPUtil.getDmpRepoDir();
	    String serverConfigRootDir = repoDir + File.separator + "DMP-INF/projectCache/" + projectId;
	    String serverConfigPath = serverConfigRootDir + File.separator + NdDMPUtil.SERVER_CONFIG_FILE;
	    // Edits go to this createCopy result, while the second loop iterates rsd's own entry
	    // points.
	    NdRuleServiceDefinition hostRSD = (NdRuleServiceDefinition) rsd.createCopy();
	    NdServiceEntryPointConfig[] hostServiceConfigs = NdServerConfigLoader.getDefaultServerConfigLoader(
	    		rulesProject.getTemplateManager().getProviderContext().getClassLoadingContext())
	            .load(serverConfigPath).getServiceConfig(0).getServiceClientContextFactory().getServiceEntryPointConfig();
	    Map<String, NdDeployRulesServiceEntryPointConfig> hostRSDEPs = new HashMap<>();
	    for (int i = 0; i < hostServiceConfigs.length; i++) {
	        if (hostServiceConfigs[i] instanceof NdDeployRulesServiceEntryPointConfig) {
	            NdDeployRulesServiceEntryPointConfig deployRulesSEPConfig =
	                    (NdDeployRulesServiceEntryPointConfig) hostServiceConfigs[i];
	            boolean found = false;
	            NdDeployRulesServiceEntryPointConfig[] rSDeployRulesServiceConfigs = hostRSD.getEntryPoints();
	            for (int j = 0; j < rSDeployRulesServiceConfigs.length; j++) {
	                if (deployRulesSEPConfig.getEntryPointId().equals(rSDeployRulesServiceConfigs[j].getEntryPointId())) {
	                    found = true;
	                    break;
	                }
	            }
	            if (!found) {
	                hostRSD.addEntryPoint(deployRulesSEPConfig);
	            }
	            // The map keeps the host objects so the second loop can replace matching RSD
	            // entries with them.
	            hostRSDEPs.put(hostServiceConfigs[i].getEntryPointId(), deployRulesSEPConfig);
	        }
	    }
	    for (int i = 0; i < rsd.getEntryPoints().length; i++) {
	        NdDeployRulesServiceEntryPointConfig rsdEntryPoint = rsd.getEntryPoint(i);
	        if (!hostRSDEPs.containsKey(rsdEntryPoint.getEntryPointId())) {
	            hostRSD.removeEntryPoint(rsdEntryPoint.getEntryPointId());
	        } else {
	            // Removing and then re-adding makes the host's version win even when the ids
	            // already matched.
	            hostRSD.removeEntryPoint(rsdEntryPoint.getEntryPointId());
	            hostRSD.addEntryPoint(hostRSDEPs.get(rsdEntryPoint.getEntryPointId()));
	        }
	    }
	    return hostRSD;
	}	
}
