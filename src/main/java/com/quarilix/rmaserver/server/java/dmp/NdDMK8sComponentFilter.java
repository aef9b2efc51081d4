/*
 * Servlet filter that prepares a DM component container before requests reach it and rejects some
 * requests. On init it downloads the base license jar from the manager catalog. In the design
 * environment it then refreshes the PMML executor license and deploys the project war. Elsewhere
 * it first pulls the component configuration, then refreshes that license and deploys the war from
 * the state or deployments folder. On requests in design it checks with the user's token whether
 * the PMML executor asset is reachable, stores the result in an entitlement properties file, and
 * installs or deletes that jar. Static flags shared by every instance stop completed steps from
 * repeating.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.codahale.metrics.Timer;
import com.fico.dmp.component.descriptor.DescriptorElement;
import com.fico.dmp.context.ComponentContext;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.context.DMPUserPrincipal;
import com.fico.dmp.context.SecurityContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unchecked warnings come from casting the reflectively returned asset lists to
 * Collection<DescriptorElement>.
 */
@SuppressWarnings("unchecked")
public class NdDMK8sComponentFilter implements Filter {
	
	private static final Logger log = LoggerFactory.getLogger(NdDMK8sComponentFilter.class);
    /**
     * A separate logger reserved for security events; path-manipulation requests are reported here
     * rather than to the class logger.
     */
    private static final Logger securityLog = LoggerFactory.getLogger("blaze.security.event");
    /**
     * Prefix used to build the metric name of the init timer below.
     */
    private static final String componentPrefix = "dmcomponent";

    private static final String initTimerName = componentPrefix + ".dmcomponentfilterinitialization";
    private static final String designEnvironment = "design";
    /**
     * Any request URL containing this token is refused in doFilter.
     */
    private static final String parentDirToken = "..";

    /**
     * Resolved once when the class loads; holds a trailing slash when set, or null when neither
     * manager variable exists.
     */
    private static final String managerUrl = resolveManagerUrl();
	/**
	 * Read once at class load, these directories root every license, entitlement and deployment
	 * path built below.
	 */
	private static final String catalinaHome = DMPContext.getEnv("CATALINA_HOME");
	private static final String dataDir = DMPContext.getEnv("DMP_DATA_DIR");
	private static final String repoDir = DMPContext.getEnv("DMP_REPO_DIR");
	private static final String deploymentJarsDir = "deploymentJars";
    private static final String dmpInfDir = "DMP-INF";
    private static final String featureEntitlementFileName = "feature_entitlement.properties";
    private static final String pmmlEntitlementKey = "pmml_executor_entitlement";
    private static final String trueValue = "true";
    private static final int httpOkStatus = 200;

	/**
	 * Timer from the shared metric registry; it measures each init call that gets past the
	 * initialized check.
	 */
	private static Timer initTimer = DMPContext.getContext().getMetricRegistry().timer(initTimerName);
	/**
	 * Static, so shared by all filter instances; set only after pullConfiguration reports success,
	 * so a failed pull is retried on the next init.
	 */
	private static boolean configPulled = false;
	/**
	 * Set only after a war deployment was started, so an init that found no state or deployments
	 * folder tries again later.
	 */
	private static boolean deployed = false;
	/**
	 * Set at the end of a fully successful init; a failure leaves it false so the next init call
	 * runs every step again.
	 */
	private static boolean initialized = false;
    /**
     * Set by ensureDesignLicense only after a check made with a user principal, so requests keep
     * retrying until one carries such a user.
     */
    private static boolean pmmlLicenseChecked = false;
	
