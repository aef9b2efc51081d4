package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdWorkspaceMetadataManager;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbPromItemExtractor;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbVersionEntityContentExtractorWithJson;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdOverrideExecModeRulesProjectPromInnovatorLoader;
import com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManager;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.template.repository.NdPromProjectInvalidDirectoryException;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.util.Date;

/**
 * Rules project loader with lcm support when running in DM.
 */
public class NdDMLcmRulesProjectPromInnovatorLoader extends
		NdOverrideExecModeRulesProjectPromInnovatorLoader {

	public NdDMLcmRulesProjectPromInnovatorLoader(NdServiceConfig config,
			String localPath,
			NdInnovatorRepositoryAccessorFactory accessorFactory) {
		super(config, localPath, accessorFactory);
	}

	public NdDMLcmRulesProjectPromInnovatorLoader(NdServiceConfig config,
			String localPath, String rtsDir,
			NdInnovatorRepositoryAccessorFactory accessorFactory) {
		super(config, localPath, rtsDir, accessorFactory);
	}

	public NdDMLcmRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig dmcfg, String name,
			NdInnovatorRepositoryAccessorFactory accessorFactory) {
		super(dmcfg, name, accessorFactory);
		initializeTimestamps();
	}

	public NdDMLcmRulesProjectPromInnovatorLoader(NdDeploymentManagerConfig dmcfg, String name,
			String rtsDir, NdInnovatorRepositoryAccessorFactory accessorFactory) {
		super(dmcfg, name, rtsDir, accessorFactory);
		initializeTimestamps();
	}

	protected void checkForProjectUpdates() {
		try	{
			if (rulesProject.getWorkspace().isVersioned()) {
				// repositoryTimestamp starts at -1 and is set again in initializeTimestamps for
				// the two deployment manager constructors only.
				long lastModifiedTimestamp = this.repositoryTimestamp;
				long latestModifiedTimestamp = getMetadataTimestamp(REPOSITORY_TYPE);
				// Updates only run when the repository metadata has moved past the last recorded
				// value; equal timestamps skip the update entirely.
				if (latestModifiedTimestamp > lastModifiedTimestamp) {
					// need server in online mode with write access
					if (getRepositoryAccessorFactory()
							.getRepositoryConnectionMode() != 1)
						throw new IllegalStateException(NdStrings
								.getString("RepositoryConnectionModeMustBeOnlineWhenUpdateEnabled"));
					// Both checks compare against 1, which the messages tie to online connection
					// mode and read-write access.
					if (getRepositoryAccessorFactory().getRepositoryAccessMode() != 1)
						throw new IllegalStateException(NdStrings
								.getString("RepositoryAccessModeMustBeReadWriteWhenUpdateEnabled"));
					try {
						// A directory-level failure means the local project can no longer be
						// trusted, so any cache this loader owns in the deployment manager is
						// dropped before rethrowing.
						NdPromProjectUtil.update(rulesProject);
					} catch (NdRomException e) {
						if (e instanceof NdPromProjectInvalidDirectoryException) {
							NdProjectCacheManager cacheMgr = null;
							NdDeploymentManager dmgr = NdDMPDeploymentManager.getDeploymentManager();
							if (null != dmgr){
								for (NdProjectCacheManager prjCacheMgr : dmgr.getProjectCacheManager()) {
									// Assumes every cache store registered with the deployment
									// manager is a file project cache store; any other store type
									// makes this cast fail.
									if (((NdDMPFileProjectCacheStore) prjCacheMgr.getCacheStore()).getLoaderId().equals(this.getId())) {
										cacheMgr = prjCacheMgr;
										break;
									}
								}
								if(null != cacheMgr && cacheMgr.getAllCache(this.getId()).hasNext()) {
									cacheMgr.deleteAllProjectCache(this.getId());
								}
							}
						}
						// Both failure paths dispose the project and close the connection before
						// rethrowing, so a half-updated project is never left open.
						_disposeProjectAndCloseConnection();
						throw e;
					} catch (RuntimeException e) {
						_disposeProjectAndCloseConnection();
						throw e;
					}
				}
				// remember the latest repository timestamp
				this.repositoryTimestamp = latestModifiedTimestamp;
			}
		} catch (NdRomException e) {
			throw new NdServerRuntimeException(NdStrings.formatOne(
					"FailureUpdatingProject", this.getProjectPath()), e);
		}
	}

	/**
	 * Returns the last modified timestamp for purposes of determining when
	 * deployment manager/cache need updating.
	 * 
	 * When lcm is enabled, the last approved timestamp is used, otherwise the
	 * last modified timestamp.
	 */
	public Date getLastModified() {
		// The project is prepared lazily here because the first two constructors never call
		// initializeTimestamps.
		if (deployableItems == null || deployableItems.length < 1)
			_prepareGetRulesProject();

		if (deployableItems != null && deployableItems.length >= 1) {
			// Acquire and release are paired as 1 and -1, and the finally block keeps them paired
			// even when reading the timestamp throws.
			prepareRepositoryConnection(1);
			try {
				// latest modification time
				long result = getCurrentTimestamp();
				return new Date(result);
			} finally {
				prepareRepositoryConnection(-1);
			}
		}
		// Returns null when no deployable items exist even after preparing the project.
		return null;
	}

	/**
	 * Used to check timestamps for purposes of updating the deployments as well
	 * as items.
	 * 
	 * Returns true if a newer timestamp than the previously recorded one is
	 * found.
	 */
	protected boolean hasAnyProjectItemChanged() throws NdRomException {
		boolean result = false;
		long currentTimestamp = getCurrentTimestamp();
		// Read after getCurrentTimestamp, which sets -1 when lcm switched, so the items reload.
		long previousTimestamp = this.workspaceTimestamp;
		if (currentTimestamp > previousTimestamp) {
			result = true;
		}
		// The stored value is overwritten on every call, so a second call with no new change
		// returns false.
		this.workspaceTimestamp = currentTimestamp;
		return result;
	}

	/**
	 * lcmEnabled is read before the first timestamp so that getCurrentTimestamp sees no switch and
	 * does not reset the extractor during construction.
	 */
	private void initializeTimestamps(){
		try {
			// determine initial values
			lcmEnabled = isLcmEnabled();
			if (deployableItems == null || deployableItems.length < 1)
				_prepareGetRulesProject();

			((NdInternalWorkspace) rulesProject
					.getWorkspace()).getLightweightProjectManager();

			// set up initial values
			workspaceTimestamp = getCurrentTimestamp();
			repositoryTimestamp = getMetadataTimestamp(REPOSITORY_TYPE);

			logger.info(NdStrings.formatOne("RepositoryLastUpdateTime",
					new Date(repositoryTimestamp)));
			logger.info(NdStrings.formatOne("WorkspaceLastUpdateTime",
					new Date(workspaceTimestamp)));

		} catch (NdRepositoryException e) {
			throw new NdWrappedRuntimeException(e);
		}

	}

	private long getMetadataTimestamp(String type) {
		try {
			if (deployableItems == null || deployableItems.length < 1)
				_prepareGetRulesProject();
			NdInternalWorkspace internalWorkspace = ((NdInternalWorkspace) rulesProject
					.getWorkspace());
			NdWorkspaceMetadataManager mgr = null;
			// There is no default branch, so a type other than the two constants leaves mgr null,
			// and the resulting exception is wrapped in a runtime exception.
			switch (type) {
			case WORKSPACE_TYPE: {
				mgr = internalWorkspace.getMetadataManager();
				break;
			}
			case REPOSITORY_TYPE: {
				mgr = internalWorkspace.getVersioningMetadataManager();
			}
			}
			return mgr.getTimestamp();
		} catch (Exception e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	private long getLastModifiedTimestamp() {
		long result = 0;
		try {
			if (deployableItems == null || deployableItems.length < 1)
				_prepareGetRulesProject();
			result = NdPromProjectUtil.getLastModifedTimestamp(rulesProject);
		} catch (NdRepositoryException e) {
			throw new NdWrappedRuntimeException(e);
		}
		return result;
	}

	private long getLastApprovedTimestamp() {
		long result = 0;
		try {
			if (deployableItems == null || deployableItems.length < 1)
				_prepareGetRulesProject();
			result = NdPromProjectUtil.getLastApprovedTimestamp(rulesProject);
		} catch (NdRepositoryException e) {
			e.printStackTrace();
			throw new NdWrappedRuntimeException(e);
		}
		return result;
	}

	/**
	 * returns a timestamp that depends on whether lcm is enabled.
	 */
	private long getCurrentTimestamp() {
		long result = 0;

		// lcm state is read fresh on every call; a change since the last call switches the
		// extractor, and the chosen timestamp follows the new state.
		boolean lastLcmEnabled = lcmEnabled;
		lcmEnabled = isLcmEnabled();
		if (lcmEnabled) {
			result = getLastApprovedTimestamp();
		} else {
			result = getLastModifiedTimestamp();
		}

		// change the un/versioned extractor when lcm gets changed.
		if (lcmEnabled != lastLcmEnabled)
			resetItemExtractor(lcmEnabled);
		return result;
	}

	private void resetItemExtractor(final boolean lcmEnabled) {
		NdRomExtractorConfig config = getRomExtractorConfig();
		// When lcm is on, getRomExtractorConfig installs the versioned factory itself, so only the
		// off case has to restore the saved factory.
		if (!lcmEnabled) {
			/*
			 * set to the original rom extractor.
			 */
			config.setRomExtractorFactory(romExtractorFactory);
		}
		// item extractor config needs to get re-initialized
		workspaceTimestamp = -1L;
		try {
			_setPromItemExtractor(_getItemExtractor(_getRomSchemaSupport()));
		} catch (NdRomException e) {
			e.printStackTrace();
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * A null config is ignored. The factory is saved so it can be restored when lcm is switched
	 * off.
	 */
	public void setRomExtractorConfig(NdRomExtractorConfig extractorConfig) {
		if (extractorConfig != null) {
			this._extractorConfig = extractorConfig;
			this.romExtractorFactory = this._extractorConfig
					.getRomExtractorFactory();
		}
	}

	/**
	 * If lcm is enabled the extractor is set to be the extractor that is
	 * necessary to return the workspace item for lcm approved items.
	 */
	public NdRomExtractorConfig getRomExtractorConfig() {
		if (_extractorConfig == null)
			_extractorConfig = new NdRomExtractorConfig();
		// Each call while lcm is on replaces the factory with a new versioned JSON factory,
		// overwriting the one saved in setRomExtractorConfig.
		if (lcmEnabled) {
			_NdRomAdbVersionedJsonExtractorFactory result = new _NdRomAdbVersionedJsonExtractorFactory(true);
			_extractorConfig.setRomExtractorFactory(result);
		}
		return _extractorConfig;
	}

	public static class _NdRomAdbVersionedJsonExtractorFactory extends
			NdRomExtractorFactory {
		
		private boolean versioned = false;
		public _NdRomAdbVersionedJsonExtractorFactory(boolean versioned) {
			super();
			this.versioned = versioned;
		}

		public _NdRomAdbVersionedJsonExtractorFactory(String classname, boolean versioned) {
			super(classname);
			this.versioned = versioned;
		}

		public _NdRomAdbVersionedJsonExtractorFactory(String classname, Object[] meta, boolean versioned) {
			super(classname, meta);
			this.versioned = versioned;
		}

		/**
		 * A failing extractor construction returns null instead of throwing, so callers must
		 * handle a null extractor.
		 */
		public synchronized NdRomExtractor newExtractor(
				NdRomExtractorConfig config, NdRomConnectionContext context) {
			NdRomExtractor result = null;
			try {
				result = new NdRmaAdbVersionEntityContentExtractorWithJson(config,
						context, versioned);
			} catch (NdRomException e) {
				result = null;
			}
			return result;
		}
	}

	/**
	 * This determines the item extractor to be used. When lcm is enabled,
	 * NdRmaAdbPromItemExtractor is used, which returns lcm specific versions
	 * of classes.
	 * 
	 * @throws NdRomException
	 */
	@Override
	protected NdPromItemExtractor _getItemExtractorFromConfig(
			NdRomSchemaSupport rms) throws NdRomException {
		if (lcmEnabled) {
			return new NdRmaAdbPromItemExtractor(rms, true);
		} else
			return super._getItemExtractorFromConfig(rms);

	}

	/**
	 * decides whether or not lcm is enabled or not.
	 * 
	 * If the system property is set, it decides. Otherwise lcm is enabled
	 * when running in a DMP component without ENABLE_BKM_HOST and the
	 * LCM_ENABLE_FOR_DM feature is active.
	 */
	private static boolean isLcmEnabled() {
		boolean result = false;
		// If there is a global property set for lcm we use it as
		// 'flip the switch'.
		if (NdSystemProperties.getSystemProperty(LCM_ENABLED_PROPERTY) != null) {
			if (NdSystemProperties.getBooleanSystemProperty(LCM_ENABLED_PROPERTY ))
				result = true;
			// If system property is set to false, lcm is disabled.
			else
				result = false;
		} else if (NdDMPCommonUtil.isInDMPComponent(true)
				&& Boolean.valueOf(NdSystemProperties
						.getSystemProperty("ENABLE_BKM_HOST")) == false) {
			NdDMComponentFeatureManager instance = NdDMComponentFeatureManager.getInstance();
			boolean isActive = instance.isFeatureActive(NdComponentFeature.LCM_ENABLE_FOR_DM);
			result = isActive;
		}
		return result;
	}

	private long workspaceTimestamp = -1;
	private long repositoryTimestamp = -1;
	private NdLogger logger = NdLog4JConsoleFactory.getLogger(this.getClass()
			.getName());
	private boolean lcmEnabled = false;


	private transient NdRomExtractorFactory romExtractorFactory = null;

	private static final String WORKSPACE_TYPE = "Workspace";
	private static final String REPOSITORY_TYPE = "Repository";
	private static final String LCM_ENABLED_PROPERTY = "DM_LCM_ENABLED_FOR_COMPILATION_JOB";
}
