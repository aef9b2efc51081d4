/*
 * Keeps workspace settings (a workspace directory, an absolute-path flag and a
 * connect-to-current-workspace flag) as options of an NdRMAConfigDefinition, using plain keys
 * without a metaphor prefix. Unlike the metaphor option classes, its constructor does its own
 * setup. It copies the base definition's property prefix when a base is given and then stores the
 * defaults context. createWithDefaults wraps the instance in WorkspaceOptionsWithDefaults, which
 * adds NdRMADCommonDefaults and forwards copyFrom to the wrapped instance.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

/**
 * Workspace options.
 * <p>
 * CLASS: NdRMADWorkspaceOptions.java
 *
 * </p>
 */
public class NdRMADWorkspaceOptions extends NdRMAConfigDefinition implements NdRMAOptionNames {
	/**
	 * The three keys returned by getPropertyNames, each matching exactly one accessor pair below.
	 */
	private static final String[] workspacePropertyNames = { "workspacesDir", "useAbsolutePath",
			"connectToCurrentWorkspaceForCurrentUser" };

	public NdRMADWorkspaceOptions() {
		this(null);
	}

	/**
	 * @param baseDefinition
	 */
	public NdRMADWorkspaceOptions(NdRMADefinition baseDefinition) {
		this(baseDefinition, null, null);
	}

	/**
	 * @param baseDefinition
	 * @param delegate
	 * @param defaultsContext
	 */
	public NdRMADWorkspaceOptions(NdRMADefinition baseDefinition, NdRMADWorkspaceOptions delegate,
			NdConfigDefaultsContext defaultsContext) {
		// Only the base and delegate go to the superclass; the defaults context is stored
		// separately afterwards.
		super(baseDefinition, delegate);
		// With a null base, as on the no-argument path, no prefix is copied and it stays as the
		// superclass left it.
		if (baseDefinition != null) {
			setPropertyPrefix(baseDefinition.getPropertyPrefix());
		}
		setDefaultsContext(defaultsContext);
	}

	/**
	 * @return directory
	 */
	public String getWorkspaceDirectory() {
		return get("workspacesDir");
	}

	/**
	 * @param workspaceDir
	 *            directory
	 */
	public void setWorkspaceDirectory(String workspaceDir) {
		set("workspacesDir", workspaceDir);
	}

	/**
	 * @return useAbsolutePath
	 */
	public Boolean getUseAbsolutePathForCurrentWorkspace() {
		// Both flags are Boolean objects stored through setBoolean and read with getBoolean on the
		// same key.
		return getBoolean("useAbsolutePath");
	}

	/**
	 * @param useAbsolutePath
	 */
	public void setUseAbsolutePathForCurrentWorkspace(Boolean useAbsolutePath) {
		setBoolean("useAbsolutePath", useAbsolutePath);
	}

	/**
	 * @return true if connect to current workspace for user.
	 */
	public Boolean getConnectToCurrentWorkspace() {
		return getBoolean("connectToCurrentWorkspaceForCurrentUser");
	}

	/**
	 * @param connectToCurrentWorkspace
	 *            for current user.
	 */
	public void setConnectToCurrentWorkspace(Boolean connectToCurrentWorkspace) {
		setBoolean("connectToCurrentWorkspaceForCurrentUser", connectToCurrentWorkspace);
	}

	@Override
	public String getCategory() {
		return "WorkspaceOptions";
	}

	@Override
	protected String[] getPropertyNames() {
		return workspacePropertyNames;
	}

	/**
	 * Each call wraps this instance anew; a base that is not an NdRMADefinition fails the cast
	 * with ClassCastException.
	 */
	@Override
	public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinitionWithoutDefaults, NdConfigDefaultsContext defaultsContext) {
		return new WorkspaceOptionsWithDefaults((NdRMADefinition) baseDefinitionWithoutDefaults, this, defaultsContext);
	}

	/**
	 * Workspace options backed by the common defaults; copies go to the delegate.
	 */
	static class WorkspaceOptionsWithDefaults extends NdRMADWorkspaceOptions {
		/**
		 * The super call copies the base's prefix first, so the common defaults are built from
		 * that prefix when a base is given.
		 */
		public WorkspaceOptionsWithDefaults(NdRMADefinition config, NdRMADWorkspaceOptions delegate,
				NdConfigDefaultsContext defaultsContext) {
			super(config, delegate, defaultsContext);
			setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
		}

		/**
		 * Returns itself to avoid nesting wrappers.
		 */
		@Override
		public NdConfigDefinition createWithDefaults(NdConfigDefinition baseDefinition, NdConfigDefaultsContext context) {
			return this;
		}

		/**
		 * Copying is forwarded to the delegate that created this wrapper.
		 */
		@Override
		public void copyFrom(NdConfigDefinition definitionToCopyFrom) throws NdConfigurationException {
			getDelegate().copyFrom(definitionToCopyFrom);
		}
	}
}