	/**
	 * Catalog path joined to the manager URL, the group id, the artifact id, and either "content"
	 * (the jar) or "component.json" (availability check).
	 */
	private static final String catalogAssetsPath = "/rest/dmp/runtime/catalog/assets";
	private static final String licenseGroupId  = "com.fico.blaze";
	private static final String licenseArtifactId  = "license";
    private static final String pmmlExecutorArtifactId = "licensePmmlExecutor";
	private static final String licenseJarName = "license.jar";
    private static final String pmmlExecutorJarName = "license-pmml-executor.jar";
	private static final String tmpDirProperty = "java.io.tmpdir";
	private static final String licenseKeysPath = "com/quarilix/licenseKeys/keys.properties";
    private static final String pmmlExecutorKeysPath = "com/quarilix/licenseKeys/keys-pmml-executor.properties";
	/**
	 * MessageFormat template: {0} receives the group id and {1} the artifact id.
	 */
	private static final String archetypeLicenseFailedMessage = "License validation failed for archetype with groupId \"{0}\" and artifactId \"{1}\". Not replacing license file.";
	/**
	 * MessageFormat template: {0} receives the component UUID and {1} the environment name.
	 */
	private static final String configPullFailedMessage = "DMP could not pull the config state properly for the DM component instance \"{0}\" in \"{1}\" environment.";
	
	
    /**
     * Nothing is held per instance, and the static flags are deliberately left as they are.
     */
    @Override
    public void destroy() {
        //empty
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // If the environment is design then we will be needing to ensure correct license for execution.
        final String dmpEnvironment = DMPContext.getDmpEnvironment();
        // The environment is compared ignoring case, so "Design" also qualifies; once the check
        // has run, later requests skip it.
        if(!pmmlLicenseChecked && dmpEnvironment.equalsIgnoreCase(designEnvironment)) {
        	ensureDesignLicense(dmpEnvironment, pmmlExecutorArtifactId, pmmlExecutorJarName);
        }

        // Secure path based request filter to check for relative path and deny.
        if (request instanceof HttpServletRequest) {
            // logging for potential attacks on REST API
            HttpServletRequest httpReq = (HttpServletRequest) request;
            // The reconstructed request URL is tested, covering scheme, host, port and path.
            String path = httpReq.getRequestURL().toString();

            // Any occurrence counts, so "/a/../b" is refused, and so is a path segment such as
            // "v1..2".
            if (path != null && path.contains(parentDirToken)) {
                securityLog.error("NdDMK8sComponentFilter - path manipulation request with URL:" + path);
                // Throwing here stops the request before it reaches the rest of the chain.
                throw new ServletException("Relative path is not allowed in the url");
            }
        }
        // The casts expect HTTP request and response objects; other types fail here.
        chain.doFilter((HttpServletRequest) request, (HttpServletResponse) response);
    }

