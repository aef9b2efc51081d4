package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class holds various RMA HTTP configuration properties.
 * Each setter is associated with a specific configuration parameter and is
 * responsible for parsing and checking the validity of its associated parameter.
 * It also assigns the parsed parameter value to the associated property.
 */
public class NdRmaHttpConfiguration implements
        NdRmaHttpConfigurationConstants {

    public boolean isDefaultEditMode() {
        return defaultEditMode;
    }

    public void setDefaultEditMode(boolean defaultEditMode) {
        this.defaultEditMode = defaultEditMode;
    }

    private String connectionRoot = null;
    private String connectionFile = null;
    private String workspacesRoot = null;
    private String workspaceBaseName = null; 
    private Boolean refreshWorkspace = null;
    private List allowedProjects = null;
    private String projectPath;
    private boolean openProjectDisabled;
    private Vector exclusionList = null;
    private String userName = null;
    private String password = null;
    private String repositoryFolder = null;
    private String repositoryName = null;
    private String repositoryUserName = null;
    private String repositoryPassword = null;
    private String defaultInstancePath = null;
    private String locale = null;
    private String timeZone = null;
    private String referrerOrigin = null;
	private boolean defaultEditMode;

    /**
     * Method getConnectionRoot.
     *
     * @return String
     */
    public String getConnectionRoot() {
        return connectionRoot;
    }

    /**
     * Method setConnectionRoot.
     *
     * @param connectionRoot String
     * @throws NdRmaServerException if connectionRoot is blank
     *                              or connectionRoot is not
     *                              a valid absolute path.
     */
    public void setConnectionRoot(String connectionRoot)
            throws NdRmaServerException {
        // A blank or relative value throws and leaves the previous value unchanged.
        if (connectionRoot != null) {
            requireNonBlank("connectionRoot", connectionRoot);
            if (!NdRmaServiceSupport.isAbsolutePath(connectionRoot)) {
            	throw new NdRmaServerException(NdStrings.formatWithArray("ShouldAbsPath", new String[] {"connectionRoot"}));
            }
            this.connectionRoot = connectionRoot;
        }
    }

    /**
     * Method getConnectionFile.
     *
     * @return String
     */
    public String getConnectionFile() {
        return connectionFile;
    }

    /**
     * Method setConnectionFile.
     *
     * @param connectionFile String
     * @throws NdRmaServerException if connectionFile is blank.
     */
    public void setConnectionFile(String connectionFile)
            throws NdRmaServerException {
        if (connectionFile != null) {
            requireNonBlank("connectionFile", connectionFile);
            this.connectionFile = connectionFile;
        }
    }

    /**
     * Method getWorkspacesRoot.
     *
     * @return String
     */
    public String getWorkspacesRoot() {
        return workspacesRoot;
    }

    /**
     * Method setWorkspacesRoot.
     *
     * @param workspacesRoot String
     * @throws NdRmaServerException if workspacesRoot is blank
     *                              or workspacesRoot is not
     *                              a valid absolute path.
     */
    public void setWorkspacesRoot(String workspacesRoot)
            throws NdRmaServerException {
        if (workspacesRoot != null) {
            requireNonBlank("workspacesRoot", workspacesRoot);
            if (!NdRmaServiceSupport.isAbsolutePath(workspacesRoot)) {
        		throw new NdRmaServerException(NdStrings.formatWithArray("ShouldAbsPath", new String[] {"workspacesRoot"}));
            }
            this.workspacesRoot = workspacesRoot;
        }
    }

    /**
     * Method getWorkspaceBaseName.
     *
     * @return String
     */
    public String getWorkspaceBaseName() {
        return workspaceBaseName;
    }

    /**
     * Method setWorkspaceBaseName.
     *
     * @param workspaceBaseName String
     */
    public void setWorkspaceBaseName(String workspaceBaseName) {
        this.workspaceBaseName = workspaceBaseName;
    }

    /**
     * Method getRefreshWorkspace.
     *
     * @return Boolean
     */
    public Boolean getRefreshWorkspace() {
        return refreshWorkspace;
    }

    /**
     * Method setRefreshWorkspace.
     *
     * @param refreshWorkspace Boolean
     */
    public void setRefreshWorkspace(Boolean refreshWorkspace) {
        this.refreshWorkspace = refreshWorkspace;
    }

    /**
     * Method getRepositoryFolder.
     *
     * @return String
     */
    public String getRepositoryFolder() {
        return repositoryFolder;
    }

    /**
     * Method setRepositoryFolder.
     *
     * @param repositoryFolder String
     */
    public void setRepositoryFolder(String repositoryFolder) {
        this.repositoryFolder = repositoryFolder;
    }

    /**
     * Method getRepositoryName.
     *
     * @return String
     */
    public String getRepositoryName() {
        return repositoryName;
    }

    /**
     * Method setRepositoryName.
     *
     * @param repositoryName String
     */
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    /**
     * Method getAllowedProjects.
     *
     * @return List
     */
    public List getAllowedProjects() {
        return allowedProjects;
    }

    /**
     * Method setAllowedProjects.
     *
     * @param allowedProjects String
     * @throws NdRmaServerException if allowedProjects is blank
     *                              or any project info name is blank.
     */
    public void setAllowedProjects(String allowedProjects)
            throws NdRmaServerException {
        // Null clears the list. Otherwise each comma-separated token needs "::". For example,
        // "/a::k1::Name,/b::k2" yields ("Name", "/a", "k1") and ("/b", "/b", "k2"); the display
        // name defaults to the location. A token with no "::" throws MalformedProjectInfo.
        if (allowedProjects == null) {
            this.allowedProjects = null;
        } else {
            requireNonBlank("allowedProjects", allowedProjects);
            // allowedProjects -- project1location::project1key[::project1name],project2location::project2key[::project2name]...
            StringTokenizer tokenList = new StringTokenizer(allowedProjects, ",");
            String tokenString = null;
            String projectLocation = null;
            String displayName = null;
            String expKey = null;
            NdProjectInfo projectInfo = null;
            this.allowedProjects = new ArrayList();
            while (tokenList.hasMoreElements()) {
                tokenString = tokenList.nextToken();
                requireNonBlank("allowedProjects", tokenString);
                if (tokenString.indexOf("::") > -1) {
                    // The location must be non-blank and start with "/".
                    projectLocation = tokenString.substring(0, tokenString.indexOf("::"));
                    requireNonBlank("allowedProjects", projectLocation);
                    requireAbsoluteInstancePath("allowedProjects", projectLocation);
                    tokenString = tokenString.substring(tokenString.indexOf("::") + 2);
                    expKey = tokenString;
                    displayName = projectLocation;
                    // Only the first "::" after the key splits off the name, so "k::x::y" gives
                    // key "k" and name "x::y".
                    if (tokenString.indexOf("::") > -1) {
						 expKey = tokenString.substring(0,tokenString.indexOf("::"));
					 displayName = tokenString.substring(tokenString.indexOf("::") + 2);
                    }
					
                }else{
                    throw new NdRmaServerException(NdStrings.formatWithArray("MalformedProjectInfo", new String[] {"allowedProjects"}));
				}

                // Each entry takes the exclusion list current at the time this setter runs. For
                // projects to get exclusions, setExclusionList must be called first; otherwise
                // they carry null or an older list.
                projectInfo = new NdProjectInfo(displayName, projectLocation, expKey, exclusionList);
                this.allowedProjects.add(projectInfo);
            }
        }
    }

    /**
     * Method setProjectPath.
     *
     * @param projectPath String
     */
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    /**
     * Method getProjectPath.
     *
     * @return String
     */
    public String getProjectPath() {
        return projectPath;
    }

    /**
     * Method isOpenProjectDisabled.
     *
     * @return boolean
     */
    public boolean isOpenProjectDisabled() {
        return openProjectDisabled;
    }

    /**
     * Method setOpenProjectDisabled.
     *
     * @param openProjectDisabled boolean
     */
    public void setOpenProjectDisabled(boolean openProjectDisabled) {
        this.openProjectDisabled = openProjectDisabled;
    }

    /**
     * Method getExclusionlList.
     *
     * @return Vector
     */
    public Vector getExclusionlList() {
        return exclusionList;
    }

    /**
     * Method setExclusionList.
     *
     * @param exclusionList String
     * @throws NdRmaServerException if exclusionList is blank
     *                              or the exclusionList element is blank.
     */
    public void setExclusionList(String exclusionList)
            throws NdRmaServerException {
        // Each comma-separated path must be non-blank and start with "/". A failure mid-list
        // leaves a partially filled new Vector in place.
        if (exclusionList != null) {
            requireNonBlank("exclList", exclusionList);
            // exclusionList -- absolute paths separated by comma.
            StringTokenizer tokenList = new StringTokenizer(exclusionList, ",");
            String tokenString = null;
            this.exclusionList = new Vector();
            while (tokenList.hasMoreElements()) {
                tokenString = tokenList.nextToken();
                requireNonBlank("exclList", tokenString);
                requireAbsoluteInstancePath("exclList", tokenString);
                this.exclusionList.addElement(tokenString);
            }
        }
    }

    /**
     * Method getUserName.
     *
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Method setUserName.
     *
     * @param userName String
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Method getPassword.
     *
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Method setPassword.
     *
     * @param password String
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Method getRepositoryUserName.
     *
     * @return String
     */
    public String getRepositoryUserName() {
        return repositoryUserName;
    }

    /**
     * Method setRepositoryUserName.
     *
     * @param repositoryUserName String
     */
    public void setRepositoryUserName(String repositoryUserName) {
        this.repositoryUserName = repositoryUserName;
    }

    /**
     * Method getRepositoryPassword.
     *
     * @return String
     */
    public String getRepositoryPassword() {
        return repositoryPassword;
    }

    /**
     * Method setRepositoryPassword.
     *
     * @param repositoryPassword String
     */
    public void setRepositoryPassword(String repositoryPassword) {
        this.repositoryPassword = repositoryPassword;
    }

    /**
     * Method getDefaultInstancePath.
     *
     * @return String
     */
    public String getDefaultInstancePath() {
        return defaultInstancePath;
    }

    /**
     * Method setDefaultInstancePath.
     *
     * @param instancePath String
     * @throws NdRmaServerException if instancePath is blank or
     *                              instancePath is not a valid
     *                              absolute path of an instance
     *                              within repository.
     */
    public void setDefaultInstancePath(String instancePath)
            throws NdRmaServerException {
        if (instancePath != null) {
            requireNonBlank("instancePath", instancePath);
            requireAbsoluteInstancePath("instancePath", instancePath);
            this.defaultInstancePath = instancePath;
        }
    }

    /**
     * Method getLocale.
     *
     * @return String
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Method setLocale.
     *
     * @param locale String
     * @throws NdRmaServerException if locale is blank.
     */
    public void setLocale(String locale) throws NdRmaServerException {
        if (locale != null) {
            requireNonBlank("locale", locale);
            this.locale = locale;
        }
    }

    /**
     * Method getTimeZone.
     *
     * @return String
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Method setTimeZone.
     *
     * @param timeZone String
     * @throws NdRmaServerException if timeZone is blank or
     *                              does not start with 'GMT'.
     */
    public void setTimeZone(String timeZone) throws NdRmaServerException {
        if (timeZone != null) {
            requireNonBlank("timeZone", timeZone);
            // The value must begin exactly with "GMT"; for example, "GMT+2" passes and " GMT"
            // fails after passing the blank check.
            if (timeZone.indexOf("GMT") != 0) {
                throw new NdRmaServerException(NdStrings.getString("TZformatInGMT"));
            }
            this.timeZone = timeZone;
        }
    }

    /**
     * Method getReferrerOrigin.
     *
     * @return String
     */
    public String getReferrerOrigin() {
        return referrerOrigin;
    }

    /**
     * Method setReferrerOrigin.
     *
     * @param referrerOrigin String
     */
    public void setReferrerOrigin(String referrerOrigin) {
        this.referrerOrigin = referrerOrigin;
    }

    /**
     * This method will check whether a configuration parameter value
     * is a non-blank string (after trimming white spaces at both
     * ends). If the value is blank, it throws NdRmaServerException.
     *
     * @param paramName  String -- the parameter name.
     * @param paramValue String -- the parameter value.
     * @throws NdRmaServerException if paramValue is blank.
     * @return boolean
     */
    private boolean requireNonBlank(String paramName, String paramValue)
            throws NdRmaServerException {
        // paramValue must be non-null; callers check for null first. Whitespace-only values count
        // as blank.
        if ("".equals(paramValue.trim())) {
            throw new NdRmaServerException(NdStrings.formatWithArray("BlankValueNotAllowed", new String[] {paramName}));
        }
        return true;
    }

	
	/**
     * This method will check whether a configuration parameter value
     * represents an absolute repository path. It throws an NdRmaServerException
     * if the path is not valid.
     *
     * @param paramName  String -- the parameter name.
     * @param paramValue String -- the parameter value.
     * @throws NdRmaServerException if paramValue does not start with '/'.
     * @return boolean
     */
	private boolean requireAbsoluteInstancePath(String paramName, String paramValue)
			throws NdRmaServerException {
		// The check is only a leading "/"; the path is not looked up in any repository.
		if(! paramValue.startsWith("/")) {
            throw new NdRmaServerException(NdStrings.formatWithArray("ShouldAbsInstancePath", new String[] {paramName}));
		}
		return true;
	}
}