    @Override
    public synchronized void init(FilterConfig config) throws ServletException {
        // Logged on every call, including calls that return straight away because initialization
        // already finished.
        log.info("Starting NdDMK8sComponentFilter...");
        if(initialized)
        	return;
    	// Timing starts only after the early return, so repeated calls after success are not
    	// measured.
    	Timer.Context context = initTimer.time();
    	try {
			final String dmpEnvironment = DMPContext.getDmpEnvironment();
			
			log.info("### DMP Environment is ###" + dmpEnvironment);
			
	        ComponentContext componentContext = DMPContext.getContext().getComponentContext();

			// Pull the license from the catalog.
			File deploymentsFolder = new File(DMPContext.getEnv("DMP_DATA_DIR"), "/DMP-INF/deployments");
			// The base license is fetched on every init with the client access token; with
			// copyIfInstalledOnly false, only jars that already exist in the data and repo
			// directories are replaced. The boolean result is not used.
			downloadLicense(componentContext, licenseArtifactId, licenseJarName, licenseKeysPath, DMPContext.getContext().getSecurityContext().getClientAccessToken(false, true), false);

			if(dmpEnvironment.equalsIgnoreCase(designEnvironment)) {
                // This is a design time deployment.
                refreshPmmlLicense(componentContext);
                // Boolean.valueOf is true only for "true" in any letter case; an unset variable
                // yields false, so no deployment happens.
                if(Boolean.valueOf(DMPContext.getEnv("IS_DM_COMPONENT")) && !deployed){
                	log.info("### Check if deployments directory "+deploymentsFolder.getName()+"::"+deploymentsFolder.toPath()+" exists. ### "+ deploymentsFolder.exists());
                	if(deploymentsFolder.exists()){
            			// Deploy the project war.
    					NdDMPLifecycleManagementUtil.deployProjectWar("dmfilter-init");
    					deployed = true;
                	}
                }
			} else {
				// This is a runtime setup
				// Pull the config state.
	            if(!configPulled) {
	            	log.info("Pulling DMP Config state for DM component.");
					// The flag takes the pull result directly, so a false return leaves
					// configPulled false for the next attempt.
					configPulled = NdComponentConfigurationManager.getInstance().pullConfiguration();
	            }
                // This runs before the pull result is checked, so the PMML license is refreshed
                // even when the pull failed.
                refreshPmmlLicense(componentContext);
	            if(!configPulled) {
	            	// Converted to a ServletException by the catch below; initialized stays false,
	            	// so the whole sequence is retried on the next init.
	            	throw new Exception(formatConfigPullFailure(componentContext.getComponentUUID(), dmpEnvironment));
	            }
				if(!deployed) {
		            File stateFolder = new File(DMPContext.getEnv("DMP_DATA_DIR"), "/DMP-INF/state");
                	log.info("### Check if state directory "+stateFolder.getName()+"::"+stateFolder.toPath()+" exists. ### "+ stateFolder.exists());
                	log.info("### Check if deployments directory "+deploymentsFolder.getName()+"::"+deploymentsFolder.toPath()+" exists. ### "+ deploymentsFolder.exists());
            		// The state folder takes precedence: it is copied before deploying, and the
            		// deployments folder is used only when no state folder exists.
            		if(stateFolder.exists()){
            			// Copy the state folder and deploy the project war.
    					NdDMPLifecycleManagementUtil.copyStateFolderIfNeeded();
    					NdDMPLifecycleManagementUtil.deployProjectWar("dmfilter-init");
    					deployed = true;
            		}
            		else if(deploymentsFolder.exists()){
            			// Deploy the project war.
    					NdDMPLifecycleManagementUtil.deployProjectWar("dmfilter-init");
    					deployed = true;
            		}
				}
			}
			// Reached only when every earlier step completed without throwing.
			initialized = true;
    	} catch (Exception e) {
			// Log the error
			log.error(e.getMessage(), e);
			// Exception to be thrown for the server to see
			throw new ServletException(e);
		} finally {
			// The timer is stopped on both success and failure, so failed attempts are also
			// recorded.
			context.close();
		}
    }

    /**
     * Finds the catalog asset whose group matches the license group and whose artifact id is
     * given. It downloads the asset's content to a temp file and, if the jar holds keyName, copies
     * it into Tomcat's lib. Copies in the data and repo deploymentJars folders are updated too.
     * Returns whether the last matching download answered HTTP 200, set before the jar is
     * inspected; returns false when no asset matches.
     */
    private boolean downloadLicense(ComponentContext componentContext, String artifactId, String jarName, String keyName, String accessToken, boolean copyIfInstalledOnly) throws Exception {
    	boolean status = false;
    	try {
        	// Get the catalog information from component context.
    		Method m = componentContext.getClass().getMethod("listAssets", new Class[]{});
    		Collection<DescriptorElement> elements = (Collection<DescriptorElement>) m.invoke(componentContext);
    		for(Iterator<DescriptorElement> it = elements.iterator(); it.hasNext();){
    			DescriptorElement element = it.next();
    			// Each listed element must be an instance of this descriptor class, otherwise
    			// invoke throws and the whole call fails as a ServletException.
    			Class<?> assetDescClass = Class.forName("com.fico.dmp.component.descriptor.AssetArchetypeDescriptor");
    			Method getGrpId = assetDescClass.getMethod("getGroupId", new Class[]{});
    			Method getArtId = assetDescClass.getMethod("getArtifactId", new Class[]{});
    	
    			String groupId = (String) getGrpId.invoke(element);
    			String artifactId2 = (String)getArtId.invoke(element);
    			
    			if(groupId.equals(licenseGroupId) && artifactId2.equals(artifactId)){
    				log.info("check for license group Id "+groupId);
    				log.info("check for license artifact Id "+artifactId2);
    				// Found the license archetype; download it and check it for the keys.

	    	    	String installedLicenseModulePath = catalinaHome + File.separator + "lib" + File.separator + jarName;
	    	    	String licenseModuleDataDir = dataDir + File.separator + deploymentJarsDir;
	    	    	String licenseModulePath = licenseModuleDataDir + File.separator + jarName;
                    String licenseModuleRepoDir = repoDir + File.separator + deploymentJarsDir;
                    String licenseModuleRepoPath = licenseModuleRepoDir + File.separator + jarName;
					// For group G and artifact A this yields managerUrl + catalog path + G +
					// separator + A + separator + "content".
					String assetContentUrl = managerUrl + catalogAssetsPath + File.separator + groupId + File.separator + artifactId2 + File.separator + "content";
	    	    	log.info("License Asset URL content is :::::::::::::::::::::::::: "+assetContentUrl);
	    	    	HttpClient client = HttpClientBuilder.create().build();
					HttpGet request = new HttpGet(assetContentUrl);
					// The download authorizes with the token passed by the caller: the client
					// access token in every call made from this class.
					request.addHeader("Authorization", "Bearer " + accessToken);

					HttpResponse response = client.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					status=(responseCode == httpOkStatus);
					
					log.info("Response Code : " + responseCode);
					
					// The body is saved whatever the status code; a non-jar body makes JarFile
					// throw, which the IOException handler logs as a license failure.
					InputStream is = response.getEntity().getContent();
			
					// The temp file is named after the jar alone, so downloads of the same jar
					// reuse one path in java.io.tmpdir.
					File tmpLicenseFile = new File(System.getProperty(tmpDirProperty), jarName);
					
					Files.copy(is, tmpLicenseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			
	
					try(JarFile licenseJar = new JarFile(tmpLicenseFile);){
						// A jar without the expected key entry is only logged; no existing copy is
						// touched.
						if(licenseJar.getJarEntry(keyName) == null) {
							log.error(formatLicenseFailure(groupId, artifactId2));
						} else {
							// When the key is present, the lib copy is always written, replacing
							// any earlier jar.
							File libLicenseFile = new File(catalinaHome + "/lib", jarName);
							Files.copy(tmpLicenseFile.toPath(), libLicenseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				    		
                            boolean isLibPresent =  false;
                            // The installed path is the same lib file written just above, so after
                            // a successful copy this check normally finds it.
                            if(copyIfInstalledOnly) {
                                isLibPresent = Files.exists(Paths.get(installedLicenseModulePath));
                            }
							
							File newLicenseFile = new File(dataDir + File.separator + deploymentJarsDir, jarName);
							// Existing copies are always refreshed; a new copy is created only
							// when copyIfInstalledOnly is set and the target folder already
							// exists.
							if(newLicenseFile.exists()) {
								Files.copy(tmpLicenseFile.toPath(), newLicenseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
							}
                            // Only create the jar when the installed lib jar and the folder are present.
                            else if (copyIfInstalledOnly && isLibPresent && (new File(licenseModuleDataDir).exists())) {
                                // No replace option is needed because this branch runs only when
                                // the target file does not exist.
                                Files.copy(tmpLicenseFile.toPath(), newLicenseFile.toPath());
                            }

                            // The same refresh-or-create rule is applied to the repo directory
                            // copy.
                            File newLicenseFileLocal = new File(repoDir + File.separator + deploymentJarsDir, jarName);
                            if (newLicenseFileLocal.exists()) {
                                Files.copy(tmpLicenseFile.toPath(), newLicenseFileLocal.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            }
                            else if(copyIfInstalledOnly && isLibPresent && (new File(licenseModuleRepoDir).exists())) {
                                Files.copy(tmpLicenseFile.toPath(), newLicenseFileLocal.toPath());
                            }
                        }
                        
					} catch(IOException ioe){
						log.error(formatLicenseFailure(groupId, artifactId2));
					}
					// Reached after both a valid and a rejected jar, because the IOException
					// handler above does not rethrow.
					Files.delete(tmpLicenseFile.toPath());
    			}
    		}
    	} catch (Exception e) {
			// Log the error
			log.error(e.getMessage(), e);
			// Exception to be thrown for the server to see
			throw new ServletException(e);
    	}
    	return status;
    }

    private String formatLicenseFailure(String groupId, String artifactId) {
                        Object[] args = {groupId, artifactId};
                        return new MessageFormat(archetypeLicenseFailedMessage).format(args);
    }
	
    private String formatConfigPullFailure(String uuid, String environment) {
                        Object[] args = {uuid, environment};
                        return new MessageFormat(configPullFailedMessage).format(args);
    }

    /**
     * Decides from the stored entitlement file rather than the catalog. A missing file or a value
     * other than "true" counts as not entitled and removes the PMML jars; otherwise the jar is
     * downloaded with copyIfInstalledOnly set.
     */
    private void refreshPmmlLicense(ComponentContext componentContext) throws Exception {
        // check if entitled
        boolean entitled = readEntitlement();

        if (entitled) {
            // entitled - download
            downloadLicense(
                    componentContext,
                    pmmlExecutorArtifactId,
                    pmmlExecutorJarName,
                    pmmlExecutorKeysPath,
                    DMPContext.getContext().getSecurityContext().getClientAccessToken(false, true),
                    true);
        } else {
            // not entitled - delete
            deleteLicenseJars(pmmlExecutorArtifactId, pmmlExecutorJarName);
        }
    }

    /**
     * Runs only in design and only for a user principal that is not a client application. If the
     * asset is reachable with the user's own token, it downloads the jar with the client token. It
     * persists the outcome, removes the jars when not entitled, and marks the check as done.
     */
    private void ensureDesignLicense(String environment, String licenseArtifactId, String licenseJarName) throws ServletException {
        boolean entitled = false;

        if (environment.equalsIgnoreCase(designEnvironment)) {
            try {
                // get context and principal and component context
                DMPContext dmpContext = DMPContext.getContext();
                if (dmpContext != null) {
                    SecurityContext securityContext = dmpContext.getSecurityContext();
                    if (securityContext != null) {
                        DMPUserPrincipal userPrincipal = securityContext.getUserPrincipal();
                        if (userPrincipal != null && !userPrincipal.isClientApplication()) {
                            // check if archetype is available
                            ComponentContext componentContext = dmpContext.getComponentContext();
                            String userToken = userPrincipal.getAccessToken();
                            // Availability is probed with the interactive user's token, while the
                            // download below uses the client access token.
                            entitled = checkAssetAvailable(componentContext, pmmlExecutorArtifactId, userToken);

                            if (entitled) {
                                // download design license jar
                                entitled = downloadLicense(
                                        componentContext,
                                        pmmlExecutorArtifactId,
                                        pmmlExecutorJarName,
                                        pmmlExecutorKeysPath,
                                        DMPContext.getContext().getSecurityContext().getClientAccessToken(false, true),
                                        true);
                            }

                            // Written before any deletion so that refreshPmmlLicense on a later
                            // init sees the same decision.
                            writeEntitlement(entitled);

                            if (!entitled) {
                                // delete license jar
                                deleteLicenseJars(licenseArtifactId, licenseJarName);
                            }

                            // Left unset when any step throws or no suitable principal exists, so
                            // the next request repeats the check.
                            pmmlLicenseChecked = true;
                        }
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ServletException(e);
            }
        }
    }

    /**
     * Overwrites the entitlement file with the single PMML key; the DMP-INF folder must already
     * exist, otherwise opening the stream fails and a ServletException is thrown.
     */
    private void writeEntitlement(boolean entitled) throws ServletException {
        FileOutputStream fos = null;
        try {
            Properties props = new Properties();
            props.put(pmmlEntitlementKey, Boolean.toString(entitled));
            fos = new FileOutputStream(entitlementFile());
            props.store(fos, "PMML Executor Entitlement Properties");
        } catch (FileNotFoundException e) {
            throw new ServletException(e);
        } catch (IOException e) {
            throw new ServletException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Returns true only when a catalog asset with the license group and the given artifact id
     * exists and its component.json answers HTTP 200. The body is not read, and with no matching
     * asset the result stays false.
     */
    private boolean checkAssetAvailable(ComponentContext componentContext, String archetypeArtifactId, String bearerToken) throws ServletException {
        boolean available = false;
        try {
            // get list of deployment assets from component context
            Method m = componentContext.getClass().getMethod("listAssets", new Class[]{});
            Collection<DescriptorElement> elements = (Collection<DescriptorElement>) m.invoke(componentContext);
            for (Iterator<DescriptorElement> it = elements.iterator(); it.hasNext();) {
                DescriptorElement element = it.next();
                Class<?> assetDescClass = Class.forName("com.fico.dmp.component.descriptor.AssetArchetypeDescriptor");
                Method getGrpId = assetDescClass.getMethod("getGroupId", new Class[]{});
                Method getArtId = assetDescClass.getMethod("getArtifactId", new Class[]{});

                String groupId = (String) getGrpId.invoke(element);
                String artifactId = (String) getArtId.invoke(element);

                if (groupId.equals(licenseGroupId) && artifactId.equals(archetypeArtifactId)) {
                    // get json
                    String componentJsonUrl = managerUrl + catalogAssetsPath + File.separator + groupId + File.separator + artifactId + File.separator + "component.json";
                    log.info("License Asset component.json is :::::::::::::::::::::::::: " + componentJsonUrl);
                    HttpClient client = HttpClientBuilder.create().build();
                    HttpGet request = new HttpGet(componentJsonUrl);
                    request.addHeader("Authorization", "Bearer " + bearerToken);

                    HttpResponse response = client.execute(request);
                    int responseCode = response.getStatusLine().getStatusCode();
                    available = (responseCode == httpOkStatus);

                    log.info("Response Code : " + responseCode);
                }
            }
        } catch (Exception e) {
            // Log the error
            log.error(e.getMessage(), e);
            // Exception to be thrown for the server to see
            throw new ServletException(e);
        }
        return available;
    }

    /**
     * Returns true only when the file exists and the key's value equals "true" ignoring case; a
     * missing file leaves the empty default and a missing key gives null, both meaning false.
     */
    private boolean readEntitlement() throws ServletException {
        String entitledVal = "";
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            File entitlementFile = entitlementFile();
            if (entitlementFile.exists()) {
                fis = new FileInputStream(entitlementFile);
                props.load(fis);
                // Throws if a key is not a String; loading from a stream produces only String
                // keys.
                validateProperties(props);
                entitledVal = props.getProperty(pmmlEntitlementKey);
            }
        } catch (FileNotFoundException e) {
            throw new ServletException(e);
        } catch (IOException e) {
            throw new ServletException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return entitledVal != null && entitledVal.equalsIgnoreCase(trueValue);
    }

    /**
     * Casts every key to String; a non-String key raises ClassCastException, rethrown as a
     * ServletException.
     */
    private void validateProperties(Properties props) throws ServletException {
        try {
            Set<Object> keys = props.keySet();
            for (Iterator<Object> it = keys.iterator(); it.hasNext(); ) {
                String key = (String) it.next();
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Shared by readEntitlement and writeEntitlement so both use
     * DMP_DATA_DIR/DMP-INF/feature_entitlement.properties.
     */
    private static File entitlementFile() {
        String path = dataDir + File.separator + dmpInfDir;
        return new File(path, featureEntitlementFileName);
    }

	/**
	 * The internal manager URL is preferred over the public one; a value without a trailing slash
	 * gains one.
	 */
	private static String resolveManagerUrl() {
		String url = DMPContext.getEnv("DMP_MANAGER_INTERNAL_URL");
		if (url == null) {
			url = DMPContext.getEnv("DMP_MANAGER_URL");
		}
		if (url != null && !url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

    /**
     * Removes the jar from Tomcat's lib, the data deploymentJars folder and the repo
     * deploymentJars folder; absent files are skipped, and any failure is logged and rethrown as a
     * ServletException.
     */
    private void deleteLicenseJars(String artifactId, String jarName) throws ServletException {
        try {
            String installedLicenseModulePath = catalinaHome + File.separator + "lib" + File.separator + jarName;
            String licenseModulePath = dataDir + File.separator + deploymentJarsDir + File.separator + jarName;
            String licenseModuleRepoDir = repoDir + File.separator + deploymentJarsDir;
            String licenseModulePathRepo = licenseModuleRepoDir + File.separator + jarName;

            Path path = Paths.get(installedLicenseModulePath);
            if (Files.exists(path)) {
                Files.deleteIfExists(path);
            }

            path = Paths.get(licenseModulePath);
            if (Files.exists(path)) {
                Files.deleteIfExists(path);
            }

            path = Paths.get(licenseModulePathRepo);
            if (Files.exists(path)) {
                Files.deleteIfExists(path);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ServletException(e);
        }
    }

}
